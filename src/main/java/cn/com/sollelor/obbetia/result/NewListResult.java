/*
 * A Result subtype that holds the news list in datas; the setter stores the list by reference, and
 * it is null until set.
 */
package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.bean.NewsInfo;

import java.util.List;

/**
 * <b>资讯列表信息</b>
 * 
 */
public class NewListResult extends Result {

    private List<NewsInfo> datas;

    public List<NewsInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<NewsInfo> datas) {
        this.datas = datas;
    }

}
