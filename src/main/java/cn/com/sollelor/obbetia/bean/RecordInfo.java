/*
 * Holds the selected levels as a LevelInfo list, which starts empty rather than null.
 */
package cn.com.sollelor.obbetia.bean;

import java.util.ArrayList;

public class RecordInfo
{
    //选择的级别相关信息
    public ArrayList<LevelInfo> listSelLevel;
    
    public RecordInfo()
    {
        listSelLevel = new ArrayList<LevelInfo>();
    }
}
