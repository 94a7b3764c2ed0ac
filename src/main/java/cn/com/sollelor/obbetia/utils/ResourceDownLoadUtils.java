/*
 * Builds download URLs for voice and ext zip packages under a shared resource base. It stores
 * their version numbers through VoicePropertyUtil and ExtPropertyUtil, and the stored version
 * becomes part of each file name.
 */
package cn.com.sollelor.obbetia.utils;

import cn.com.sollelor.obbetia.bean.URLs;

public class ResourceDownLoadUtils {
    private static String getResourceUrl() {
        return URLs.getUrlResPath() + "vocab190/";
    }

    public static String getVoiceZipUrl(String name) {
        // URL is base + "voice/" + name + "_" + stored version + ".zip"; e.g. name "x"
        // with version "3" gives ".../voice/x_3.zip".
        String ver = VoicePropertyUtil.getProperty(name);
        LogUtils.LogBind("getVoiceZipUrl:"+getResourceUrl() + "voice/"+name+"_" +ver+ ".zip");
        return getResourceUrl() + "voice/"+name+"_" +ver+ ".zip";
    }

    public static void setVoiceProperty(String name,String ver){
        // A version that cannot be parsed, null included, counts as 0. The stored value is one
        // more than the given version, so "3" stores 4 and "abc" stores 1.
        int temp = 0;

        try {
            temp = Integer.parseInt(ver);
        } catch (Exception e) {
        }
        temp++;
        VoicePropertyUtil.setProperty(name, temp);
    }

    public static String getExtZipUrl(String name) {
        // Follows the same pattern as the voice URL but under "ext/", so name "x" with version "3"
        // gives ".../ext/x_3.zip".
        String ver = ExtPropertyUtil.getProperty(name);
        LogUtils.LogBind("getExtZipUrl:"+getResourceUrl() + "ext/"+name+"_" +ver+ ".zip");
        return getResourceUrl() + "ext/"+name+"_" +ver+ ".zip";
    }

    public static void setExtProperty(String name,String ver){
        int temp = 0;

        try {
            temp = Integer.parseInt(ver);
        } catch (Exception e) {
        }
        temp++;
        ExtPropertyUtil.setProperty(name, temp);
    }
}
