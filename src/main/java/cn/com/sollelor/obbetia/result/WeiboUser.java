package cn.com.sollelor.obbetia.result;

/**
 * 新浪微博 account/get_uid 的应答：当前授权用户的 uid。
 */
public class WeiboUser {

	private long uid;

	public long getUid() {
		return uid;
	}
}
