/*
 * A Result subtype that carries QuestionTypeEntity entries in banktypes; the list is null until it
 * is set.
 */
package cn.com.sollelor.obbetia.result;

import java.util.List;

public class QuestionTypeList extends Result{
	private List<QuestionTypeEntity> banktypes;

	public List<QuestionTypeEntity> getBanktypes() {
		return banktypes;
	}

	public void setBanktypes(List<QuestionTypeEntity> banktypes) {
		this.banktypes = banktypes;
	}
}
