/*
 * Bundles one PK match: its id, the two players, the shared question list and each side's answers.
 * The constructor fills every reference with a fresh empty object, so callers can add to the lists
 * at once. addNewQuestion appends questions, and the two total methods sum the time recorded in
 * each side's answer list.
 */
package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PkCompoundData implements Serializable {
    public long                    lPkID;           //  PK的序号id
    public PkPlayerInfo            playerLeft;      //  左边：我方的用户 
    public PkPlayerInfo            playerRight;     //  右边：待挑战的对方 
    public ArrayList<PkQuestionInfo> listQuesiton;   //  问题列表
    public ArrayList<PkAnswerInfo> listAnswerLeft;  //  左边：我方答题结果
    public ArrayList<PkAnswerInfo> listAnswerRight; //  右边：对方答题结果
    
    public PkCompoundData()
    {
        // -1 remains the id until the public field is assigned.
        lPkID = -1;
        playerLeft = null;
        playerRight = null;
        listQuesiton = null;
        listAnswerLeft = null;
        listAnswerRight = null;
        
        playerLeft = new PkPlayerInfo();
        playerRight = new PkPlayerInfo();
        listQuesiton = new ArrayList<PkQuestionInfo>();
        listAnswerLeft = new ArrayList<PkAnswerInfo>();
        listAnswerRight = new ArrayList<PkAnswerInfo>();
    }
    
    
    public boolean addNewQuestion(PkQuestionInfo q)
    {
        // Returns false and adds nothing when q is null or the public list has been set to null.
        // Duplicates are not checked, so the same question can be added twice.
        if (q == null || listQuesiton == null)
        {
            return false;
        }
        listQuesiton.add(q);
        return true;
    }
    
    
    public int getLeftTotalConsumeTime()
    {
        int nTotalTime = 0;
        for (int i = 0; i < listAnswerLeft.size(); i++)
        {
            PkAnswerInfo pai = listAnswerLeft.get(i);
            // Unlike addNewQuestion, this has no null check, so a null list or entry throws
            // NullPointerException. The += narrows each long sum back to int; for example, times
            // of 3000 and 4500 give 7500, and an empty list gives 0.
            nTotalTime += pai.nConsueTime;
        }
        
        return nTotalTime;
    }
    
    
    public int getRightTotalConsumeTime()
    {
        int nTotalTime = 0;
        for (int i = 0; i < listAnswerRight.size(); i++)
        {
            PkAnswerInfo pai = listAnswerRight.get(i);
            // Same summation as the left side, over listAnswerRight.
            nTotalTime += pai.nConsueTime;
        }
        
        return nTotalTime;
    }
}
