/*
 * Holds a four-choice question with its correct answer text and a time limit.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;

/** @category PK练习数据类型：问题信息 */
public class PkQuestionInfo implements Serializable
{
    public int    strQuestionID;
    public String strQuestion;
    public String strAnswerA;
    public String strAnswerB;
    public String strAnswerC;
    public String strAnswerD;
    public String strCorrectAnswer;
    public int    nLimitSec;
    
    
    public PkQuestionInfo()
    {
        strQuestionID = 0;
        strQuestion = "";
        strAnswerA = "";
        strAnswerB = "";
        strAnswerC = "";
        strAnswerD = "";
        strCorrectAnswer = "";
        // This is the only non-zero default: each new question starts with 60, while every string
        // starts empty and the id starts at 0.
        nLimitSec = 60;
    }
}
