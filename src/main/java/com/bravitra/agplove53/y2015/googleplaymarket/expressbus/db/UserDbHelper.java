/*
 * Stores notices in the local user.db database behind one shared writable connection. getInstance
 * builds the helper once on the application context, and the field initializer opens the database
 * during that construction, so onCreate creates the Notice table and seeds one already-read notice
 * the first time the file is made. insertNotice adds unread notices, selectNotice returns the
 * three newest unread ones, selectNoticeList returns all notices, and updateNotice marks one as
 * read. close shuts the connection and clears the instance, so the next getInstance call reopens
 * the file.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.busdata.Notice;
import com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class UserDbHelper extends SQLiteOpenHelper {

	public static String TAG = UserDbHelper.class.getSimpleName();

	Context context;
	public static UserDbHelper userInstance = null;
	public static int DB_USER_VERSION = 1;

	// create table query.
	String noticeTable = "Notice";
	/**
	 * Because id is autoincrement, ids grow with each insert, and ordering by id desc puts the
	 * newest first. readYn holds 'Y' or 'N', and regdate holds the text written by datetime('now',
	 * 'localtime'). Queries name the column regDate, which works because SQLite column names are
	 * case-insensitive.
	 */
	String noticeTableSql = " CREATE TABLE " + noticeTable + " ( "
	        + " id integer PRIMARY KEY autoincrement, " + " title text, " + " content text, " + " url text, "
	        + " readYn text, " + " regdate date " + " )";

	// dummy data
	String noticeSeedSql = "insert or replace into " + noticeTable + " " + " ( " + " title," + " content,"
	        + " url," + " readYn," + " regDate" + " ) " + " values " + " ('고속버스 운행정보입니다.' "
	        + " , '안녕하세요. 고속버스 운행정보입니다. \n\n자세한 내용은 구글 플레이에서 확인하세요. \n\n'" + " ,'' "
	        + " ,'Y' " + " , datetime('now', 'localtime')" + ");";

	// opened after the table queries above, since onCreate uses them
	private SQLiteDatabase database = getWritableDatabase();

	// private constructure 생성자
	private UserDbHelper(Context context) {
		super(context, "user.db", null, DB_USER_VERSION);
		this.context = context;
	}

	// 현재 날짜 구하기
	private String formatCurrentTime() {
		// Uses the same yyyy-MM-dd HH:mm:ss layout that datetime('now', 'localtime') writes,
		// formatted with the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date now = new Date();
		String strDate = sdf.format(now);
		return strDate;
	}

	// 싱글턴 생성
	public static synchronized UserDbHelper getInstance(Context context) {
		// The method is synchronized on the class, so concurrent first calls cannot build two
		// helpers.
		if (userInstance == null) {
			Logger.info(TAG, "abcdefg DbUser 오후 5:36_36_getInstance=null");
			userInstance = new UserDbHelper(context.getApplicationContext());
		}
		return userInstance;
	}

	@Override
	public synchronized void close() {
		if (userInstance != null) {
			Logger.info(TAG, "abcdefg DbUser close오후 5:26_51_close=not null");
			// After this, the next getInstance builds a new helper; any old reference a caller
			// still holds points to a closed connection.
			database.close();
			userInstance = null;
		} else {
			Logger.info(TAG, "abcdefg DbUser close오후 5:26_54_close=null");
		}
	}

	// insert notice
	public void insertNotice(String title, String content, String url) {

		// Bound arguments store title, content and url as given, even when they contain quotes.
		// Each new row starts with readYn 'N', so it shows in selectNotice until updateNotice
		// marks it read. Since id is assigned automatically, no row conflicts, and every call adds
		// a row.
		String _sql = "insert or replace into " + noticeTable + " ( title, content, url, readYn, regDate ) " 
				+ "values (? , ? , ? , 'N' , datetime('now', 'localtime') "
				+ ");";

		Logger.info(TAG, _sql);

		// Unlike queryExcute, this has no catch, so a failure reaches the caller.
		database.execSQL(_sql, new Object[] { title, content, url });
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Logger.info(TAG, "creating table dbUser");

		// If either statement throws, the error is only printed and the file still counts as
		// created, so the table and seed row are not retried on a later open.
		try {

			// 공지사항을 위한 테이블 샘플입니다.
			db.execSQL(noticeTableSql);

			// 데이터 세팅 샘플코드
			db.execSQL(noticeSeedSql);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Logger.info(TAG, "dbUser opened database [" + "user.db" + "].");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version stays at 1 and this only logs, so an existing user.db keeps its original
		// schema.
		Logger.info(TAG, "dbUser Upgrading database from version " + oldVersion + " to " + newVersion + ".");
	}

	// execute user query.
	public void queryExcute(String query) {
		Logger.info(TAG, " \n관리자 DbUser query 실행\n" + query + " \n ");

		try {
			// Runs any statement text as given; errors are printed rather than passed back to the
			// caller.
			database.execSQL(query);
		} catch (Exception e) {
			Logger.info(TAG, " \n관리자 DbUser query 실행 오류발생\n ");
			e.printStackTrace();
		}

	}

	// 공지사항 읽어오기(본체)
	public ArrayList<Notice> selectNotice() {

		Logger.info(TAG, "executeRawQueryParam called.");

		// Reads only unread rows and keeps the three with the highest ids. Columns 6 and 7 split
		// regDate into its day and its hour:minute; for example, a time of 14:05:09 gives "14:05".
		String sql = "select" 
				+ " id," 
				+ " title," 
				+ " content," 
				+ " url,"
				+ " readYn,"
				+ " regDate," 
				+ " strftime('%Y-%m-%d', regDate)," 
				+ " strftime('%H:%M', regDate)"
				+ " from " + noticeTable 
				+ " where readYn = 'N'"
				+ " order by id desc limit 3";

		// result array.
		ArrayList<Notice> arData = new ArrayList<Notice>();

		// The placeholder is replaced on each row and never added itself, so a query with no rows
		// returns an empty list.
		Notice mNotice = new Notice();

		Cursor cursor = null;

		try {

			cursor = database.rawQuery(sql, null);

			int rows = cursor.getCount();

			Logger.info(TAG, "cursor count : " + rows);

			for (int i = 0; i < rows; i++) {

				cursor.moveToNext();

				int id = cursor.getInt(0);
				String title = cursor.getString(1);
				String content = cursor.getString(2);
				String url = cursor.getString(3);
				String readYn = cursor.getString(4);
				String regDate = cursor.getString(5);
				String regDateToDay = cursor.getString(6);
				String regDateTime = cursor.getString(7);

				mNotice = new Notice(id, title, content, url, readYn, regDate, regDateToDay, regDateTime);

				arData.add(mNotice);

			}

		} catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown after printing so the caller sees the failure, and the
			// finally block still closes the cursor first.
			throw e;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return arData;
	}

	// 공지사항 읽어오기(리스트)
	public ArrayList<Notice> selectNoticeList() {

		Logger.info(TAG, "executeRawQueryParam called.");

		// The same columns and ordering as selectNotice, but with no readYn filter and no limit,
		// so read and unread notices are both returned.
		String sql = "select" 
				+ " id," 
				+ " title," 
				+ " content," 
				+ " url,"
				+ " readYn,"
				+ " regDate," 
				+ " strftime('%Y-%m-%d', regDate)," 
				+ " strftime('%H:%M', regDate)"
				+ " from " + noticeTable 
				+ " order by id desc" ;

		Logger.info(TAG, sql);

		// result array.
		ArrayList<Notice> arData = new ArrayList<Notice>();

		Notice mNotice = new Notice();

		Cursor cursor = null;

		try {

			cursor = database.rawQuery(sql, null);

			int rows = cursor.getCount();

			Logger.info(TAG, "cursor count : " + rows);

			for (int i = 0; i < rows; i++) {

				cursor.moveToNext();

				int id = cursor.getInt(0);
				String title = cursor.getString(1);
				String content = cursor.getString(2);
				String url = cursor.getString(3);
				String readYn = cursor.getString(4);
				String regDate = cursor.getString(5);
				String regDateToDay = cursor.getString(6);
				String regDateTime = cursor.getString(7);

				mNotice = new Notice(id, title, content, url, readYn, regDate, regDateToDay, regDateTime);

				arData.add(mNotice);

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown as in selectNotice, so a failed read reaches the caller instead of
			// returning a partial list.
			throw e;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return arData;
	}

	// 공지사항 읽음처리
	public void updateNotice(int id, String readYn) {

		// Sets readYn to 'Y' and overwrites regDate with the current local time, so both list
		// queries afterward show the time the notice was read. An id with no matching row updates
		// nothing.
		String _sql = "update " 
				+ noticeTable 
				+ " set " + " readYn = 'Y'," + " regDate = datetime('now', 'localtime')"
				+ " where id = " + id
				+ ";";

		Logger.info(TAG, _sql);

		database.execSQL(_sql);
	}

}
