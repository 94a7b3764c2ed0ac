/*
 * Keeps per-level state for voice downloads, keyed by seven fixed level names. The static
 * initializer loads voice_version.prop from FileUtils.getPropertyPath(), creating an empty file
 * when it is absent, and swallows I/O errors. It then fills three maps for each name: a
 * notification id, a title built from a string resource plus a Chinese level label, and an
 * in-memory status that starts at 0. getName turns a numeric level id into a name that the lookups
 * take as a key. Versions are read and written through CeProVersionUtils under "voice".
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

public class VoicePropertyUtil {
    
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
    
    private static final String PROPERTY_FILE = "voice_version.prop";
    private static Properties props = new Properties();
    
    static {
        try {
            final String path = FileUtils.getPropertyPath();                  
            File file = new File(path, PROPERTY_FILE);
            // Creating the file first lets the FileInputStream below open an empty file instead of
            // throwing FileNotFoundException.
            if(!file.exists()){
                file.createNewFile();
            }
            FileInputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
        
        notificationMap = new HashMap<String, Integer>();
        titleMap = new HashMap<String, String>();
        statusMap = new HashMap<String, Integer>();
        
        // Identity hash codes of fresh objects give each level an int id that holds only for this
        // process; the values change on every start.
        notificationMap.put(PRO_JUNIOR, new Object().hashCode());
        notificationMap.put(PRO_SENIOR, new Object().hashCode());
        notificationMap.put(PRO_CET4, new Object().hashCode());
        notificationMap.put(PRO_CET6, new Object().hashCode());
        notificationMap.put(PRO_GRADUATE, new Object().hashCode());
        notificationMap.put(PRO_IELTS, new Object().hashCode());
        notificationMap.put(PRO_TOEFL, new Object().hashCode());
        
        // AppContext.getInstance() has to be ready at the first use of this class, because the
        // titles are formatted during class initialization.
        String format = AppContext.getInstance().getString(R.string.download_voice_notification);
        
        titleMap.put(PRO_JUNIOR, String.format(format, "初中"));
        titleMap.put(PRO_SENIOR, String.format(format, "高中"));
        titleMap.put(PRO_CET4, String.format(format, "四级"));
        titleMap.put(PRO_CET6, String.format(format, "六级"));
        titleMap.put(PRO_GRADUATE, String.format(format, "研究生"));
        titleMap.put(PRO_IELTS, String.format(format, "雅思"));
        titleMap.put(PRO_TOEFL, String.format(format, "托福"));
        
        statusMap.put(PRO_JUNIOR, 0);
        statusMap.put(PRO_SENIOR, 0);
        statusMap.put(PRO_CET4, 0);
        statusMap.put(PRO_CET6, 0);
        statusMap.put(PRO_GRADUATE, 0);
        statusMap.put(PRO_IELTS, 0);
        statusMap.put(PRO_TOEFL, 0);
    }
    
    /**
     * Maps a level id to its name: 3 gives "junior" and 6 gives "ielts"; any id outside 1 to 7,
     * such as 0 or 8, falls back to "cet4".
     */
    public static String getName(int level_id) {
        String name;
        switch(level_id) {
        case 1:
            name = PRO_CET4;
            break;
        case 2:
            name = PRO_CET6;
            break;
        case 3:
            name = PRO_JUNIOR;
            break;
        case 4:
            name = PRO_SENIOR;
            break;
        case 5:
            name = PRO_GRADUATE;
            break;
        case 6:
            name = PRO_IELTS;
            break;
        case 7:
            name = PRO_TOEFL;
            break;
        default:
            name = PRO_CET4;
            break;
        }
        return name;
    }
    
    /**
     * The name must be one of the seven keys; an unknown name makes get return null, and unboxing
     * that to int throws NullPointerException.
     */
    public static int getNotificationId(String name) {
        return notificationMap.get(name);
    }
    
    public static String getNotificationTitle(String name) {
        return titleMap.get(name);
    }
    
    /**
     * True only for a stored status above 0; unknown names throw for the same unboxing reason.
     */
    public static boolean loadStatus(String name) {
        return statusMap.get(name) > 0 ? true : false;
    }
    
    /**
     * Statuses live only in this map, so they return to 0 when the process restarts.
     */
    public static void setStatus(String name, int status) {
        statusMap.put(name, status);
    }
    
    /**
     * 版本从DB中获取
     */
      public static String getProperty(String name) {
          return String.valueOf(CeProVersionUtils.getProVersion(name, "voice"));
      }
  
      public static void setProperty(String name, int version) {
          CeProVersionUtils.setProVersion(name, "voice", version);
      }
}
