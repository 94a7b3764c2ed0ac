package cn.com.sollelor.obbetia.result;

/**
 * 上传图片（/ws/data/user/upload）的应答：图片地址和分享时链接的目标地址。
 */
public class ImageRsp extends Result {

	private String image_url;
	private String target_url;

	public String getImage_url() {
		return image_url;
	}

	public String getTarget_url() {
		return target_url;
	}
}
