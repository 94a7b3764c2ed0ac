/*
 * Holds the names and per-level state for downloading the seven extended word lists. A static
 * block loads ext_version.prop into props, creating the file if it is missing. A second block
 * fills three mutable static maps keyed by the level keys: notification ids, localized
 * notification titles and download status flags. getName turns a numeric level id into one of
 * those keys. Version numbers are read and written through CeProVersionUtils under the "ext"
 * category rather than through props.
 */
package cn.com.sollelor.obbetia.utils;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.db.extend.utils.CeProVersionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ExtPropertyUtil {
    private static final String PROPERTY_FILE = "ext_version.prop";

    /**
     * Filled from ext_version.prop by the static block below.
     */
    private static Properties props = new Properties();

    static {
        try {
            String propPath = FileUtils.getPropertyPath();
            File file = new File(propPath, PROPERTY_FILE);
            if (!file.exists()) {
                // Created empty when missing so the load below has a file to open; an empty file
                // loads zero entries.
                file.createNewFile();
            }
            FileInputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // Any IOException from creating or reading the file leaves props empty without failing
            // class initialization.
            e.printStackTrace();
        } catch (IOException e) {
        }
    }

    public static final String PRO_JUNIOR = "junior";
    public static final String PRO_SENIOR = "senior";
    public static final String PRO_CET4 = "cet4";
    public static final String PRO_CET6 = "cet6";
    public static final String PRO_GRADUATE = "graduate";
    public static final String PRO_IELTS = "ielts";
    public static final String PRO_TOEFL = "toefl";

    public static final Map<String, Integer> notificationMap;
    public static final Map<String, String> titleMap;
    public static final Map<String, Integer> statusMap;

    static {
        notificationMap = new HashMap<String, Integer>();
        titleMap = new HashMap<String, String>();
        statusMap = new HashMap<String, Integer>();

        // Each id is the hash code of a throwaway object, so the ids change on every process start
        // and are never persisted.
        notificationMap.put(PRO_JUNIOR, new Object().hashCode());
        notificationMap.put(PRO_SENIOR, new Object().hashCode());
        notificationMap.put(PRO_CET4, new Object().hashCode());
        notificationMap.put(PRO_CET6, new Object().hashCode());
        notificationMap.put(PRO_GRADUATE, new Object().hashCode());
        notificationMap.put(PRO_IELTS, new Object().hashCode());
        notificationMap.put(PRO_TOEFL, new Object().hashCode());
        // Needs AppContext to be initialized before this class loads; the resource format receives
        // the level's Chinese display name as its argument.
        String format = AppContext.getInstance().getString(
                R.string.download_extend_notification);
        titleMap.put(PRO_JUNIOR, String.format(format, "初中"));
        titleMap.put(PRO_SENIOR, String.format(format, "高中"));
        titleMap.put(PRO_CET4, String.format(format, "四级"));
        titleMap.put(PRO_CET6, String.format(format, "六级"));
        titleMap.put(PRO_GRADUATE, String.format(format, "研究生"));
        titleMap.put(PRO_IELTS, String.format(format, "雅思"));
        titleMap.put(PRO_TOEFL, String.format(format, "托福"));

        // Every level starts at 0, which loadStatus reads as not loaded.
        statusMap.put(PRO_JUNIOR, 0);
        statusMap.put(PRO_SENIOR, 0);
        statusMap.put(PRO_CET4, 0);
        statusMap.put(PRO_CET6, 0);
        statusMap.put(PRO_GRADUATE, 0);
        statusMap.put(PRO_IELTS, 0);
        statusMap.put(PRO_TOEFL, 0);
    }

    public static String getName(int level_id) {
        String result = null;
        // Ids map as 1 cet4, 2 cet6, 3 junior, 4 senior, 5 graduate, 6 ielts and 7 toefl; any
        // other id, such as 0 or 8, falls back to cet4.
        switch (level_id) {
            case 1:
                result = PRO_CET4;
                break;
            case 2:
                result = PRO_CET6;
                break;
            case 3:
                result = PRO_JUNIOR;
                break;
            case 4:
                result = PRO_SENIOR;
                break;
            case 5:
                result = PRO_GRADUATE;
                break;
            case 6:
                result = PRO_IELTS;
                break;
            case 7:
                result = PRO_TOEFL;
                break;
            default:
                result = PRO_CET4;
                break;
        }
        return result;
    }

    public static String getLevelName(int level_id) {
        // E.g. level 3 maps to "junior" and returns the junior notification title.
        return titleMap.get(getName(level_id));
    }

    public static int getNotificationId(String key) {
        // The stored Integer is unboxed, so key must be one of the seven seeded keys.
        return notificationMap.get(key);
    }

    public static String getNotificationTitle(String key) {
        return titleMap.get(key);
    }

    public static boolean loadStatus(String key) {
        // The stored Integer is unboxed, so the key must be a seeded one; e.g. after
        // setStatus(key, 1) this returns true, while 0 or a negative value returns false.
        return statusMap.get(key) > 0;
    }

    public static void setStatus(String key, int status) {
        statusMap.put(key, status);
    }

    public static String getProperty(String key) {
        // The stored version is turned into its decimal string form.
        return String.valueOf(CeProVersionUtils.getProVersion(key, "ext"));
    }

    public static void setProperty(String key, int value) {
        CeProVersionUtils.setProVersion(key, "ext", value);
    }

    private static File getFile() throws IOException {
        String propPath = FileUtils.getPropertyPath();
        File file = new File(propPath, PROPERTY_FILE);
        if (!file.exists()) {
            // Uses the same create-if-missing step as the static loader, so the returned file
            // always exists.
            file.createNewFile();
        }
        return file;
    }
}
