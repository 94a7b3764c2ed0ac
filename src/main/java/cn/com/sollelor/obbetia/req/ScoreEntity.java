package cn.com.sollelor.obbetia.req;

/**
 * 一条待上传的操作得分（来自表 ce_operation_score），作为 ScoreReq.items 的一项。
 * All values are sent as strings; guid is the key the uploaded rows are marked by.
 */
public class ScoreEntity {

	private String id;			// 本地 _id
	private String type;		// 操作类型，见 ce_score_rule
	private String num;
	private String date_time;	// "yyyy-MM-dd"
	private String guid;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setDateTime(String date_time) {
		this.date_time = date_time;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
