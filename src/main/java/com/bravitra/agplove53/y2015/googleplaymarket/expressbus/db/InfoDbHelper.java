/*
 * Manages the local info.db terminal database through one shared helper instance. getInstance
 * builds the helper on the application context, and the field initializer opens the database
 * during that construction, so onCreate creates the master, detail and Warning tables the first
 * time the file is made. getMaster and getDetail read rows from that one shared connection into
 * CodeName lists, print any error and return whatever rows were read. close shuts the connection
 * and clears the instance, so the next getInstance call builds a new helper and reopens the file.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.CodeName;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;

import java.util.ArrayList;

public class InfoDbHelper extends SQLiteOpenHelper {

	public static String TAG = InfoDbHelper.class.getSimpleName();

	Context context;
	/**
	 * Holds the one shared helper; getInstance fills it and close sets it back to null.
	 */
	public static InfoDbHelper infoInstance = null;
	public static int DB_INFO_VERSION = 1;

	// create table query.
	String masterTable = "master";
	/**
	 * code is the primary key, so a second row with the same code is rejected unless the insert
	 * uses a conflict clause such as insert or replace.
	 */
	String masterTableSql = "CREATE TABLE " + masterTable
			+ " ( code TEXT, name TEXT, PRIMARY KEY(code))";

	String detailTable = "detail";
	/**
	 * terminalCode is the key that getDetail matches by prefix; latX and longY take NUMERIC
	 * affinity.
	 */
	String detailTableSql = "CREATE TABLE "
			+ detailTable
			+ " ( terminalCode TEXT, nameKor TEXT, nameEng TEXT, latX NUMERIC, longY NUMERIC, addressType TEXT, address TEXT, terminalType TEXT, PRIMARY KEY(terminalCode))";

	String warningTable = "Warning";
	String warningTableSql = "CREATE TABLE " + warningTable + " ( " + "'warning'\tTEXT" + ")";

	/**
	 * The Warning table has no key, so replace never finds a conflict and this adds a row; it runs
	 * only from onCreate, so a new file gets exactly one row.
	 */
	String warningInsertSql = "insert or replace into " + warningTable + "  ( " + " Warning " + ") "
	        + " values " + " ('DB의 모든 문구 및 데이터에 대한 무단 도용 및 복제 사용을 금지합니다. 무단 복제 사용시  관계 법령에 의거 처벌을 받을 수 있습니다.' )";

	// opened after the table queries above, since onCreate uses them
	private SQLiteDatabase database = getReadableDatabase();

	// 생성자
	private InfoDbHelper(Context context) {
		// The version stays at 1 and onUpgrade only logs, so schema changes made here never reach
		// an info.db that already exists.
		super(context, "info.db", null, DB_INFO_VERSION);
		this.context = context;
	}

	// 싱글턴 생성
	public static synchronized InfoDbHelper getInstance(Context context) {
		// The method is synchronized on the class, so two threads cannot both see null and each
		// build a helper.
		if (infoInstance == null) {
			Logger.info(TAG, "abcdefg DbInfo 오후 5:36_37_getInstance=null");
			// The application context is stored instead of the caller's, so the long-lived
			// singleton does not hold on to an Activity.
			infoInstance = new InfoDbHelper(context.getApplicationContext());
		}

		return infoInstance;
	}

	@Override
	public synchronized void close() {
		if (infoInstance != null) {
			Logger.info(TAG, "abcdefg DbInfo close오후 5:32_52_close=not null");
			// Clearing infoInstance makes the next getInstance build a new helper, but any caller
			// still holding the old reference is left with a closed connection.
			database.close();
			infoInstance = null;
		} else {
			Logger.info(TAG, "abcdefg DbInfo close오후 5:33_55_close=null");
		}
	}

	// get detail list.
	public ArrayList<CodeName> getDetail(String code) {

		Logger.info(TAG, "getDetail called");

		// sql
		String sql = "select " + " ifnull(terminalCode,'') code, " + " ' [ ' " + " || terminalCode || ' ] '"
		        + " || ifnull(nameKor,'') name " + " from " + detailTable + " where terminalCode like ? ||'%'"
		        + " order by nameKor";

		// result array.
		ArrayList<CodeName> _list = new ArrayList<CodeName>();

		Cursor c = null;

		try {

			c = database.rawQuery(sql, new String[] { code });

			// Calling moveToNext exactly getCount times visits each row once, in query order.
			int row = c.getCount();

			for (int i = 0; i < row; i++) {
				c.moveToNext();

				String _code = c.getString(0);
				String _name = c.getString(1);

				_list.add(new CodeName(_code, _name));
			}

		} catch (Exception e) {
			// Errors are only printed, so the caller gets the rows added before the failure, or an
			// empty list.
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		Logger.info(TAG, "_list " + _list.size());

		return _list;
	}

	// get master array.
	public ArrayList<CodeName> getMaster() {

		Logger.info(TAG, "getMaster called");

		// sql
		String sql = "select " + " ifnull(code,'') code, " + " ifnull(name,'') name " + " from " + masterTable;

		// result array.
		ArrayList<CodeName> _list = new ArrayList<CodeName>();

		Cursor cursor = null;

		try {

			cursor = database.rawQuery(sql, null);

			int row = cursor.getCount();

			for (int i = 0; i < row; i++) {
				cursor.moveToNext();

				String code = cursor.getString(0);
				String name = cursor.getString(1);

				_list.add(new CodeName(code, name));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return _list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Logger.info(TAG, "creating table ");

		// The Warning table must be created before its row is inserted. An exception skips the
		// remaining statements and is only printed, and the helper still records the file as
		// created, so onCreate will not run again for it.
		try {
			// create table
			db.execSQL(masterTableSql);
			db.execSQL(detailTableSql);
			db.execSQL(warningTableSql);
			db.execSQL(warningInsertSql);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Logger.info(TAG, "dbInfo opened database [" + "info.db" + "].");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.info(TAG, "dbInfo Upgrading database from version " + oldVersion + " to " + newVersion + ".");
	}

	// execute user query.
	public void queryExcute(String query) {

		Logger.info(TAG, " \n관리자 DbInfo query 실행\n" + query + " \n ");

		try {
			// Runs the statement text exactly as given; a failure is logged and printed, and the
			// caller cannot tell that it failed.
			database.execSQL(query);
		} catch (Exception e) {
			Logger.info(TAG, " \n관리자 DbInfo query 실행 오류발생\n ");
			e.printStackTrace();
		}

	}

}
