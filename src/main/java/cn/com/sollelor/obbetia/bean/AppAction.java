/*
 * Holds the action strings that the app's broadcasts are keyed on. The sync group uses the
 * obbetia. prefix, and the UI and account events use other prefixes. A sender and a receiver match
 * only when both use the identical string, so a value must never change on one side alone.
 */
package cn.com.sollelor.obbetia.bean;

/**
 * 头文件定义当前应用中广播的ACTION_ID
 */
public class AppAction {

	// 记录上传和同步广播
	public static final String ACTION_ALLDATA_SYNC = "obbetia.alldata.sync"; // 数据完整上传
	/**
	 * Paired with ACTION_ALLDATA_SYNC. The cancel value adds a cancel segment, so the two actions
	 * stay distinct strings.
	 */
	public static final String ACTION_ALLDATA_CANCEL_SYNC = "obbetia.alldata.cancel.sync"; // 取消数据上传
	public static final String ACTION_RECORD_SYNC = "obbetia.record.sync";// 记录上传
	public static final String ACTION_USER_SETTING_UPLOAD = "obbetia.user_setting.upload";// 学员配置上传广播
	/**
	 * The review variants below add a review segment, so a receiver for question load does not
	 * also receive review load and needs its own registration.
	 */
	public static final String ACTION_QUESTION_LOAD = "obbetia.question.load";
	public static final String ACTION_QUESTION_RESET = "obbetia.question.reset";
	public static final String ACTION_REVIEW_QUESTION_LOAD = "obbetia.question.review.load";
	public static final String ACTION_REVIEW_QUESTION_RESET = "obbetia.question.review.reset";

	// 停止服务广播
	public static final String ACTION_STOP_CESERVICE = "ACTION_STOP_CESERVICE";
	// 刷新微博
	public static final String ACTION_REFRESH_WEIBO = "action.refresh.weibo";
	// 退出微博
	public static final String ACTION_LOGOUT_WEIBO_SUCCESS =  "action.logout.weibo.success";
	// 登录微博成功
	public static final String ACTION_LOGIN_WEIBO_SUCCESS =  "action.login.weibo.success";
	// 退出账号
	public static final String ACTION_LOGOUT_ACCOUNT = "action.logout.account";
	// 播放惩罚广播
	public static final String ACTION_PLAY_PENALTY = "action.play.penalty";
	// 更新pkinfo列表
	public static final String ACTION_UPDATE_PKINFO_LIST = "action.update.pkinfo.list";
	//登录成功
	public static final String ACTION_LOGIN_SUCCESS = "action.login.success";
    //第一次同步成功
	public static final String ACTION_INIT_SYNC_SUCCESS = "action.init.sync.success";
	//刷新统计列表
	public static final String ACTION_STATLIST_REFRESH = "action.statlist.refresh";
	//刷新用户的头像等资料
	public static final String ACTION_USER_UPDATE_SUCCESS = "action.user.update.success";
	//话题设置更新
	public static final String ATCION_TOPIC_UPDATE_SUCCESS = "action.topic.update.success";
	/**
	 * These three use the action. prefix like the UI broadcasts above, not the obbetia.
	 * prefix of the sync group.
	 */
	public static final String ACTION_FLAUNT_TEXT_CHANGED = "action.flaunt.text.changed";
	public static final String ACTION_BROADCAST_FOOTMARK = "action.broadcast.footmark";
	public static final String ACTION_FLAUNT_TASK_OVER = "action.flaunt.task.over";
}
