/*
 * Builds the app's left sliding menu for a host Activity and keeps its account header (nickname,
 * avatar, locker switch) in step with the login state stored in ConfigHelper. The host calls
 * initSlidingMenu first, which inflates the menu and runs initView to bind the views and load
 * mConfigHelper. Only then should it call initBroadcastReceiver, because the receiver reads those
 * same fields. The host also forwards onActivityResult so a finished login refreshes the header,
 * and it calls unitBroastReceiver to unregister. Menu clicks open other screens, and some of them
 * first require a non-empty, non-"0" official_user_id. The locker switch saves its state and
 * starts or stops CrashingLockService.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.CrashingLockService;
import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.AppAboutActivity;
import cn.com.sollelor.obbetia.activity.LevelManaActivity;
import cn.com.sollelor.obbetia.activity.PkInfoListActivity;
import cn.com.sollelor.obbetia.activity.ResManagerActivity;
import cn.com.sollelor.obbetia.activity.SystemMessageActivity;
import cn.com.sollelor.obbetia.activity.ThemeOptionActivity;
import cn.com.sollelor.obbetia.activity.TopicNumberActivity;
import cn.com.sollelor.obbetia.activity.UserLoginActivity;
import cn.com.sollelor.obbetia.activity.UserModifyActivity;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.extend.utils.CeLangLevelUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserDataDBUtils;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.task.extend.UserDataDownTask;
import cn.com.sollelor.obbetia.update.UpdateMananger;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.slidingmenu.SlidingMenu;

import com.umeng.fb.FeedbackAgent;

public class DrawerView implements View.OnClickListener, 
CompoundButton.OnCheckedChangeListener{
    
    /**
     * Created in initSlidingMenu; initView finds every menu child through it, so it must be set
     * before initView runs.
     */
    SlidingMenu localSlidingMenu;
    
    private TextView tv_user_name; 
    private ImageView imv_user_head;
    private ImageView imv_pk_new_point;
    
    /**
     * Created on the first check-update click made with a network connection, then reused for
     * later checks.
     */
    private UpdateMananger updateMgr;
    /**
     * Bound in initView; the login-success branch of the receiver also sets its checked state from
     * locker_enable.
     */
    private SwitchCheckButton scbtnLock;  
    private ConfigHelper mConfigHelper;
    /**
     * Created on the first call to setUserAvatar with a non-empty URL, then reused.
     */
    private BitmapUtils mBitmapUtils;
    
    /**
     * Kept so that unitBroastReceiver unregisters the same instance; it stays null until
     * initBroadcastReceiver runs, so unregistering earlier does nothing.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Bound to the looper of the thread that constructs this object; sendFragmentMessage posts to
     * it.
     */
    private Handler mHandler = new Handler();
    
    private final Activity activity;
    
    public DrawerView(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * Registers one receiver on the given context for the four actions listed below. Its branches
     * write tv_user_name, imv_user_head and scbtnLock and read mConfigHelper, all of which
     * initView sets. Unregister it with unitBroastReceiver on the same context.
     */
    public void initBroadcastReceiver(Context context){
        mBroadcastReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                
                // A Weibo login only forwards the stored screen name to mHandler as a message with
                // what 99; no header view is changed in this branch.
                if("action.login.weibo.success".equals(action)) {
                    String screen_name = mConfigHelper.get("sina_weibo_screen_name", "");
                    sendMsg(99, 0, screen_name);
                }
                
                if("action.login.success".equals(action)) {
                    LogUtils.LogBind("ACTION_LOGIN_SUCCESS");
                    String strUserID = mConfigHelper.get("official_user_id", "");
                    // An empty or "0" user id counts as not logged in, so the header shows the
                    // placeholder. Either way, showUpdateRecordDialog runs after this if/else.
                    if(strUserID.equals("") || strUserID.equals("0")) {
                        LogUtils.LogBind("Login success Failed user id:" + strUserID);
                        tv_user_name.setText(activity.getResources().getString(R.string.not_yet_login));
                        imv_user_head.setImageResource(R.drawable.user_head_small);
                    } else {
                        LogUtils.LogBind("Login success OK user id:"+strUserID);
                        String strNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME", activity.getResources().getString(R.string.not_yet_login));
                        tv_user_name.setText(strNickname);
                        String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE", "");
                        setUserAvatar(strAvatarUrl, imv_user_head);
                        
                        // The switch has this object as its change listener, so a state change
                        // here can also reach onCheckedChanged and start or stop the lock service.
                        boolean bEnable = mConfigHelper.getBoolean("locker_enable", true);
                        scbtnLock.setChecked(bEnable);
                    }
                    showUpdateRecordDialog();
                } else if("action.user.update.success".equals(action)) {
                    if(mConfigHelper.getInt("bind_account_status", 0) == 1) {
                        String strNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME", activity.getResources().getString(R.string.not_yet_login));
                        tv_user_name.setText(strNickname);
                        String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE", "");
                        setUserAvatar(strAvatarUrl, imv_user_head);
                    } else {
                        tv_user_name.setText(activity.getResources().getString(R.string.not_yet_login));
                        imv_user_head.setImageResource(R.drawable.user_head_small);
                    }
                } else if ("action.logout.account".equals(action)) {
                    tv_user_name.setText(activity.getResources().getString(R.string.not_yet_login));
                    imv_user_head.setImageResource(R.drawable.user_head_small);
                }
            }
          
        }; 
        
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("action.login.weibo.success");
        mFilter.addAction("action.login.success");
        mFilter.addAction("action.user.update.success");
        mFilter.addAction("action.logout.account");
        context.registerReceiver(mBroadcastReceiver, mFilter);
    }
    
    /**
     * 登录账号与备份账号不同时，弹出对话框询问是否将服务端数据同步回本地
     */
    private void showUpdateRecordDialog() {
        
        // The prompt appears when the bound account differs from the backup account in type or in
        // username. For example, type 1 with backup type 0 prompts even when both usernames match;
        // when both fields match, nothing happens.
        int nType = mConfigHelper.getInt("bind_account_type", 0);
        int nBackType = mConfigHelper.getInt("BACKUP_BIND_ACCOUNT_TYPE", 0);
        String strUserName = mConfigHelper.get("BIND_ACCOUNT_USERNAME", "");
        String strBackUserName = mConfigHelper.get("BACKUP_BIND_ACCOUNT_USERNAME", "");
        if(nType != nBackType || !strUserName.equals(strBackUserName)){
            
            // This runs before the dialog is built, so local user data is removed whichever button
            // the user later picks.
            CeUserDataDBUtils.deleteUserData();
            new AlertDialog.Builder(activity) 
                .setTitle("同步数据") 
                .setMessage("登录成功，是否要将服务端的数据同步回本地？？") 
                .setPositiveButton("是", 
                        new DialogInterface.OnClickListener() { 
                            
                            public void onClick(DialogInterface dialog, int which) { 
                                UserDataDownTask task = new UserDataDownTask(activity, new IResultCallback() {
                                    
                                    @Override
                                    public void onPrepareTask(TaskMark taskMark) {
                                        
                                    }
                                    
                                    @Override
                                    public void onPostResult(TaskMark taskMark, Result result) {
                                        // Only a non-null result whose getRes() is 0 counts as
                                        // success; any other result shows nothing and saves no
                                        // flag.
                                        if(result != null && result.getRes() == 0) {
                                            Toast.makeText(activity, "同步数据成功!!", Toast.LENGTH_SHORT).show();
                                            
                                            // Announces the completed sync as a broadcast sent
                                            // from the host activity.
                                            Intent in = new Intent("obbetia.alldata.sync");
                                            activity.sendBroadcast(in);
                                            
                                            // These steps run only after a successful download.
                                            mConfigHelper.saveKey("SYNC_DATA_FLAG", 1);
                                            Intent inSync = new Intent("action.init.sync.success");
                                            inSync.putExtra("guid",AppHelper.getGUID());
                                            activity.sendBroadcast(inSync);
                                        }
                                    }
                                }, 1,
                                2);
                                
                                task.setIsShowDialog(true);
                                task.request();
                            } 
                        }) 
                .setNegativeButton("否", 
                        new DialogInterface.OnClickListener() { 
                            
                            public void onClick(DialogInterface dialog, int which) { 
                                // Cancelling only closes the dialog; no download is started.
                                dialog.cancel(); 
                            } 
                        }) 
                .create().show();
        }
    }
    
    /**
     * Must use the same context that initBroadcastReceiver registered on; before registration the
     * null check makes this a no-op.
     */
    public void unitBroastReceiver(Context context) {
        if(mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }
    
    /**
     * Takes a pooled Message from Message.obtain and fills in the three fields before posting it.
     */
    private void sendMsg(int what, int arg1, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        sendFragmentMessage(msg);
    }

    /**
     * Protected so a subclass can route messages elsewhere; here it posts to mHandler.
     */
    protected void sendFragmentMessage(Message msg) {
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Only request code 55, which onClick uses to launch the login screen, with result code 57
     * refreshes the header. It uses the same bind_account_status rule as the user-update
     * broadcast; any other request or result code changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        switch (requestCode) {
            case 55:
                if(resultCode == 57) {
                    if(mConfigHelper.getInt("bind_account_status", 0) == 1) {
                        String strNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME", activity.getResources().getString(R.string.not_yet_login));
                        tv_user_name.setText(strNickname);
                        String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE", "");
                        setUserAvatar(strAvatarUrl, imv_user_head);
                    } else {
                        tv_user_name.setText(activity.getResources().getString(R.string.not_yet_login));
                        imv_user_head.setImageResource(R.drawable.user_head_small);
                    }
                }
            default:
                break;
        }
    }

    /**
     * Configures a left menu that is dragged from the screen margin, attaches it over the activity
     * content, inflates left_drawer_fragment as the menu, and binds its views. Call this before
     * initBroadcastReceiver and before any click can arrive.
     */
    public SlidingMenu initSlidingMenu() {
        // configure the SlidingMenu
        localSlidingMenu = new SlidingMenu(activity);
        localSlidingMenu.setMode(SlidingMenu.LEFT);// 设置左右滑菜单
        localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 设置要使菜单滑动，触碰屏幕的范围
        localSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);// 设置阴影图片的宽度
        localSlidingMenu.setShadowDrawable(R.drawable.shadow);// 设置阴影图片
        localSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置滑动菜单视图的宽度
        localSlidingMenu.setFadeDegree(0.35f);// 设置淡入淡出的比例
        localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);// 使SlidingMenu附加在Activity上
        localSlidingMenu.setMenu(R.layout.left_drawer_fragment);// 设置menu的布局文件
        // The opened and closed callbacks are empty; opening or closing the menu changes no state
        // here.
        localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            public void onOpened() {
            }
        });
        localSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            public void onClosed() {
            }
        });

        // Must follow setMenu, because initView looks up the menu's views through
        // localSlidingMenu.
        initView();
        return localSlidingMenu;
    }
    
    private void initView(){
        // This is where mConfigHelper is first assigned; every later handler reads configuration
        // through it.
        mConfigHelper = ConfigHelper.getAppConfig(activity);
        
        imv_user_head = (ImageView) localSlidingMenu.findViewById(R.id.imv_user_head);
        tv_user_name = (TextView) localSlidingMenu.findViewById(R.id.tv_user_name);
        imv_pk_new_point = (ImageView) localSlidingMenu.findViewById(R.id.imv_pk_new_point);
        imv_user_head.setOnClickListener(this);
        tv_user_name.setOnClickListener(this);
        
        // The red dot follows have_new_pk_info; a click on the PK item clears both the flag and
        // the dot.
        if(mConfigHelper.getBoolean("have_new_pk_info", false)) {
            imv_pk_new_point.setVisibility(View.VISIBLE);
        } else {
            imv_pk_new_point.setVisibility(View.GONE);
        }
        
        if(mConfigHelper.getInt("bind_account_status", 0) == 1) {
            String strNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME", activity.getResources().getString(R.string.not_yet_login));
            tv_user_name.setText(strNickname);
            String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE", "");
            setUserAvatar(strAvatarUrl, imv_user_head);
            // Level ids are read through the application-wide context, not the activity, and are
            // passed to CeLangLevelUtils only for a bound account.
            String wordsId = ConfigHelper.getAppConfig(AppContext.getInstance()).get("BIND_ACCOUNT_LEVELIDS", "");
            CeLangLevelUtils.setLevelIds(wordsId);
        } else {
            tv_user_name.setText(activity.getResources().getString(R.string.not_yet_login));
            imv_user_head.setImageResource(R.drawable.user_head_small);
        }

        Button btn_settings_account = (Button) localSlidingMenu.findViewById(R.id.btn_settings_account);
        btn_settings_account.setOnClickListener(this);
        
        // The initial checked state is set before the listener is attached, so restoring the saved
        // value at startup does not trigger onCheckedChanged, re-save the value or start or stop
        // the service.
        scbtnLock = (SwitchCheckButton) localSlidingMenu.findViewById(R.id.scbtn_locker_enable);  
        boolean bEnable = mConfigHelper.getBoolean("locker_enable", true);
        if(bEnable) {
            scbtnLock.setChecked(true);
        } else {
            scbtnLock.setChecked(false);
        }
        scbtnLock.setOnCheckedChangeListener(this);
        
        // All ten items share this object as click listener. relative_user_item has no matching
        // case in onClick, so clicks on it fall to the default branch and do nothing.
        RelativeLayout relative_user_item = (RelativeLayout) localSlidingMenu.findViewById(R.id.relative_user_item);
        FrameLayout frame_question_bank = (FrameLayout) localSlidingMenu.findViewById(R.id.frame_question_bank);
        FrameLayout frame_question_number = (FrameLayout) localSlidingMenu.findViewById(R.id.frame_question_number);
        FrameLayout frame_resource_manager = (FrameLayout) localSlidingMenu.findViewById(R.id.frame_resource_manager);
        FrameLayout frame_pk_info = (FrameLayout) localSlidingMenu.findViewById(R.id.frame_pk_info);  
        FrameLayout frame_system_message = (FrameLayout) localSlidingMenu.findViewById(R.id.frame_system_message);
        FrameLayout frame_feedback = (FrameLayout) localSlidingMenu.findViewById(R.id.frame_feedback);
        FrameLayout frame_check_update = (FrameLayout) localSlidingMenu.findViewById(R.id.frame_check_update);
        FrameLayout frame_settings_theme = (FrameLayout) localSlidingMenu.findViewById(R.id.frame_settings_theme);
        FrameLayout frame_about_app = (FrameLayout) localSlidingMenu.findViewById(R.id.frame_about_app);
        
        relative_user_item.setOnClickListener(this);
        frame_question_bank.setOnClickListener(this);
        frame_feedback.setOnClickListener(this);
        frame_check_update.setOnClickListener(this);
        frame_settings_theme.setOnClickListener(this);
        frame_about_app.setOnClickListener(this);
        frame_question_number.setOnClickListener(this);
        frame_pk_info.setOnClickListener(this);
        frame_resource_manager.setOnClickListener(this);
        frame_system_message.setOnClickListener(this);
    }
    
    /**
     * TextUtils.isEmpty treats null and "" alike, so both show the placeholder head. A non-empty
     * URL is handed to the reusable BitmapUtils to load into the given view.
     */
    private void setUserAvatar(String url, ImageView image) {
        if(!TextUtils.isEmpty(url)) {
            if(mBitmapUtils == null) {
                mBitmapUtils = new BitmapUtils();
            }
            mBitmapUtils.loadBitmap(url, image);
        } else {
            imv_user_head.setImageResource(R.drawable.user_head_small);
        }
    }
    
    /**
     * Login-gated items are the name, head, account settings, PK list and system messages. They treat an empty or
     * "0" official_user_id as logged out and open UserLoginActivity with request code 55, whose
     * result onActivityResult handles.
     */
    public void onClick(View v) {
        // Read once per click; the login-gated branches below all test this same value.
        String strUserID = mConfigHelper.loadKey("official_user_id","");
        switch (v.getId()) {            
            case R.id.tv_user_name: 
            case R.id.imv_user_head: {
                if(strUserID.equals("") || strUserID.equals("0")) {
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    activity.startActivityForResult(intent, 55);
                } else {
                    Intent intent = new Intent(activity, UserProfilesActivity.class);
                    String user_id = mConfigHelper.loadKey("official_user_id",null);
                    intent.putExtra("user_profiles_type", 0);
                    intent.putExtra("user_id", user_id);
                    activity.startActivity(intent);
                }
                break;
            }
            case R.id.btn_settings_account: {
                if(strUserID.equals("") || strUserID.equals("0")) {
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    activity.startActivityForResult(intent, 55);
                } else {
                    directTo(UserModifyActivity.class);
                }
                break;
            }                    
            case R.id.frame_question_bank: {
                directTo(LevelManaActivity.class);
                break;
            }
            case R.id.frame_question_number: {
                directTo(TopicNumberActivity.class);
                break;
            }
            case R.id.frame_resource_manager: {
                directTo(ResManagerActivity.class);
                break;
            }
            case R.id.frame_pk_info: {
                // The flag and dot are cleared before the login check, so they are cleared even
                // when the click is redirected to the login screen.
                mConfigHelper.saveKey("have_new_pk_info", false);
                imv_pk_new_point.setVisibility(View.GONE);
                if(strUserID.equals("") || strUserID.equals("0")) {
                    Toast.makeText(activity, "你还未登陆，请先登陆后才能查看你的PK信息列表", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    activity.startActivityForResult(intent, 55);
                } else {
                    // Passes the id already read at the top of onClick.
                    PkInfoListActivity.startActivity(activity,strUserID);
                }               
                break;
            }  
            case R.id.frame_system_message: {
                if(strUserID.equals("") || strUserID.equals("0")) {
                    Intent intent = new Intent(activity, UserLoginActivity.class);
                    activity.startActivityForResult(intent, 55);
                } else {
                    directTo(SystemMessageActivity.class);
                }
                break;
            }
            case R.id.frame_feedback: {
                FeedbackAgent agent = new FeedbackAgent(activity);
                agent.startFeedbackActivity();
                break;
            } 
            case R.id.frame_check_update: {
                // With no network, a toast is shown and no update manager is created.
                if (AppHelper.isNetworkConnected(activity)) {
                    if (updateMgr == null) {
                        updateMgr = new UpdateMananger(activity);
                    }
                    updateMgr.checkUpdate(true);
                } else {
                    Toast.makeText(activity, R.string.connect_fail_by_net_error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.frame_settings_theme: {
                directTo(ThemeOptionActivity.class);
                break;
            }
            case R.id.frame_about_app: {
                directTo(AppAboutActivity.class);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Starts the class as a plain activity with no result expected, unlike the login launches that
     * use request code 55.
     */
    protected void directTo(Class<?> clz) {
        Intent intent = new Intent(activity, clz);
        activity.startActivity(intent);
    }
    
    /**
     * The new state is saved first, then the lock service is started when checked or stopped when
     * unchecked.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.scbtn_locker_enable:{
                mConfigHelper.putObject("locker_enable", isChecked, true);
                if(isChecked) {
                    activity.startService(new Intent(activity, CrashingLockService.class));
                } else {
                    activity.stopService(new Intent(activity, CrashingLockService.class));
                }
                break;
            }
            default:{
                break;
            }
        }
    }
}
