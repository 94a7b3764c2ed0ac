package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.bean.FlauntCustomContent;
import cn.com.sollelor.obbetia.bean.RankInfo;

/**
 * 炫耀信息（/ws/data/user/flaunt）：背景图、诗句、排名信息和自定义背景。
 */
public class FlauntResult extends Result {

	private String background;
	private Verse verse;
	private RankInfo rank_info;
	private FlauntCustomContent custom_bg;

	public String getBackground() {
		return background;
	}

	public Verse getVerse() {
		return verse;
	}

	public RankInfo getRank_info() {
		return rank_info;
	}

	public FlauntCustomContent getCustom_bg() {
		return custom_bg;
	}
}
