/*
 * Models one feed entry built from a JSON object. parse copies each known key into the field of
 * the same name. A nested comment_info object, when present, is turned into a CommentInfo through
 * JsonUtils. feed_content stays a raw JSONObject instead of being mapped to a type, and getDemo
 * builds a fixed sample without any JSON.
 */
package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.utils.JsonUtils;

import org.json.JSONObject;

public class FeedInfo {

	 private int feed_id;
	 private int feed_type;
	 private JSONObject feed_content;
	 private long user_id;
	 private String nickname;
	 private String avatar;
	 private String add_time;
	 private CommentInfo comment_info;

	/**
	 * Uses the org.json opt getters, so a missing key never throws: feed_id, feed_type and user_id
	 * become 0, the strings become empty, and feed_content becomes null. A null argument fails on
	 * the first call. feed_content shares the same object held by the input JSON.
	 */
	public static FeedInfo parse(JSONObject jObject) {
	    FeedInfo fi = new FeedInfo();

	    fi.setFeed_id(jObject.optInt("feed_id"));
	    fi.setFeed_type(jObject.optInt("feed_type"));
	    fi.setFeed_content(jObject.optJSONObject("feed_content"));
	    fi.setUser_id(jObject.optLong("user_id"));
	    fi.setNickname(jObject.optString("nickname"));
	    fi.setAvatar(jObject.optString("avatar"));
	    fi.setAdd_time(jObject.optString("add_time"));
	    
	    // When comment_info is absent or not an object, the field stays null. Otherwise it is
	    // turned back into text and handed to JsonUtils for mapping.
	    JSONObject commentInfoObject = jObject.optJSONObject("comment_info");
	    if(commentInfoObject!=null){
	        fi.setComment_info(JsonUtils.getResult(commentInfoObject.toString(), CommentInfo.class));
	    }
	    return fi;
	}

	public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(final int feed_id) {
        this.feed_id = feed_id;
    }

    public int getFeed_type() {
        return feed_type;
    }

    public void setFeed_type(final int feed_type) {
        this.feed_type = feed_type;
    }

    public JSONObject getFeed_content() {
        return feed_content;
    }

    public void setFeed_content(final JSONObject feed_content) {
        this.feed_content = feed_content;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(final long user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(final String add_time) {
        this.add_time = add_time;
    }

    public CommentInfo getComment_info() {
        return comment_info;
    }

    public void setComment_info(final CommentInfo comment_info) {
        this.comment_info = comment_info;
    }

    /**
     * Assigns the fields directly instead of through the setters. feed_content and comment_info
     * stay null and avatar is empty.
     */
    public static FeedInfo getDemo() {
        FeedInfo fi = new FeedInfo();
        fi.feed_id = 1;
        fi.feed_type = 1;
        fi.user_id = 1;
        fi.nickname = "好好";
        fi.avatar = "";
        fi.add_time = "2014-12-4";
        return fi;
    }
}
