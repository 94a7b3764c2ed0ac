/*
 * A Result subtype that holds a list of PkCommendUserInfo in commend_list. Its accessors are named
 * getPk_list and setPk_list, and callers must use those names.
 */
package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.bean.PkCommendUserInfo;

import java.util.List;

public class PkCommentListRsp extends Result {
    private List<PkCommendUserInfo> commend_list;
    /**
     * @return the commend_list
     */
    public List<PkCommendUserInfo> getPk_list() {
        return commend_list;
    }

    /**
     * @param list the commend_list to set
     */
    public void setPk_list(List<PkCommendUserInfo> list) {
        commend_list = list;
    }
}
