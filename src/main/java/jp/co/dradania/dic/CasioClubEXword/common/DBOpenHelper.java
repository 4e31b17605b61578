/*
 * Opens the app's SQLite file through SQLiteOpenHelper. On first open it creates one group_info
 * table, whose number column must be unique, and it rebuilds that table when DB_VERSION rises.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
データベース操作ヘルパークラス 
 */

public class DBOpenHelper extends SQLiteOpenHelper {

	static final String DB_NAME = "clubexword_app.db";
	static final int DB_VERSION = 1;
	
	// テーブル作成SQL
	static final String CREATE_TABLE = 
			"create table group_info ("
					+ "id integer primary key autoincrement"
					+ ",number text not null unique"
					+ ",read_date integer not null"
					+ ",name text not null"
					+ ",create_code text"
					+ ",is_new integer not null"
					+ ",permission_limit integer not null"
					+ ",access_key text"
					+ ");";
	// テーブル削除SQL
	static final String DROP_TABLE = "drop table group_info;";
	
	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		DebugLog.d("Create Table");
		// テーブル作成
		db.execSQL(CREATE_TABLE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		DebugLog.d("Upgrade DB");
		// テーブル削除
		db.execSQL(DROP_TABLE);
		// Dropping and recreating the table discards every stored group row. onUpgrade runs only
		// once DB_VERSION exceeds the version stored in the file, and never while DB_VERSION stays
		// at 1.
		onCreate(db);
		
	}

}
