package cn.com.sollelor.obbetia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 数据库打开帮助类：与 SQLiteOpenHelper 相同的建表/升级流程，但可以打开任意位置（如 SD 卡）的数据库文件。
 * Every call opens a new connection; callers cache it. A file whose version is newer than the
 * requested one is opened as it is, without a downgrade and without changing its version, so a
 * check at an older version only looks at what the file holds.
 */
public abstract class MySQLiteOpenHelper {

	private final Context mContext;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;

	public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		mContext = context;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * 打开应用默认数据库目录下的数据库
	 */
	public SQLiteDatabase getWritableDatabase() {
		return prepare(mContext.openOrCreateDatabase(mName, Context.MODE_PRIVATE, mFactory));
	}

	/**
	 * 打开指定文件的数据库，文件不存在时创建
	 */
	public SQLiteDatabase getWritableDatabase(File file) {
		return prepare(SQLiteDatabase.openOrCreateDatabase(file, mFactory));
	}

	/**
	 * Version 0 (a new or empty file) runs onCreate, an older version runs onUpgrade, both in one
	 * transaction that also stores the new version.
	 */
	private SQLiteDatabase prepare(SQLiteDatabase db) {
		int version = db.getVersion();
		if (version < mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}
}
