/*
 * Builds the address of every server endpoint the app calls, in two forms: public final String
 * constants fixed when the class loads, and static getters that assemble the same paths each time
 * they are called. The getters go through getServer, so a value set for the SERVER_SETTING system
 * property replaces every default base at once. Main-server getters also read the mutable
 * IS_REAL_ENV flag through getUrlHttpMain. The constants consult neither the flag nor the
 * property, so for the same endpoint a constant and its getter can give different addresses.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

/**
 * 统一url
 */
public class URLs implements Serializable {

	/** 真实环境 ：true，；测试环境：false*/
	public static boolean IS_REAL_ENV = false;
	
	/**
	 * 60 * 1000 gives 60000 and 60 * 60 * 1000 gives 3600000, so the read limit is sixty times the
	 * connect limit; both products fit easily in an int.
	 */
	public static final int CONNECT_TIME_OUT = 60 * 1000;
	public static final int READ_TIME_OUT = 60 * 60 * 1000;
	
	/**
	 * The _DL pair repeats the same two values but is kept separately, so changing one pair does
	 * not change the other.
	 */
	public static final int READ_TIME_OUT_DL = 60 * 60 * 1000;
	public static final int CONNECT_TIME_OUT_DL = 60 * 1000;
	
	/**
	 * Scheme prefix joined only onto the host-name constants below; the getters never use it
	 * because their bases already include a scheme.
	 */
	private static final String HTTP = "http://";

	/** 服务端根地址的设置（系统属性，如 http://127.0.0.1:8187/ce）；未设置时用下面写定的地址 */
	public static final String SERVER_SETTING = "obbetia.server";

	public static final String HOST_IP = "";
	/**
	 * Host used by the constants from GET_NEWS_LIST onward; changing it does not affect any
	 * getter, which take their host from getUrlHttpMain.
	 */
	public static final String HOST_REALM_NAME = "www.service-host.example";

	/**
	 * Fixed prefix for the .do constants; getUrlHttpPath builds the runtime equivalent of this
	 * prefix from the current base.
	 */
	private static final String HTTP_PATH = "http://www.service-host.example/obbeTia/control/phone/";

	private static final String CONNECT_PART_FIELD = "/obbeTia/control/phone/";
	
	/**
	 * The getters append ".do" as a literal rather than this constant, so editing it changes none
	 * of them.
	 */
	public static final String DOT_DO = ".do";
	
	/**
	 * Like every constant here, this is built once at class initialisation, so later changes to
	 * IS_REAL_ENV or the system property leave it as it is.
	 */
	public static final String CHECK_UPDATE = HTTP_PATH + "upsoftware" + ".do";
	
	public static final String UPLOAD_ERROR_LOG = HTTP_PATH + "uploaderrorlog.do";

	public static final String FEED_BACK = HTTP_PATH + "feedback.do";	
	
	public static final String GET_BANK = HTTP_PATH + "getbank.do";	

	public static final String GET_BANKVERTION_LIST = HTTP_PATH + "getbankversionlist.do";	
	
	/**
	 * Base for the word, exercise and resource constants; its getters use getUrlProject_1 instead.
	 */
	private static final String PROJECT_1 = "http://www.service-host.example/ws/";
	
	/**
	 * Document-library base with its own port; the runtime form is getUrlDocHttpPath.
	 */
	private static final String DOC_HTTP_PATH = "http://203.0.113.10:8087/qzelibrary/ws/";
	
	public static final String RES_PATH = "http://203.0.113.10:8187/ce/resources/";
	
	/**
	 * Uses the property value when it is set, otherwise the default, and appends "/resources/".
	 * For example, a property value B gives B + "/resources/".
	 */
	public static String getUrlResPath() {
		return getServer("http://203.0.113.10:8187/ce") + "/resources/";
	}
	
	/** 单词*/
	public static final String GET_BASE_WORD = PROJECT_1 + "word/base/update";
	
	public static final String GET_WORD = PROJECT_1 + "word/update";
	
	public static final String GET_BASE_EXERCISE = PROJECT_1 + "e/base/update";
	
	public static final String GET_EXERCISE = PROJECT_1 + "e/update";

	public static final String GET_RESOURCE = PROJECT_1 + "resource/update";

	public static final String GET_EXPERT_SCREEN_NAME = HTTP + HOST_IP + "/ws/weibo/sina/users";
	
	public static final String GET_NEWS_LIST = HTTP + HOST_REALM_NAME + "/ws/system/news/list";
	
	

	/**
	 * The result depends on IS_REAL_ENV and the property at call time, unlike CHECK_UPDATE, which
	 * stays fixed.
	 */
	public static String getUrlCheckUpdate() {
		return getUrlHttpPath() + "upsoftware" + ".do";
	}
	
	/** 旧的更新描述（XML，见 update.CheckUpdateTasker），即 ConfigHelper.STR_URL_CHECKUPDATE */
	public static String getUrlCheckUpdateXml() {
		// A set property replaces this default host as well, so the XML path is then looked up on
		// the same base as every other endpoint.
		return getServer("http://www.app-update.example") + "/crashing/checkudpate.xml";
	}
	
	/** 旧的安装包下载根地址（update.UpdateTask），即 ConfigHelper.STR_URL_UPDATE_MAINURL */
	public static String getUrlUpdateMain() {
		// Returns the base with no trailing slash, so callers must supply the leading slash of any
		// path they add.
		return getServer("http://203.0.113.10");
	}
	
	public static String getUrlUploadErrorLog() {
		return getUrlHttpPath() + "uploaderrorlog" + ".do";
	}
	
	public static String getUrlFeedback() {
		return getUrlHttpPath() + "feedback" + ".do";
	}
	
	public static String getUrlGetBank() {
		return getUrlHttpPath() + "getbank" + ".do";
	}
	
	public static String getUrlGetBankVersionList() {
		return getUrlHttpPath() + "getbankversionlist" + ".do";
	}
	
	/**
	 * The trailing slash lets callers add a bare endpoint name such as "feedback.do" directly.
	 */
	private static String getUrlHttpPath() {
		return getUrlHttpMain() + "/obbeTia/control/phone/";
	}
	
	/**
	 * Shares the base with getUrlHttpPath; only the path segment differs.
	 */
	private static String getUrlProject_1() {
		return getUrlHttpMain() + "/ws/";
	}
	
	/**
	 * The word, exercise and resource getters all differ only in the suffix they add to
	 * getUrlProject_1.
	 */
	public static String getUrlGetBaseWord() {
		return getUrlProject_1() + "word/base/update";
	}

	public static String getUrlGetWord() {
		return getUrlProject_1() + "word/update";
	}

	public static String getUrlGetBaseExercise() {
		return getUrlProject_1() + "e/base/update";
	}

	public static String getUrlGetExercise() {
		return getUrlProject_1() + "e/update";
	}

	public static String getUrlGetResource() {
		return getUrlProject_1() + "resource/update";
	}

	/**
	 * When the property is unset, the flag picks the base: false gives the test default and true
	 * gives the real host. When the property is set, its value wins whatever the flag says.
	 * Because the flag is read on each call, flipping it changes the result of every later getter
	 * call.
	 */
	private static String getUrlHttpMain() {
		return getServer(IS_REAL_ENV ? "http://www.service-host.example" : "http://203.0.113.10:8187/ce");
	}
	
	/** 设置了 {@link #SERVER_SETTING} 时用它，否则用 defaultUrl；每次调用时读取 */
	private static String getServer(String defaultUrl) {
		return System.getProperty(SERVER_SETTING, defaultUrl);
	}
	
	/**
	 * Same base as the other main-server getters, unlike its constant, which is built from
	 * HOST_IP.
	 */
	public static String getUrlGetExpertScreenName() {
		return getUrlHttpMain() + "/ws/weibo/sina/users";
	}
	
	public static String getUrlGetNewsList() {
		return getUrlHttpMain() + "/ws/system/news/list";
	}
	
	/**
	 * From here on, each endpoint comes as a pair: a constant fixed to HOST_REALM_NAME and a
	 * getter that resolves the same path through getUrlHttpMain.
	 */
	public static final String USER_LOGIN = HTTP + HOST_REALM_NAME + "/ws/system/user/login";
	
	public static String getUrlGetUserLogin() {
		return getUrlHttpMain() + "/ws/system/user/login";
	}
	
	public static final String USER_REGISTER = HTTP + HOST_REALM_NAME +  "/ws/system/user/register";
	
	public static String getUrlUserRegister() {
		return getUrlHttpMain() + "/ws/system/user/register";
	}
	
	public static final String USER_MODIFY = HTTP + HOST_REALM_NAME + "/ws/system/user/modify";
	
	public static String getUrlUserModify() {
		return getUrlHttpMain() + "/ws/system/user/modify";
	}
	
	public static final String SYNC_UPLOAD = HTTP + HOST_REALM_NAME + "/ws/data/sync/upload";
	
	public static String getUrlSyncUpload() {
		return getUrlHttpMain() + "/ws/data/sync/upload";
	}
	
	public static final String SYNC_DOWNLOAD = HTTP + HOST_REALM_NAME + "/ws/data/sync/download";
	
	public static String getUrlSyncDownload() {
		return getUrlHttpMain() + "/ws/data/sync/download";
	}
	
	public static final String USER_SCORE = HTTP + HOST_REALM_NAME + "/ws/data/user/score";
	
	public static String getUrlUserScore() {
		return getUrlHttpMain() + "/ws/data/user/score";
	}
	
	public static final String USER_SETTING = HTTP + HOST_REALM_NAME + "/ws/data/user/setting";
	
	public static String getUrlUserSetting() {
		return getUrlHttpMain() + "/ws/data/user/setting";
	}
	
	public static final String USER_FLAUNT = HTTP + HOST_REALM_NAME + "/ws/data/user/flaunt";
	
	public static String getUrlUserFlaunt() {
		return getUrlHttpMain() + "/ws/data/user/flaunt";
	}
	
	public static final String USER_BIND_WEIBO = HTTP + HOST_REALM_NAME + "/ws/data/user/flaunt/weibo";
	
	public static String getUrlUserBindWeibo() {
		return getUrlHttpMain() + "/ws/data/user/flaunt/weibo";
	}
	
	public static final String USER_PROFILES = HTTP + HOST_REALM_NAME + "/ws/data/user/profile";
	
	public static String getUrlUserProfiles() {
		return getUrlHttpMain() + "/ws/data/user/profile";
	}
	
	public static final String USER_INTERACTION_CREATE = HTTP + HOST_REALM_NAME + "/ws/data/user/interaction/create";
	
	public static String getUrlUserInteractionCreate() {
		return getUrlHttpMain() + "/ws/data/user/interaction/create";
	}
	
	public static final String USER_UPLOAD = HTTP + HOST_REALM_NAME + "/ws/data/user/upload";
	
	public static String getUrlUserUpload() {
		return getUrlHttpMain() + "/ws/data/user/upload";
	}
	
	public static final String RANK_TOP_REVIEWS = HTTP + HOST_REALM_NAME + "/ws/data/user/rank";
	
	public static String getUrlRankTopReviews() {
		return getUrlHttpMain() + "/ws/data/user/rank";
	}
	
	public static final String FOOT_MARK_LIST = HTTP + HOST_REALM_NAME + "/ws/data/user/interaction/list";
	
	public static String getUrlFootMarkList() {
		return getUrlHttpMain() + "/ws/data/user/interaction/list";
	}
	
	public static final String BD_PUSH_REGISTER = HTTP + HOST_REALM_NAME + "/ws/system/user/push/register";
	
	public static String getUrlBdPushRegister() {
		return getUrlHttpMain() + "/ws/system/user/push/register";
	}
	
	public static final String PK_INFO_UPLOAD = HTTP + HOST_REALM_NAME + "/ws/data/pk/info/upload";

	/**
	 * On a static method, final only stops a subclass from hiding it; calls behave like the other
	 * getters.
	 */
	public static final String getUrlPkInfoUpload() {
		return getUrlHttpMain() + "/ws/data/pk/info/upload";
	}
	
	public static final String PK_INFO = HTTP + HOST_REALM_NAME + "/ws/data/pk/info";

	public static final String getUrlPkInfo() {
		return getUrlHttpMain() + "/ws/data/pk/info";
	}
	
	public static final String PK_INFO_LIST = HTTP + HOST_REALM_NAME + "/ws/data/pk/info/list";

	public static final String getUrlPkInfoList() {
		return getUrlHttpMain() + "/ws/data/pk/info/list";
	}
	
	public static final String SYSTEM_MESSAGE_LIST = HTTP + HOST_REALM_NAME + "/ws/system/message/list";
	
	public static String getUrlSystemMessage() {
		return getUrlHttpMain() + "/ws/system/message/list";
	}
	
	public static final String VOCAB_UPDATE = HTTP + HOST_REALM_NAME + "/ws/vocab/update";
	
	public static String getUrlVocabUpdate() {
		return getUrlHttpMain() + "/ws/vocab/update";
	}
	
	public static final String VOCAB_EXT = HTTP + HOST_REALM_NAME + "/ws/vocab/ext";
	
	public static String getUrlVocabExt() {
		return getUrlHttpMain() + "/ws/vocab/ext";
	}
	
	public static final String USER_DATA_UPLOAD = HTTP + HOST_REALM_NAME + "/ws/user/data/upload";
	
	public static String getUrlUserDataUpload() {
		return getUrlHttpMain() + "/ws/user/data/upload";
	}
	
	public static final String USER_DATA_DOWNLOAD = HTTP + HOST_REALM_NAME + "/ws/user/data/download";
	
	public static String getUrlUserDataDownload() {
		return getUrlHttpMain() + "/ws/user/data/download";
	}
	
	public static final String USER_FEED = HTTP + HOST_REALM_NAME + "/ws/user/feed";
	
	public static String getUrlUserFeed() {
		return getUrlHttpMain() + "/ws/user/feed";
	}
	
	
	/**
	 * These document-library addresses are fixed; only fetch and upload also have getters that
	 * follow the property.
	 */
	public static final String DOCUMENT_FETCH = DOC_HTTP_PATH + "document/info/fetch.do";
	
	public static final String DOCUMENT_SUBMIT = DOC_HTTP_PATH + "document/info/submit.do";
	
	public static final String DOCUMENT_UPLOAD = DOC_HTTP_PATH + "document/upload.do";
	
	/** 文档库的地址每次调用时按服务端设置取，见 {@link #getServer} */
	private static String getUrlDocHttpPath() {
		// If the property is set, this port-specific default is replaced too, so the document
		// library and the main server then share one base.
		return getServer("http://203.0.113.10:8087") + "/qzelibrary/ws/";
	}
	
	public static String getUrlDocumentFetch() {
		return getUrlDocHttpPath() + "document/info/fetch.do";
	}
	
	public static String getUrlDocumentUpload() {
		return getUrlDocHttpPath() + "document/upload.do";
	}
		
	public static final String USER_FEED_INTERACT = HTTP + HOST_REALM_NAME + "/ws/user/feed/interact";
	
	public static String getUrlUserFeedInteract() {
		return getUrlHttpMain() + "/ws/user/feed/interact";
	}
	
	public static final String USER_FEED_INTERACT_LIST = HTTP + HOST_REALM_NAME + "/ws/user/feed/interact/list";

	public static String getUrlUserFeedInteractList() {
		return getUrlHttpMain() + "/ws/user/feed/interact/list";
	}
	
	/**
	 * Resolved like the other main-server paths, with no fixed constant to match it.
	 */
	public static String getUrlAppConfig() {
		return getUrlHttpMain() + "/ws/app/config";
	}
	
}
