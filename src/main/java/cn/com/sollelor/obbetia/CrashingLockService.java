/*
 * A foreground, sticky service that keeps the system keyguard disabled and opens the ScreenLock
 * activity whenever the screen turns off. It only does this while the "locker_enable" setting is
 * true and no call is in progress. onCreate registers three runtime receivers: screen on, screen
 * off and phone state. The phone-state receiver writes bCalling, and the screen-off receiver reads
 * it. KeyguardLocker wraps one KeyguardLock plus a flag, so disable and re-enable calls stay
 * paired. onDestroy re-enables the keyguard and unregisters the receivers.
 */
package cn.com.sollelor.obbetia;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.com.sollelor.obbetia.activity.SplashActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.utils.LogUtils;

/**
 * 该模块为整个项目的解（锁）屏方案
 */
public class CrashingLockService extends Service {
    private static String TAG = "CrashingLockService";
    private KeyguardLocker mKeyLocker = null;
    private BroadcastReceiver mRecverScreenOff = null;
    private BroadcastReceiver mRecverScreenOn = null;
    private BroadcastReceiver mRecverPhone = null;
    private BroadcastReceiver mRecverBackground = null;
    private LockCallListener callListener = null;

    /**
     * Shared call flag: true while the phone is ringing or off-hook. It is written by the
     * phone-state receiver and by LockCallListener, and read by the screen-off receiver to hold
     * back the lock screen during a call.
     */
    public Boolean bCalling = false;
    private Thread mThread = null;
    /**
     * Set to true in the screen-off receiver just before the service stops itself.
     */
    public Boolean bStop = false;
    private TelephonyManager tm = null;

    @Override
    public void onCreate() {


        super.onCreate();
        LogUtils.LogdTest("CrashingLockService onCreate");

        // ----user define notification icon
        Notification notification = new Notification(R.drawable.logo_45c45, "应用快捷方式",
                System.currentTimeMillis());
        // Tapping the foreground notification opens SplashActivity.
        Intent notificationIntent = new Intent(this, SplashActivity.class);

        PendingIntent contentItent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        notification.setLatestEventInfo(this, "开屏英语单词", "点此快捷方式进入",
                contentItent);

        // Running in the foreground with notification id 1 makes the system much less likely to
        // kill the process, which the runtime-registered receivers below depend on.
        startForeground(1, notification);

        mKeyLocker = new KeyguardLocker(getApplicationContext());

        if (mKeyLocker == null) {
            mKeyLocker = new KeyguardLocker(getApplicationContext());
        }

        // The system keyguard is disabled as soon as the service is created; reenableKeyGuard in
        // onDestroy undoes it.
        disableKeyGuard();

        if (mRecverScreenOn == null) {
            mRecverScreenOn = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    LogUtils.LogeTest(intent.getAction());
                    // The setting is read on every broadcast rather than cached, so switching the
                    // locker off takes effect without restarting the service.
                    boolean bLockRun = ConfigHelper.getAppConfig(
                            getApplicationContext()).getBoolean(
                            "locker_enable", false);
                    if (bLockRun) {
                        // 判断是否在键盘输入锁屏模式
                        // 判断是否进入了锁屏状态
                        if (mKeyLocker.mKeyguardManager
                                .inKeyguardRestrictedInputMode()) {

                            // KeyguardLocker.disableKeyguard does nothing while its flag is set.
                            // Re-enabling first clears the flag, so the disable is really issued
                            // again. stopSelf then leads to onDestroy, which re-enables the
                            // keyguard and unregisters every receiver.
                            mKeyLocker.reenableKeyguard();
                            mKeyLocker.disableKeyguard();
                            // 系统锁屏出现，杀掉服务
                            CrashingLockService.this.stopSelf();
                            LogUtils.LogeTest("System lock found in on Recver");
                        } else {
                            LogUtils.LogeTest("Screen On, system Lock not found");
                        }
                    }

                }
            };
            LogUtils.LogeTest("register Screen On");
            IntentFilter mScreenOnFilter = new IntentFilter(
                    Intent.ACTION_SCREEN_ON);
            // Screen on and off broadcasts are only delivered to receivers registered at runtime,
            // which is why they are registered here and not declared statically.
            registerReceiver(mRecverScreenOn, mScreenOnFilter);
        }

        // 注册屏幕关闭的广播接收器
        if (mRecverScreenOff == null) {
            mRecverScreenOff = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    LogUtils.LogdTest("mRecverScreenOff:" + intent.getAction());
                    boolean bLockRun = ConfigHelper.getAppConfig(
                            getApplicationContext()).getBoolean(
                            "locker_enable", false);
                    if (bLockRun) {
                        LogUtils.LogdTest("mRecverScreenOff: Pass LockRun");
                        // While a call is active the app's lock screen is not launched, so it
                        // cannot cover the in-call screen.
                        if (bCalling) {
                            LogUtils.LogeTest("Screen off when call proceding, lock hided");
                        } else {
                            LogUtils.LogdTest("mRecverScreenOff: Pass Calling");
                            // 首先判断是否进入了锁屏状态，如果正确进入锁屏，进行进一步的判断
                            if (mKeyLocker.mKeyguardManager
                                    .inKeyguardRestrictedInputMode()) {

                                // 系统锁屏出现，杀掉服务
                                LogUtils.LogeTest("Screen Off, system Lock found, restart self");
                                // Same re-enable then disable cycle as in the screen-on receiver.
                                // The service is then marked stopped and asked to stop.
                                mKeyLocker.reenableKeyguard();
                                mKeyLocker.disableKeyguard();
                                bStop = true;
                                CrashingLockService.this.stopSelf();
                            } else {
                                LogUtils.LogeTest("Screen Off, system Lock not found");
                            }
                            // stopSelf does not end this method, so ScreenLock is started in both
                            // branches, whether or not the system lock was found.
                            LogUtils.LogeTest(intent.getAction()
                                    + " start ScreenLock");
                            // 启动自己的锁屏
                            Intent in = new Intent();
                            in.setClass(CrashingLockService.this,
                                    ScreenLock.class);
                            // A Service is not an Activity context, so starting an activity from
                            // it needs FLAG_ACTIVITY_NEW_TASK.
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                        }
                    }
                }
            };
            LogUtils.LogeTest("register Screen OFF");
            IntentFilter mScreenOffFilter = new IntentFilter();
            mScreenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mRecverScreenOff, mScreenOffFilter);
        }

        if (mRecverPhone == null) {
            // 通过Broadcast实现
            mRecverPhone = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    LogUtils.LogdTest(action + " Received");
                    // This string is the platform phone-state-changed broadcast action.
                    if (action.equals("android.intent.action.PHONE_STATE")) {
                        String phone_state = intent
                                .getStringExtra(TelephonyManager.EXTRA_STATE);
                        LogUtils.LogeTest("mRecverPhone:" + intent.getAction() + " state:"
                                + phone_state);
                        // EXTRA_STATE is "IDLE", "RINGING" or "OFFHOOK". Anything other than
                        // "IDLE" counts as a call in progress.
                        if (phone_state.equals("IDLE")) {
                            bCalling = false;

                        } else
                            bCalling = true;
                    }
                }
            };
            LogUtils.LogeTest("register Phone state");
            IntentFilter filter = new IntentFilter(
                    "android.intent.action.PHONE_STATE");
            registerReceiver(mRecverPhone, filter);
        }

    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtils.LogeTest("onStart");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. The new instance
        // runs onCreate again, which starts the foreground state and re-registers the receivers.
        return Service.START_STICKY;
    }

    public void onDestroy() {

        LogUtils.LogeTest("CrashingLockService onDestroy");
        // The keyguard is re-enabled before the receivers go away, so the system lock is back in
        // place once this service stops.
        reenableKeyGuard();
        if (mRecverScreenOff != null) {
            unregisterReceiver(mRecverScreenOff);
            mRecverScreenOff = null;
        }

        if (mRecverScreenOn != null) {
            unregisterReceiver(mRecverScreenOn);
            mRecverScreenOn = null;
        }

        if (mRecverPhone != null) {
            unregisterReceiver(mRecverPhone);
            mRecverPhone = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only run through startService.
        return null;
    }

    private void disableKeyGuard() {
        if (mKeyLocker != null) {
            LogUtils.LogeTest("disableKeyGuard");
            mKeyLocker.disableKeyguard();
        } else {
            LogUtils.LogeTest("disableKeyGuard mKeyLocker is null");
        }
    }

    private void reenableKeyGuard() {
        if (mKeyLocker != null) {
            mKeyLocker.reenableKeyguard();
        }
    }

    // 用来禁用系统锁屏
    private class KeyguardLocker {

        /**
         * getKeyguardLock appends the current time in milliseconds to this base name when it
         * creates the lock.
         */
        private String KeyGuardName = "keyguard_crashing"; // 锁屏并给它命名，可以使用默认
        /**
         * Created once and reused, because a KeyguardLock can only re-enable a keyguard that this
         * same object disabled.
         */
        private KeyguardManager.KeyguardLock mKeyguardLock = null;
        /**
         * Tracks whether this helper currently holds the keyguard disabled. Because of it, two
         * disable calls in a row reach the system only once.
         */
        boolean isDisablekeyguard = false;

        /**
         * Also read directly by the screen-on and screen-off receivers to check
         * inKeyguardRestrictedInputMode.
         */
        private KeyguardManager mKeyguardManager;

        public KeyguardLocker(Context ctx) {
            this.mKeyguardManager = (KeyguardManager) ctx
                    .getSystemService(Context.KEYGUARD_SERVICE);
        }

        public KeyguardManager.KeyguardLock getKeyguardLock() {
            if (mKeyguardLock == null) {
                mKeyguardLock = mKeyguardManager.newKeyguardLock(KeyGuardName
                        + System.currentTimeMillis());
            }
            return mKeyguardLock;
        }

        /**
         * The flag is set only after the system call returns. If the call throws, for example
         * without the keyguard-disabling permission, the flag stays false and the next call tries
         * again.
         */
        public void disableKeyguard() {
            if (!isDisablekeyguard) {
                try {
                    getKeyguardLock().disableKeyguard();
                    isDisablekeyguard = true;
                    LogUtils.LogeTest("isDisablekeyguard false, Disabled allowed");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The flag is cleared before the system call, so even if re-enabling throws, a later
         * disableKeyguard will still issue a fresh disable.
         */
        public void reenableKeyguard() {
            if (isDisablekeyguard) {
                try {
                    isDisablekeyguard = false;
                    getKeyguardLock().reenableKeyguard();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps telephony call states onto bCalling: ringing and off-hook set it true, while idle and
     * any other state set it false.
     */
    public class LockCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogUtils.LogeTest("onCallStateChanged");
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtils.LogeTest("LockCallListener CALL_STATE_IDLE");
                    bCalling = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtils.LogeTest("LockCallListener CALL_STATE_RINGING");
                    bCalling = true;

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtils.LogeTest("LockCallListener CALL_STATE_OFFHOOK");
                    bCalling = true;

                    break;
                default:
                    bCalling = false;
                    break;
            }
            LogUtils.LogeTest(bCalling + "");
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
