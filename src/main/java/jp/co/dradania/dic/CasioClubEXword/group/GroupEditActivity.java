/*
 * Screen for editing a group's name, comment and access limit, filled in from the GroupItem passed
 * in the launching intent. Pressing update checks that a name was entered and asks for
 * confirmation. It then posts the edited values together with the access key read from the local
 * table. On success it writes the name and access limit back to that table and shows a completion
 * dialog. Cancel, the header logo and the completion dialog all refetch the group through
 * GroupCommonTransition, whose result arrives in transitionResult and picks the next screen.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import android.content.ContentValues;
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
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiParams;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiResult;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

public class GroupEditActivity extends GroupBaseActivity implements GroupCommonTransition.GroupTransitionListener
{
    /**
     * Set true only by the confirmation dialog's YES button and read in that dialog's dismiss
     * listener, which is where the update actually starts. Reset to false each time the dialog is
     * shown.
     */
    private boolean mUpdate;

    //==================================================================================================
    //ライフサイクル系
    //==================================================================================================

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        DebugLog.d();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_edit);

        setHeader(HeaderLogoType.LOGO_BACK, getResources().getString(R.string.GROUP_EDIT_TITLE));
        putAppNameAnalytics("クラス編集");

        //インテント引数からクラス情報を取得
        Intent intent = getIntent();
        // The launching intent must carry a GroupItem under this key. It is dereferenced straight
        // away below and kept for the update request and for later transitions.
        mGroupItem = (GroupItem)intent.getSerializableExtra(Const.EXTRA_KEY_GROUP_ITEM);

        //クラス情報
        String groupName = mGroupItem.getName();
        Boolean accessLimit = mGroupItem.getPermissionLimit();
        String comment = mGroupItem.getGroupText();

        //UI設定
        EditText nameView = (EditText) findViewById(R.id.group_edit_name_edit);
        Switch accessLimitView = (Switch) findViewById(R.id.group_edit_access_switch);
        EditText commentView = (EditText)findViewById(R.id.group_edit_text_edit);

        //テキストセット
        nameView.setText(groupName);
        accessLimitView.setChecked(accessLimit);
        commentView.setText(comment);
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        DebugLog.d();
        super.onResume();
    }

    /**
     * onPause
     */
    @Override
    protected void onPause()
    {
        DebugLog.d();
        super.onPause();
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy()
    {
        DebugLog.d();
        super.onDestroy();
    }

    //==================================================================================================
    //アクティビティごとの遷移メソッドなど
    //==================================================================================================

    /**
     * クラス編集キャンセルボタン
     */
    public void onClickCancel(View v)
    {
        // Cancel does not simply finish. It goes through the same guarded detail refetch as the
        // header logo, so the detail screen opens with data fetched from the server.
        DebugLog.d();

        //クラス詳細画面遷移
        onClickHeaderLogo(null);
    }

    @Override
    public void onClickHeaderLogo(View v) {
        // mDoubleTap stays true until transitionResult runs, so further taps are ignored while the
        // request is in flight.
        if (mDoubleTap == false) {
            mDoubleTap = true;
            // mTask holds the running request until transitionResult clears it.
            mTask = GroupCommonTransition.groupDetailTransition(this, mGroupItem);
        }
    }

    /**
     * クラス編集ボタン
     */
    public void onClickUpdate(View v)
    {
        DebugLog.d();
        // Guarded by the same flag. Each dialog's dismiss listener clears it again.
        if (mDoubleTap == false) {
            mDoubleTap = true;

            //クラス名が必須入力なので未入力の場合はエラーメッセージ
            EditText nameView = (EditText) findViewById(R.id.group_edit_name_edit);
            String groupName = nameView.getText().toString();

            // An empty name shows an OK-only dialog whose dismiss re-enables the button; nothing
            // is sent to the server.
            if(TextUtils.isEmpty(groupName)) {
                putAppNameAnalytics("必須入力エラーMSG（クラス編集）");
                mMsgDialog = showDialog(getResources().getString(R.string.GROUP_DLG_NO_INPUT), null,
                        DialogBtnType.BTN_1, getResources().getString(R.string.OK), null, null, null,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMsgDialog = null;
                                mDoubleTap = false;
                            }
                        });
            }else{
                // Cleared before the dialog appears so a confirmation from an earlier dialog
                // cannot carry over.
                mUpdate = false;
                putAppNameAnalytics("クラス編集確認MSG");
                mMsgDialog = showDialog(getResources().getString(R.string.GROUP_EDIT_CONFIRM_TITLE), null,
                        DialogBtnType.BTN_2, getResources().getString(R.string.YES), getResources().getString(R.string.NO),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only YES sets the flag. The NO button has no listener, so
                                // choosing NO or cancelling the dialog leaves the flag false.
                                mUpdate = true;
                            }
                        }, null,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMsgDialog = null;
                                mDoubleTap = false;
                                // Runs after the dialog has closed, with mDoubleTap already reset
                                // to false.
                                if (mUpdate) {
                                    updateGroup();
                                }
                            }
                        });
            }
        }
    }

    /**
     * クラス設定更新APIを呼び出す
     */
    public void updateGroup()
    {
        //クラス名を更新
        EditText nameView = (EditText)findViewById(R.id.group_edit_name_edit);
        String groupName = nameView.getText().toString();
        // The edited values are written into mGroupItem before the request, so it holds them even
        // if the request later fails.
        mGroupItem.setName(groupName);

        //コメントを更新（改行は空白に置換）
        EditText textView = (EditText) findViewById(R.id.group_edit_text_edit);
        // Line breaks become single spaces; for example "a\r\nb\nc" becomes "a b c". \r\n is
        // listed first so a CRLF pair turns into one space rather than two.
        String groupText = textView.getText().toString().replaceAll("\\r\\n|\\r|\\n", " ");
        mGroupItem.setGroupText(groupText);

        //アクセス制限を更新
        Switch accessSwitch = (Switch)findViewById(R.id.group_edit_access_switch);
        boolean permissionLimit = accessSwitch.isChecked();
        mGroupItem.setPermissionLimit(permissionLimit);

        //==================================================================================================
        //API処理
        //==================================================================================================

        //パラメータセッティング
        ApiParams apiParams = new ApiParams();

        apiParams.setCountryType(getCountryTypeBase());
        String appliId = Pref.getPtrf(this).getAppliId();
        String terminalId = Pref.getPtrf(this).getTerminalId();
        apiParams.setAppliId(appliId);
        apiParams.setTerminalId(terminalId);
        apiParams.setProcessingType(2);


        //クラス情報を更新
        GroupItem groupItemApiParam = new GroupItem();
        // A fresh item carries only the number, name, comment, access limit and access key, so no
        // other field of mGroupItem is sent.
        groupItemApiParam.setNumber(mGroupItem.getNumber());
        groupItemApiParam.setName(mGroupItem.getName());
        groupItemApiParam.setGroupText(mGroupItem.getGroupText());
        groupItemApiParam.setPermissionLimit(mGroupItem.getPermissionLimit());

        // The access key comes from the locally stored row with this group number, not from the
        // intent's item, so the group must already exist in the local table.
        GroupItem item = mDao.findByGroupNumber(mGroupItem.getNumber());
        groupItemApiParam.setAccessKey(item.getAccessKey());
        apiParams.setGroupItem(groupItemApiParam);

        mTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_UPDATE_GROUP_INFO, apiParams, true) {
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);
                // Cleared first because this task has finished, and the completion dialog may
                // start a new one.
                mTask = null;

                //エラーハンドル
                if (apiResult.getResult()) {
                    //成功
                    DebugLog.d("成功しました。");

                    //アプリDBを更新（クラス名とアクセス制限）
                    ContentValues values = new ContentValues();
                    // Only the name and access limit are written locally; the comment is sent to
                    // the server but not stored here.
                    values.put("name", mGroupItem.getName());
                    values.put("permission_limit", mGroupItem.getPermissionLimit());

                    // update returns the number of rows changed. Zero means no local row matched
                    // the group number; this is only logged, and the completion dialog is still
                    // shown.
                    if(mDao.update(values, mGroupItem.getNumber()) == 0) {
                        DebugLog.e("アプリDBへのupdateに失敗しました。詳しくはログを参照");
                    }

                    //完了ダイアログ
                    putAppNameAnalytics("クラス編集完了MSG");
                    mMsgDialog = showDialog(getResources().getString(R.string.GROUP_EDIT_COMPLETE_TITLE), null,
                            DialogBtnType.BTN_1, getResources().getString(R.string.OK), null, null, null,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mMsgDialog = null;
                                    // After the OK dialog closes, the group is fetched again
                                    // through groupDetailTransition, and its result arrives in
                                    // transitionResult.
                                    mDoubleTap = false;
                                    //クラス詳細画面遷移
                                    mTask = GroupCommonTransition.groupDetailTransition(GroupEditActivity.this, mGroupItem);
                                }
                            });

                } else {
                    //失敗
                    DebugLog.d("失敗しました。");

                    //エラーダイアログ
                    mMsgDialog = showDialog(getResources().getString(R.string.GROUP_EDIT_DLG_UPDATE_FAIL_TITLE),
                            ErrorManager.getErrorMessage(GroupEditActivity.this.context, apiResult.getResultStatus()), DialogBtnType.BTN_1,
                            getResources().getString(R.string.OK), null, null, null,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mMsgDialog = null;
                                    // Failure leaves the user on this screen with the edited
                                    // values still in the fields, ready to retry.
                                    mDoubleTap = false;
                                }
                            });
                    // The analytics label separates a timeout from every other failure. The dialog
                    // shows ErrorManager's message for the status in both cases.
                    if(apiResult.getResultStatus().equals(ErrorManager.ERR_API_TIMEOUT)) {
                        putAppNameAnalytics("クラス編集エラーMSG（タイムアウト）");
                    } else {
                        putAppNameAnalytics("クラス編集エラーMSG（その他）");
                    }
                }
            }
        };
        mTask.execute();
    }

    @Override
    public void transitionResult(GroupCommonTransition.GroupTransitionType type, GroupItem groupItem) {
        DebugLog.d();
        // Every result ends the pending request and re-enables taps, including types that have no
        // case below.
        mTask = null;
        mDoubleTap = false;

        // Only detail, top and error are handled here. NICKNAME and TOP_TO_TOP cause no
        // navigation, and groupDetailTransition, the only transition this screen starts, never
        // reports them.
        switch (type) {
            case TRANSITION_GROUP_DETAIL:
                //クラス詳細遷移
                Intent intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, groupItem);
                // Tells the detail screen it was opened from the edit screen.
                intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_EDIT);

                // The action extra reads as 0 when absent. Only an exact match with
                // EXTRA_DATA_ACTION_GROUP_DETAIL takes the left-to-right branch.
                if(getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0) == Const.EXTRA_DATA_ACTION_GROUP_DETAIL) {
                    //呼び出し元のアクションに応じて遷移アニメーションの向きを切り替える
                    nextActivityLeftToRight(intent, true);
                }else {
                    nextActivityRightToLeft(intent, true);
                }
                break;
            case TRANSITION_GROUP_TOP:
                //クラス一覧遷移
                Intent intent2 = new Intent(this, GroupTopActivity.class);
                // If a group top is already in the task, the screens above it are closed instead
                // of a new one being stacked.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextActivityLeftToRight(intent2, true);
                break;
            case TRANSITION_ERROR:
                //エラー画面へ遷移
                nextActivityRightToLeft(ServerErrorActivity.class, true);
                break;
        }
    }
}
