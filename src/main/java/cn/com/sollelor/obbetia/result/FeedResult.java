/*
 * Turns a JSON string into a FeedResult. parse reads the feed_list array and converts each element
 * with FeedInfo.parse, keeping the array order.
 */
package cn.com.sollelor.obbetia.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedResult extends Result {
    private List<FeedInfo> feed_list;

    public List<FeedInfo> getFeed_list() {
        return feed_list;
    }

    public void setFeed_list(List<FeedInfo> feed_list) {
        this.feed_list = feed_list;
    }

    /**
     * Returns null, not an empty result, for a null or empty string, and malformed JSON throws
     * JSONException. An array of three objects yields three FeedInfo in the same order.
     */
    public static FeedResult parse(String jsonStr) throws JSONException {
        if (jsonStr == null || "".equals(jsonStr)) {
            return null;
        }

        JSONObject jObject = new JSONObject(jsonStr);
        JSONArray jArray = jObject.optJSONArray("feed_list");
        List<FeedInfo> feed_list = new ArrayList<FeedInfo>();
        // "feed_list" may be absent; then the result holds an empty list
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                // getJSONObject throws if an element is not an object, so one bad entry fails the
                // whole parse.
                jObject = jArray.getJSONObject(i);
                FeedInfo fi = FeedInfo.parse(jObject);
                feed_list.add(fi);
            }
        }
        FeedResult fr = new FeedResult();
        fr.setFeed_list(feed_list);
        return fr;
    }
}
