package cn.com.sollelor.obbetia.bean;

/**
 * 新闻列表的一项：标题、图片地址和摘要。
 */
public class NewsInfo {

	private String title;
	private String image;
	private String digest;

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getDigest() {
		return digest;
	}
}
