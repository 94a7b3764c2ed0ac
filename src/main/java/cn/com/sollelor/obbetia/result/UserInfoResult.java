/*
 * Holds a user's profile reply on top of Result: two counters, profile details, study figures,
 * score summaries for today and earlier, a badge list and a list of UserFootMark entries. Every
 * value here, counts included, is kept as a String, so parsing and null handling fall to the
 * caller. The nested types are plain holders with getters and setters and no logic, and nothing in
 * this file derives one value from another.
 */
package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.bean.UserFootMark;

import java.util.List;

//个人信息
public class UserInfoResult extends Result {
	private String praise_cnt; // 点赞数
	private String comment_cnt; // 评论数
	/**
	 * Profile block; its fields are listed in UserItem below.
	 */
	private UserItem person_info;
	private StudyItem study_info;
	/**
	 * today_info and history_info share the UserScoreInfo shape, so the same reading code works
	 * for either period.
	 */
	private UserScoreInfo today_info;//今日
	private UserScoreInfo history_info;//往日
	/**
	 * Both lists are null until their setters run; the getters hand back the stored list itself,
	 * not a copy.
	 */
	private List<UserBadgeInfo> badge_info;
	private List<UserFootMark> interaction_info;

	/**
	 * Returns the raw String as stored; a caller wanting a number must parse it and handle null or
	 * non-numeric text.
	 */
	public String getPraise_cnt() {
		return praise_cnt;
	}

	public void setPraise_cnt(String praise_cnt) {
		this.praise_cnt = praise_cnt;
	}

	public String getComment_cnt() {
		return comment_cnt;
	}

	public void setComment_cnt(String comment_cnt) {
		this.comment_cnt = comment_cnt;
	}

	public UserItem getPerson_info() {
		return person_info;
	}


	public void setPerson_info(UserItem person_info) {
		this.person_info = person_info;
	}


	public StudyItem getStudy_info() {
		return study_info;
	}


	public void setStudy_info(StudyItem study_info) {
		this.study_info = study_info;
	}


	public UserScoreInfo getToday_info() {
		return today_info;
	}


	public void setToday_info(UserScoreInfo today_info) {
		this.today_info = today_info;
	}


	public UserScoreInfo getHistory_info() {
		return history_info;
	}


	public void setHistory_info(UserScoreInfo history_info) {
		this.history_info = history_info;
	}


	public List<UserBadgeInfo> getBadge_info() {
		return badge_info;
	}


	/**
	 * Keeps the caller's list reference, so later changes to that list show through getBadge_info.
	 */
	public void setBadge_info(List<UserBadgeInfo> badge_info) {
		this.badge_info = badge_info;
	}


	public List<UserFootMark> getInteraction_info() {
		return interaction_info;
	}


	/**
	 * Same as setBadge_info: the reference is stored as given and no copy is made.
	 */
	public void setInteraction_info(List<UserFootMark> interaction_info) {
		this.interaction_info = interaction_info;
	}


	/**
	 * Non-static inner class, so each instance belongs to an enclosing UserInfoResult and code
	 * outside this class must create it with outer.new UserItem().
	 */
	public class UserItem {
		private String username;// 用户名
		private String nickname; // 用户昵称
		private String user_id;
		private String avatar; // 用户头像url
		private String sex; // 性别
		private String qq_weibo_name; // qq微博名称
		private String sina_weibo_name; // 新浪微博名称
		private String cover_image_url;

		public String getCover_image_url() {
			return cover_image_url;
		}

		public void setCover_image_url(String cover_image_url) {
			this.cover_image_url = cover_image_url;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getQq_weibo_name() {
			return qq_weibo_name;
		}

		public void setQq_weibo_name(String qq_weibo_name) {
			this.qq_weibo_name = qq_weibo_name;
		}

		public String getSina_weibo_name() {
			return sina_weibo_name;
		}

		public void setSina_weibo_name(String sina_weibo_name) {
			this.sina_weibo_name = sina_weibo_name;
		}

	}

	/**
	 * Score figures for one period; total_num, right_num and wrong_num are stored independently
	 * and nothing here ties the total to the other two.
	 */
	public class UserScoreInfo
	{
		/**
		 * Like every field here, score and rank are Strings, so ordering or arithmetic needs an
		 * explicit parse by the caller.
		 */
		private String score;
		private String rank;
		private String total_num;
		private String right_num;
		private String wrong_num;
		
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		public String getRank() {
			return rank;
		}
		public void setRank(String rank) {
			this.rank = rank;
		}
		public String getTotal_num() {
			return total_num;
		}
		public void setTotal_num(String total_num) {
			this.total_num = total_num;
		}
		public String getRight_num() {
			return right_num;
		}
		public void setRight_num(String right_num) {
			this.right_num = right_num;
		}
		public String getWrong_num() {
			return wrong_num;
		}
		public void setWrong_num(String wrong_num) {
			this.wrong_num = wrong_num;
		}
	
	}

	/**
	 * Study counters: the per-star counts, error_num and total_num sit side by side and no value
	 * is computed from the others here.
	 */
	public class StudyItem {
		private String study_goal; // 学习目标
		private String onestar_num;
		private String twostar_num;
		private String threestar_num;
		private String error_num;
		private String total_num;

		public String getStudy_goal() {
			return study_goal;
		}

		public void setStudy_goal(String study_goal) {
			this.study_goal = study_goal;
		}

		public String getOnestar_num() {
			return onestar_num;
		}

		public void setOnestar_num(String onestar_num) {
			this.onestar_num = onestar_num;
		}

		public String getTwostar_num() {
			return twostar_num;
		}

		public void setTwostar_num(String twostar_num) {
			this.twostar_num = twostar_num;
		}

		public String getThreestar_num() {
			return threestar_num;
		}

		public void setThreestar_num(String threestar_num) {
			this.threestar_num = threestar_num;
		}

		public String getError_num() {
			return error_num;
		}

		public void setError_num(String error_num) {
			this.error_num = error_num;
		}

		public String getTotal_num() {
			return total_num;
		}

		public void setTotal_num(String total_num) {
			this.total_num = total_num;
		}
	}

	/**
	 * One badge entry; like the other nested types it is a non-static inner class, and total_num
	 * and today_num are separate String counters.
	 */
	public class UserBadgeInfo {
		private String id; // 勋章id
		private String name; // 勋章名称
		private String desc; // 勋章描述
		private String total_num;
		private String today_num;
		private String image_url; // 勋章图片url

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getTotal_num() {
			return total_num;
		}

		public void setTotal_num(String total_num) {
			this.total_num = total_num;
		}

		public String getToday_num() {
			return today_num;
		}

		public void setToday_num(String today_num) {
			this.today_num = today_num;
		}

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}
	}

}
