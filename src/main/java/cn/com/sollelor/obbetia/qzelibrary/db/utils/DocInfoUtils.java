package cn.com.sollelor.obbetia.qzelibrary.db.utils;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.com.sollelor.obbetia.db.RamDBUtils;
import cn.com.sollelor.obbetia.qzelibrary.db.bean.DocInfoColumn;
import cn.com.sollelor.obbetia.qzelibrary.db.bean.DocUploadColumn;
import cn.com.sollelor.obbetia.utils.MD5Utils;

/**
 * ram-doc.db 中文档表的读写
 */
public class DocInfoUtils {

	private static final String INSERT_DOC_SQL = "insert into " + DocInfoColumn.getTableName() + "("
			+ DocInfoColumn.COLUMN_DOC_PATH + "," + DocInfoColumn.COLUMN_DOC_NAME + "," + DocInfoColumn.COLUMN_DOC_SIZE + ","
			+ DocInfoColumn.COLUMN_DOC_MD5 + ") values(?,?,?,?)";

	private static final String INSERT_UPLOAD_SQL = "insert into " + DocUploadColumn.getTableName() + "("
			+ DocUploadColumn.COLUMN_DOC_MD5 + ") values(?)";

	/** 服务器还没有的文档 */
	private static final String GET_NOT_UPLOAD_SQL = "select " + DocInfoColumn.COLUMN_DOC_PATH + " from " + DocInfoColumn.getTableName()
			+ " where " + DocInfoColumn.COLUMN_DOC_MD5 + " not in (select " + DocUploadColumn.COLUMN_DOC_MD5 + " from "
			+ DocUploadColumn.getTableName() + ")";

	public static void insertBooksInfo(File file) {
		RamDBUtils.getInstance().execSQL(RamDBUtils.RAM_DB_2, INSERT_DOC_SQL,
				new Object[] { file.getAbsolutePath(), file.getName(), file.length(), MD5Utils.getMD5(file) });
	}

	/** 记下服务器已有的文档 */
	public static void insertUploaded(String md5) {
		RamDBUtils.getInstance().execSQL(RamDBUtils.RAM_DB_2, INSERT_UPLOAD_SQL, new Object[] { md5 });
	}

	public static List<File> getNotUploadFiles() {
		List<File> files = new ArrayList<File>();
		Cursor cursor = RamDBUtils.getInstance().rawQuery(RamDBUtils.RAM_DB_2, GET_NOT_UPLOAD_SQL, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				files.add(new File(cursor.getString(0)));
			}
			cursor.close();
		}
		return files;
	}
}
