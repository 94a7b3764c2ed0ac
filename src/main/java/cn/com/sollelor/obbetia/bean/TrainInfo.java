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
        
        // This list, dtStart and dtEnd all start null, so toString needs dtStart and the list set
        // first.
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
        // Date.getDay() gives only the weekday, 0 to 6 with Sunday as 0, while dtEnd prints in
        // full. This throws NullPointerException when dtStart or mTrainInfoList is null.
        return "{dtStart:"+this.dtStart.getDay()+",dtEnd:" +
                dtEnd+
                ",mTrainInfoList.size():"+   mTrainInfoList.size()+
                ",nTotal:"+this.nTotal+
                ",nRight:"+nRight+",nWrong:"+nWrong+"}";
    }
}
