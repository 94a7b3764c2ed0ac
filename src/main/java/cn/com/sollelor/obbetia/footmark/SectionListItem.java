/*
 * Pairs one UserFootMark with the section label it is grouped under, both as public fields.
 */
package cn.com.sollelor.obbetia.footmark;

import cn.com.sollelor.obbetia.bean.UserFootMark;

public class SectionListItem {
	public UserFootMark item;
	public String section;
	public SectionListItem(UserFootMark item, String section){
		this.item = item;
		this.section = section;
	}

}
