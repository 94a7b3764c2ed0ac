/*
 * Turns a JSON statuses response into a PublicStatusesObject. parse reads the paging and
 * visibility header, then builds one Status per element of the statuses array, filling the author
 * through parseUser and the visibility through parseVisible. No retweeted_status key is read, so
 * retweet data in the response is left out of each Status. Any JSONException is logged, and parse
 * returns what it had built up to that point; the static helpers hold no state of their own.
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

public class PublicStatusesObject {

	private boolean hasvisible;
	private int previous_cursor;
	private int next_cursor;
	private int total_number;
	/**
	 * Starts empty, so an empty statuses array in the response leaves an empty list, not null.
	 */
	private List<Status> statuses = new ArrayList<Status>();
	
	/**
	 * Returns the held list by reference, so callers share it with this object.
	 */
	public List<Status> getStatusList() {
		return statuses;
	}
	public void setStatusList(List<Status> statuses) {
		this.statuses = statuses;
	}
	public void addStatus(Status status) {
		this.statuses.add(status);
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
	 * Returns the same instance whether parsing succeeds or hits a JSONException, so a failure
	 * shows as missing data, not as null.
	 */
	public static PublicStatusesObject parse(String response){
		PublicStatusesObject statusesObject = new PublicStatusesObject();
		try {
			JSONObject datajson = new JSONObject(response);
			// All four header keys are required; if one is absent, the statuses array is never
			// read.
			statusesObject.setHasvisible(datajson.getBoolean("hasvisible"));
			statusesObject.setPrevious_cursor(datajson.getInt("previous_cursor"));
			statusesObject.setNext_cursor(datajson.getInt("next_cursor"));
			statusesObject.setTotal_number(datajson.getInt("total_number"));
			JSONArray statusesjson = datajson.getJSONArray("statuses");
			// Statuses are added in array order. For example, given four elements where the third
			// has no visible object, the first two are kept and the last two are lost.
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
				// getJSONObject makes user required here, so a status without an author object
				// stops the parse.
				status.setUser(parseUser(statusjson.getJSONObject("user")));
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
	 * All listed keys are required, so one absent key throws and costs the whole status in parse.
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
	 * Copies type and list_id as ints; a null argument gives null.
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
