/*
 * Integer platform codes that the login, logout, send and relationship helpers switch on to choose
 * a platform-specific path.
 */
package cn.com.sollelor.obbetia.api;

public class WeiboHelper {
	public static final int SINA_WEIBO = 0;
	public static final int QQ_ZONE = 1;
	public static final int QQ_WEIBO = 2;
	public static final int QQ_DEFAULT = 3;
	
	public boolean isValid(int weiboType) {
		boolean isValid = false;
		switch (weiboType) {
		case SINA_WEIBO:
			break;

		case QQ_DEFAULT:
			break;
		default:
			break;
		}
		return isValid;
	}
}
