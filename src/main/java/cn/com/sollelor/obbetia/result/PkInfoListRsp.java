package cn.com.sollelor.obbetia.result;

import java.util.List;

public class PkInfoListRsp extends Result {
    private List<PkInfo> pk_list;

    /**
     * @return the pk_list
     */
    public List<PkInfo> getPk_list() {
        return pk_list;
    }

    /**
     * @param pk_list the pk_list to set
     */
    public void setPk_list(List<PkInfo> pk_list) {
        this.pk_list = pk_list;
    }
}
