/*
 * A Serializable holder for one bank type: banktype, totalsize and version as ints, plus bankname.
 * The ints start at 0 and bankname at null, and version is a plain int with no comparison logic
 * here.
 */
package cn.com.sollelor.obbetia.result;

import java.io.Serializable;

public class QuestionTypeEntity implements Serializable{
	private int banktype;
	private int totalsize;
	private String bankname;
	private int version;

	public int getBanktype() {
		return banktype;
	}

	public void setBanktype(int banktype) {
		this.banktype = banktype;
	}

	public int getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(int totalsize) {
		this.totalsize = totalsize;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
