/*
 * Holds one medal's count, type, name, description and today's count. Each field has a plain
 * getter and setter that perform no checks.
 */
package cn.com.sollelor.obbetia.bean;

/** @category 徽章Item信息 */
public class MedalItem {

	private int medalCount;			//徽章数量；
	private String medalDetail;		//徽章描述；
	private String medalName;		//徽章名字；
	/**
	 * This is a plain int; nothing here limits it to a particular range.
	 */
	private int medalType;			//徽章类型；
	/**
	 * This is stored separately from medalCount; no setter keeps one consistent with the other.
	 */
	private int todayCount;			//今日获得徽章个数；

	public int getMedalCount() {
		return medalCount;
	}

	public void setMedalCount(int medalCount) {
		this.medalCount = medalCount;
	}

	public int getMedalType() {
		return medalType;
	}

	public void setMedalType(int medalType) {
		this.medalType = medalType;
	}

	public String getMedalDetail() {
		return medalDetail;
	}

	public void setMedalDetail(String medalDetail) {
		this.medalDetail = medalDetail;
	}

	public String getMedalName() {
		return medalName;
	}

	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	public int getTodayCount() {
		return todayCount;
	}

	public void setTodayCount(int todayCount) {
		this.todayCount = todayCount;
	}
	
}
