/*
 * Shows the groups stored in the local DB, or an empty-state view when there are none. From here
 * the user can create a group, read a group QR code, type a group number, open a group's detail,
 * or open a web comparison page for a group. Each of these entry points uses the inherited
 * mDoubleTap guard, so one tap starts at most one transition. Detail and top transitions go
 * through GroupCommonTransition, and their outcomes return in transitionResult. The list is
 * rebuilt in onResume, so changes made on other screens appear on return.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.ServerErrorActivity;
import jp.co.dradania.dic.CasioClubEXword.WebActivity;
import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupAdapterListener;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupListAdapter;
import jp.co.dradania.dic.CasioClubEXword.qr.QRActivity;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

public class GroupTopActivity extends GroupBaseActivity implements GroupAdapterListener, GroupCommonTransition.GroupTransitionListener {

    /**
     * Holds the task started for TRANSITION_GROUP_TOP, so a second request while that task runs is
     * ignored.
     */
    private HttpPostTask mWebApiPostTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_top);
        setHeader(HeaderLogoType.LOGO_BACK_PLUS, getResources().getString(R.string.GROUP_TOP_TITLE));

        // Analytics
        if (mDao.getCount() != 0) {
            // The label is picked once per creation from the row count and is not re-sent on
            // resume.
            putAppNameAnalytics("\u30af\u30e9\u30b9TOP\uff08\u767b\u9332\uff09");
        }
        else {
            putAppNameAnalytics("\u30af\u30e9\u30b9TOP\uff08\u672a\u767b\u9332\uff09");
        }
    }

    @Override
    protected void onResume() {
        DebugLog.d();
        super.onResume();

        ScrollView noItemView = (ScrollView)findViewById(R.id.group_top_no_item_view);
        ListView list = (ListView)findViewById(R.id.group_top_list);

        // Rows show the list; with zero rows the empty-state view comes back.
        if (mDao.getCount() != 0 ) {
            // アイテムあり
            noItemView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);

            // DBから取得しアダプターにbindする
            List<GroupItem> listItem = new ArrayList<>();
            List<GroupItem> dbList = mDao.findAll();
            for(GroupItem row : dbList) {
                listItem.add(row);
            }
            // A new adapter is bound on every resume from a fresh copy of the DB rows, so cleared
            // new tags and added groups show up.
            GroupListAdapter adapter = new GroupListAdapter(this, R.layout.list_group_info, listItem);
            list.setAdapter(adapter);

        }
        else {
            noItemView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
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
    public void onClickHeaderLogo(View v) {
        super.onClickHeaderLogo(v);
    }

    @Override
    public void onClickHeaderPlus(View v) {
        DebugLog.d();
        if (mDoubleTap == false) {
            mDoubleTap = true;
        }
        else {
            return;
        }

        // The limit is checked against getCreateCodeCount rather than the total row count. Once
        // that count equals Const.MAX_CREATE_GROUP_NUMBER or more, the limit dialog replaces the
        // register screen.
        long createCodeCount = mDao.getCreateCodeCount();
        if (createCodeCount >= Const.MAX_CREATE_GROUP_NUMBER) {
            // 当端末として作成または登録できる上限数(30件)を超えた場合のアラートMSGを表示
            putAppNameAnalytics("\u30af\u30e9\u30b9\u767b\u9332\u4e0a\u9650\u30a8\u30e9\u30fcMSG");
            mMsgDialog = showDialog(getResources().getString(R.string.GROUP_REG_DLG_CREATE_FAIL_LIMIT_TITLE),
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
                            // Clearing the guard on dismissal lets the plus button work again.
                            mDoubleTap = false;
                        }
                    });
        }
        else {
            nextActivityBottomToTop(GroupRegisterActivity.class, false);
        }
    }

    public void onClickGroupQR(View v) {
        DebugLog.d();
        if (mDoubleTap == false) {
            mDoubleTap = true;
        }
        else {
            return;
        }

        Intent intent = new Intent(this, QRActivity.class);
        // The action extra tells QRActivity it was opened from this screen.
        intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_TOP);

        nextActivityRightToLeft(intent, false);
    }

    public void onClickInputGroupNo(View v) {
        DebugLog.d();
        if (mDoubleTap == false) {
            mDoubleTap = true;
        }
        else {
            return;
        }
        Intent intent = new Intent(this, GroupInputNoActivity.class);
        intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_TOP);
        nextActivityBottomToTop(intent, false);
    }

    /*******************************************************************************************
     * GroupAdapterListener
     *******************************************************************************************/
    @Override
    public void onClickListItem(int id, GroupItem groupItem) {
        // The id is the clicked view's id. The image opens the group detail through
        // GroupCommonTransition, and any other id opens the comparison web page.
        DebugLog.d();
        if (mDoubleTap == false) {
            mDoubleTap = true;
        }
        else {
            return;
        }

        // new tagをはずす
        ContentValues values = new ContentValues();
        // The new tag is cleared by group number before either navigation; the list shows the
        // change on the next onResume.
        values.put("is_new", Boolean.FALSE);
        mDao.update(values, groupItem.getNumber());

        if (id == R.id.list_group_info_image) {
            // クラスの詳細遷移
            mTask = GroupCommonTransition.groupDetailTransition(this, groupItem);
        }
        else {
            // 辞書の一覧遷移
            dataCompareTransition(groupItem);
        }
    }

    private void dataCompareTransition(GroupItem groupItem) {
        DebugLog.d();
        Intent intent = new Intent(this, WebActivity.class);
        // WebActivity is told to load the comparison view for this group.
        intent.putExtra(Const.EXTRA_KEY_ACTION, Const.WEBVIEW_DATA_COMPARE);
        intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, groupItem);
        nextActivityRightToLeft(intent, true);
    }

    /*******************************************************************************************
     * 画面遷移関係
     *******************************************************************************************/
    @Override
    public void transitionResult(GroupCommonTransition.GroupTransitionType type, GroupItem groupItem) {
        // Clears mTask and the tap guard first, then routes by type. TRANSITION_GROUP_TOP starts a
        // refresh task unless one is already running, and TOP_TO_TOP relaunches this activity with
        // CLEAR_TOP.
        DebugLog.d();
        mTask = null;
        mDoubleTap = false;

        switch (type) {
            case TRANSITION_GROUP_DETAIL:
                Intent intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, groupItem);
                intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_TOP);
                nextActivityRightToLeft(intent, true);
                break;

            case TRANSITION_GROUP_TOP:
                // Only a RUNNING task blocks a new one; a finished or pending task is replaced.
                if (mWebApiPostTask != null && mWebApiPostTask.getStatus() == AsyncTask.Status.RUNNING)  {
                    break;
                }
                else {
                    mWebApiPostTask = GroupCommonTransition.groupTopTransitionFromGroupTop(this);
                }
                break;

            case TRANSITION_GROUP_TOP_TO_TOP:
                Intent i = new Intent(this, GroupTopActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TOP targets this same activity class, closing any screens stacked above
                // the existing instance.
                nextActivity(i, true);
                break;

            case TRANSITION_ERROR:
                nextActivityRightToLeft(ServerErrorActivity.class, true);
                break;

            default:
                break;
        }
    }

}
