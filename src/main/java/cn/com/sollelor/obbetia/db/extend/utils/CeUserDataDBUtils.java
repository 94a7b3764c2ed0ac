/*
 * Builds the user-data sync requests and applies their outcome locally. getUserDataUploadReq
 * gathers pending operation scores, badges, train records and vocabulary importance rows into one
 * upload request. After the upload, successUserDataUploadReq marks those same lists as uploaded
 * for a user, or resetUserDataUploadReq resets them. getUserDataDownReq packs per-table
 * UpCondition lists into a download request, and deleteUserData clears three local tables. The
 * request object carries the lists from the build step to the success or reset step, so those
 * calls should receive the same req that was sent.
 */
package cn.com.sollelor.obbetia.db.extend.utils;

import cn.com.sollelor.obbetia.db.bean.CeOperationScore;
import cn.com.sollelor.obbetia.db.bean.CeUserBadge;
import cn.com.sollelor.obbetia.db.bean.CeUserTrainRecord;
import cn.com.sollelor.obbetia.db.bean.CeUserVocabImportance;
import cn.com.sollelor.obbetia.db.sync.UpCondition;
import cn.com.sollelor.obbetia.db.sync.UserDataDownReq;
import cn.com.sollelor.obbetia.db.sync.UserDataUploadReq;

import java.util.List;

/**
 * 用户数据同步数据库操作
 */
public class CeUserDataDBUtils {
	
	/**
	 * 获取用户数据上传
	 * @param user_id
	 * @param hardware_id
	 * @param isToday
	 * @return
	 */
	public static UserDataUploadReq getUserDataUploadReq(String user_id, String hardware_id, boolean isToday){
		UserDataUploadReq req = new UserDataUploadReq();
		req.setUser_id(user_id);
		req.setHardware_id(hardware_id);
		// Scores come from one query whatever isToday is; only the other three lists depend on the
		// flag.
		List<CeOperationScore> scores = CeOperationScoreUtils.getUpCeOperationScores();
		List<CeUserBadge> user_badges;
		List<CeUserTrainRecord> train_records;
		List<CeUserVocabImportance> importance_infos;
		
		// True selects the "UnToday" query variants for badges, train records and importance rows;
		// false selects the plain "Un" variants.
		if(isToday){
			user_badges = CeUserBadgeUtils.getUnTodayCeUserBadges();
			train_records = CeUserTrainRecordUtils.getUnTodayCeUserTrainRecords();
			importance_infos = CeUserVocabImportanceUtils.getUnTodayCeUserVocabImportances();
		}else{
			user_badges = CeUserBadgeUtils.getUnCeUserBadges();
			train_records = CeUserTrainRecordUtils.getUnCeUserTrainRecords();
			importance_infos = CeUserVocabImportanceUtils.getUnCeUserVocabImportances();
		}
		req.setUser_badges(user_badges);
		req.setScores(scores);
		req.setTrain_records(train_records);
		req.setImportance_infos(importance_infos);
		
		return req;
	}
	
	/**
	 * 重置用户数据上传
	 * @param req
	 */
	public static void resetUserDataUploadReq(UserDataUploadReq req){
		// A null req is ignored, so nothing is reset for it.
		if(null!=req){
			CeUserBadgeUtils.resetCeUserBadges(req.getUser_badges());
			CeOperationScoreUtils.resetCeOperationScore(req.getScores());
			CeUserTrainRecordUtils.resetCeUserTrainRecord(req.getTrain_records());
			CeUserVocabImportanceUtils.resetCeUserVocabImportance(req.getImportance_infos());
		}
	}
	
	
	/**
	 * 用户数据上传成功后标识数据已经上传
	 * @param req
	 * @param userid
	 */
	public static void successUserDataUploadReq(UserDataUploadReq req, String userid){
		// The userid argument is passed to each update; it is separate from the user id stored
		// inside req.
		if(null!=req){
			CeUserBadgeUtils.updateCeUserBadges(req.getUser_badges(), userid);
			CeOperationScoreUtils.updateCeOperationScore(req.getScores(), userid);
			CeUserTrainRecordUtils.updateCeUserTrainRecord(req.getTrain_records(), userid);
			CeUserVocabImportanceUtils.updateCeUserVocabImportance(req.getImportance_infos(), userid);
		}
	}
	
	/**
	 * 获取用户数据下行请求参数
	 * @param user_id
	 * @param isAll
	 * @param type
	 * @return
	 */
	public static UserDataDownReq getUserDataDownReq(String user_id, String isAll, String type){
		UserDataDownReq req = new UserDataDownReq();
		req.setUser_id(user_id);
		req.setIs_all(isAll);
		req.setType(type);
		
		// Operation scores get no UpCondition list in the download request, unlike these three
		// tables.
		List<UpCondition> train_records = CeUserTrainRecordUtils.getUpConditions();
		List<UpCondition> importance_infos = CeUserVocabImportanceUtils.getUpConditions();
		List<UpCondition> user_badges = CeUserBadgeUtils.getUpConditions();
		
		req.setTrain_records(train_records);
		req.setImportance_infos(importance_infos);
		req.setUser_badges(user_badges);
		return req;
	}
	
	/**
	 * 删除用户数据
	 */
	public static void deleteUserData(){		
		// Operation scores are left in place; only train records, importance rows and badges are
		// deleted.
		CeUserTrainRecordUtils.deleteTrainRecord();//删除训练信息
		CeUserVocabImportanceUtils.deleteImportanceInfos();//删除单词评分
		CeUserBadgeUtils.deleteUserBadge();                 //删除奖杯
	}
	
	
}
