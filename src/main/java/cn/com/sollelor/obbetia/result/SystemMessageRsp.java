package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.db.bean.SystemMessage;

import java.util.List;

/**
 * 系统消息列表（/ws/system/message/list）：比请求中的 msg_id 更新的消息。
 */
public class SystemMessageRsp extends Result {

	private List<SystemMessage> messages;

	public List<SystemMessage> getMessages() {
		return messages;
	}
}
