/*
 * Collects a new group's name, description and access-limit switch, then posts them to the server
 * to create the group. It stores the returned group in the local DB and asks whether to register a
 * nickname. The inherited mDoubleTap flag blocks a second submission until a dialog is dismissed
 * or a transition result arrives. On success, the confirm dialog's buttons set regConfirmDlgBtnFlg
 * and possibly mShowQRReadGuide, and its dismiss listener reads both flags to choose between the
 * QR read guide, the group detail transition, or nothing further. Transitions requested through
 * GroupCommonTransition come back through transitionResult, which starts the matching screen.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.ServerErrorActivity;
import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.ErrorManager;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.qr.QRActivity;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiParams;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiResult;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

public class GroupRegisterActivity extends GroupBaseActivity implements GroupCommonTransition.GroupTransitionListener {

    /**
     * Set true by either confirm-dialog button so the dismiss listener can tell a button press
     * from a dismissal without one; the dismiss listener resets it to false at its end.
     */
    private boolean regConfirmDlgBtnFlg = false;
    /**
     * Set only by the confirm dialog's positive button when the terminal ID is a dummy; the
     * dismiss listener clears it before showing the guide, so the guide appears once per press.
     */
    private boolean mShowQRReadGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_register);
        setHeader(HeaderLogoType.LOGO_CANCEL, getResources().getString(R.string.GROUP_REG_TITLE));
        putAppNameAnalytics("\u30af\u30e9\u30b9\u767b\u9332");
    }

    @Override
    protected void onResume() {
        DebugLog.d();
        super.onResume();
    }

    @Override
    protected void onPause() {
        DebugLog.d();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DebugLog.d();
        super.onDestroy();

    }

    /**
     * Delegates to the header-logo handler with a null view, so cancel behaves exactly like the
     * header button.
     */
    public void onClickCancel(View v) {
        DebugLog.d();
        onClickHeaderLogo(null);
    }

    /**
     * Checks the name, builds ApiParams with the country type, the app and terminal IDs and
     * processing type 1, and posts API_UPDATE_GROUP_INFO; the outcome is handled in onPostExecute.
     */
    public void onClickCreate(View v) {
        DebugLog.d();
        // The first tap sets mDoubleTap and proceeds, and later taps return at once. Every path
        // that ends the flow must clear it again, through a dismiss listener or transitionResult,
        // or the button stays unresponsive.
        if (mDoubleTap == false) {
            mDoubleTap = true;
        }
        else {
            return;
        }

        EditText nameEdit = (EditText)findViewById(R.id.group_register_name_edit);
        EditText textEdit = (EditText)findViewById(R.id.group_register_text_edit);
        Switch accessSwitch = (Switch)findViewById(R.id.group_register_access_switch);

        String groupName = nameEdit.getText().toString();
        String groupText;
        boolean permissionLimit;

        // Only the name is required, and the description may be empty. A name of only spaces is
        // not empty by this check, so it is sent.
        if (TextUtils.isEmpty(groupName)) {
            // 未入力時
            putAppNameAnalytics("\u5fc5\u9808\u5165\u529b\u30a8\u30e9\u30fcMSG\uff08\u30af\u30e9\u30b9\u767b\u9332\uff09");
            mMsgDialog = showDialog(getResources().getString(R.string.GROUP_DLG_NO_INPUT),
                    null,
                    DialogBtnType.BTN_1,
                    getResources().getString(R.string.OK),
                    null,
                    null,
                    null,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMsgDialog = null;
                            // Releasing the tap guard here lets the user enter a name and press
                            // create again.
                            mDoubleTap = false;
                        }
                    });
            return;
        }

        groupText = textEdit.getText().toString();
        permissionLimit = accessSwitch.isChecked();

        ApiParams apiParams = new ApiParams();
        apiParams.setCountryType(getCountryTypeBase());

        String AppliId = Pref.getPtrf(this).getAppliId();
        String TerminalId = Pref.getPtrf(this).getTerminalId();
        apiParams.setAppliId(AppliId);
        apiParams.setTerminalId(TerminalId);
        apiParams.setProcessingType(1);

        // Kept in a field so the dialog callbacks and showQRReadGuide pass on the same item after
        // the server's number, access key and create code are copied into it.
        mGroupItem = new GroupItem();
        mGroupItem.setName(groupName);
        mGroupItem.setGroupText(groupText);
        mGroupItem.setPermissionLimit(permissionLimit);

        apiParams.setGroupItem(mGroupItem);

        mTask = new HttpPostTask(GroupRegisterActivity.this, HttpPostTask.API_TYPE.API_UPDATE_GROUP_INFO, apiParams, true) {

            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);

                mTask = null;

                if (apiResult.getResult()) {
                    DebugLog.d("成功しました。");
                    // Only the first returned group is read. Its number, access key and create
                    // code are copied, while the locally entered name, text and access flag are
                    // kept.
                    GroupItem groupItem = apiResult.getGroupItemList().get(0);
                    mGroupItem.setNumber(groupItem.getNumber());
                    mGroupItem.setAccessKey(groupItem.getAccessKey());
                    mGroupItem.setCreateCode(groupItem.getCreateCode());
                    long insert = mDao.insert(mGroupItem);
                    // A failed insert is only logged; the confirm dialog still follows as if the
                    // group were stored.
                    if (insert == -1) {
                        DebugLog.e("アプリDBへのinsertに失敗しました。詳しくはログを参照");
                    }

                    putAppNameAnalytics("\u30af\u30e9\u30b9\u30e1\u30f3\u30d0\u767b\u9332\u78ba\u8a8dMSG\uff08\u767b\u9332\uff09");
                    mMsgDialog = showDialog(getResources().getString(R.string.GROUP_REG_DLG_CONFIRM_REG_TITLE),
                            getResources().getString(R.string.GROUP_REG_DLG_CONFIRM_REG_MSG),
                            DialogBtnType.BTN_2,
                            getResources().getString(R.string.GROUP_BTN_REG2),
                            getResources().getString(R.string.GROUP_BTN_NOT_REG),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Marks that a button ended the dialog, so the dismiss
                                    // listener does not also start the detail transition.
                                    regConfirmDlgBtnFlg = true;
                                    String terminalId = Pref.getPtrf(context).getTerminalId();
                                    boolean dummyTerminalId = checkDummyTerminalId(terminalId);
                                    // Only a flag is set here, because the dismiss listener runs
                                    // after this click and sets mMsgDialog to null; a guide shown
                                    // from here would lose that reference.
                                    if (dummyTerminalId) {
                                        // ダイアログを閉じた後にQR読み取りガイドを表示する
                                        mShowQRReadGuide = true;
                                    }
                                    else {
                                        // With a real terminal ID, the nickname screen opens
                                        // directly with the new group, the register action and
                                        // nickname reg type 3.
                                        Intent intent = new Intent(context, GroupNicknameActivity.class);
                                        intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, mGroupItem);
                                        intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_REGISTER);
                                        intent.putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, Const.EXTRA_DATA_NICKNAME_REG_TYPE_3);
                                        nextActivityRightToLeft(intent, true);
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    regConfirmDlgBtnFlg = true;
                                    // The negative button requests the group detail; the result
                                    // arrives in transitionResult.
                                    GroupCommonTransition.groupDetailTransition(GroupRegisterActivity.this, mGroupItem);
                                }
                            },
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // This listener runs after either button or after a dismissal
                                    // with no button. With the guide flag set, the guide is shown.
                                    // With no button pressed, the detail transition starts.
                                    // Otherwise the button has already acted, and nothing more
                                    // happens.
                                    mMsgDialog = null;
                                    mDoubleTap = false;

                                    if (mShowQRReadGuide) {
                                        mShowQRReadGuide = false;
                                        showQRReadGuide();
                                    }
                                    else {
                                        if (regConfirmDlgBtnFlg == false) {
                                            GroupCommonTransition.groupDetailTransition(GroupRegisterActivity.this, mGroupItem);
                                        }
                                    }
                                    regConfirmDlgBtnFlg = false;
                                }
                            });
                }
                else {
                    DebugLog.d("失敗しました。");
                    // On failure, the message comes from ErrorManager for the result status, and
                    // nothing is written to the DB.
                    mMsgDialog = showDialog(getResources().getString(R.string.GROUP_REG_DLG_CREATE_FAIL_TITLE),
                            ErrorManager.getErrorMessage(context, apiResult.getResultStatus()),
                            DialogBtnType.BTN_1,
                            getResources().getString(R.string.OK),
                            null,
                            null,
                            null,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mMsgDialog = null;
                                    mDoubleTap = false;
                                }
                            });
                    // Only the analytics label differs between a timeout and other errors; the
                    // dialog is the same.
                    if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_TIMEOUT)) {
                        // タイムアウトエラーMSG
                        putAppNameAnalytics("\u30af\u30e9\u30b9\u767b\u9332\u30a8\u30e9\u30fcMSG\uff08\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\uff09");
                    }
                    else {
                        // その他のエラーMSG
                        putAppNameAnalytics("\u30af\u30e9\u30b9\u767b\u9332\u30a8\u30e9\u30fcMSG\uff08\u305d\u306e\u4ed6\uff09");
                    }
                }
            }
        };
        // execute returns at once; the tap guard stays set until the result's dialog is dismissed.
        mTask.execute();
    }

    private void showQRReadGuide() {
        putAppNameAnalytics("\u8f9e\u66f8QR\u8aad\u53d6\u308a\u30ac\u30a4\u30c9MSG");
        // After OK, QRActivity opens with the same action, group item and nickname reg type that
        // the nickname screen would have received.
        mMsgDialog = showDialog(getResources().getString(R.string.QR_DLG_READ_GUIDE_TITLE),
                null,
                DialogBtnType.BTN_1,
                getResources().getString(R.string.OK),
                null,
                null,
                null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mMsgDialog = null;
                        mDoubleTap = false;
                        Intent intent = new Intent(context, QRActivity.class);
                        intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_REGISTER);
                        intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, mGroupItem);
                        intent.putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, Const.EXTRA_DATA_NICKNAME_REG_TYPE_3);
                        nextActivityRightToLeft(intent, true);
                    }
                });
    }


    /*******************************************************************************************
     * 画面遷移関係
     *******************************************************************************************/
    @Override
    public void transitionResult(GroupCommonTransition.GroupTransitionType type, GroupItem groupItem) {
        // Callback from GroupCommonTransition. It clears mTask and the tap guard before routing,
        // so the screen accepts taps again whatever the outcome.
        DebugLog.d();
        mTask = null;
        mDoubleTap = false;

        switch (type) {
            case TRANSITION_GROUP_DETAIL:
                Intent intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, groupItem);
                intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_REGISTER);
                nextActivityRightToLeft(intent, true);
                break;

            case TRANSITION_GROUP_TOP:
                Intent i = new Intent(this, GroupTopActivity.class);
                // CLEAR_TOP returns to an existing GroupTopActivity in the back stack, closing the
                // screens above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextActivityTopToBottom(i, true);
                break;

            case TRANSITION_ERROR:
                // Any transition error goes to the shared server error screen.
                nextActivityRightToLeft(ServerErrorActivity.class, true);
                break;

            default:
                break;
        }
    }
}
