/*
 * Records one answer in a PK round: question number, answer text, result code, time used and
 * score. The constructor sets each field to zero or empty.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

/** @category PK练习数据类型：问题和答案信息 */
public class PkAnswerInfo implements Serializable
{
    public int    qId;                // 题目序号
    public String strAnswer;          // 答案的内容
    public int    nResult;            // 答题结果
    /**
     * PkCompoundData sums this long value per side into an int total.
     */
    public long   nConsueTime;        // 消耗的时间
    public long   nScore;
    
    
    public PkAnswerInfo()
    {
        qId = 0;
        strAnswer = "";
        nResult = 0;
        nConsueTime = 0;
        nScore = 0;
    }
}
