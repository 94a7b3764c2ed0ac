package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 词汇与级别的关系（BaseWordObject.word_level 的列表项）。
 * No present code reads an entry's fields, so none are declared; Gson skips the keys.
 */
public class WordLevel implements Serializable {

}
