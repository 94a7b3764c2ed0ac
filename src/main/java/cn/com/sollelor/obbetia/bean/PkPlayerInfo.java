/*
 * Holds one side of a PK match: user id, username, nickname, avatar URL, total score and total
 * time. After construction each field is zero or empty.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

/** @category PK练习数据类型：参加pk的一方的用户信息 */
public class PkPlayerInfo implements Serializable
{
    /**
     * This is a long despite its str prefix, and it defaults to 0.
     */
    public long   strUserID;
    public String strUsername;
    public String strNickname;
    public String strAvatarUrl;
    public int    nTotalScore;  //答题总分
    public int    nTotalTime;   //答题总时间
    
    public PkPlayerInfo()
    {
        strUserID = 0;
        strUsername = "";
        strNickname = "";
        strAvatarUrl = "";
        nTotalScore = 0;
        nTotalTime = 0;
    }
}
