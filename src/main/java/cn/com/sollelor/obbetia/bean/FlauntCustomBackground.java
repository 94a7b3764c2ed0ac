package cn.com.sollelor.obbetia.bean;

import cn.com.sollelor.obbetia.result.Verse;

import java.io.Serializable;
import java.util.List;

/**
 * 炫耀页的一种自定义背景（custom_bg 中的 horz 或 vert）：背景图地址和可选的诗句。
 */
public class FlauntCustomBackground implements Serializable {

	private String background;
	private List<Verse> verse_list;

	public String getBackground() {
		return background;
	}

	public List<Verse> getVerse_list() {
		return verse_list;
	}
}
