/*
 * Extends the shared Result response with a list of FeedComment items, which stays null until it
 * is set.
 */
package cn.com.sollelor.obbetia.bean;

import cn.com.sollelor.obbetia.result.Result;

import java.util.List;

public class FeedCommentResp extends Result {
	private List<FeedComment> content_list;

	public List<FeedComment> getContent_list() {
		return content_list;
	}

	public void setContent_list(List<FeedComment> content_list) {
		this.content_list = content_list;
	}

}
