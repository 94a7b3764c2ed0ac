/*
 * Public-field record of a level: language, name and description, and totals for words and
 * meanings, each split into star one to three counts. The constructor sets every number to 0 and
 * every string to empty, so a new instance has no null text.
 */
package cn.com.sollelor.obbetia.bean;

/** @category 输入输出数据类型：意义等级表结构 Level */
public class LevelInfo
{
    public int    nLangID;
    public String strLangName;    //zh-cn
    public int    nLevelID;
    public String strLevelName;
    public String strLevelDesc;
    public int    nTotalCount;
    public int    nStarOne;
    public int    nStarTwo;
    public int    nStarThree;
    public int    nTotalMeaning;
    public int    nMeaningStarOne;
    public int    nMeaningStarTwo;
    public int    nMeaningStarThree;
    
    public LevelInfo()
    {
        nLangID = 0;
        strLangName = "";
        nLevelID = 0;
        strLevelName = "";
        strLevelDesc = "";
        nTotalCount = 0;
        nStarOne = 0;
        nStarTwo = 0;
        nStarThree = 0;
        nTotalMeaning = 0;
        nMeaningStarOne = 0;
        nMeaningStarTwo = 0;
        nMeaningStarThree = 0;
    }
}
