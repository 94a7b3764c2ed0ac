/*
 * Record of a meaning with its score, property text and ids.
 */
package cn.com.sollelor.obbetia.bean;

/** @category 输入输出数据类型：Meaning + Importance */
public class MeaningImportance
{
    public int    nScore;
    public String strMeaning;
    public String strProperty;
    public int    nMeaningID;
    public int    lang_id;
    public int    vocab_id;
    public int    level_id;
    
    
    /**
     * lang_id, vocab_id and level_id are not set here, so they keep the int default of 0.
     */
    public MeaningImportance()
    {
        nScore = 0;
        strMeaning = "";
        strProperty = "";
        nMeaningID = 0;
    }
}
