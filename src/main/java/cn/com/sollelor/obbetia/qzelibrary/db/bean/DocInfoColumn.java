package cn.com.sollelor.obbetia.qzelibrary.db.bean;

import android.provider.BaseColumns;

/**
 * 文档信息表：SearchDocUtils 找到的 pdf 文件
 */
public class DocInfoColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_DOC_PATH = "doc_path";
	public static final String COLUMN_DOC_NAME = "doc_name";
	public static final String COLUMN_DOC_SIZE = "doc_size";
	public static final String COLUMN_DOC_MD5 = "doc_md5";

	/** 表名 **/
	public static final String TABLE_NAME = "doc_info";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/** 创建表语句 */
	public static String getCreateTableSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		sb.append(COLUMN_DOC_PATH).append(" text").append(",");
		sb.append(COLUMN_DOC_NAME).append(" text").append(",");
		sb.append(COLUMN_DOC_SIZE).append(" long default 0").append(",");
		sb.append(COLUMN_DOC_MD5).append(" text").append(",");
		// A file found again by a later scan replaces its row.
		sb.append(" UNIQUE ").append("(").append(COLUMN_DOC_PATH).append(") on conflict replace");
		sb.append(")");
		return sb.toString();
	}
}
