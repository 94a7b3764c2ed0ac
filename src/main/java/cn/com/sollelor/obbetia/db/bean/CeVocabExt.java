/*
 * Plain record of public fields with no behaviour; both timestamps are held as strings, not dates.
 */
package cn.com.sollelor.obbetia.db.bean;

/**
 * @Description: 词汇考试补充数据库操作对象类
 */
public class CeVocabExt {
	public int id;
	public String content;
	public String explain;
	public int vocab_id;
	public int meaning_id;
	public String ext_type;
	public String add_time;
	public String update_time;
	public int version;

}
