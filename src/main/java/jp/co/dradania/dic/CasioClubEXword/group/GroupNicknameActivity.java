/*
 * Lets the user register, edit or delete their nickname in a group, and sends the change to the
 * server. onCreate reads the group item and a mode extra from the launching intent and sets up the
 * screen for register or edit mode. The header and footer buttons lead through optional YES/NO
 * dialogs into updateGroupMember, which posts the item with a processing type. The task's
 * onPostExecute updates the local group table and the saved nickname, then shows a result dialog.
 * Closing that dialog asks GroupCommonTransition for the next screen, and transitionResult starts
 * it. Across all these steps, mDoubleTap blocks repeated taps until a dialog is dismissed or a
 * transition result arrives.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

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

/**
 * グループ、ニックネーム登録・編集画面
 */
public class GroupNicknameActivity extends GroupBaseActivity
        implements GroupCommonTransition.GroupTransitionListener {
    /**
     * 編集モード
     */
    private boolean mEditMode;
    /**
     * 処理種別：グループメンバ登録
     */
    private static final int GROUP_REGISTER = 1;
    /**
     * 処理種別：グループメンバ更新
     */
    private static final int GROUP_UPDATE = 2;
    /**
     * 処理種別：グループメンバ削除
     */
    private static final int GROUP_DELETE = 3;

    /**
     * 更新確認ダイアログでYESを選んだ場合true
     */
    private boolean mUpdate;

    /**
     * 削除確認ダイアログでYESを選んだ場合true
     */
    private boolean mDelete;

    /**
     * 登録確認ダイアログでYESを選んだ場合true
     */
    private boolean mReg;

    /**
     * Sets up the screen in one of two modes and fills the group number, group name and nickname
     * fields; mGroupItem must be supplied as a serializable extra, because it is dereferenced at
     * once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_nickname);

        TextView no = (TextView) findViewById(R.id.group_nickname_no_text);
        TextView name = (TextView) findViewById(R.id.group_nickname_name_text);
        EditText nickname = (EditText) findViewById(R.id.group_nickname_nickname_edit);

        // The same GroupItem instance is kept for the whole screen; later steps change its
        // nickname, read date and new flag in place and pass it on to the next screen.
        mGroupItem = (GroupItem) getIntent().getSerializableExtra(Const.EXTRA_KEY_GROUP_ITEM);
        no.setText(mGroupItem.getNumber());
        name.setText(mGroupItem.getName());

        // A missing mode extra reads as 0, so the screen is in register mode unless the extra
        // equals the edit constant.
        if (getIntent().getIntExtra(Const.EXTRA_KEY_NICKNAME_MODE, 0) == Const.EXTRA_DATA_NICKNAME_MODE_EDIT) {
            //モードがニックネーム編集モードの場合
            mEditMode = true;
            // Only an item with a non-empty create code gets the header with the trash icon, so
            // onClickHeaderTrash and the delete request can be reached only in that case.
            if (mGroupItem.getCreateCode().isEmpty()) {
                //作成コードが未設定の場合（作成者以外の場合）
                putAppNameAnalytics("ニックネーム編集（作成者以外）");
                setHeader(HeaderLogoType.LOGO_BACK,
                        getResources().getString(R.string.GROUP_NICKNAME_EDIT_TITLE));
            } else {
                //作成コードが設定されている場合（作成者の場合）
                putAppNameAnalytics("ニックネーム編集（作成者）");
                setHeader(HeaderLogoType.LOGO_BACK_TRASH,
                        getResources().getString(R.string.GROUP_NICKNAME_EDIT_TITLE));
            }
            // In edit mode the layout's guidance text and the two footer buttons are relabelled to
            // guidance for editing, Cancel and Update.
            TextView tvGuidance = (TextView) findViewById(R.id.group_nickname_guidance_text);
            TextView tvCancel = (TextView) findViewById(R.id.group_nickname_cancel_text);
            TextView tvUpdate = (TextView) findViewById(R.id.group_nickname_update_text);

            tvGuidance.setText(R.string.GROUP_NICKNAME_EDIT_GUIDANCE);
            tvCancel.setText(R.string.CANCEL);
            tvUpdate.setText(R.string.GROUP_BTN_UPDATE);

            //保持しているグループ情報からニックネームを設定する
            nickname.setText(mGroupItem.getNickname());

        } else {
            // In register mode the field starts with the nickname saved in preferences.
            mEditMode = false;
            putAppNameAnalytics("ニックネーム登録");
            setHeader(HeaderLogoType.LOGO_BACK,
                    getResources().getString(R.string.GROUP_NICKNAME_REG_TITLE));

            //プリファレンスからニックネームを取得して設定する
            String nicknameStr = Pref.getPtrf(this).getNickname();
            nickname.setText(nicknameStr);

            //利用者が変更しない場合でも登録時に自動的に入力されたニックネームでDBにも設定されるように
            //プリファレンスから引き継いでられたニックネームを登録時に利用するために保存しておく
            mGroupItem.setNickname(nicknameStr);
        }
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

    /* ヘッダーの戻るボタン
     */
    @Override
    public void onClickHeaderLogo(View view) {
        // mDoubleTap is set here but not cleared on either branch; for the detail path it is
        // cleared in transitionResult when GroupCommonTransition reports back.
        if (!mDoubleTap) {
            mDoubleTap = true;

            if (mEditMode) {
                //グループ詳細画面へ遷移する
                mTask = GroupCommonTransition.groupDetailTransition(this, mGroupItem);
            } else {
                //ニックネーム登録からの遷移
                int intentValue = getIntent().getIntExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, 1);
                // A missing register-type extra defaults to 1, so it takes the same branch as
                // types 1 and 2 (group code input or group creation) and goes to the group top
                // screen; any other type goes to the group detail screen.
                if (intentValue == Const.EXTRA_DATA_NICKNAME_REG_TYPE_1 || intentValue == Const.EXTRA_DATA_NICKNAME_REG_TYPE_2) { //グループコード入力/グループ作成
                    //グループトップへ遷移する（常に左から右）
                    Intent intent = new Intent(this, GroupTopActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing GroupTopActivity in the task is
                    // brought forward and the activities above it are removed, rather than a
                    // second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    nextActivityLeftToRight(intent, true);
                } else {
                    //グループ詳細画面へ遷移する
                    mTask = GroupCommonTransition.groupDetailTransition(this, mGroupItem);
                }
            }
        }
    }

    /* ヘッダーのゴミ箱アイコン（削除）
     */
    @Override
    public void onClickHeaderTrash(View view) {
        if (!mDoubleTap) {
            mDoubleTap = true;

            // The flag is reset before each dialog, so a YES from an earlier dialog cannot trigger
            // a delete; only the positive listener sets it to true.
            mDelete = false;

            //削除するかどうかの確認メッセージを表示
            putAppNameAnalytics("ニックネーム削除確認MSG");
            // Two-button dialog with a title and no message; the NO button has no listener, so NO
            // and back both just dismiss it with mDelete still false.
            mMsgDialog = showDialog(
                    getResources().getString(R.string.GROUP_NICKNAME_DLG_DELETE_CONFIRM_TITLE),
                    null,
                    DialogBtnType.BTN_2,
                    getResources().getString(R.string.YES),
                    getResources().getString(R.string.NO),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The YES listener only records the choice; the request is sent from
                            // the dismiss listener, after the dialog has closed.
                            mDelete = true;
                        }
                    }, null,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The guard is released before the request starts, so the dismiss
                            // handler runs the same way for YES, NO and cancel.
                            mMsgDialog = null;
                            mDoubleTap = false;

                            if (mDelete) {
                                updateGroupMember(GROUP_DELETE);
                            }
                        }
                    });
        }
    }

    /**
     * Passes null as the view, which onClickHeaderLogo never reads.
     */
    public void onClickCancel(View view) {
        DebugLog.d();
        //ヘッダーの戻るボタンと同じ処理
        onClickHeaderLogo(null);
    }

    /**
     * Checks that the nickname is not empty, then either asks for confirmation or registers at
     * once, depending on the mode and the register type.
     */
    public void onClickUpdate(View view) {
        DebugLog.d();
        if (!mDoubleTap) {
            mDoubleTap = true;

            EditText nicknameEdit = (EditText) findViewById(R.id.group_nickname_nickname_edit);
            String nickname = nicknameEdit.getText().toString();

            // TextUtils.isEmpty rejects only a zero-length string; a nickname of spaces passes on
            // to the server.
            if (TextUtils.isEmpty(nickname)) {
                if (mEditMode) {
                    //必須入力エラーMSG（編集）
                    putAppNameAnalytics("必須入力エラーMSG（ニックネーム編集）");
                } else {
                    //必須入力エラーMSG（登録）
                    putAppNameAnalytics("必須入力エラーMSG（ニックネーム登録）");
                }

                // One OK button; dismissing the dialog only releases the tap guard, so the user
                // stays on the screen to type a nickname.
                mMsgDialog = showDialog(
                        getResources().getString(R.string.GROUP_DLG_NO_INPUT),
                        null,
                        DialogBtnType.BTN_1,
                        getResources().getString(R.string.OK),
                        null, null,
                        null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mMsgDialog = null;
                        mDoubleTap = false;
                    }
                });
            } else {
                // An edit always asks for confirmation first; GROUP_UPDATE is sent only if YES set
                // mUpdate before the dialog closed.
                if(mEditMode){ //編集モードの場合
                    mUpdate = false;

                    //更新するかどうかの確認メッセージを表示
                    putAppNameAnalytics("ニックネーム編集確認MSG");
                    mMsgDialog = showDialog(
                            getResources().getString(R.string.GROUP_NICKNAME_DLG_UPDATE_CONFIRM_TITLE),
                            null,
                            DialogBtnType.BTN_2,
                            getResources().getString(R.string.YES),
                            getResources().getString(R.string.NO),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mUpdate = true;
                                }
                            }, null,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mMsgDialog = null;
                                    mDoubleTap = false;

                                    if (mUpdate) {
                                        updateGroupMember(GROUP_UPDATE);
                                    }
                                }
                            });
                } else { //登録モードの場合
                    //登録種別が4の場合は確認メッセージを表示する
                    int intentValue = getIntent().getIntExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, 1);
                    // Only register type 4 asks before registering; for every other type the
                    // request is sent at once, and mDoubleTap stays true until a result dialog is
                    // dismissed.
                    if (intentValue == Const.EXTRA_DATA_NICKNAME_REG_TYPE_4) {
                        mReg = false;
                        //登録するかどうかの確認メッセージを表示
                        putAppNameAnalytics("ニックネーム登録確認MSG");
                        mMsgDialog = showDialog(
                                getResources().getString(R.string.GROUP_NICKNAME_DLG_REG_CONFIRM_TITLE),
                                null,
                                DialogBtnType.BTN_2,
                                getResources().getString(R.string.YES),
                                getResources().getString(R.string.NO),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mReg = true;
                                    }
                                }, null,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mMsgDialog = null;
                                        mDoubleTap = false;

                                        if (mReg) {
                                            updateGroupMember(GROUP_REGISTER);
                                        }
                                    }
                                });
                    } else {
                        //登録処理を実行する
                        updateGroupMember(GROUP_REGISTER);
                    }
                }
            }
        }
    }

    /**
     * グループメンバ登録/更新/削除処理<br>
     * <br>
     *
     * @param mode GROUP_REGISTER／GROUP_UPDATE／GROUP_DELETEのいずれか<br>
     */
    private void updateGroupMember(final int mode) {
        // Builds the request from preferences and the current field text, and runs the HTTP task;
        // mode must be one of the three processing constants.
        EditText nicknameEdit = (EditText) findViewById(R.id.group_nickname_nickname_edit);
        // The nickname is read again when the request is sent rather than taken from
        // onClickUpdate; the delete path reaches here without that empty check.
        String nickname = nicknameEdit.getText().toString();

        ApiParams params = new ApiParams();

        //国識別
        params.setCountryType(getCountryTypeBase());
        //アプリユーザ識別ID
        String appliId = Pref.getPtrf(this).getAppliId();
        //端末識別
        String terminalId = Pref.getPtrf(this).getTerminalId();

        params.setAppliId(appliId);
        params.setTerminalId(terminalId);
        //処理種別
        params.setProcessingType(mode);
        // A delete sends an empty nickname; register and update send the typed text. The item is
        // changed in place, so the later transition and the preference save see the same value.
        if(mode == GROUP_DELETE) {
            mGroupItem.setNickname("");
        } else {
            mGroupItem.setNickname(nickname);
        }
        //グループ情報（ニックネームを含む）
        params.setGroupItem(mGroupItem);

        // The request runs in an anonymous HttpPostTask whose onPostExecute handles the ApiResult
        // on the activity's behalf; mode is final so the callback can use it.
        mTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_UPDATE_GROUP_MEMBER_INFO,
                params, true) {

            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);

                // The finished task is dropped here; a later transition assigns a new one.
                mTask = null;

                // Both ids stay 0 only if mode is not one of the three constants; every caller
                // passes one of them.
                int finishMsgRes = 0;
                int failMsgRes = 0;

                switch (mode) {
                    case GROUP_REGISTER:
                        finishMsgRes = R.string.GROUP_NICKNAME_DLG_FINISH_TITLE;
                        failMsgRes = R.string.GROUP_NICKNAME_DLG_REG_FAIL_TITLE;
                        break;
                    case GROUP_UPDATE:
                        finishMsgRes = R.string.GROUP_NICKNAME_DLG_UPDATE_FINISH_TITLE;
                        failMsgRes = R.string.GROUP_NICKNAME_DLG_UPDATE_FAIL_TITLE;
                        break;
                    case GROUP_DELETE:
                        finishMsgRes = R.string.GROUP_NICKNAME_DLG_DELETE_FINISH_TITLE;
                        failMsgRes = R.string.GROUP_NICKNAME_DLG_DELETE_FAIL_TITLE;
                        break;
                }

                // On success each mode does its own local bookkeeping, then all modes share the
                // completion dialog.
                if (apiResult.getResult()) {
                    //成功した場合
                    DebugLog.d("成功しました。");

                    switch (mode) {
                        case GROUP_REGISTER:
                            //グループコード入力とグループ作成の場合は、DBにグループが未登録ならDBに登録する
                            putAppNameAnalytics("ニックネーム登録完了MSG");
                            int intentValue = getIntent().getIntExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, 1);
                            // Only register types 1 and 2 (group code input or group creation)
                            // store the group locally; other types, and updates and deletes, leave
                            // the table unchanged.
                            if (intentValue == Const.EXTRA_DATA_NICKNAME_REG_TYPE_1 || intentValue == Const.EXTRA_DATA_NICKNAME_REG_TYPE_2) { //グループコード入力とグループ作成の場合
                                //グループが登録されているかどうか
                                if (mDao.findByGroupNumber(mGroupItem.getNumber()) == null) { //未登録の場合
                                    DebugLog.d("グループが未登録なので、グループ情報を登録する");
                                    mGroupItem.setReadDate(new Date()); //日付には現在の時刻を設定
                                    mGroupItem.setIsNew(true); //新規にはtrueを設定

                                    // An insert result of -1 is only logged; the flow still saves
                                    // the nickname and shows the success dialog.
                                    if (mDao.insert(mGroupItem) == -1) {
                                        DebugLog.e("アプリDBへのinsertに失敗しました。詳しくはログを参照");
                                    }
                                } else { //登録済みの場合
                                    DebugLog.d("グループが登録済なので、日付だけ更新する");
                                    ContentValues values = new ContentValues();
                                    values.put("read_date", new Date().getTime());
                                    // An update result of 0 rows is only logged, as with the
                                    // insert above.
                                    if (mDao.update(values, mGroupItem.getNumber()) == 0) {
                                        DebugLog.e("アプリDBへのinsertに失敗しました。詳しくはログを参照");
                                    }
                                }
                            }

                            //取得したニックネームをプリファレンスに保存する
                            Pref.getPtrf(context).setNickname(mGroupItem.getNickname());
                            break;
                        // After an edit, the saved preference nickname follows the server value,
                        // so later register screens are prefilled with it.
                        case GROUP_UPDATE:
                            //編集完了MSG
                            putAppNameAnalytics("ニックネーム編集完了MSG");

                            //プリファレンスのニックネームも更新する
                            Pref.getPtrf(context).setNickname(mGroupItem.getNickname());
                            break;
                        // A delete does not touch the preference nickname; the item's nickname is
                        // already empty.
                        case GROUP_DELETE:
                            //削除完了MSG
                            putAppNameAnalytics("ニックネーム削除完了MSG");
                            break;
                    }

                    //正常である旨のMSGを表示し、グループ詳細画面に遷移する
                    mMsgDialog = showDialog(getResources().getString(finishMsgRes),
                            null,
                            DialogBtnType.BTN_1,
                            getResources().getString(R.string.OK),
                            null, null, null, new DialogInterface.OnDismissListener() {
                        // Closing the completion dialog releases the guard and asks for a
                        // transition to group detail with the updated item.
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMsgDialog = null;
                            mDoubleTap = false;

                            // The transition's result arrives in transitionResult, which clears
                            // mTask again.
                            mTask = GroupCommonTransition.groupDetailTransition(GroupNicknameActivity.this, mGroupItem);
                        }
                    });
                } else {
                    //失敗した場合
                    if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_GROUP_ALREADY_JOIN)) { //すでに参加済みの場合
                        //すでに参加済みの旨のMSGを表示して、グループ詳細画面へ遷移する
                        int intentValue = getIntent().getIntExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, 1);
                        // The already-joined error is handled like a success for register types 1
                        // and 2: the group is stored or refreshed locally before the user moves on
                        // to the detail screen.
                        if (intentValue == Const.EXTRA_DATA_NICKNAME_REG_TYPE_1 || intentValue == Const.EXTRA_DATA_NICKNAME_REG_TYPE_2) { //グループコード入力とグループ作成の場合
                            DebugLog.d("登録しようとしたグループに、すでに参加済みです。");

                            // As on the success path, a missing row is inserted with the current
                            // time and marked new.
                            if (mDao.findByGroupNumber(mGroupItem.getNumber()) == null) { //未登録の場合
                                mGroupItem.setReadDate(new Date()); //日付には現在の時刻を設定
                                mGroupItem.setIsNew(true); //新規にはtrueを設定

                                if (mDao.insert(mGroupItem) == -1) {
                                    DebugLog.e("insertに失敗しました。");
                                }
                            } else { //登録済みの場合
                                ContentValues values = new ContentValues();
                                // For a row already stored, this path writes the item's own read
                                // date back instead of the current time.
                                values.put("read_date", mGroupItem.getReadDate().getTime());
                                if (mDao.update(values, mGroupItem.getNumber()) == 0) {
                                    DebugLog.e("アプリDBへのupdateに失敗しました。詳しくはログを参照");
                                }
                            }
                        }
                        //取得したニックネームをプリファレンスに保存する
                        Pref.getPtrf(context).setNickname(mGroupItem.getNickname());

                        //すでに参加済みの旨（31のエラーMSG）を表示し、グループ詳細画面に遷移する
                        putAppNameAnalytics("ニックネーム登録済みMSG");
                        // The dialog title is the server's error text for this status, with no
                        // separate message, and closing it still leads to group detail.
                        mMsgDialog = showDialog(
                                ErrorManager.getErrorMessage(context, apiResult.getResultStatus()),
                                null,
                                DialogBtnType.BTN_1,
                                getResources().getString(R.string.OK),
                                null, null, null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMsgDialog = null;
                                mDoubleTap = false;

                                // Even though the request failed, the user moves on to the group
                                // detail screen, because the user is already a member of the
                                // group.
                                mTask = GroupCommonTransition.groupDetailTransition(GroupNicknameActivity.this, mGroupItem);
                            }
                        });
                    } else {
                        //その他のエラーの場合
                        //エラーMSGを表示する
                        mMsgDialog = showDialog(getResources().getString(failMsgRes),
                                ErrorManager.getErrorMessage(context, apiResult.getResultStatus()),
                                DialogBtnType.BTN_1,
                                getResources().getString(R.string.OK),
                                null, null, null, new DialogInterface.OnDismissListener() {
                            // For other errors the dialog title is the mode's failure text and the
                            // message is the status text; closing it only releases the guard, so
                            // the user stays here and can try again.
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMsgDialog = null;
                                mDoubleTap = false;
                            }
                        });

                        // Picks the analytics event; the member-limit case logs the same event
                        // whatever the mode, while timeout and other errors are split by mode.
                        if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_GROUP_MEMBER_LIMIT)) {
                            //登録済みグループ上限超えMSG
                            putAppNameAnalytics("ニックネーム登録エラーMSG（上限）");
                        } else if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_TIMEOUT)) {
                            switch (mode) {
                                case GROUP_REGISTER:
                                    //登録時タイムアウトエラーMSG
                                    putAppNameAnalytics("ニックネーム登録エラーMSG（タイムアウト）");
                                    break;
                                case GROUP_UPDATE:
                                    //編集タイムアウトエラーMSG
                                    putAppNameAnalytics("ニックネーム編集エラーMSG（タイムアウト）");
                                    break;
                                case GROUP_DELETE:
                                    //削除タイムアウトエラーMSG
                                    putAppNameAnalytics("ニックネーム削除エラーMSG（タイムアウト）");
                                    break;
                            }
                        } else {
                            switch (mode) {
                                case GROUP_REGISTER:
                                    //登録時その他エラーMSG
                                    putAppNameAnalytics("ニックネーム登録エラーMSG（その他）");
                                    break;
                                case GROUP_UPDATE:
                                    //編集その他エラーMSG
                                    putAppNameAnalytics("ニックネーム編集エラーMSG（その他）");
                                    break;
                                case GROUP_DELETE:
                                    //削除その他エラーMSG
                                    putAppNameAnalytics("ニックネーム削除エラーMSG（その他）");
                                    break;
                            }
                        }
                    }
                }
            }
        };

        // Starts the request; the HTTP task then calls onPostExecute with the result.
        mTask.execute();
    }

    /**
     * Callback from GroupCommonTransition with the screen it chose; it clears the task and the tap
     * guard before starting that screen.
     */
    @Override
    public void transitionResult(GroupCommonTransition.GroupTransitionType type, GroupItem item) {
        DebugLog.d();

        mTask = null;
        mDoubleTap = false;

        switch (type) {
            case TRANSITION_GROUP_DETAIL:
                // The detail screen is told it was opened from the nickname screen, and receives
                // the item that was passed in.
                Intent intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, item);
                intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_NICKNAME);
                // The slide direction depends on the action extra this screen was opened with:
                // left to right when it came from group detail, right to left otherwise.
                if(getIntent().getIntExtra(Const.EXTRA_KEY_ACTION,0)==Const.EXTRA_DATA_ACTION_GROUP_DETAIL){//actionが23の場合は左から右
                    nextActivityLeftToRight(intent, true);
                }
                else{
                    nextActivityRightToLeft(intent, true);
                }
                break;
            case TRANSITION_GROUP_TOP:
                // The intent variable declared in the detail case is still in scope in this later
                // case, but it is not initialized there, so it is assigned here.
                intent = new Intent(this, GroupTopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                nextActivityLeftToRight(intent, true);
                break;
            case TRANSITION_ERROR:
                // Any transition error opens the server error screen.
                nextActivityRightToLeft(ServerErrorActivity.class, true);
                break;
        }
    }
}
