/*
 * Wraps android.util.Log behind constant switches so debug output can be turned on in one place.
 * Every logging method checks isShowLog or isShowMyLog before writing. Both flags are false here,
 * so every logging call does nothing. The class also holds getRandomNum, which does not log at
 * all.
 */
package cn.com.sollelor.obbetia.utils;

import android.util.Log;

/**
 * 打印控制中心
 *
 */
public class LogUtils
{

    // 是否打印log
    private static final boolean isShowMyLog = false;
    /**
     * Gates i, e and the TAG_LLS helpers, while isShowMyLog gates the prefixed helpers further
     * down.
     */
    private static final boolean isShowLog = false;

    private final static String TAG_LLS = "lls";

    public static void i(String tag, String msg)
    {
        if (isShowLog)
        {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg)
    {
        if (isShowLog)
        {
            Log.e(tag, msg);
        }
    }

    public static void LogdTest(String msg)
    {
        if (isShowLog)
        {
            Log.d(LogUtils.TAG_LLS, msg);
        }
    }

    public static void LogBind(String msg)
    {
        if (isShowLog)
        {
            Log.d(LogUtils.TAG_LLS, msg);
        }
    }

    public static void LogeTest(String msg)
    {
        if (isShowLog)
        {
            Log.e(LogUtils.TAG_LLS, msg);
        }
    }

    public static void LogTempTest(String msg)
    {
        if (isShowLog)
        {
            Log.e(LogUtils.TAG_LLS, msg);
        }
    }

    public static void LogmTest(String msg)
    {
        if (isShowLog)
        {
            Log.e(LogUtils.TAG_LLS, msg);
        }
    }

    // ---------------------------------------------------

    // 测试用
    private final static String TAG_2 = "yhq";

    /**
     * Prefixes each message with "yhq->" so lines from these helpers can be picked out of the log.
     */
    public static void printLogi_YHQ(String s)
    {
        if (isShowMyLog)
        {
            Log.i(TAG_2, "yhq->" + s);
        }
    }

    public static void printLoge_YHQ(String s)
    {
        if (isShowMyLog)
        {
            Log.e(TAG_2, "yhq->" + s);
        }
    }

    // --------------------------------
    // 测试用
    private static final String TAG_3 = "hqx";

    public static void printLogi_HQX(String s)
    {
        if (isShowMyLog)
        {
            Log.i(TAG_3, "Hqx->" + s);
        }
    }

    public static void printLoge_HQX(String s)
    {
        if (isShowMyLog)
        {
            Log.e(TAG_3, "Hqx->" + s);
        }
    }

    // --------------------------------
    // db测试
    private static final String TAG_DB_3 = "db_hqx";

    /**
     * The DB, ERR and WEB pairs all write at error level under TAG_3, the "i" variant included,
     * and differ only in the prefix. The Class argument is rendered through its toString, for
     * example "class java.lang.String".
     */
    public static void printLogi_DB_HQX(Class<?> c, String s)
    {
        if (isShowMyLog)
        {
            Log.e(TAG_3, "Hqx-DB->" + "Class:" + c + " Info:" + s);
        }
    }

    public static void printLoge_DB_HQX(Class<?> c, String s)
    {
        if (isShowMyLog)
        {
            Log.e(TAG_3, "Hqx-DB->" + "Class:" + c + " Info:" + s);
        }
    }

    // --------------------------------
    // 记录错误
    private static final String TAG_ERR_3 = "err_hqx";

    public static void printLogi_ERR_HQX(Class<?> c, String s)
    {
        if (isShowMyLog)
        {
            Log.e(TAG_3, "Hqx-ERR->" + "Class:" + c + " Info:" + s);
        }
    }

    public static void printLoge_ERR_HQX(Class<?> c, String s)
    {
        if (isShowMyLog)
        {
            Log.e(TAG_3, "Hqx-ERR->" + "Class:" + c + " Info:" + s);
        }
    }

    // --------------------------------
    private static final String TAG_WEB_3 = "web_hqx";

    public static void printLogi_WEB_HQX(Class<?> c, String s)
    {
        if (isShowMyLog)
        {
            Log.e(TAG_3, "Hqx-WEB->" + "Class:" + c + " Info:" + s);
        }
    }

    public static void printLoge_WEB_HQX(Class<?> c, String s)
    {
        if (isShowMyLog)
        {
            Log.e(TAG_3, "Hqx-WEB->" + "Class:" + c + " Info:" + s);
        }
    }

    // --------------------------------
    private static final String TAG_Q_3 = "q_hqx";

    /**
     * Unlike the other prefixed helpers, these write the message as given, with no prefix, under
     * TAG_Q_3.
     */
    public static void printLogi_q(String s)
    {
        if (isShowMyLog)
            Log.i(TAG_Q_3, s);
    }

    public static void printLoge_q(String s)
    {
        if (isShowMyLog)
            Log.e(TAG_Q_3, s);
    }

    /**
     * 随机数
     *
     */
    public static long getRandomNum(int nMax, int nMin) {
        // Scales Math.random, which lies in [0, 1), to [nMin, nMax) and rounds, so the result runs
        // from nMin to nMax inclusive. For nMax 10 and nMin 5, a draw of 0.95 gives 9.75, which
        // rounds to 10. When nMax is not greater than nMin the method returns 0.
        return (nMax > nMin) ? (Math.round(Math.random() * (nMax - nMin)
                + nMin)) : (0);
    }
}
