package cn.com.sollelor.obbetia.req;

import java.util.List;

/**
 * 提交积分的请求（/ws/data/user/score 与 /ws/data/user/flaunt）。
 * need_rank, count and type are sent only when set (Gson leaves out null fields).
 */
public class ScoreReq {

	private String user_id;
	private List<ScoreEntity> items;
	private Integer need_rank;	// 1: 同时返回排行榜
	private Integer count;		// 排行榜条数
	private Integer type;		// 炫耀类型

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setItems(List<ScoreEntity> items) {
		this.items = items;
	}

	public void setNeed_rank(int need_rank) {
		this.need_rank = need_rank;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(int type) {
		this.type = type;
	}
}
