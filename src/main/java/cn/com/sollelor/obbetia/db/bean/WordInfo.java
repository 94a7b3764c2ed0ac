package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 词汇信息（BaseWordObject.word_info 的列表项）。
 * No present code reads an entry's fields, so none are declared; Gson skips the keys.
 */
public class WordInfo implements Serializable {

}
