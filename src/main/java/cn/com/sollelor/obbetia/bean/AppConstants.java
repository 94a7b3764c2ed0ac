/*
 * Gathers shared keys and codes as interface constants: string keys for values passed between
 * components, and integer codes for results, modes, environments, footprint, badge and feed types,
 * plus count thresholds. Interface fields are implicitly public static final, so a class
 * implementing the interface can use them without qualification. Some keys share a value, so a
 * value stored under one name is read back under the other.
 */
package cn.com.sollelor.obbetia.bean;

public interface AppConstants {
	public static final int CHALLENGER_PK_ID = 0;
	public static final String RANK_TYPE = "rank_type";
	public static final String HARDWARE_ID = "hardware_id";
	public static final String USER_FEED_FEED_ID = "feed_id";
	public static final String USER_FEED_CONTENT = "content";
	/**
	 * USER_FEED_FROM_USER_ID and FROM_USER_ID below both hold from_user_id. USER_FEED_CONTENT
	 * above and PARAM_CONTENT below both hold content.
	 */
	public static final String USER_FEED_FROM_USER_ID = "from_user_id";
	public static final String USER_FEED_OPERATION_TYPE = "operation_type";
	public static final String EXTRA_MARK_FROM_WHERE = "extra_mark_from_where";
	public static final String EXTRA_PK_ID = "pk_id";
	public static final String EXTRA_USER_AVATAR_IMAGE = "extra_user_avatar_image";
	public static final String EXTRA_CHALLENGER_AVATAR_IMAGE = "extra_challenger_avatar_image";
	
	//	头像
	public static final int RESULT_FROM_ALBUM = 100;
	/**
	 * The three image source codes are 100, 101 and 102, so a result handler can tell them apart;
	 * any new request code must avoid this range.
	 */
	public static final int RESULT_FROM_CAMERA = 101;
	public static final int RESULT_FROM_CROP = 102;
	
	//	错误码
	public static final int MSG_RESULT_SUCCESS = 41;
	/**
	 * Together with MSG_EXCEPTION_CODE, these give three separate outcomes, 40, 41 and 42, that a
	 * handler must branch on individually.
	 */
	public static final int MSG_RESULT_FAIL = 42;
	public static final int MSG_EXCEPTION_CODE = 40;

	public static final int REQUEST_CODE_LOAD_USERFLAUNT = 65;
	public static final String FLAUNT_TYPE = "flaunt_type";
	/**
	 * FLAUNT_TYPE_COMMON 0 and FLAUNT_TYPE_XUEBA 1 follow the FLAUNT_TYPE key, and TYPE_REQ_TOP 1
	 * and TYPE_REQ_RELATE 2 follow FLAUNT_REQ_TYPE. The two groups overlap at 1, so a bare 1 is
	 * ambiguous without its key.
	 */
	public static final int FLAUNT_TYPE_COMMON = 0;
	public static final int FLAUNT_TYPE_XUEBA = 1;
	public static final String FLAUNT_REQ_TYPE = "flaunt_req_type";
	public static final int TYPE_REQ_TOP = 1;
	public static final int TYPE_REQ_RELATE = 2;
	public static final String GUID = "guid";
	
	public static final String FROM_NICKNAME = "from_nickname";
	public static final String TO_NICKNAME = "to_nickname";
	public static final String FROM_USER_ID = "from_user_id";
	public static final String TO_USER_ID = "to_user_id";
	public static final String USER_ID = "user_id";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_WX_APP_ID = "YOUR_QQ_WX_APP_ID";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	//微信
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	
	public static final String TRAIN_RECORD_TITLE = "train_record_title";
	public static final String TRAIN_RECORD_TYPE = "train_record_type";
	/**
	 * TRAIN_MODE_STANDARD and TRAIN_MODE_REVIEW are 0 and 1. The TRAIN_MODE_ constants further
	 * down are 100, 60 and 30, so the two groups share no value.
	 */
	public static final String TRAIN_MODE = "train_mode";
	public static final int TRAIN_MODE_STANDARD = 0;		//	标准模式；
	public static final int TRAIN_MODE_REVIEW = 1;		//	复习模式；

	//运行环境选择
	public static final int ENV_TYPE_REAL = 1;	//	正式环境
	/**
	 * Derived from ENV_TYPE_REAL, so the test environment is 2; changing ENV_TYPE_REAL shifts it
	 * as well.
	 */
	public static final int ENV_TYPE_TEST = ENV_TYPE_REAL+1;	//	测试环境
	
	public static final String NEWS_URL = "news_url";
	public static final String BD_API_KEY = "YOUR_BAIDU_API_KEY";
	public static final String BD_SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";
	public static final String BD_CHANNEL_ID = "BD_CHANNEL_ID";
	public static final String BD_SAVE_STATUS = "BD_SAVE_STATUS";
	public static final String BD_USER_ID = "BD_USER_ID";
	public static final String RUNING_ENV = "RUNING_ENV";
	
	public static final String FOOT_PRINT_TYPE = "foot_print_type";
	public static final int FOOT_TYPE_GRID = 0;
	public static final int FOOT_TYPE_MORE = 1;
	public static final int FOOT_TYPE_NULL = 2;
	
	public static final int TRAIN_MODE_XUESHENG = 100;	// 实习学生
	public static final int TRAIN_MODE_XUEBA = 60;	// 学霸
	public static final int TRAIN_MODE_XUEMO = 30;	// 学魔		
	
	//绑定官方账号
	public static final int BIND_OFFICIAL_ACCOUNT_NONE = 0;
	/**
	 * Derived from NONE, so success is 1.
	 */
	public static final int BIND_OFFICIAL_ACCOUNT_SUCCESS = BIND_OFFICIAL_ACCOUNT_NONE + 1;
	//徽章类型
	public static final int BADGE_CONTINUE_DAREN = 0;
	/**
	 * Each badge type is BADGE_CONTINUE_DAREN (0) plus an offset, giving 0 to 5 in declaration
	 * order: NIUREN 1, CAOREN 2, NULI 3, QINFEN 4 and ZHIZHUO 5.
	 */
	public static final int BADGE_CONTINUE_NIUREN = BADGE_CONTINUE_DAREN + 1;
	public static final int BADGE_CONTINUE_CAOREN = BADGE_CONTINUE_DAREN + 2;
	public static final int BADGE_TOTAL_NULI = BADGE_CONTINUE_DAREN + 3;
	public static final int BADGE_TOTAL_QINFEN = BADGE_CONTINUE_DAREN + 4;
	public static final int BADGE_TOATL_ZHIZHUO = BADGE_CONTINUE_DAREN + 5;
	
	/**
	 * The thresholds double within each group: 10, 20 and 40 for the CONTINUE_ counts, and 100,
	 * 200 and 400 for the TOTAL_ counts.
	 */
	public static final int CONTINUE_COUNT_DAREN = 10;
	public static final int CONTINUE_COUNT_NIUREN = 20;
	public static final int CONTINUE_COUNT_CAOREN = 40;
	public static final int TOTAL_COUNT_NULI = 100;
	public static final int TOTAL_COUNT_QINFEN = 200;
	public static final int TOTAL_COUNT_ZHIZHUO = 400;
	
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_CONTENT = "content";
	public static final String COUNT = "count";
	public static final String CHALLENGER_NAME = "challenger_name";
	public static final String BADGE_TYPE = "badge_type";
	

	public static final String SHOWTIME_LIKE = "showtime_like";
	public static final String SHOWTIME_FOOT = "showtime_foot";
	public static final String SHOWTIME_MSG = "showtime_msg";
	
	/**
	 * These start at 1, while the footprint layout types above start at 0.
	 */
	public static final int FMTYPE_FOOT = 1;
	public static final int FMTYPE_LIKE = 2;
	public static final int FMTYPE_MSG = 3;
	
	public static final String USER_PROFILES_TYPE = "user_profiles_type";
	public static final String USER_NAME = "username";
	public static final String USER_NICKNAME = "nickname";
	public static final String USER_SEX = "sex";
	public static final String USER_BIRTHDAY = "birthday";
	public static final String USER_EDUCATION = "education";
	public static final String USER_STAGE = "stage";
	public static final String PASS_WORD = "password";
	
	
}
