/*
 * Static helpers that call the group info list API and tell the calling activity which screen to
 * open next. Each public entry point stores the activity as the shared static listener when it
 * implements GroupTransitionListener, then starts an HttpPostTask and returns it so the caller can
 * hold it. The list-based paths read the locally saved groups and send the create codes and
 * numbers of up to 30 of them. They merge the reply into the local table through GroupItemDao,
 * close their own database and report a transition type. The detail path sends one group and picks
 * detail, top or error from the reply.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import jp.co.dradania.dic.CasioClubEXword.BaseActivity;
import jp.co.dradania.dic.CasioClubEXword.common.DBOpenHelper;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItemDao;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiParams;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiResult;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

public class GroupCommonTransition
{
    //==================================================================================================
    //定数・列挙など
    //==================================================================================================

    //項目遷移・DB更新用ステータス
    public enum GroupTransitionType
    {
        TRANSITION_GROUP_TOP,            //クラス一覧遷移
        TRANSITION_GROUP_TOP_TO_TOP,            //クラス一覧遷移
        TRANSITION_GROUP_DETAIL,         //クラス詳細遷移
        TRANSITION_GROUP_NICKNAME,       //ニックネーム設定画面遷移
        TRANSITION_ERROR,                //エラー画面遷移
    }

    //==================================================================================================
    //データメンバ
    //==================================================================================================

    private static GroupTransitionListener mListener;

    /**
     * Implemented by activities that start a transition. The group argument is non-null only for
     * TRANSITION_GROUP_DETAIL; every other report passes null.
     */
    public interface GroupTransitionListener {
        public void transitionResult(GroupTransitionType type, GroupItem group);
    }

    //==================================================================================================
    //画面遷移
    //==================================================================================================

    /**
     * クラストップへ遷移
     */
    public static HttpPostTask groupTopTransition(BaseActivity activity)
    {
        // If the activity does not implement the listener, only an error is logged. The previously
        // stored listener, if any, stays in place, and the request below still runs.
        if (activity instanceof GroupTransitionListener) {
            mListener = (GroupTransitionListener)activity;
        } else {
            DebugLog.e("このケースはプログラムエラーです。必ずGroupTransitionListenerをインプリしてください。");
        }

        // false means success reports TRANSITION_GROUP_TOP and failure reports TRANSITION_ERROR.
        return readAndOptimizeGroupInfo(activity, false);
    }

    /**
     * クラストップへ遷移(クラストップ→クラストップ)
     */
    public static HttpPostTask groupTopTransitionFromGroupTop(BaseActivity activity)
    {
        if (activity instanceof GroupTransitionListener) {
            mListener = (GroupTransitionListener)activity;
        } else {
            DebugLog.e("このケースはプログラムエラーです。必ずGroupTransitionListenerをインプリしてください。");
        }

        // Sends the same request as groupTopTransition, but success is reported as
        // TRANSITION_GROUP_TOP_TO_TOP.
        return readAndOptimizeGroupInfoFromGroupTop(activity);
    }

    /**
     * ニックネーム設定画面へ遷移
     */
    public static HttpPostTask groupNicknameTransition(BaseActivity activity)
    {
        if (activity instanceof GroupTransitionListener) {
            mListener = (GroupTransitionListener)activity;
        } else {
            DebugLog.e("このケースはプログラムエラーです。必ずGroupTransitionListenerをインプリしてください。");
        }

        // true makes the task report TRANSITION_GROUP_NICKNAME whether or not the request
        // succeeds. On success the local table is still updated first.
        return readAndOptimizeGroupInfo(activity, true);
    }

    /**
     * クラス情報を取得・最適化して画面遷移する
     * @param useAsOptimizePurpose 最適化専用ならtrue（取得の成否に関わらずニックネーム設定画面へ遷移する）
     */
    private static HttpPostTask readAndOptimizeGroupInfo(BaseActivity activity, final boolean useAsOptimizePurpose)
    {
        //DBアクセス用
        DBOpenHelper helper = new DBOpenHelper(activity);
        // Opened here instead of using an activity's connection, and closed inside onPostExecute
        // after the reply has been handled, on both the success and the failure branch.
        final SQLiteDatabase db = helper.getWritableDatabase();

        //データアクセス用 DAO
        final GroupItemDao groupDao = new GroupItemDao(db);

        //ローカルDBからグループを取得
        List<GroupItem> localGroupItemList = groupDao.findAll();

        //パラメータセッティング
        ApiParams apiParams = new ApiParams();
        apiParams.setCountryType(activity.getCountryTypeBase());
        String appliId = Pref.getPtrf(activity).getAppliId();
        String terminalId = Pref.getPtrf(activity).getTerminalId();
        apiParams.setAppliId(appliId);
        apiParams.setTerminalId(terminalId);

        //最大30リクエストまで　リクエスト数を超えたものは加味しない
        String groupNumber = "";
        String createFlag = "";
        int count = 0;
        // Builds two comma-separated lists in matching order. For example, groups (code c1, number
        // 10), (empty code, number 20) and (c3, 30) give createFlag "c1,c3" and groupNumber
        // "10,30"; the middle group is skipped.
        for(GroupItem item : localGroupItemList) {
            //createcodeまたはグループ番号が無いグループは加味しない
            if (TextUtils.isEmpty(item.getCreateCode()) || TextUtils.isEmpty(item.getNumber())) {
                continue;
            }

            //created code
            if(!TextUtils.isEmpty(createFlag)) {
                createFlag += ",";
            }
            createFlag += item.getCreateCode();

            //group number
            if(!TextUtils.isEmpty(groupNumber)) {
                groupNumber += ",";
            }
            groupNumber += item.getNumber();

            //ループカウント
            count++;

            //30個以上なら加味しない
            if (count == 30) {
                break;
            }
        }

        // Both lists travel as one GroupItem whose number and create code fields hold the joined
        // strings. With no qualifying local groups, both are empty strings.
        GroupItem groupItem = new GroupItem();
        groupItem.setNumber(groupNumber);
        groupItem.setCreateCode(createFlag);
        apiParams.setGroupItem(groupItem);

        HttpPostTask task = new HttpPostTask(activity, HttpPostTask.API_TYPE.API_GET_GROUP_INFO_LIST, apiParams, true) {
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);

                //エラーハンドル
                if (apiResult.getResult()) {
                    //成功
                    DebugLog.d("成功しました。");

                    //クラス情報を最適化
                    groupDao.updateAndOptimize(apiResult.getGroupItemList());
                    // Closed only after updateAndOptimize has written the reply, because groupDao
                    // works through this handle.
                    db.close();

                    //遷移
                    if (mListener != null) {
                        // On success, the optimize-only path goes to the nickname screen and the
                        // normal path goes to the group top.
                        if (useAsOptimizePurpose) {
                            mListener.transitionResult(GroupTransitionType.TRANSITION_GROUP_NICKNAME, null);
                        } else {
                            mListener.transitionResult(GroupTransitionType.TRANSITION_GROUP_TOP, null);
                        }
                    }
                } else {
                    //失敗
                    DebugLog.d("失敗しました。");
                    db.close();

                    //遷移
                    if (mListener != null) {
                        // Even on failure, the optimize-only path still goes to the nickname
                        // screen, as its parameter documents; only the normal path reports an
                        // error.
                        if (useAsOptimizePurpose) {
                            mListener.transitionResult(GroupTransitionType.TRANSITION_GROUP_NICKNAME, null);
                        } else {
                            mListener.transitionResult(GroupTransitionType.TRANSITION_ERROR, null);
                        }
                    }
                }
            }
        };
        // Started before returning, so the caller receives a task that is already running.
        task.execute();
        return task;
    }

    /**
     * クラス詳細へ遷移
     */
    public static HttpPostTask groupDetailTransition(BaseActivity activity, GroupItem groupItem)
    {
        if (activity instanceof GroupTransitionListener) {
            mListener = (GroupTransitionListener)activity;
        } else {
            // Same listener check as the other entry points: without the interface, only an error
            // is logged.
            DebugLog.e("このケースはプログラムエラーです。必ずTransitionListenerをインプリしてください。");
        }

        //パラメータセッティング
        ApiParams apiParams = new ApiParams();
        apiParams.setCountryType(activity.getCountryTypeBase());
        String appliId = Pref.getPtrf(activity).getAppliId();
        String terminalId = Pref.getPtrf(activity).getTerminalId();
        apiParams.setAppliId(appliId);
        apiParams.setTerminalId(terminalId);

        //クラス情報設定
        groupItem.setCreateCode("");
        // The passed item itself has its create code cleared before it becomes the request body,
        // so the caller's object is changed as well.
        apiParams.setGroupItem(groupItem);

        HttpPostTask task = new HttpPostTask(activity, HttpPostTask.API_TYPE.API_GET_GROUP_INFO_LIST, apiParams, true) {
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);

                //エラーハンドル
                if (apiResult.getResult()) {
                    //成功
                    DebugLog.d("成功しました。");

                    //クラス詳細画面遷移
                    GroupItem groupItem = apiResult.getGroupItemList().get(0);
                    // Only the first group in the reply is used. An enabled group is handed to the
                    // listener for the detail screen; a disabled one sends the user back to the
                    // group top with no data.
                    if (groupItem.getIsEnabled()) {
                        if (mListener != null) {
                            mListener.transitionResult(GroupTransitionType.TRANSITION_GROUP_DETAIL, groupItem);
                        }
                    } else {
                        //有効でないクラスの場合はクラストップ画面へ遷移
                        if (mListener != null) {
                            mListener.transitionResult(GroupTransitionType.TRANSITION_GROUP_TOP, null);
                        }
                    }
                } else {
                    //失敗
                    DebugLog.d("失敗しました。");

                    //エラー系処理
                    if (mListener != null) {
                        // Any failure is reported as TRANSITION_ERROR. This path opens no
                        // database, so there is nothing to close here.
                        mListener.transitionResult(GroupTransitionType.TRANSITION_ERROR, null);
                    }
                }
            }
        };
        task.execute();
        return task;

    }

    /**
     * クラス情報を取得・最適化してクラストップへ遷移する(クラストップ→クラストップ)
     */
    private static HttpPostTask readAndOptimizeGroupInfoFromGroupTop(BaseActivity activity)
    {
        //DBアクセス用
        DBOpenHelper helper = new DBOpenHelper(activity);
        // Runs the same local read, 30-group loop and request as readAndOptimizeGroupInfo; only
        // the transition types reported afterwards differ.
        final SQLiteDatabase db = helper.getWritableDatabase();

        //データアクセス用 DAO
        final GroupItemDao groupDao = new GroupItemDao(db);

        //ローカルDBからグループを取得
        List<GroupItem> localGroupItemList = groupDao.findAll();

        //パラメータセッティング
        ApiParams apiParams = new ApiParams();
        apiParams.setCountryType(activity.getCountryTypeBase());
        String appliId = Pref.getPtrf(activity).getAppliId();
        String terminalId = Pref.getPtrf(activity).getTerminalId();
        apiParams.setAppliId(appliId);
        apiParams.setTerminalId(terminalId);

        //最大30リクエストまで　リクエスト数を超えたものは加味しない
        String groupNumber = "";
        String createFlag = "";
        int count = 0;
        for(GroupItem item : localGroupItemList) {
            //createcodeまたはグループ番号が無いグループは加味しない
            if (TextUtils.isEmpty(item.getCreateCode()) || TextUtils.isEmpty(item.getNumber())) {
                continue;
            }

            //created code
            if(!TextUtils.isEmpty(createFlag)) {
                createFlag += ",";
            }
            createFlag += item.getCreateCode();

            //group number
            if(!TextUtils.isEmpty(groupNumber)) {
                groupNumber += ",";
            }
            groupNumber += item.getNumber();

            //ループカウント
            count++;

            //30個以上なら加味しない
            if (count == 30) {
                break;
            }
        }

        GroupItem groupItem = new GroupItem();
        groupItem.setNumber(groupNumber);
        groupItem.setCreateCode(createFlag);
        apiParams.setGroupItem(groupItem);

        HttpPostTask task = new HttpPostTask(activity, HttpPostTask.API_TYPE.API_GET_GROUP_INFO_LIST, apiParams, true) {
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);

                //エラーハンドル
                if (apiResult.getResult()) {
                    //成功
                    DebugLog.d("成功しました。");

                    //クラス情報を最適化
                    groupDao.updateAndOptimize(apiResult.getGroupItemList());
                    // Closed after the merge and before notifying the listener, matching the other
                    // list path.
                    db.close();

                    //遷移
                    if (mListener != null) {
                            // TOP_TO_TOP is kept distinct from TRANSITION_GROUP_TOP so the
                            // listener can tell a refresh of the group top apart from arriving
                            // there from another screen.
                            mListener.transitionResult(GroupTransitionType.TRANSITION_GROUP_TOP_TO_TOP, null);
                    }
                } else {
                    //失敗
                    DebugLog.d("失敗しました。");
                    db.close();

                    //遷移
                    if (mListener != null) {
                        // Failure always reports an error here; this path has no nickname
                        // fallback.
                        mListener.transitionResult(GroupTransitionType.TRANSITION_ERROR, null);
                    }
                }
            }
        };
        task.execute();
        return task;
    }
}
