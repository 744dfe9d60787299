/*
 * Creates and migrates the local SQLite database that holds the chat-message and system-message
 * tables. SQLiteOpenHelper calls onCreate for a new database, which builds both tables at version
 * 3. It calls onUpgrade when the stored version is lower, running each step from the old version
 * onward.
 */
package cn.zenrerio.padbotlib.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DATA_BASE_NAME = "padbot.db";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, so each increase
	 * needs a matching case there.
	 */
	private static final int CURRENT_DATABASE_VERSION = 3;
	
	private static final String CREATE_CHAT_MESSAGE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS T_CHAT_MESSAGE (" +
			"id integer primary key autoincrement," +
			"muid varchar(32), sender varchar(32), receiver varchar(32), " +
			"owner varchar(32), send_time varchar(32),content varchar(1024)," +
			"is_latest integer,is_read integer,send_state integer);";

	private static final String CREATE_SYSTEM_MESSAGE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS T_SYSTEM_MESSAGE (" +
			"id integer primary key autoincrement," +
			"muid varchar(32)," +
			"owner varchar(32), target varchar(32)," +
			"title varchar(64), content varchar(1024)," +
			"add_content varchar(256),biz_type varchar(2)," + 
			"init_time integer(13),is_read integer,is_handle integer);";

	public DBOpenHelper(Context context) {
		/**
		 * CursorFactory：参数为一个查询数据方法的回调函数，设置为null表示使用默认的回调函数。
		 */
		super(context, DATA_BASE_NAME, null, CURRENT_DATABASE_VERSION);
	}

	/**
	 * 数据库创建
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建新的表
		db.execSQL(CREATE_CHAT_MESSAGE_TABLE_SQL);
		// New databases get the owner column from the CREATE statement, so they never need the
		// version-1 upgrade steps.
		db.execSQL(CREATE_SYSTEM_MESSAGE_TABLE_SQL);
	}

	/**
	 * 数据库升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 对数据库表结构的改变，需要遍历版本执行对应操作
		switch (oldVersion) {
		// With no break, a version-1 database runs these steps and then falls into case 2.
		// Example: a row with sender A and receiver B gains a swapped copy (sender B, receiver A).
		// The UPDATE then sets owner to A and B, and since their (muid, owner) pairs differ, the
		// DELETE keeps both.
		case 1:
			// 加入owner字段，区分消息的所有者,owner=自己，标识发出的消息
			db.execSQL("ALTER TABLE T_CHAT_MESSAGE ADD owner varchar(32);");
			// 收件箱信息重构
			db.execSQL("INSERT INTO T_CHAT_MESSAGE (muid,sender,receiver,owner,send_time,content,is_latest,is_read,send_state) SELECT muid,receiver,sender,owner,send_time,content,is_latest,is_read,send_state FROM T_CHAT_MESSAGE;");
			// 设置owner为收信人，标识收到的消息
			db.execSQL("UPDATE T_CHAT_MESSAGE SET owner = sender;");
			// 重复数据清除
			db.execSQL("DELETE FROM T_CHAT_MESSAGE WHERE id NOT IN(SELECT MIN(id) FROM T_CHAT_MESSAGE GROUP BY muid,owner);");
		// IF NOT EXISTS in this statement makes it harmless if the table is already present.
		case 2:
			db.execSQL(CREATE_SYSTEM_MESSAGE_TABLE_SQL);
		// Version 3 and any other value need no change.
		default:
			break;
		}
	}

}
