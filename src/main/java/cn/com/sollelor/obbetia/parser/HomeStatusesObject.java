/*
 * Turns a JSON statuses response into a HomeStatusesObject. parse reads the paging and visibility
 * header, then builds one Status per element of the statuses array, with its author from parseUser
 * and its visibility from parseVisible. An embedded retweeted_status becomes its own Status
 * through parseRetweetedStatus, which reads the same fields but not a further retweet, so nesting
 * is read one level deep. A JSONException at any point is logged, and the partly built object is
 * still returned.
 */
package cn.com.sollelor.obbetia.parser;

import cn.com.sollelor.obbetia.bean.Status;
import cn.com.sollelor.obbetia.bean.User;
import cn.com.sollelor.obbetia.bean.Visible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeStatusesObject {
	
	private boolean hasvisible;
	private int previous_cursor;
	private int next_cursor;
	private int total_number;
	/**
	 * Empty until parse appends to it, so an empty statuses array leaves it empty, not null.
	 */
	private List<Status> statusList=new ArrayList<Status>();
	
	/**
	 * Hands out the held list itself, not a copy.
	 */
	public List<Status> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<Status> statusList) {
		this.statusList = statusList;
	}

	public void addStatus(Status status) {
		this.statusList.add(status);
	}

	public boolean isHasvisible() {
		return hasvisible;
	}

	public void setHasvisible(boolean hasvisible) {
		this.hasvisible = hasvisible;
	}

	public int getPrevious_cursor() {
		return previous_cursor;
	}

	public void setPrevious_cursor(int previous_cursor) {
		this.previous_cursor = previous_cursor;
	}

	public int getNext_cursor() {
		return next_cursor;
	}

	public void setNext_cursor(int next_cursor) {
		this.next_cursor = next_cursor;
	}

	public int getTotal_number() {
		return total_number;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}

	/**
	 * Returns the same instance on success and on JSONException, so a failed parse shows up only
	 * as missing data, never as null.
	 */
	public static HomeStatusesObject parse(String response){
		HomeStatusesObject statusesObject = new HomeStatusesObject();
		
		try {
			JSONObject datajson = new JSONObject(response);
			// These header keys are required: a missing one ends parsing here, before the statuses
			// array is touched.
			statusesObject.setHasvisible(datajson.getBoolean("hasvisible"));
			statusesObject.setPrevious_cursor(datajson.getInt("previous_cursor"));
			statusesObject.setNext_cursor(datajson.getInt("next_cursor"));
			statusesObject.setTotal_number(datajson.getInt("total_number"));
			JSONArray statusesjson = datajson.getJSONArray("statuses");
			// Builds one Status per array element, kept in array order. A JSONException part way
			// through keeps the earlier statuses and drops the current one and all later ones.
			for(int i = 0; i < statusesjson.length(); i ++){
				JSONObject statusjson = statusesjson.optJSONObject(i);
				Status status = new Status();
				status.setCreated_at(statusjson.getString("created_at"));
				status.setId(statusjson.getLong("id"));
				status.setMid(statusjson.getLong("mid"));
				status.setIdstr(statusjson.getString("idstr"));
				status.setText(statusjson.getString("text"));
				status.setSource(statusjson.getString("source"));
				status.setFavorited(statusjson.getBoolean("favorited"));
				status.setTruncated(statusjson.getBoolean("truncated"));
				status.setIn_reply_to_status_id(statusjson.getString("in_reply_to_status_id"));
				status.setIn_reply_to_user_id(statusjson.getString("in_reply_to_user_id"));
				status.setIn_reply_to_screen_name(statusjson.getString("in_reply_to_screen_name"));
				status.setUser(parseUser(statusjson.getJSONObject("user")));
				// retweeted_status is optional; when present it is parsed fully here.
				JSONObject retweetedjson = statusjson.optJSONObject("retweeted_status");
				if (retweetedjson != null){
					// A malformed retweet throws out of parseRetweetedStatus and discards the
					// enclosing status too, because the exception unwinds to the catch in this
					// method.
					status.setRetweeted_status(parseRetweetedStatus(retweetedjson));
				}
				status.setReposts_count(statusjson.getInt("reposts_count"));
				status.setComments_count(statusjson.getInt("comments_count"));
				status.setAttitudes_count(statusjson.getInt("attitudes_count"));
				status.setMlevel(statusjson.getInt("mlevel"));
				status.setVisible(parseVisible(statusjson.getJSONObject("visible")));
				statusesObject.addStatus(status);
			}
			return statusesObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return statusesObject;
	}
	
	/**
	 * Repeats the field reads of the loop in parse but never looks at retweeted_status, so a
	 * retweet inside a retweet is not read. Every key is required, including user and visible.
	 */
	private static Status parseRetweetedStatus(JSONObject statusjson) throws JSONException{
		Status status=new Status();
		status.setCreated_at(statusjson.getString("created_at"));
		status.setId(statusjson.getLong("id"));
		status.setMid(statusjson.getLong("mid"));
		status.setIdstr(statusjson.getString("idstr"));
		status.setText(statusjson.getString("text"));
		status.setSource(statusjson.getString("source"));
		status.setFavorited(statusjson.getBoolean("favorited"));
		status.setTruncated(statusjson.getBoolean("truncated"));
		status.setIn_reply_to_status_id(statusjson.getString("in_reply_to_status_id"));
		status.setIn_reply_to_user_id(statusjson.getString("in_reply_to_user_id"));
		status.setIn_reply_to_screen_name(statusjson.getString("in_reply_to_screen_name"));
		status.setUser(parseUser(statusjson.getJSONObject("user")));
		status.setReposts_count(statusjson.getInt("reposts_count"));
		status.setComments_count(statusjson.getInt("comments_count"));
		status.setAttitudes_count(statusjson.getInt("attitudes_count"));
		status.setMlevel(statusjson.getInt("mlevel"));
		status.setVisible(parseVisible(statusjson.getJSONObject("visible")));
		return status;
	}
	
	/**
	 * Every key is required; one missing field throws and, through parse, discards the whole
	 * status rather than leaving the author half filled.
	 */
	private static User parseUser(JSONObject userjson) throws JSONException{
		if (userjson == null){
			return null;
		}else{
			User user=new User();
			user.setId(userjson.getLong("id"));
			user.setIdstr(userjson.getString("idstr"));
			user.setScreen_name(userjson.getString("screen_name"));
			user.setName(userjson.getString("name"));
			user.setProvince(userjson.getInt("province"));
			user.setCity(userjson.getInt("city"));
			user.setLocation(userjson.getString("location"));
			user.setDescription(userjson.getString("description"));
			user.setUrl(userjson.getString("url"));
			user.setProfile_image_url(userjson.getString("profile_image_url"));
			user.setProfile_url(userjson.getString("profile_url"));
			user.setDomain(userjson.getString("domain"));
			user.setWeihao(userjson.getString("weihao"));
			user.setGender(userjson.getString("gender"));
			user.setFollowers_count(userjson.getInt("followers_count"));
			user.setFriends_count(userjson.getInt("friends_count"));
			user.setStatuses_count(userjson.getInt("statuses_count"));
			user.setFavourites_count(userjson.getInt("favourites_count"));
			user.setCreated_at(userjson.getString("created_at"));
			user.setFollowing(userjson.getBoolean("following"));
			user.setAllow_all_act_msg(userjson.getBoolean("allow_all_act_msg"));
			user.setGeo_enabled(userjson.getBoolean("geo_enabled"));
			user.setVerified(userjson.getBoolean("verified"));
			user.setVerified_type(userjson.getInt("verified_type"));
			user.setRemark(userjson.getString("remark"));
			user.setAllow_all_comment(userjson.getBoolean("allow_all_comment"));
			user.setAvatar_large(userjson.getString("avatar_large"));
			user.setVerified_reason(userjson.getString("verified_reason"));
			user.setFollow_me(userjson.getBoolean("follow_me"));
			user.setOnline_status(userjson.getInt("online_status"));
			user.setBi_followers_count(userjson.getInt("bi_followers_count"));
			user.setLang(userjson.getString("lang"));
			return user;
		}
	}
	
	/**
	 * Reads type and list_id as ints; a null argument gives null.
	 */
	private static Visible parseVisible(JSONObject visiblejson) throws JSONException{
		if (visiblejson == null){
			return null;
		}else{
			Visible visible=new Visible();
			visible.setType(visiblejson.getInt("type"));
			visible.setList_id(visiblejson.getInt("list_id"));
			return visible;
		}
	}
	
}
