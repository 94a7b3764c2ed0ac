package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

/**
 * 新浪微博用户，字段名与微博接口的 JSON 键相同。
 * Filled by hand in the statuses parsers and by Gson from users/show and the comment list;
 * the Sina login passes it on to LoginFunction. gender is "m" for a man.
 */
public class User implements Serializable {

	private long id;
	private String idstr;
	private String screen_name;
	private String name;
	private int province;
	private int city;
	private String location;
	private String description;
	private String url;
	private String profile_image_url;
	private String profile_url;
	private String domain;
	private String weihao;
	private String gender;
	private int followers_count;
	private int friends_count;
	private int statuses_count;
	private int favourites_count;
	private String created_at;
	private boolean following;
	private boolean allow_all_act_msg;
	private boolean geo_enabled;
	private boolean verified;
	private int verified_type;
	private String remark;
	private boolean allow_all_comment;
	private String avatar_large;
	private String verified_reason;
	private boolean follow_me;
	private int online_status;
	private int bi_followers_count;
	private String lang;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setWeihao(String weihao) {
		this.weihao = weihao;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setFollowers_count(int followers_count) {
		this.followers_count = followers_count;
	}

	public void setFriends_count(int friends_count) {
		this.friends_count = friends_count;
	}

	public void setStatuses_count(int statuses_count) {
		this.statuses_count = statuses_count;
	}

	public void setFavourites_count(int favourites_count) {
		this.favourites_count = favourites_count;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public void setAllow_all_act_msg(boolean allow_all_act_msg) {
		this.allow_all_act_msg = allow_all_act_msg;
	}

	public void setGeo_enabled(boolean geo_enabled) {
		this.geo_enabled = geo_enabled;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public void setVerified_type(int verified_type) {
		this.verified_type = verified_type;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setAllow_all_comment(boolean allow_all_comment) {
		this.allow_all_comment = allow_all_comment;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public void setVerified_reason(String verified_reason) {
		this.verified_reason = verified_reason;
	}

	public void setFollow_me(boolean follow_me) {
		this.follow_me = follow_me;
	}

	public void setOnline_status(int online_status) {
		this.online_status = online_status;
	}

	public void setBi_followers_count(int bi_followers_count) {
		this.bi_followers_count = bi_followers_count;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
