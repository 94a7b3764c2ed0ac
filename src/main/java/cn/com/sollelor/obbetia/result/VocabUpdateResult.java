package cn.com.sollelor.obbetia.result;

/**
 * 词库更新（/ws/vocab/update）的应答：更新包（zip）的地址和更新后的词库版本。
 */
public class VocabUpdateResult extends Result {

	private String update_path;
	private int version;

	public String getUpdate_path() {
		return update_path;
	}

	public int getVersion() {
		return version;
	}
}
