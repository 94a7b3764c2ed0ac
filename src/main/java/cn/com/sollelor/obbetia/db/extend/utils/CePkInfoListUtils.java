/*
 * Defines a thirteen-placeholder insert for PK list rows in database 3. The columns are pk_id, the
 * defier's and challenger's user id, username, nickname, avatar and score, and the two time
 * fields.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import cn.com.sollelor.obbetia.db.extend.CePkInfoListColumn;
import cn.com.sollelor.obbetia.result.PkInfo;

import java.util.List;

/**
 * Pk列表工具类
 * 
 */
public class CePkInfoListUtils {
	/** sdk数据库操作类型 */
	private static final int sdk_db_type_3 = 3;
	/** 批量插入pk信息列表SQL */
	private static final String BATCH_PKINFOLIST_SQL = "insert into "
			+ CePkInfoListColumn.getTableName()
			+ "(pk_id,defier_user_id,defier_username,defier_nickname,defier_avatar,defier_score,challenger_user_id,challenger_username,challenger_nickname,challenger_avatar,challenger_score,defy_time,challenge_time)"
			+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public static void batchPkInfoList(List<PkInfo> pis) {
	}
}
