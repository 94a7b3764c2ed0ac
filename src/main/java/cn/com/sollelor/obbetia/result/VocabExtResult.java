package cn.com.sollelor.obbetia.result;

/**
 * 词汇扩展信息（/ws/vocab/ext）的应答：扩展信息的版本。
 */
public class VocabExtResult extends Result {

	private int version;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
