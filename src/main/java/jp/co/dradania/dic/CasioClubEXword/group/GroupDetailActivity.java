/*
 * Shows one group's details and lets the user delete it, leave it, join it, edit their nickname,
 * share its link, or edit the group after an access-key check. onCreate merges the group passed in
 * the intent with the local DAO row to decide whether the user is the creator, then hides footer
 * and access-key rows by that role and by join status. Deletion runs as a confirm dialog, then its
 * dismiss, then an HTTP task, then a result dialog, then the shared top-screen transition, whose
 * outcome comes back through transitionResult. The inherited mDoubleTap, mMsgDialog and mTask are
 * shared by all these flows to block repeated taps and to track the open dialog and the running
 * request.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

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

/**
 * 「クラス詳細画面」画面クラス
 */
public class GroupDetailActivity extends GroupBaseActivity implements
        GroupCommonTransition.GroupTransitionListener {

    /**
     * Text typed into the access-key dialog; the OK click stores it and the dismiss listener
     * validates it afterwards.
     */
    private String mAccessKey;
    /**
     * Set by the delete button of a confirm dialog and consumed in that dialog's dismiss listener,
     * so the request starts only after the dialog has closed; Cancel leaves it false and nothing
     * is sent.
     */
    private boolean mDoDelete;
    /**
     * True when the local DAO row for this group has a non-empty create code; it chooses the
     * visible footer parts, the delete API and the confirm wording.
     */
    private boolean mIsCreator;
    /**
     * Marks that the access-key dialog was closed with OK; Cancel, the back key or a new dialog
     * leave it false so the dismiss listener skips validation.
     */
    private boolean mIsSetAccessKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        setHeader(HeaderLogoType.LOGO_BACK_TRASH,
                getResources().getString(R.string.GROUP_DETAIL_TITLE));

        Intent intent = getIntent();
        // The intent supplies the displayed fields, but the create code and, for creators, the
        // access key are taken from the local DAO row below, so values stored on this device win
        // over what the previous screen passed.
        mGroupItem = (GroupItem) intent
                .getSerializableExtra(Const.EXTRA_KEY_GROUP_ITEM);

        GroupItem groupItem = mDao.findByGroupNumber(mGroupItem.getNumber());
        mGroupItem.setCreateCode(groupItem.getCreateCode());
        // A group created on this device keeps its create code locally; for a group only joined,
        // the code is empty, so emptiness is what separates the two roles.
        mIsCreator = !groupItem.getCreateCode().isEmpty();

        if (mIsCreator) {// 作成者
            mGroupItem.setAccessKey(groupItem.getAccessKey());
            // A creator who has joined sees the profile edit footer, and the join footer is
            // hidden; a creator who has not joined gets the opposite.
            if (mGroupItem.getJoinFlg()) {// 参加済み
                putAppNameAnalytics("クラス詳細（作成者/参加）");
                LinearLayout joinLayout = (LinearLayout) findViewById(R.id.group_detail_footer_join_layout);
                joinLayout.setVisibility(View.GONE);
            } else {// 未参加
                putAppNameAnalytics("クラス詳細（作成者/未参加）");
                LinearLayout profeditLayout = (LinearLayout) findViewById(R.id.group_detail_footer_profedit_layout);
                profeditLayout.setVisibility(View.GONE);
                // Clearing the nickname makes the check further down show the "not joined" string
                // instead of a stale name.
                mGroupItem.setNickname("");
            }
        } else {// 作成者以外
            putAppNameAnalytics("クラス詳細（作成者以外）");
            // Non-creators never see the access key or the join button; the access-key text is
            // still set below, but its row stays hidden.
            LinearLayout accessKeyLayout = (LinearLayout) findViewById(R.id.group_detail_access_key_layout);
            accessKeyLayout.setVisibility(View.GONE);
            LinearLayout joinLayout = (LinearLayout) findViewById(R.id.group_detail_footer_join_layout);
            joinLayout.setVisibility(View.GONE);
        }

        TextView groupNoText = (TextView) findViewById(R.id.group_detail_group_no_text);
        TextView accessKeyText = (TextView) findViewById(R.id.group_detail_access_key_text);
        TextView groupNameText = (TextView) findViewById(R.id.group_detail_group_name_text);
        TextView groupTextText = (TextView) findViewById(R.id.group_detail_group_text_text);
        TextView permissionText = (TextView) findViewById(R.id.group_detail_permission_text);
        TextView nicknameText = (TextView) findViewById(R.id.group_detail_nickname_text);

        groupNoText.setText(mGroupItem.getNumber());
        accessKeyText.setText(mGroupItem.getAccessKey());
        groupNameText.setText(mGroupItem.getName());
        groupTextText.setText(mGroupItem.getGroupText());
        // The permission flag picks one of two fixed strings rather than showing a raw boolean.
        if (mGroupItem.getPermissionLimit()) {
            permissionText.setText(R.string.GROUP_DETAIL_PERMISSION_TRUE);
        } else {
            permissionText.setText(R.string.GROUP_DETAIL_PERMISSION_FALSE);
        }
        if (mGroupItem.getNickname().isEmpty()) {
            nicknameText.setText(R.string.GROUP_DETAIL_NICKNAME_NOT_JOIN);
        } else {
            nicknameText.setText(mGroupItem.getNickname());
        }
    }

    /**
     * These lifecycle overrides only log and defer to the base class; they add no state handling
     * of their own.
     */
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

    @Override
    public void onClickHeaderLogo(View view) {
        // mDoubleTap is set and not reset here because the activity is being left; CLEAR_TOP
        // reuses an existing top screen and drops the screens above it.
        if (!mDoubleTap) {
            mDoubleTap = true;
            Intent intent = new Intent(this, GroupTopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextActivityLeftToRight(intent, true);
        }
    }

    @Override
    public void onClickHeaderTrash(View view) {
        if (!mDoubleTap) {
            mDoubleTap = true;
            // Creators delete the whole group with the create code as proof, while other members
            // only leave it; the two branches differ in dialog text and in which request follows.
            if (mIsCreator) {// 作成者
                putAppNameAnalytics("クラスからの削除確認MSG（作成者）");
                mMsgDialog = showDialog(getResources().getString(
                        R.string.GROUP_DETAIL_DLG_DELETE_GROUP_CONFIRM_TITLE),
                        null, DialogBtnType.BTN_2,
                        getResources().getString(R.string.GROUP_BTN_DELETE),
                        getResources().getString(R.string.GROUP_BTN_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only records the choice; the request itself is started from
                                // onDismiss so that the confirm dialog is gone before the progress
                                // and result dialogs appear.
                                mDoDelete = true;
                            }
                        }, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMsgDialog = null;
                                mDoubleTap = false;
                                // The flag is cleared before the request so that a later dialog of
                                // this screen cannot re-trigger the deletion.
                                if (mDoDelete) {
                                    mDoDelete = false;
                                    deleteGroup();
                                }
                            }
                        });
            } else {// 作成者以外
                putAppNameAnalytics("クラスからの削除確認MSG（作成者以外）");
                mMsgDialog = showDialog(getResources().getString(
                        R.string.GROUP_DETAIL_DLG_DELETE_MEMBER_CONFIRM_TITLE),
                        getResources().getString(
                                R.string.GROUP_DETAIL_DLG_DELETE_MEMBER_CONFIRM_MSG),
                        DialogBtnType.BTN_2,
                        getResources().getString(R.string.GROUP_BTN_DELETE),
                        getResources().getString(R.string.GROUP_BTN_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mDoDelete = true;
                            }
                        }, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMsgDialog = null;
                                mDoubleTap = false;
                                // Same two-step confirm pattern as the creator branch, but leaving
                                // the group ends in deleteGroupMember.
                                if (mDoDelete) {
                                    mDoDelete = false;
                                    deleteGroupMember();
                                }
                            }
                        });
            }
        }
    }

    /**
     * クラス削除
     */
    private void deleteGroup() {
        // Builds a group update request carrying the app and terminal IDs from preferences,
        // processing type 3 and a group holding only the number and the create code.
        ApiParams params = new ApiParams();
        params.setCountryType(getCountryTypeBase());

        String appliId = Pref.getPtrf(this).getAppliId();
        String terminalId = Pref.getPtrf(this).getTerminalId();
        params.setAppliId(appliId);
        params.setTerminalId(terminalId);
        params.setProcessingType(3);

        // A fresh GroupItem is sent instead of mGroupItem, so name, text and nickname are not part
        // of the request.
        GroupItem item = new GroupItem();
        item.setNumber(mGroupItem.getNumber());
        item.setCreateCode(mGroupItem.getCreateCode());
        params.setGroupItem(item);

        mTask = new HttpPostTask(this,
                HttpPostTask.API_TYPE.API_UPDATE_GROUP_INFO, params, true) {
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);
                // The finished task is dropped at once; a new task reference is stored again only
                // if the top transition starts.
                mTask = null;
                if (apiResult.getResult()) {
                    DebugLog.d("成功しました。");
                    putAppNameAnalytics("クラスからの削除完了MSG（作成者）");
                    mMsgDialog = showDialog(getResources().getString(
                            R.string.GROUP_DETAIL_DLG_DELETE_GROUP_COMPLETE_TITLE),
                            null, DialogBtnType.BTN_1,
                            getResources().getString(R.string.OK), null, null,
                            null, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mMsgDialog = null;
                                    mDoubleTap = false;
                                    // After the user acknowledges success, the shared transition
                                    // helper runs its own request and reports back through
                                    // transitionResult, which moves to the top or error screen.
                                    mTask = GroupCommonTransition
                                            .groupTopTransition(GroupDetailActivity.this);
                                }
                            });
                } else {
                    DebugLog.d("失敗しました。");
                    // On failure the title is fixed and the body comes from ErrorManager for the
                    // returned status; the user stays on this screen, and only the analytics label
                    // tells a timeout apart from other errors.
                    mMsgDialog = showDialog(
                            getResources()
                                    .getString(
                                            R.string.GROUP_DETAIL_DLG_DELETE_FAIL_TITLE),
                            ErrorManager.getErrorMessage(GroupDetailActivity.this.context,
                                    apiResult.getResultStatus()),
                            DialogBtnType.BTN_1, getResources().getString(
                                    R.string.OK), null, null, null,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mMsgDialog = null;
                                    mDoubleTap = false;
                                }
                            });
                    if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_TIMEOUT)) {
                        putAppNameAnalytics("クラスからの削除エラーMSG（タイムアウト）");
                    } else {
                        putAppNameAnalytics("クラスからの削除エラーMSG（その他）");
                    }
                }
            }
        };
        mTask.execute();
    }

    /**
     * クラスから脱退
     */
    private void deleteGroupMember() {
        // Built the same way as deleteGroup but with only the group number, since a member has no
        // create code, and it is sent to the member update API.
        ApiParams params = new ApiParams();
        params.setCountryType(getCountryTypeBase());

        String appliId = Pref.getPtrf(this).getAppliId();
        String terminalId = Pref.getPtrf(this).getTerminalId();
        params.setAppliId(appliId);
        params.setTerminalId(terminalId);
        params.setProcessingType(3);

        GroupItem item = new GroupItem();
        item.setNumber(mGroupItem.getNumber());
        params.setGroupItem(item);

        mTask = new HttpPostTask(this,
                HttpPostTask.API_TYPE.API_UPDATE_GROUP_MEMBER_INFO, params,
                true) {
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);
                mTask = null;
                if (apiResult.getResult()) {
                    DebugLog.d("成功しました。");
                    // The local row is removed only after the server confirms, so a failed request
                    // leaves the group listed on this device.
                    mDao.delete(mGroupItem.getNumber());
                    putAppNameAnalytics("クラスからの削除完了MSG（作成者以外）");
                    mMsgDialog = showDialog(
                            getResources()
                                    .getString(
                                            R.string.GROUP_DETAIL_DLG_DELETE_MEMBER_COMPLETE_TITLE),
                            null, DialogBtnType.BTN_1, getResources()
                                    .getString(R.string.OK), null, null, null,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mMsgDialog = null;
                                    mDoubleTap = false;
                                    mTask = GroupCommonTransition
                                            .groupTopTransition(GroupDetailActivity.this);
                                }
                            });
                } else {
                    DebugLog.d("失敗しました。");
                    mMsgDialog = showDialog(
                            getResources()
                                    .getString(
                                            R.string.GROUP_DETAIL_DLG_DELETE_FAIL_TITLE),
                            ErrorManager.getErrorMessage(GroupDetailActivity.this.context,
                                    apiResult.getResultStatus()),
                            DialogBtnType.BTN_1, getResources().getString(
                                    R.string.OK), null, null, null,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mMsgDialog = null;
                                    mDoubleTap = false;
                                }
                            });
                    if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_TIMEOUT)) {
                        putAppNameAnalytics("クラスからの削除エラーMSG（タイムアウト）");
                    } else {
                        putAppNameAnalytics("クラスからの削除エラーMSG（その他）");
                    }
                }
            }
        };
        mTask.execute();
    }

    /**
     * フッターボタン毎のUI処理
     */
    public void onClickFooterBtn(View view) {
        // Guards the whole handler; the flag is cleared again at the end of the switch, so a quick
        // second tap during this call is ignored, and dialogs opened here clear it again on their
        // own dismiss.
        if (!mDoubleTap) {
            mDoubleTap = true;
            Intent intent = null;
            switch (view.getId()) {
                case R.id.group_detail_footer_qr_btn:// QRボタン
                    // The link is a fixed prefix followed by the country type and the group
                    // number, for example prefix + country + "/" + number, and it is opened in a
                    // browser.
                    String url = "https://groups.example/dic_group/"
                            + getCountryTypeBase() + "/" + mGroupItem.getNumber();
                    startUpBrowser(url);
                    break;
                case R.id.group_detail_footer_mail_btn:// メールボタン
                    String mailText = "https://groups.example/dic_group/"
                            + getCountryTypeBase() + "/" + mGroupItem.getNumber();
                    // The same link becomes the mail body; the mailto: URI with no address lets
                    // the user choose the recipient in the mail app.
                    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    mail.putExtra(Intent.EXTRA_TEXT, mailText);
                    try {
                        startActivity(mail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.group_detail_footer_profedit_btn:// プロフィール編集ボタン
                    intent = new Intent(this, GroupNicknameActivity.class);
                    intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_DETAIL);
                    intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, mGroupItem);
                    intent.putExtra(Const.EXTRA_KEY_NICKNAME_MODE, Const.EXTRA_DATA_NICKNAME_MODE_EDIT);
                    nextActivityRightToLeft(intent, true);
                    break;
                case R.id.group_detail_footer_join_btn:// 参加ボタン
                    // When the terminal ID is a dummy, the user is first told to read the device's
                    // QR code; after the guide is dismissed the QR screen opens with the group and
                    // registration type 4, otherwise the nickname screen opens directly with the
                    // same type.
                    if (checkDummyTerminalId(Pref.getPtrf(this).getTerminalId())) {
                        putAppNameAnalytics("辞書QR読取りガイドMSG");
                        mMsgDialog = showDialog(
                                getResources().getString(
                                        R.string.QR_DLG_READ_GUIDE_TITLE),
                                null, DialogBtnType.BTN_1,
                                getResources().getString(R.string.OK), null,
                                null, null, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mMsgDialog = null;
                                        Intent intent2 = new Intent(GroupDetailActivity.this, QRActivity.class);
                                        intent2.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_DETAIL);
                                        intent2.putExtra(Const.EXTRA_KEY_GROUP_ITEM,
                                                mGroupItem);
                                        intent2.putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, Const.EXTRA_DATA_NICKNAME_REG_TYPE_4);
                                        nextActivityRightToLeft(intent2, true);
                                    }
                                });
                    } else {
                        intent = new Intent(this, GroupNicknameActivity.class);
                        intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_DETAIL);
                        intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, mGroupItem);
                        intent.putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, Const.EXTRA_DATA_NICKNAME_REG_TYPE_4);
                        nextActivityRightToLeft(intent, true);
                    }
                    break;
                case R.id.group_detail_footer_groupedit_btn:// 編集ボタン
                    doGroupEdit();
                    break;
            }
            mDoubleTap = false;
        }
    }

    /**
     * クラス編集処理
     */
    private void doGroupEdit() {
        DebugLog.d();

        // Reads the access key from the DAO rather than mGroupItem because checkCert saves a
        // verified key there; after one successful check, later edits open the edit screen without
        // asking again.
        GroupItem groupItem = mDao.findByGroupNumber(mGroupItem.getNumber());
        if (groupItem.getAccessKey().isEmpty()) {// アクセスキーなし
            showInputAccessDialog();
        } else {// アクセスキーあり
            Intent intent = new Intent(context, GroupEditActivity.class);
            intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_DETAIL);
            intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, mGroupItem);
            nextActivityRightToLeft(intent, true);
        }
    }

    /**
     * アクセスキー確認処理
     *
     */
    private void checkCert(final String accessKey) {
        // Sends the app and terminal IDs with the group number and the typed key to the access
        // certification API; unlike the delete requests, no processing type is set.
        ApiParams params = new ApiParams();
        params.setCountryType(getCountryTypeBase());

        String appliId = Pref.getPtrf(this).getAppliId();
        String terminalId = Pref.getPtrf(this).getTerminalId();
        params.setAppliId(appliId);
        params.setTerminalId(terminalId);

        GroupItem item = new GroupItem();
        item.setNumber(mGroupItem.getNumber());
        item.setAccessKey(accessKey);
        params.setGroupItem(item);

        mTask = new HttpPostTask(this,
                HttpPostTask.API_TYPE.API_CERT_GROUP_ACCESS, params, true) {
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);
                mTask = null;
                if (apiResult.getResult()) {
                    DebugLog.d("成功しました。");

                    // Persisting the key under access_key lets doGroupEdit skip the prompt next
                    // time; the edit screen then opens with the group as passed in.
                    ContentValues values = new ContentValues();
                    values.put("access_key", accessKey);
                    mDao.update(values, mGroupItem.getNumber());

                    Intent intent = new Intent(GroupDetailActivity.this.context,
                            GroupEditActivity.class);
                    intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_DETAIL);
                    intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM,
                            mGroupItem);
                    nextActivityRightToLeft(intent, true);
                } else {
                    DebugLog.d("失敗しました。");
                    // A certification failure means the key was rejected, so the user is offered a
                    // re-input dialog; any other status gets a plain error dialog with
                    // ErrorManager's message and no retry.
                    if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_GROUP_CERT_FAILURE)) {
                        putAppNameAnalytics("アクセスキー認証エラーMSG");
                        showInputAccessErrorDialog(getResources()
                                .getString(
                                        R.string.GROUP_DETAIL_DLG_ACCESS_KEY_CERT_FAIL_TITLE));
                    } else {
                        mMsgDialog = showDialog(
                                getResources()
                                        .getString(
                                                R.string.GROUP_DETAIL_DLG_ACCESS_KEY_CERT_UNEXPECTED_TITLE),
                                ErrorManager.getErrorMessage(GroupDetailActivity.this.context,
                                        apiResult.getResultStatus()),
                                DialogBtnType.BTN_1, getResources().getString(
                                        R.string.OK), null, null, null,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mMsgDialog = null;
                                    }
                                });
                        if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_TIMEOUT)) {
                            putAppNameAnalytics("アクセスキー入力エラーMSG（タイムアウト）");
                        } else {
                            putAppNameAnalytics("アクセスキー入力エラーMSG（その他）");
                        }
                    }
                }
            }
        };
        mTask.execute();
    }

    /**
     * Two-button dialog with re-input and cancel; re-input reopens showInputAccessDialog, which
     * resets the typed key, so invalid or rejected keys can loop until the user cancels. Both
     * buttons clear mDoubleTap and mMsgDialog, and no dismiss listener is set.
     */
    private void showInputAccessErrorDialog(String title) {
        mMsgDialog = showDialog(title, null, DialogBtnType.BTN_2, getResources()
                .getString(R.string.GROUP_BTN_REINPUT), getResources()
                .getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMsgDialog = null;
                mDoubleTap = false;
                showInputAccessDialog();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMsgDialog = null;
                mDoubleTap = false;
            }
        }, null);
    }

    /**
     * アクセスキー入力用ダイアログ
     *
     */
    private void showInputAccessDialog() {
        putAppNameAnalytics("アクセスキー入力MSG");
        // Reset on every opening so an earlier OK or an earlier key cannot be validated again when
        // this dialog is closed by Cancel or back.
        mIsSetAccessKey = false;
        mAccessKey = "";
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_input_access_key,
                (ViewGroup) findViewById(R.id.layout_input_access_key));
        final EditText editText = (EditText) view
                .findViewById(R.id.dlg_input_access_key_edit);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // The OK handler only copies the text and raises the flag; validation waits for the
        // dismiss listener, so any follow-up dialog opens after this one has closed.
        builder.setPositiveButton(
                getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAccessKey = editText.getText().toString();
                        mIsSetAccessKey = true;
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.CANCEL),
                null);
        mMsgDialog = builder.create();
        // キーボードを開く
        mMsgDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) GroupDetailActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        });
        mMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DebugLog.d();
                mDoubleTap = false;
                mMsgDialog = null;
                // Runs for every way of closing, but acts only after OK; Cancel and back leave the
                // flag false and end the flow.
                if (mIsSetAccessKey) {
                    // The key must be exactly 16 characters of digits or lowercase letters; for
                    // example "abcd1234efgh5678" passes, while the same text in uppercase or with
                    // 15 characters goes to the error dialog without any request.
                    String formatString = "^[0-9a-z]{16}$";
                    boolean isMatchPattern = Pattern.matches(formatString,
                            mAccessKey);
                    if (isMatchPattern) {
                        checkCert(mAccessKey);
                    } else {
                        putAppNameAnalytics("アクセスキー認証エラーMSG");
                        showInputAccessErrorDialog(getResources().getString(
                                R.string.DLG_INPUT_ACCESS_KEY_INVALID_TITLE));
                    }
                }
            }
        });
        // Touching outside cannot close the dialog, so it ends only through a button or the back
        // key.
        mMsgDialog.setCanceledOnTouchOutside(false);
        mMsgDialog.show();
    }

    /**
     * Callback from GroupCommonTransition after the helper started by a successful delete or leave
     * finishes; it clears the task and the tap guard before routing.
     */
    @Override
    public void transitionResult(GroupCommonTransition.GroupTransitionType result, GroupItem groupItem) {
        DebugLog.d();
        mTask = null;
        mDoubleTap = false;
        // The top screen is reached with CLEAR_TOP, and errors go to the server error screen; any
        // result without a case here leaves the user on this screen.
        switch (result) {
            case TRANSITION_GROUP_TOP:
                Intent intent = new Intent(this, GroupTopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextActivityLeftToRight(intent, true);
                break;
            case TRANSITION_ERROR:
                nextActivityRightToLeft(
                        ServerErrorActivity.class, true);
                break;
        }
    }
}
