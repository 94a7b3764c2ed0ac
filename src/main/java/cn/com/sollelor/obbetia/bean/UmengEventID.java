/*
 * Holds the string identifiers of five events as public constants: three for sharing to Sina Weibo
 * and two for challenging other children. Other code passes the string values on as they are, so
 * renaming a constant leaves them untouched, while changing a value changes what is sent.
 */
package cn.com.sollelor.obbetia.bean;

public class UmengEventID {
	/**分享到新浪微博*/
	public static final String SHOW_TOPIC_TO_SINA = "show_topic_to_sina";
	
	/**分享到新浪微博*/
	public static final String SHOW_MODEL_COUNT_TO_SINA = "show_model_count_to_sina";
	
	/**分享到新浪微博*/
	public static final String SHOW_CURRENT_MODEL_TO_SINA = "show_current_model_to_sina";
	
	/**挑战其它小朋友*/
	public static final String CHALLENGE_FRIEND_USE_MODEL = "challenge_friend_use_model";
	
	/**挑战其它小朋友*/
	public static final String CHALLENGE_FRIEND_USE_TOPIC = "challenge_friend_use_topic";
}
