/*
 * A Result subtype whose only content is a list of UserFootMark entries named interaction_info;
 * the list is null until it is set.
 */
package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.bean.UserFootMark;

import java.util.List;

public class FootMarkResult extends Result {
    private List<UserFootMark> interaction_info;

    public List<UserFootMark> getInteraction_info() {
        return interaction_info;
    }

    public void setInteraction_info(final List<UserFootMark> interaction_info) {
        this.interaction_info = interaction_info;
    }
}
