package cn.com.sollelor.obbetia.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** @category 练习信息：练习次数，时间，列表 */
public class TrainInfo  implements Serializable
{
    // 练习总次数
    public int nTotal;
    // 答对的个数
    public int nRight;
    // 答错的个数
    public int nWrong;
    // 开始时间
    public Date dtStart;
    // 结束时间
    public Date dtEnd;
    // 练习记录列表
    public List<TrainInfoMap> mTrainInfoList;
    
    public TrainInfo()
    {
        // The counters are independent, and nothing checks nTotal against nRight plus nWrong.
        nTotal = 0;
        nRight = 0;
        nWrong = 0;
        
        // This list, dtStart and dtEnd all start null, and toString prints them as null.
        mTrainInfoList = null;
    }
    
    
    public int getnTotal() {
        return nTotal;
    }
    public void setnTotal(int nTotal) {
        this.nTotal = nTotal;
    }
    public int getnRight() {
        return nRight;
    }
    public void setnRight(int nRight) {
        this.nRight = nRight;
    }
    public int getnWrong() {
        return nWrong;
    }
    public void setnWrong(int nWrong) {
        this.nWrong = nWrong;
    }
    public Date getStartDate() {
        return dtStart;
    }
    public void setStartDate(Date dt) {
        dtStart = dt;
    }
    public Date getEndDate() {
        return dtEnd;
    }
    public void setEndDate(Date dt) {
        dtEnd = dt;
    }
    public List<TrainInfoMap> getmTrainInfoList() {
        return mTrainInfoList;
    }
    public void setmTrainInfoList(List<TrainInfoMap> mTrainInfoList) {
        this.mTrainInfoList = mTrainInfoList;
    }
    
    @Override
    public String toString()
    {
        // dtStart and dtEnd print in full; a null date or list prints as null.
        return "{dtStart:"+this.dtStart+",dtEnd:" +
                dtEnd+
                ",mTrainInfoList.size():"+   (mTrainInfoList == null ? null : mTrainInfoList.size())+
                ",nTotal:"+this.nTotal+
                ",nRight:"+nRight+",nWrong:"+nWrong+"}";
    }
}
