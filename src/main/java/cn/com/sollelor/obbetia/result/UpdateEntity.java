package cn.com.sollelor.obbetia.result;

/**
 * 检查新版本（upsoftware.do）的应答。sign: 0 无更新, 1 有新版本, 2 强制更新；url 为 APK 地址。
 */
public class UpdateEntity extends Result {

	private int sign;
	private String describe;	// 更新说明
	private String url;

	public int getSign() {
		return sign;
	}

	public String getDescribe() {
		return describe;
	}

	public String getUrl() {
		return url;
	}
}
