/*
 * Stores this app's settings as key/value pairs in one private SharedPreferences file, reached
 * through a single shared instance. getAppConfig must run first, because it sets the context, the
 * preferences and the one shared editor that every other instance method uses. Reads and writes
 * through get, set and contains pick their store by SAVE_TYPE. The typed loadKey/saveKey pairs and
 * putObject go straight to SharedPreferences and commit at once. A separate static flag, guarded
 * by a lock object, lets callers claim and release exclusive database access.
 */
package cn.com.sollelor.obbetia.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 * 
 * 
 */
public class ConfigHelper{
	 
	/**
	 * Chooses the store for get, set and contains: 1 uses SharedPreferences, and 2 routes through
	 * a properties file kept in the app's private appconfig directory. Because the field is final
	 * and set to 1, the SharedPreferences branch is the one taken.
	 */
	private final int SAVE_TYPE=1;

	//数据库操作全局标示
	private static int gSqlState = 0; 
	/**
	 * Values of gSqlState: STATE_NULL means the flag is free, and STATE_READ_WRITE means some
	 * caller holds it.
	 */
	public final static int STATE_NULL = 0;
	public final static int STATE_READ_WRITE = 1; //标记该进程正在读写
	
	//基本
	private final static String APP_CONFIG = "appconfig";
	/**
	 * Key names for entries in the preferences store; each string is the stored key, so renaming
	 * one stops existing saved values from being found.
	 */
	public final static String CONF_COOKIE = "cookie";
	public final static String CONF_ACCESSTOKEN = "accessToken";
	public final static String CONF_EXPIRESIN = "expiresIn";
	public final static String CONF_VOICE = "perf_voice";
	public final static String CONF_APP_UNIQUEID = "APP_UNIQUEID";
	public static String DEVICE_ID = "device_id";
	public static String IS_APP_FIRST_RUN = "IS_APP_FIRST_RUN";
	
	//锁屏
	public static String IS_LOCK_FULLSCREEN="IS_LOCK_FULLSCREEN";
	public static String IS_LOCK_RUN="IS_LOCK_RUN";
	public static String IS_LOCK_ENABLE_VOLUME="IS_LOCK_ENABLE_VOLUME";
	public static String IS_LOCK_OPEN_VIBRATE="IS_LOCK_OPEN_VIBRATE";
	public static String IS_LOCK_OPEN_MUSIC="IS_LOCK_OPEN_MUSIC";
	public final static String LOCKER_ENABLE="locker_enable";
	
	//微博
	public static String BOND_WITH_SINA="BOND_WITH_SINA";
	public static String BOND_WITH_QQ="BOND_WITH_QQ";
	public static String POST_WEIBO_TIMES="POST_WEIBO_TIMES";
	public static String IS_SETTING_CHANGE="IS_SETTING_CHANGE";
	
	public final static String SHOW_EXPLAIN_FLAG="SHOW_EXPLAIN_FLAG";
	public final static String SHOW_XUEMO_DLG="SHOW_XUEMO_DLG";
	public final static String SHOW_XUESHENG_DLG="SHOW_XUESHENG_DLG";
	public final static String SHOW_XUEBA_DLG="SHOW_XUEBA_DLG";
	
	//自动更新的网址
	public static String STR_URL_CHECKUPDATE="http://www.app-update.example/crashing/checkudpate.xml";
	public static String STR_URL_UPDATE="http://203.0.113.10/desk/webservice/checkUpdate.do";
	public static String STR_URL_UPDATE_MAINURL="http://203.0.113.10";
	
	//******************************第三方登入******************************/
	public final static String SINA_AUTH_IMAGE_URL = "SINA_AUTH_IMAGE_URL";
	public final static String SINA_AUTH_ID = "SINA_AUTH_ID";
	public final static String SINA_AUTH_NICKNAME = "SINA_AUTH_NICKNAME";
	public final static String SINA_AUTH_SEX = "SINA_AUTH_SEX";
	public final static String QQ_AUTH_IMAGE_URL = "QQ_AUTH_IMAGE_URL";
	public final static String QQ_AUTH_ID = "QQ_AUTH_ID";
	public final static String QQ_AUTH_NICKNAME = "QQ_AUTH_NICKNAME";
	public final static String QQ_AUTH_SEX = "QQ_AUTH_SEX";
	public final static String QQ_AUTH_WEIBO_NICKNAME = "QQ_AUTH_WEIBO_NICKNAME";
	
	public final static String REGED_THIRDPART_ID = "REGED_THIRDPART_ID";
	public final static String REGED_THIRDPART_SOURCE = "REGED_THIRDPART_SOURCE";
	
	public final static String FLAUNT_QQ_WEIBO="FLAUNT_QQ_WEIBO";
	public final static String FLAUNT_SINA_WEIBO="FLAUNT_SINA_WEIBO";
	public final static String FLAUNT_WEIXIN_IMAGE="FLAUNT_WEIXIN_IMAGE";
	public final static String FLAUNT_QZONE="FLAUNT_QZONE";
	public final static String FLAUNT_QQ_TALK="FLAUNT_QQ_TALK";
	
	public final static String QQ_ACCESSTOKEN="qq_accesstoken";
	public final static String QQ_EXPIRESIN="qq_expiresin";
	public final static String QQ_OPEN_ID="qq_open_id";
	
	public final static String SINA_WEIBO_ACCESSTOKEN="sina_weibo_accesstoken";
	public final static String SINA_WEIBO_EXPIRESIN="sina_weibo_expiresin";
	public final static String SINA_WEIBO_USER_ID="sina_weibo_user_id";
	public final static String SINA_WEIBO_SCREEN_NAME="sina_weibo_screen_name";
	public final static String SINA_WEIBO_USER_HEAD_PATH="sina_weibo_user_head_path";
	
	//绑定账号
	public final static String BIND_ACCOUNT_USERNAME="BIND_ACCOUNT_USERNAME";
	public final static String BIND_ACCOUNT_NICKNAME="BIND_ACCOUNT_NICKNAME";
	public final static String BIND_ACCOUNT_IMAGE="BIND_ACCOUNT_IMAGE";
	public final static String BIND_ACCOUNT_SEX="BIND_ACCOUNT_SEX";
	public final static String BIND_ACCOUNT_BIRTHDAY="BIND_ACCOUNT_BIRTHDAY";
	public final static String BIND_ACCOUNT_EDUCATION="BIND_ACCOUNT_EDUCATION";
	public final static String BIND_ACCOUNT_STAGE="BIND_ACCOUNT_STAGE";
	public final static String BIND_ACCOUNT_LEVELIDS="BIND_ACCOUNT_LEVELIDS";
	public final static String BIND_ACCOUNT_COVER_URL="BIND_ACCOUNT_COVER_URL";
	public final static String BIND_ACCOUNT_STATUS="bind_account_status";
	public final static String BIND_ACCOUNT_TYPE="bind_account_type";
	public final static String BIND_OFFICIAL_NAME="bind_official_name";
	public final static String OFFICIAL_USER_ID="official_user_id";
	
	public final static String BACKUP_BIND_ACCOUNT_USERNAME="BACKUP_BIND_ACCOUNT_USERNAME";
	public final static String BACKUP_BIND_ACCOUNT_NICKNAME="BACKUP_BIND_ACCOUNT_NICKNAME";
	public final static String BACKUP_BIND_ACCOUNT_IMAGE="BACKUP_BIND_ACCOUNT_IMAGE";
	public final static String BACKUP_BIND_ACCOUNT_TYPE="BACKUP_BIND_ACCOUNT_TYPE";
	
	//其他
	public final static String ENABLE_PLAY_VOICE="enable_play_voice";
	public final static String ENABLE_SHOW_PUSH_MESSAGE="enable_show_push_message";
	public final static String FEEDBACK_CONTENT="feedback_content";
	public final static String HAVE_NEW_PK_INFO="have_new_pk_info";
	public final static String NEWEST_PK_ID="newest_pk_id";
	public final static String IS_SEARCH_FILE="is_search_file";
	public final static String LEVEL_START_0="LEVEL_START_0";
	public final static String LEVEL_START_1="LEVEL_START_1";
	public final static String LEVEL_START_2="LEVEL_START_2";
	public final static String LEVEL_START_3="LEVEL_START_3";
	public final static String NEWS_UPDATE_LAST_TIME="news_update_last_time";
	public final static String OFFLINE_VERSE="offline_verse";
	public final static String SYNC_DATA_FLAG="SYNC_DATA_FLAG";
	public final static String TOPIC_NUMBER="topic_number";
	public final static String TOPIC_NUMBER_POSITION="topic_number_position";
	public final static String TOPIC_STRESS_ON_VALUE="topic_stress_on_value";
	public final static String USER_SCORE="user_score";
	public final static String WALLPAPER_OPTION_FULLPATH="wallpaper_option_fullpath";
	public final static String WALLPAPER_OPTION_INDEX="wallpaper_option_index";
			
	/**
	 * Monitor that startSqlTransation holds while it tests and sets gSqlState, so two callers
	 * cannot both see the flag as free.
	 */
	private static Object lock=new Object();
	private static ConfigHelper appConfig = null;	
	/**
	 * Set only by getAppConfig. The editor is shared, so every putObject and saveKey call commits
	 * through the same editor object.
	 */
	private SharedPreferences mSettings;
	private Context mContext;
	private SharedPreferences.Editor mSettingsEditor;
	
	private ConfigHelper() {
	}
	
	/**
	 * 获取Preference设置
	 */
	public static ConfigHelper getAppConfig(Context context) {
		  // Created lazily on first use; later calls return the same instance and ignore the
		  // context passed in. The application context is kept rather than the caller's, so the
		  // instance does not hold on to an activity.
		  if (appConfig == null) {
			  appConfig = new ConfigHelper();
			  appConfig.mContext = context.getApplicationContext();
			  appConfig.mSettings = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
			  appConfig.mSettingsEditor = appConfig.mSettings.edit();
		  }
		  return appConfig;
	}
	
	/**
	 * 尝试获取读写标记
	 * 
	 * @return true 获取成功
	 */
	public static boolean startSqlTransation(){
		 // A claim that does not block. If the flag is STATE_NULL it becomes STATE_READ_WRITE and
		 // the call returns true; otherwise it returns false at once. For example, if caller A
		 // gets true, caller B gets false until A calls endSqlTransation.
		 synchronized(lock){
			 if(gSqlState==STATE_NULL){
				 gSqlState = STATE_READ_WRITE;
				 return true;
			 }else{
				 return false;
			 }
		 }
	}
	
	public static int getSqlState(){
		return gSqlState;
	}
	
	/**
	 * 结束操作
	 * @return 始终为false
	 */
	public static boolean endSqlTransation(){
		// Frees the flag whoever holds it, so only the caller that got true from
		// startSqlTransation should call this. The false return carries no status.
		gSqlState = STATE_NULL;
		return false;
	}
	
	/**
	 * 判断用户是否已有登陆
	 */
	public boolean isUserLogined() {
		// Logged in means a non-empty bound account username is stored. A missing key gives the
		// default "", which yields false.
		String strUserName = get(BIND_ACCOUNT_USERNAME,"");
		return strUserName==null || strUserName.equals("")? false : true;
	}
	
	public String get(String key,String defaltvalue) {
		String retStr = defaltvalue;
		// With SAVE_TYPE 1, the value comes from SharedPreferences, and defaltvalue is returned
		// when the key is absent or mSettings is null.
		switch (SAVE_TYPE) {
		case 1:
			if(mSettings!=null){
				retStr = mSettings.getString(key, defaltvalue);
			}
			break;
		case 2:
			Properties props = getProperties();
			if(props!=null){
				retStr = props.getProperty(key,defaltvalue);
			}
			break;
		}
		return retStr;
	}

	public int getInt(String paramString, int defaultint){
		// Unlike get, these read mSettings directly, so they rely on the instance having come from
		// getAppConfig. getLong returns a boxed Long.
		return mSettings.getInt(paramString, defaultint);
	}
	
	public Long getLong(String paramString, long defaultlong){
		return mSettings.getLong(paramString, defaultlong);
	}
	
	public boolean set(String key,Object value){
		boolean retBool = false;
		// With SAVE_TYPE 1 the write goes through putObject, so the result is false for types
		// putObject does not handle.
		switch (SAVE_TYPE) {
		case 1:
			retBool = putObject(key,value,true);
			break;
		case 2:
			Properties props = getProperties();
			props.setProperty(key, String.valueOf(value));
			setProps(props);
			retBool = true;
			break;
		}
		return retBool;
	}
	
	public boolean contains(String key){
		boolean retBool = false;
		switch (SAVE_TYPE) {
		case 1:
			if(mSettings!=null){
				retBool = mSettings.contains(key);
			}
			break;
		case 2:
			Properties props = getProperties();
			if(props!=null){
				retBool = props.containsKey(key);
			}
			break;
		}
		return retBool;
	}
	
	public boolean putObject(String key,Object paramObject,boolean commit) {  
		if (mSettingsEditor==null) return false;
		boolean result = false;
		// The store method is chosen from the value's runtime type. Each number or boolean is
		// turned into a string and parsed back, for example Integer 5 becomes "5" and then 5. Each
		// branch commits at once and returns commit's result. Any other type, or null, writes
		// nothing and returns false.
		if (paramObject instanceof String) {
			mSettingsEditor.putString(key, String.valueOf(paramObject));
			result = mSettingsEditor.commit();
		} else if (paramObject instanceof Integer) {
			mSettingsEditor.putInt(key, Integer.valueOf(String.valueOf(paramObject)));
			result = mSettingsEditor.commit();
		}  else if (paramObject instanceof Long) {
			mSettingsEditor.putLong(key, Long.valueOf(String.valueOf(paramObject)));
			result = mSettingsEditor.commit();
		} else if (paramObject instanceof Boolean) {
			mSettingsEditor.putBoolean(key, Boolean.valueOf(String.valueOf(paramObject)));
			result = mSettingsEditor.commit();
		} else if (paramObject instanceof Float) {
			mSettingsEditor.putFloat(key, Float.valueOf(String.valueOf(paramObject)));
			result = mSettingsEditor.commit();
		} 		
		return result;
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		// When mSettings is null this returns false even if defaultValue is true.
		if (mSettings == null)
			return false;
		else
			return mSettings.getBoolean(key, defaultValue);
	}
	
	public SharedPreferences getSharedPreferences() {
		return mSettings;
	}
	
	/**	
	 * 获取Properties
	 */
	public Properties getProperties() {
		FileInputStream fis = null;
		// Always returns a Properties object. If the directory or file cannot be opened or read,
		// the exception is dropped and the result is empty, so a missing file reads as having no
		// keys.
		Properties props=new Properties();
		try{
			//读取私有目录appconfig下的配置文件
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
			
			props.load(fis);
		}catch(Exception e){
			
		}finally{
			try {
				// Errors from closing, including when opening failed and fis is still null, are
				// caught and ignored so the loaded properties are still returned.
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**	
	 * 保存Properties
	 */
	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try{
			//保存到私有目录appconfig下的配置文件
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			// Replaces the whole file with the contents of p. Callers must pass the full set of
			// keys, because any key not in p is lost.
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);
			
			p.store(fos, null);
			fos.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/*	
	 * 保存Properties
	 */
	public void set(Properties ps) {
		// Merges rather than replaces: the current file is read, keys in ps overwrite entries with
		// the same name, and the combined set is written back. This works on the properties file,
		// not on SharedPreferences.
		Properties props = getProperties();
		props.putAll(ps);
		setProps(props);
	}

	/**	
	 * 删除Properties中的键
	 */
	public void remove(String... key) {
		// Reads the properties file, drops each named key, and rewrites the file. Keys that are
		// not present are skipped, and the file is rewritten even when no keys are given.
		Properties props = getProperties();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}

	/**
	 * 读取/保存键值
	 */
	public long loadKey(String key,long defaultValue) {
		// The typed loadKey and saveKey overloads bypass SAVE_TYPE and use SharedPreferences
		// directly. The overload is chosen by the type of the default or value, so a key saved as
		// long must be read with a long default, for example 0L rather than 0.
		return mSettings.getLong(key, defaultValue);
	}
	public void saveKey(String key, int value) {
		// commit writes synchronously on the calling thread, and its success result is not passed
		// back to the caller.
		mSettingsEditor.putInt(key, value).commit();		
	}
	public void saveKey(String key, long value) {
		mSettingsEditor.putLong(key, value).commit();		
	}
	public int loadKey(String key, int defaultValue) {
		return mSettings.getInt(key, defaultValue);	
	}
	public boolean loadKey(String key, boolean defaultValue) {
		return mSettings.getBoolean(key, defaultValue);
	}
	public void saveKey(String key, boolean value) {
		mSettingsEditor.putBoolean(key, value).commit();		
	}
	public void saveKey(String key, String value) {
		mSettingsEditor.putString(key, value).commit();		
	}
	public String loadKey(String key, String defaultValue) {
		return mSettings.getString(key, defaultValue);
	}
}
