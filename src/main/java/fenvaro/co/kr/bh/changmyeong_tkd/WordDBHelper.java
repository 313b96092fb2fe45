/*
 * Creates the app's local SQLite schema under the database name from func_opt. It builds five
 * tables (access, local messages, chat, group chat and setup) and seeds one setup row. Upgrading
 * empties the group chat table.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class WordDBHelper extends SQLiteOpenHelper {

	// 데이터베이스 생성
	public WordDBHelper(Context context) {
		// Schema version 3. Opening a database created with a lower version runs onUpgrade instead
		// of onCreate.
		super(context, func_opt.k_db_name, null, 3);
	}

	public void onCreate(SQLiteDatabase db) {

		// 회원 DB
		db.execSQL("CREATE TABLE kn_access (ka_Code VARCHAR PRIMARY KEY, ka_PH VARCHAR, ka_Device VARCHAR, ka_Name VARCHAR, ka_Department VARCHAR, ka_Grade VARCHAR, ka_Memo VARCHAR,"
				+ "ka_flag INTEGER, ka_Level VARCHAR)");

		// 로컬 메세지
		db.execSQL("CREATE TABLE kn_list ( kl_Code INTEGER PRIMARY KEY AUTOINCREMENT, kl_Acode VARCHAR, kl_Name VARCHAR, kl_PH VARCHAR, kl_Udate VARCHAR, kl_Memo TEXT, "
				+ " kl_Mode INTEGER, kl_Section INTEGER, kl_Grade VARCHAR, kl_Department VARCHAR);");

		db.execSQL("CREATE TABLE chat_list ( chat_Code INTEGER PRIMARY KEY AUTOINCREMENT, chat_Acode VARCHAR, chat_Name VARCHAR, chat_msg text, chat_ind INTEGER, chat_date text, chat_check INTEGER);");

		db.execSQL("CREATE TABLE grup_chat_list ( ce_Code INTEGER PRIMARY KEY AUTOINCREMENT,ce_target VARCHAR,ce_my VARCHAR, ce_you VARCHAR, ce_msg text, ce_ind INTEGER, ce_date text, ce_check INTEGER);");

		// 환경설정 DB
		db.execSQL("CREATE TABLE setup (s_img VARCHAR,s_ringtone VARCHAR, s_gps INTEGER, s_location VARCHAR, s_item3 VARCHAR, s_item4 VARCHAR, s_item5 VARCHAR);");
		// Seeds the single setup row; the other columns stay NULL.
		db.execSQL("INSERT INTO setup (s_location,s_item3) VALUES ('0','0.0.1')");

	}

	/**
	 * Only deletes group chat rows; no table is created or altered, whatever the version numbers.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DELETE FROM grup_chat_list");

	}

} // 데이터 베이스 헬퍼
