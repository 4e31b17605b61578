/*
 * Base activity for the group screens. It opens a writable SQLite database in onCreate, wraps it
 * in a GroupItemDao for subclasses, and closes it in onDestroy, so subclasses must call
 * super.onCreate before they touch mDao or mDb.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import jp.co.dradania.dic.CasioClubEXword.BaseActivity;
import jp.co.dradania.dic.CasioClubEXword.common.DBOpenHelper;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItemDao;

public class GroupBaseActivity extends BaseActivity
{
    //クラス情報
    protected GroupItem mGroupItem;

    //データベースアクセス用 DAO
    protected GroupItemDao mDao;
    protected SQLiteDatabase mDb;

    //==================================================================================================
    //ライフサイクル系
    //==================================================================================================

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //データベースヘルパー
        DBOpenHelper helper = new DBOpenHelper(this);
        mDb = helper.getWritableDatabase();

        //データアクセス用 DAO
        mDao = new GroupItemDao(this.mDb);
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed after super.onDestroy, and mDao shares this handle, so mDao must not be used once
        // this line has run.
        mDb.close();
    }
}
