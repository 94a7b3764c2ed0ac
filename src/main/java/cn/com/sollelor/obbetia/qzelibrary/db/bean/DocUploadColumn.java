package cn.com.sollelor.obbetia.qzelibrary.db.bean;

import android.provider.BaseColumns;

/**
 * 已上传文档表：服务器已有的文档的 md5
 */
public class DocUploadColumn implements BaseColumns {

	/**字段  */
	public static final String COLUMN_DOC_MD5 = "doc_md5";

	/** 表名 **/
	public static final String TABLE_NAME = "doc_upload";

	public static String getTableName() {
		return TABLE_NAME;
	}

	/** 创建表语句 */
	public static String getCreateTableSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("create table ").append(getTableName()).append("(");
		sb.append(_ID).append(" integer primary key autoincrement").append(",");
		sb.append(COLUMN_DOC_MD5).append(" text").append(",");
		sb.append(" UNIQUE ").append("(").append(COLUMN_DOC_MD5).append(") on conflict ignore");
		sb.append(")");
		return sb.toString();
	}
}
