package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.db.bean.WordInfo;
import cn.com.sollelor.obbetia.db.bean.WordLevel;
import cn.com.sollelor.obbetia.db.bean.WordMeaning;
import cn.com.sollelor.obbetia.db.bean.WordPhonetic;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so its serialized form follows these four fields; adding, removing or retyping one
 * changes which stored copies can still be read back.
 */
public class BaseWordObject implements Serializable {
    /**
     * Each list is null until its setter runs, and every getter hands back the stored list itself,
     * so a caller's changes show up here.
     */
    private List<WordInfo> word_info;
    private List<WordLevel> word_level;
    private List<WordMeaning> word_meaning;
    private List<WordPhonetic> word_phonetic;


    /**
     * @return the word_info
     */
    public List<WordInfo> getWord_info() {
        return word_info;
    }


    /**
     * @param word_info the word_info to set
     */
    public void setWord_info(List<WordInfo> word_info) {
        this.word_info = word_info;
    }


    /**
     * @return the word_level
     */
    public List<WordLevel> getWord_level() {
        return word_level;
    }


    /**
     * @param word_level the word_level to set
     */
    public void setWord_level(List<WordLevel> word_level) {
        this.word_level = word_level;
    }


    /**
     * @return the word_meaning
     */
    public List<WordMeaning> getWord_meaning() {
        return word_meaning;
    }


    /**
     * @param word_meaning the word_meaning to set
     */
    public void setWord_meaning(List<WordMeaning> word_meaning) {
        this.word_meaning = word_meaning;
    }


    /**
     * @return the word_phonetic
     */
    public List<WordPhonetic> getWord_phonetic() {
        return word_phonetic;
    }


    /**
     * @param word_phonetic the word_phonetic to set
     */
    public void setWord_phonetic(List<WordPhonetic> word_phonetic) {
        this.word_phonetic = word_phonetic;
    }



}
