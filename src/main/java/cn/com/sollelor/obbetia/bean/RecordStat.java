package cn.com.sollelor.obbetia.bean;

/**
 * 今日答题统计：总数、答对数、答错数。锁屏界面直接增减这些字段。
 */
public class RecordStat {

	public int nTotal;
	public int nRight;
	public int nWrong;

	public void setnTotal(int nTotal) {
		this.nTotal = nTotal;
	}

	public void setnRight(int nRight) {
		this.nRight = nRight;
	}

	public void setnWrong(int nWrong) {
		this.nWrong = nWrong;
	}
}
