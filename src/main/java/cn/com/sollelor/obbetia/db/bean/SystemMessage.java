/*
 * Serializable message record; every field starts as 0 or an empty string, so strings are non-null
 * until assigned.
 */
package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 系统消息实体类
 */
public class SystemMessage implements Serializable {
	public int msg_id = 0;
	public int msg_type = 0;							// 消息类型
	public String msg_title = "";						// 消息标题
	public String msg_content = "";						// 消息内容
	public String msg_time = "";						// 消息时间
	public String ext_field = ""; // 扩展字段
}
