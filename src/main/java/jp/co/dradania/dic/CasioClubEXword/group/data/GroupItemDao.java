/*
 * Reads and writes group rows in the group_info SQLite table through a database handle the caller
 * supplies, and maps each row to and from a GroupItem. Flags are stored as 1 or 0 integers and the
 * read date as milliseconds since the epoch, so each reader and writer converts both ways.
 * updateAndOptimize builds on the lookup, insert, update and delete methods to make the table
 * match a given list. To keep a batch of changes, call beginTransaction, then commit, then
 * endTransaction.
 */
package jp.co.dradania.dic.CasioClubEXword.group.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;

/**
 *  group_info テーブルへアクセスするクラス
 */
public class GroupItemDao {
	/** table name */
	private static final String TABLE_NAME = "group_info";
	/** id */
	private static final String COLUMN_ID = "id";
	/** number */
	public static final String COLUMN_NUMBER = "number";
	/** 作業日付 */
	public static final String COLUMN_READ_DATE = "read_date";
	/** 名前 */
	public static final String COLUMN_NAME = "name";
	/** 作成者コード */
    public static final String COLUMN_CREATE_CODE = "create_code";
    /** パーミッション制限 */
    public static final String COLUMN_PERMISSION_LIMIT = "permission_limit";
    /** アクセスキー */
    public static final String COLUMN_ACCESS_KEY = "access_key";
    /** 新着表示フラグ */
    public static final String COLUMN_IS_NEW = "is_new";

    private SQLiteDatabase db;

    public GroupItemDao(final SQLiteDatabase db) {
    	this.db = db;
    }

    /**
     * グループアイテムリストを返却
     * @return
     * 		グループアイテムリスト
     */
	public List<GroupItem> findAll() {
		// The result is never null; an empty table gives an empty list.
		List<GroupItem> groupItemList = new ArrayList<GroupItem>();

		// Newest read date first, with ties ordered by number; for example, rows dated 200, 100
		// and 100 come back as 200, then the two 100 rows by number.
		String sql = "select * from "
				+ TABLE_NAME
				+ " order by "
				+ COLUMN_READ_DATE + " desc, "
				+ COLUMN_NUMBER;
		Cursor c = db.rawQuery(sql, null);

		while(c.moveToNext()) {
			GroupItem groupItem = new GroupItem();
			groupItem.setNumber(c.getString(c.getColumnIndex(COLUMN_NUMBER)));
			groupItem.setReadDate(new Date(c.getLong(c.getColumnIndex(COLUMN_READ_DATE))));
			groupItem.setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
            groupItem.setCreateCode(c.getString(c.getColumnIndex(COLUMN_CREATE_CODE)));
            // Any nonzero integer counts as true, which matches the 1 or 0 that insert and update
            // write.
            groupItem.setIsNew( c.getInt(c.getColumnIndex(COLUMN_IS_NEW)) != 0 );
            groupItem.setPermissionLimit( c.getInt(c.getColumnIndex(COLUMN_PERMISSION_LIMIT)) != 0 );
            groupItem.setAccessKey(c.getString(c.getColumnIndex(COLUMN_ACCESS_KEY)));
            groupItemList.add(groupItem);
		}
		c.close();

		return groupItemList;
	}

	/**
	 * 指定されたグループアイテムIDが存在するかのチェックと取得。
	 * @param groupNumber
	 *           グループアイテムID
	 * @return
	 *           groupItem
	 */
	public GroupItem findByGroupNumber(final String groupNumber) {
		GroupItem groupItem = new GroupItem();

        String sql = "select * from "
        		+ TABLE_NAME
        		+ " where "
        		+ COLUMN_NUMBER
        		+ " = ?";
        Cursor c = db.rawQuery(sql, new String[] { groupNumber });

        // Only the first matching row is read if several share a number.
        if (c.moveToFirst()) {
			groupItem.setNumber(c.getString(c.getColumnIndex(COLUMN_NUMBER)));
			groupItem.setReadDate(new Date(c.getLong(c.getColumnIndex(COLUMN_READ_DATE))));
			groupItem.setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
            groupItem.setCreateCode(c.getString(c.getColumnIndex(COLUMN_CREATE_CODE)));
            groupItem.setIsNew( c.getInt(c.getColumnIndex(COLUMN_IS_NEW)) != 0 );
            groupItem.setPermissionLimit( c.getInt(c.getColumnIndex(COLUMN_PERMISSION_LIMIT)) != 0 );
            groupItem.setAccessKey(c.getString(c.getColumnIndex(COLUMN_ACCESS_KEY)));
        } else {
        	// Null means the number is not stored; updateAndOptimize relies on this to choose
        	// between insert and update.
        	groupItem = null;
        }
        c.close();

        return groupItem;
	}

	/**
	 * グループアイテムを挿入する。
	 * @param groupItem
	 *           グループアイテム
	 * @return
	 *           挿入した行のid
	 */
	public long insert(final GroupItem groupItem) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NUMBER, groupItem.getNumber());
		// The read date and both Boolean flags must be non-null, or unboxing and getTime throw; a
		// new GroupItem already has the current time as its read date.
		values.put(COLUMN_READ_DATE, groupItem.getReadDate().getTime());
		values.put(COLUMN_NAME, groupItem.getName());
		values.put(COLUMN_CREATE_CODE, groupItem.getCreateCode());
		values.put(COLUMN_IS_NEW, groupItem.getIsNew() ? 1 : 0);
		values.put(COLUMN_PERMISSION_LIMIT, groupItem.getPermissionLimit() ? 1 : 0);
		values.put(COLUMN_ACCESS_KEY, groupItem.getAccessKey());

		// Android returns the new row id, or -1 if the insert fails.
		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * グループアイテムを更新する。
	 * @param groupItem
	 *         グループアイテム
	 * @return
	 *         更新した行数
	 */
	public long update(final GroupItem groupItem) {
    	ContentValues values = new ContentValues();
    	// The number is not written because it is the key in the where clause.
    	values.put(COLUMN_READ_DATE, groupItem.getReadDate().getTime());
    	values.put(COLUMN_NAME, groupItem.getName());
    	values.put(COLUMN_CREATE_CODE, groupItem.getCreateCode());
		values.put(COLUMN_IS_NEW, groupItem.getIsNew() ? 1 : 0);
		values.put(COLUMN_PERMISSION_LIMIT, groupItem.getPermissionLimit() ? 1 : 0);
		values.put(COLUMN_ACCESS_KEY, groupItem.getAccessKey());

    	String whereClause = COLUMN_NUMBER
    			+ " = ?";

		// Returns 0 when no row has this number; no row is created.
		return db.update(TABLE_NAME, values, whereClause, new String[] { groupItem.getNumber() });
	}

	/**
	 * グループアイテムを更新する。
	 * @param values
	 *         更新データ
	 * @param keyNumber
	 *         グループアイテムのNumber
	 * @return
	 *         更新した行数
	 */
	public long update(final ContentValues values, final String keyNumber) {
		String whereClause = COLUMN_NUMBER
    			+ " = ?";

		// Only the columns present in values change; all others keep their stored values.
		return db.update(TABLE_NAME, values, whereClause, new String[] { keyNumber });
	}

	/**
	 * グループアイテムを削除する。
	 * @param number グループアイテムのNumber
	 * @return 削除した行数
	 */
	public long delete(final String number) {
		String whereClause = COLUMN_NUMBER
				+ " = ?";

        return db.delete(TABLE_NAME, whereClause, new String[] { number });
    }

	/**
	 * 全グループアイテムを削除する。
	 * @return 削除した行数
	 */
	public long deleteAll() {
        // A null where clause removes every row.
        return db.delete(TABLE_NAME, null, null);
    }

	/**
	 * グループリストと引数の情報をもとにDBを更新・不要データを削除する。
	 * @param list
	 *         グループアイテムリスト
	 */
	public void updateAndOptimize(final List<GroupItem> list) {
		// One timestamp is shared by all rows inserted in this pass, so they sort together in
		// findAll.
		final Date readDate = new Date();
		for (GroupItem o : list) {
			if (o.getIsEnabled()) {
			    if (findByGroupNumber(o.getNumber()) == null) {
			    	o.setReadDate(readDate);
			    	insert(o);
			    } else {
			    	// Existing rows only get a new name and permission limit; the read date, new
			    	// flag, creator code and access key stay as stored.
			    	ContentValues values = new ContentValues();
			    	values.put(COLUMN_NAME, o.getName());
			    	values.put(COLUMN_PERMISSION_LIMIT, o.getPermissionLimit() ? 1 : 0);
			    	update(values, o.getNumber());
			    }
			} else {
				// Items that are not enabled are removed even if they were stored before.
				delete(o.getNumber());
			}
		}

		// The second pass removes stored numbers that are absent from the list. Example: the table
		// holds A, B and C, and the list has A enabled and B disabled; the first pass deletes B,
		// this pass deletes C, and only A remains.
		boolean isExist = false;
		List<GroupItem> groupItem = findAll();
		for (GroupItem o1 : groupItem ) {
			isExist = false;
			for (GroupItem o2 : list) {
				if (o1.getNumber().equals(o2.getNumber())) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				delete(o1.getNumber());
			}
		}
	}

	public long getCount() {
		long count = 0;
		try {
		    Cursor c = db.rawQuery("SELECT count(*) from " + TABLE_NAME, null);
		    // A count query always returns exactly one row, so moving to it succeeds.
		    c.moveToNext();
		    count = c.getLong(0);
		    c.close();
		}
		catch (Exception e) {
			DebugLog.e(e.getMessage());
			count = 0;
		}
		
		return count;
	}
	
	public long getCreateCodeCount() {
		long count = 0;
		try {
		    // Rows whose creator code is the empty string are left out; a NULL code also fails the
		    // <> test in SQL, so it is not counted either.
		    Cursor c = db.rawQuery("SELECT count(*) from " + TABLE_NAME + " where " + COLUMN_CREATE_CODE + " <> ?", new String[] { "" });
		    c.moveToNext();
		    count = c.getLong(0);
		    c.close();
		}
		catch (Exception e) {
			DebugLog.e(e.getMessage());
			count = 0;
		}
		
		return count;
	}
	
	public void beginTransaction() {
		if (db != null) {
			db.beginTransaction();
		}
	}
	
	public void commit() {
		if (db != null) {
			// This only marks the transaction as successful; the changes are saved in
			// endTransaction, and ending without this call rolls them back.
			db.setTransactionSuccessful();
		}
	}

	public void endTransaction() {
		if (db != null) {
			db.endTransaction();
		}
	}
}
