package cn.com.sollelor.obbetia.req;

/**
 * 上传用户设置的请求（/ws/data/user/setting）。键名与登录应答中的 setting 相同，值都是字符串。
 */
public class SettingReq {

	private String user_id;
	private String wordsId;			// 选中的级别id，如 "1,3"
	private String unitsId;
	private String exercisesId;
	private String locker_enable;
	private String topic_number_position;
	private String topic_number;
	private String topic_stress_on_value;
	private String wallpaper_option_index;
	private String show_explain_flag;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setWordsId(String wordsId) {
		this.wordsId = wordsId;
	}

	public void setUnitsId(String unitsId) {
		this.unitsId = unitsId;
	}

	public void setExercisesId(String exercisesId) {
		this.exercisesId = exercisesId;
	}

	public void setLocker_enable(String locker_enable) {
		this.locker_enable = locker_enable;
	}

	public void setTopic_number_position(String topic_number_position) {
		this.topic_number_position = topic_number_position;
	}

	public void setTopic_number(String topic_number) {
		this.topic_number = topic_number;
	}

	public void setTopic_stress_on_value(String topic_stress_on_value) {
		this.topic_stress_on_value = topic_stress_on_value;
	}

	public void setWallpaper_option_index(String wallpaper_option_index) {
		this.wallpaper_option_index = wallpaper_option_index;
	}

	public void setShow_explain_flag(String show_explain_flag) {
		this.show_explain_flag = show_explain_flag;
	}
}
