/*
 * Holds one FlauntCustomContent reference in memory through a plain getter and setter; nothing
 * here loads, copies or expires it.
 */
package cn.com.sollelor.obbetia.cache;

import cn.com.sollelor.obbetia.bean.FlauntCustomContent;

public class FlauntCustomCache {

    private FlauntCustomContent rawFlauntContent;

    public FlauntCustomContent getRawFlauntContent() {
        return rawFlauntContent;
    }

    public void setRawFlauntContent(FlauntCustomContent rawFlauntContent) {
        this.rawFlauntContent = rawFlauntContent;
    }
}
