package cn.com.sollelor.obbetia.app;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.FootMarkListActivity;
import cn.com.sollelor.obbetia.activity.PkInfoListActivity;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.LevelMasterInfo;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.SdkDBUtils;
import cn.com.sollelor.obbetia.db.extend.CeLangLevelColumn;
import cn.com.sollelor.obbetia.function.WeiboBindFunction;
import cn.com.sollelor.obbetia.question.QuestionBase;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.utils.AsyncImageLoader;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 全局应用程序类：保存全局共享的数据，读写设置（与 ConfigHelper 同一个 SharedPreferences），发送通知
 */
public class AppContext extends Application {

	private static final String NOTIFICATION_CHANNEL = "obbetia_message";
	private static final int NOTIFICATION_FOOT_MARK = 100;	// + 足迹类型 1 访问 2 赞 3 留言
	private static final int NOTIFICATION_PK = 200;

	private static AppContext instance;

	/**
	 * 打包在 assets/data2/vocab-<lang>v<version>.zip 中的词库版本，key 为 lang_id
	 */
	public static Map<String, Integer> langVersionMap = new HashMap<String, Integer>();
	static {
		langVersionMap.put("1", 1);
	}

	public static Tencent mTencent;

	/** 预加载的新题、复习题，由 RecverDownload 的后台线程补充，锁屏取用 */
	public List<QuestionBase> lstPreLoadQuestion = Collections.synchronizedList(new ArrayList<QuestionBase>());
	public List<QuestionBase> lstPreLoadReview = Collections.synchronizedList(new ArrayList<QuestionBase>());

	public List<LevelMasterInfo> levelMasterInfoList;
	public int nLevelMasterIndex = 0;

	/** 点赞时间：用户 id / 动态 key → 毫秒 */
	public Map<String, Long> mapLike = new HashMap<String, Long>();
	public Map<String, Long> mapFeedLike = new HashMap<String, Long>();

	public AsyncImageLoader asyncImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		asyncImageLoader = new AsyncImageLoader();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getNotification().createNotificationChannel(new NotificationChannel(
					NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static int getDeviceWidth() {
		return instance.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight() {
		return instance.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		return context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * 保存设置。值按类型存入（String/Integer/Long/Boolean/Float），ConfigHelper 的 getBoolean 等可直接读取
	 */
	public boolean setProperty(String key, Object value) {
		return ConfigHelper.getAppConfig(this).set(key, value);
	}

	/**
	 * 读取设置的文本形式，无论存入时是什么类型（true 读出 "true"）
	 */
	public String getProperty(String key, String defValue) {
		Object value = ConfigHelper.getAppConfig(this).getSharedPreferences().getAll().get(key);
		return value == null ? defValue : String.valueOf(value);
	}

	public boolean contains(String key) {
		return ConfigHelper.getAppConfig(this).contains(key);
	}

	/**
	 * 注销：备份当前账号（登录时用来判断是否换了账号），再清除登录信息
	 */
	public void clearUserInfo() {
		ConfigHelper config = ConfigHelper.getAppConfig(this);
		config.saveKey(ConfigHelper.BACKUP_BIND_ACCOUNT_TYPE, config.getInt(ConfigHelper.BIND_ACCOUNT_TYPE, 0));
		config.saveKey(ConfigHelper.BACKUP_BIND_ACCOUNT_USERNAME, config.get(ConfigHelper.BIND_ACCOUNT_USERNAME, ""));
		config.saveKey(ConfigHelper.BACKUP_BIND_ACCOUNT_NICKNAME, config.get(ConfigHelper.BIND_ACCOUNT_NICKNAME, ""));
		config.saveKey(ConfigHelper.BACKUP_BIND_ACCOUNT_IMAGE, config.get(ConfigHelper.BIND_ACCOUNT_IMAGE, ""));
		config.getSharedPreferences().edit()
				.remove(ConfigHelper.BIND_ACCOUNT_STATUS)
				.remove(ConfigHelper.BIND_ACCOUNT_TYPE)
				.remove(ConfigHelper.BIND_OFFICIAL_NAME)
				.remove(ConfigHelper.OFFICIAL_USER_ID)
				.remove(ConfigHelper.BIND_ACCOUNT_USERNAME)
				.remove(ConfigHelper.BIND_ACCOUNT_NICKNAME)
				.remove(ConfigHelper.BIND_ACCOUNT_IMAGE)
				.remove(ConfigHelper.BIND_ACCOUNT_SEX)
				.remove(ConfigHelper.BIND_ACCOUNT_BIRTHDAY)
				.remove(ConfigHelper.BIND_ACCOUNT_EDUCATION)
				.remove(ConfigHelper.BIND_ACCOUNT_STAGE)
				.remove(ConfigHelper.BIND_ACCOUNT_LEVELIDS)
				.remove(ConfigHelper.BIND_ACCOUNT_COVER_URL)
				.remove(ConfigHelper.USER_SCORE)
				.remove(AppConstants.BD_SAVE_STATUS)
				.commit();
	}

	/**
	 * 词库级别名称（ce_lang_level.level_name），没有时为空串
	 */
	public String getLevelNameByID(int levelId) {
		String name = "";
		Cursor cursor = null;
		try {
			cursor = SdkDBUtils.getInstance().rawQuery(SdkDBUtils.SDK_DB_3,
					"select " + CeLangLevelColumn.COLUMN_LEVEL_NAME + " from " + CeLangLevelColumn.getTableName()
							+ " where " + CeLangLevelColumn.COLUMN_ID + "=?",
					new String[] { String.valueOf(levelId) });
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}

	public Tencent getTencent() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(AppConstants.QQ_APP_ID, this);
		}
		return mTencent;
	}

	/**
	 * QQ 授权登录，已有有效会话时不再登录
	 */
	public void loginQQ(Activity activity, IUiListener listener) {
		Tencent tencent = getTencent();
		if (!tencent.isSessionValid()) {
			tencent.login(activity, "all", listener);
		}
	}

	/**
	 * 把 QQ 或新浪微博昵称绑定到官方账号，结果发给 handler（见 WeiboBindFunction）
	 */
	public void requestWeiboBind(String type, Handler handler) {
		int bindType = "QQ".equals(type) ? WeiboBindFunction.BIND_TYPE_QQ : WeiboBindFunction.BIND_TYPE_SINA;
		new WeiboBindFunction(bindType, this, handler).requestWeiboBind();
	}

	/**
	 * 向服务端登记百度推送 id，成功后置 BD_SAVE_STATUS。还没有推送 id 时不登记，等 onBind 再来
	 */
	public void bindBDPushInfo(final String userId, final String bdUserId, final String channelId) {
		if (bdUserId == null || bdUserId.equals("")) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("user_id", userId);
					json.put("bd_user_id", bdUserId);
					json.put("bd_channel_id", channelId);
					String response = HttpToolKit.post2(URLs.getUrlBdPushRegister(), json);
					LogUtils.LogBind("bind push resp:" + response);
					Result result = response == null ? null : JsonUtils.getResult(response, Result.class);
					if (result != null && result.getRes() == 0) {
						ConfigHelper.getAppConfig(AppContext.this).saveKey(AppConstants.BD_SAVE_STATUS, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public NotificationManager getNotification() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * PK 消息通知，点击进入自己的 PK 列表。type 1 为收到挑战，其他为对方已应战
	 */
	public void sendPkNotification(int type, String nickname) {
		long userId = 0;
		try {
			userId = Long.parseLong(ConfigHelper.getAppConfig(this).get(ConfigHelper.OFFICIAL_USER_ID, "0"));
		} catch (Exception e) {
		}
		Intent intent = new Intent(this, PkInfoListActivity.class);
		intent.putExtra(PkInfoListActivity.EXTRA_DEFIER, userId);
		intent.putExtra(PkInfoListActivity.EXTRA_CHALLENGER, userId);
		String text = type == 1 ? nickname + " 向你发起了PK挑战" : nickname + " 应战了你的PK挑战";
		showNotification(NOTIFICATION_PK, text, intent);
	}

	/**
	 * 足迹消息通知（type 1 访问 2 赞 3 留言），点击进入对应的足迹列表
	 */
	public void sendFootMarkNotification(JSONObject obj) {
		int type = obj.optInt("type");
		String nickname = obj.optString("from_nickname");
		String text;
		if (type == AppConstants.FMTYPE_LIKE) {
			text = nickname + " 赞了你";
		} else if (type == AppConstants.FMTYPE_MSG) {
			text = nickname + " 给你留言：" + obj.optString("from_msg");
		} else {
			text = nickname + " 访问了你的主页";
		}
		Intent intent = new Intent(this, FootMarkListActivity.class);
		intent.putExtra(AppConstants.FOOT_PRINT_TYPE, type);
		showNotification(NOTIFICATION_FOOT_MARK + type, text, intent);
	}

	private void showNotification(int id, String text, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, NOTIFICATION_CHANNEL) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.logo_45c45)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(pi)
				.setAutoCancel(true);
		getNotification().notify(id, builder.build());
	}
}
