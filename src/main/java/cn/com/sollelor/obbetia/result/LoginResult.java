/*
 * A Result subtype whose data is a LoginUser, which can in turn carry a UserSettings through its
 * setting field. Both nested types are plain holders of String fields with accessors. Every value,
 * including ids, flags and counts, stays a String with no parsing or validation. The only link
 * from the user to its settings is that one reference.
 */
package cn.com.sollelor.obbetia.result;

public class LoginResult extends Result {
    private LoginUser data;

    public LoginUser getData() {
        return data;
    }

    public void setData(LoginUser data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing LoginResult. From outside it
     * is created as result.new LoginUser(). All of its fields start as null.
     */
    public class LoginUser {
        private String user_id;
        private String username;
        private String sex;
        private String birthday;
        private String stage;
        private String education;
        private String avatar;
        public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getStage() {
			return stage;
		}

		public void setStage(String stage) {
			this.stage = stage;
		}

		public String getEducation() {
			return education;
		}

		public void setEducation(String education) {
			this.education = education;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		/**
		 * nickname is declared here, after its accessors; where a field sits in the source does
		 * not change behaviour.
		 */
		private String nickname;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public UserSettings getSetting() {
			return setting;
		}

		public void setSetting(UserSettings setting) {
			this.setting = setting;
		}

		/**
		 * Holds the user's settings; it stays null unless setSetting is called.
		 */
		private UserSettings setting;
    }

    /**
     * Also a non-static inner class of LoginResult, not of LoginUser, so it too needs a
     * LoginResult instance to be created. Flags such as locker_enable and show_explain_flag, and
     * values such as topic_number, are kept as raw strings that callers must convert themselves.
     */
    public class UserSettings {
		private String wordsId;
		private String unitsId;
		private String exercisesId;
		private String locker_enable;
		private String topic_number_position;
		private String topic_number;
		private String topic_stress_on_value;
		private String wallpaper_option_index;
		private String show_explain_flag;
		
		public String getWordsId() {
			return wordsId;
		}

		public void setWordsId(String wordsId) {
			this.wordsId = wordsId;
		}

		public String getUnitsId() {
			return unitsId;
		}

		public void setUnitsId(String unitsId) {
			this.unitsId = unitsId;
		}

		public String getExercisesId() {
			return exercisesId;
		}

		public void setExercisesId(String exercisesId) {
			this.exercisesId = exercisesId;
		}

		public String getLocker_enable() {
			return locker_enable;
		}

		public void setLocker_enable(String locker_enable) {
			this.locker_enable = locker_enable;
		}

		public String getTopic_number_position() {
			return topic_number_position;
		}

		public void setTopic_number_position(String topic_number_position) {
			this.topic_number_position = topic_number_position;
		}

		public String getTopic_number() {
			return topic_number;
		}

		public void setTopic_number(String topic_number) {
			this.topic_number = topic_number;
		}

		public String getTopic_stress_on_value() {
			return topic_stress_on_value;
		}

		public void setTopic_stress_on_value(String topic_stress_on_value) {
			this.topic_stress_on_value = topic_stress_on_value;
		}

		public String getWallpaper_option_index() {
			return wallpaper_option_index;
		}

		public void setWallpaper_option_index(String wallpaper_option_index) {
			this.wallpaper_option_index = wallpaper_option_index;
		}

		public String getShow_explain_flag() {
			return show_explain_flag;
		}

		public void setShow_explain_flag(String show_explain_flag) {
			this.show_explain_flag = show_explain_flag;
		}
	}
}
