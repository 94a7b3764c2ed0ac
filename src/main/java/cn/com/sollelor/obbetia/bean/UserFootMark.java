package cn.com.sollelor.obbetia.bean;

/**
 * 用户足迹（interaction_info 中的一项）：谁在什么时候做了什么。
 * type: 1 足迹, 2 赞, 3 留言。
 */
public class UserFootMark {

	private int id;
	private int type;
	private String from_id;
	private String from_username;
	private String from_nickname;
	private String from_avatar;
	private String add_time;	// "yyyy-MM-dd HH:mm:ss"
	private String content;
	/**
	 * Only for the grid on the profile page (0 footmark, 1 "more", 2 empty cell); not part of the
	 * JSON.
	 */
	private transient int gridType;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getFrom_id() {
		return from_id;
	}

	public String getFrom_username() {
		return from_username;
	}

	public String getFrom_nickname() {
		return from_nickname;
	}

	public String getFrom_avatar() {
		return from_avatar;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getContent() {
		return content;
	}

	public int getGridType() {
		return gridType;
	}

	public void setGridType(int gridType) {
		this.gridType = gridType;
	}
}
