package cn.com.sollelor.obbetia.db.bean;

import java.io.Serializable;

/**
 * 词汇释义（BaseWordObject.word_meaning 的列表项）。
 * No present code reads an entry's fields, so none are declared; Gson skips the keys.
 */
public class WordMeaning implements Serializable {

}
