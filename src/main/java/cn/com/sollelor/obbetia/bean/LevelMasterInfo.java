package cn.com.sollelor.obbetia.bean;

/** @category 级别信息 */
public class LevelMasterInfo
{
    /**
     * There is no constructor, so ints start at zero and strings at null.
     */
    public int    nLangID;
    public int    nLevelID;
    public String strLangName;    //zh-cn
    public String strLevelName;    //四级、六级等
    public int    nMasterNum;    //已掌握单词数
    public int    nTotalNum;    //总共的单词数
}
