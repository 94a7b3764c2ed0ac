/*
 * Builds the settings screen and keeps its user row in step with the stored login state.
 * onCreateContentView inflates the layout, shows the nickname and avatar or a not-logged-in
 * placeholder, restores the lock switch and the new-PK marker, and sends row clicks to onClick.
 * Rows that need an account open UserLoginActivity with request code 55 while bind_account_status
 * is 0, and onActivityResult redraws the user row when that screen returns 57. A receiver
 * registered in onCreate and unregistered in onDestroy redraws the row on login, profile-update
 * and logout broadcasts, partly by posting a what-99 message that handleFragmentMessage applies.
 */
package cn.com.sollelor.obbetia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.com.sollelor.obbetia.activity.PkInfoListActivity;
import cn.com.sollelor.obbetia.activity.LevelManaActivity;
import cn.com.sollelor.obbetia.activity.ResManagerActivity;
import cn.com.sollelor.obbetia.activity.SystemMessageActivity;
import cn.com.sollelor.obbetia.activity.ThemeOptionActivity;
import cn.com.sollelor.obbetia.activity.TopicNumberActivity;
import cn.com.sollelor.obbetia.activity.UserLoginActivity;
import cn.com.sollelor.obbetia.activity.UserModifyActivity;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserDataDBUtils;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.task.extend.UserDataDownTask;
import cn.com.sollelor.obbetia.update.UpdateMananger;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.view.SwitchCheckButton;

import com.umeng.fb.FeedbackAgent;

/**
 * Class to show all settings options
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private final static String TAG = "SettingsFragment";
    private ImageView imv_user_head;
    private TextView tv_user_name;
    private SwitchCheckButton scbtn_locker_enable;
    /**
     * Host activity taken in onCreate; intents, toasts, services and the broadcast receiver all
     * use it, so it is null before onCreate runs.
     */
    private Activity mContext;
    /**
     * Built and registered once in onCreate, unregistered in onDestroy, so it outlives any single
     * content view of the fragment.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private ImageView imv_pk_new_point;
    /**
     * Created on the first update check made while online, then reused for later checks.
     */
    private UpdateMananger updateMgr = null;
    /**
     * Created on the first non-empty avatar URL and reused for later avatar loads.
     */
    private BitmapUtils mBitmapUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before initBroadcastReceiver, which registers the receiver on this
        // context.
        mContext = getActivity();
        initBroadcastReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the null check inside guards the case where no
        // receiver was built.
        unitBroastReceiver();
    }

    @Override
    protected void handleFragmentMessage(Message msg) {
        super.handleFragmentMessage(msg);
        // Message 99 carries user-row updates, and arg1 selects the field: 0 puts a String
        // nickname in obj, 1 puts a Bitmap avatar in obj; any other arg1 is ignored.
        switch (msg.what) {
            case 99:
                if (msg.arg1 == 0) {// update user nickname
                    final String screen_name = (String) msg.obj;
                    tv_user_name.setText(screen_name);
                } else if (msg.arg1 == 1) { // update user icon
                    Bitmap headBitmap = (Bitmap) msg.obj;
                    imv_user_head.setImageBitmap(headBitmap);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click; the branches below only test zero against nonzero, while the row
        // rendering elsewhere tests for exactly 1, so a stored 2 opens profile rows yet shows the
        // placeholder name.
        int accountStatus = mConfigHelper.loadKey("bind_account_status", 0);
        switch (v.getId()) {
            case R.id.tv_user_name:
            case R.id.relative_user_item:
            case R.id.imv_user_head:
                // With no account, tapping the name, head or user row does nothing.
                if (0 != accountStatus) {
                    Intent intent = new Intent(mContext, UserProfilesActivity.class);
                    // No default is given, so user_id is null when the key was never saved; type 0
                    // is passed as the profile type.
                    String user_id = mConfigHelper.loadKey("official_user_id", null);
                    intent.putExtra("user_profiles_type", 0);
                    intent.putExtra("user_id", user_id);
                    startActivity(intent);
                }
                break;

            case R.id.btn_settings_account:
                if (accountStatus == 0) {
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    // Request code 55 must match the check in onActivityResult, or the user row is
                    // not refreshed after login.
                    startActivityForResult(intent, 55);
                } else {
                    directTo(UserModifyActivity.class);
                }
                break;
            case R.id.frame_question_bank:
                directTo(LevelManaActivity.class);
                break;

            case R.id.frame_resource_manager:
                directTo(ResManagerActivity.class);
                break;
            case R.id.frame_question_number:
                directTo(TopicNumberActivity.class);
                break;
            case R.id.frame_pk_info: {
                // The marker is cleared before the login check, so it disappears even when the
                // user is sent to log in instead of seeing the list.
                mConfigHelper.saveKey("have_new_pk_info", false);
                imv_pk_new_point.setVisibility(View.GONE);
                if (accountStatus == 0) {
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    startActivityForResult(intent, 55);
                } else {
                    // Unlike the profile branch, this read falls back to "0" rather than null when
                    // no id is stored.
                    String userid = mConfigHelper.get("official_user_id", "0");
                    PkInfoListActivity.startActivity(getActivity(), userid);
                }
            }
            break;
            case R.id.frame_system_message:

                if (accountStatus == 0) {
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    startActivityForResult(intent, 55);
                } else {
                    directTo(SystemMessageActivity.class);
                }

                break;
            case R.id.frame_feedback:
                // A new Umeng feedback agent is built on each tap and opens its own feedback
                // screen.
                FeedbackAgent agent = new FeedbackAgent(mContext);
                agent.startFeedbackActivity();
                break;

            case R.id.frame_check_update:
                // The network check comes first, so no UpdateMananger is created while offline;
                // the toast is shown instead.
                if (AppHelper.isNetworkConnected(mContext)) {
                    if (updateMgr == null) {
                        updateMgr = new UpdateMananger(mContext);
                    }
                    updateMgr.checkUpdate(true);
                } else {
                    Toast.makeText(mContext, (R.string.connect_fail_by_net_error),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.frame_about_app:
                directTo(AppAboutActivity.class);
                break;
            case R.id.frame_settings_theme:
                directTo(ThemeOptionActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.scbtn_locker_enable:
                // The flag is saved before the service is started or stopped, so the restored
                // switch in onCreateContentView matches the last user choice.
                mConfigHelper.putObject("locker_enable", isChecked, true);
                if (isChecked) {
                    mContext.startService(new Intent(mContext, CrashingLockService.class));
                } else {
                    mContext.stopService(new Intent(mContext, CrashingLockService.class));
                }
                break;
        }
    }

    private void initBroadcastReceiver() {
        // One receiver serves four actions; the weibo branch posts a message instead of touching
        // the view, and the others set the views directly.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("action.login.weibo.success".equals(action)) {
                    final String screen_name = mConfigHelper.get("sina_weibo_screen_name",
                            "");
                    // what 99 with arg1 0 lands in the nickname case of handleFragmentMessage; an
                    // empty screen name clears the label.
                    sendMsg(99, 0, screen_name);
                }
                if ("action.login.success".equals(action)) {
                    final String strRecvGUID = intent.getStringExtra("guid");

                    // A missing id, an empty one or the literal text "null" is treated as no login
                    // and leaves the row unchanged.
                    if (strRecvGUID == null ||
                            strRecvGUID.equals("") || strRecvGUID.equals("null")) {
                        return;
                    }

                    final int officialLoginStatus = mConfigHelper.getInt(
                            "bind_account_status", 0);
                    // Only a status of exactly 1 shows the bound account; a missing nickname falls
                    // back to the not-logged-in text, and a missing avatar URL gives the default
                    // head.
                    if (1 == officialLoginStatus) {
                        final String strNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME",
                                getResources().getString(R.string.not_yet_login));
                        tv_user_name.setText(strNickname);
                        final String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE",
                                "");
                        setUserAvatar(strAvatarUrl, imv_user_head);
                    } else {
                        tv_user_name.setText(getResources().getString(R.string.not_yet_login));
                        imv_user_head
                                .setImageResource(R.drawable.user_head_small);
                    }
                }
                // The four actions are distinct, so at most one of these blocks runs per intent
                // even though this test starts a new if.
                if ("action.user.update.success".equals(action)) {
                    final int officialLoginStatus = mConfigHelper.getInt(
                            "bind_account_status", 0);
                    if (officialLoginStatus == 1) {
                        final String strNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME",
                                getResources().getString(R.string.not_yet_login));
                        tv_user_name.setText(strNickname);
                        final String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE",
                                "");
                        setUserAvatar(strAvatarUrl, imv_user_head);
                    } else {
                        tv_user_name.setText(getResources().getString(R.string.not_yet_login));
                        imv_user_head
                                .setImageResource(R.drawable.user_head_small);
                    }
                } else if ("action.logout.account".equals(action)) {
                    tv_user_name.setText(getResources().getString(R.string.not_yet_login));
                    imv_user_head.setImageResource(R.drawable.user_head_small);
                }
            }
        };
        // Only the actions added here reach onReceive; a new action needs both a line here and a
        // branch above.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("action.login.weibo.success");
        mFilter.addAction("action.login.success");
        mFilter.addAction("action.user.update.success");
        mFilter.addAction("action.logout.account");
        mContext.registerReceiver(mBroadcastReceiver, mFilter);
    }

    /**
     * Compares the current bind type and username with the stored backup values to tell whether a
     * different account has logged in.
     */
    private void showUpdateRecordDialog() {
        final int nType = mConfigHelper.getInt("bind_account_type", 0);
        final int nBackType = mConfigHelper.getInt("BACKUP_BIND_ACCOUNT_TYPE", 0);
        final String strUserName = mConfigHelper.get("BIND_ACCOUNT_USERNAME", "");
        final String strBackUserName = mConfigHelper.get("BACKUP_BIND_ACCOUNT_USERNAME", "");
        // For example a type of 1 against a backup type of 0, or equal types with different
        // usernames, counts as a new account; local records are deleted before the dialog appears,
        // so choosing no still leaves them cleared.
        if (nType != nBackType || (!strUserName.equals(strBackUserName))) {
            // 登录了不同账号，先清除本地学习记录
            CeUserDataDBUtils.deleteUserData();
            new AlertDialog.Builder(mContext).setTitle("同步数据")
                    .setMessage("登录成功，是否要将服务端的数据同步回本地？？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 请求服务器端的学习记录数据
                            UserDataDownTask task = new UserDataDownTask(mContext,
                                    new IResultCallback() {
                                        @Override
                                        public void onPrepareTask(TaskMark taskMark) {
                                        }

                                        @Override
                                        public void onPostResult(TaskMark taskMark,
                                                Result result) {
                                            // Success means a non-null result whose getRes() is 0;
                                            // any other outcome shows nothing and leaves the sync
                                            // flag as it was.
                                            if (result != null && result.getRes() == 0) {
                                                Toast.makeText(mContext, "同步数据成功!!",
                                                        Toast.LENGTH_SHORT).show();
                                                // Order matters to listeners: the all-data sync
                                                // broadcast goes out, then SYNC_DATA_FLAG is set to
                                                // 1, then the init-sync broadcast carries the
                                                // current GUID.
                                                Intent in = new Intent("obbetia.alldata.sync");
                                                mContext.sendBroadcast(in);
                                                // 登录成功了后同步数据，修改同步标志位
                                                mConfigHelper.saveKey("SYNC_DATA_FLAG", 1);
                                                Intent inSync = new Intent("action.init.sync.success");
                                                inSync.putExtra("guid", AppHelper.getGUID());
                                                mContext.sendBroadcast(inSync);
                                            }
                                        }
                                    }, 1, 0);
                            // The progress dialog flag has to be set before request() starts the
                            // download.
                            task.setIsShowDialog(true);
                            task.request();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 取消同步
                            dialog.cancel();
                        }
                    }).create().show();
        }
    }

    private void unitBroastReceiver() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void sendMsg(int what, int arg1, Object obj) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        // Delivery is left to the base fragment, whose handleFragmentMessage reads what, arg1 and
        // obj as set above.
        sendFragmentMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // refresh the user item after returning from the login screen
        if (requestCode == 55 && resultCode == 57) {
            final int officialLoginStatus = mConfigHelper.getInt(
                    "bind_account_status", 0);
            // Same rendering rule as the receiver and onCreateContentView: exactly 1 shows the
            // stored nickname and avatar, anything else shows the placeholder.
            if (officialLoginStatus == 1) {
                final String strNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME",
                        getResources().getString(R.string.not_yet_login));
                tv_user_name.setText(strNickname);
                final String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE",
                        "");
                setUserAvatar(strAvatarUrl, imv_user_head);
            } else {
                tv_user_name.setText(getResources().getString(R.string.not_yet_login));
                imv_user_head
                        .setImageResource(R.drawable.user_head_small);
            }
        }
    }

    private void setUserAvatar(final String url, ImageView image) {
        // TextUtils.isEmpty treats null and "" alike, so both fall to the default head image.
        if (!TextUtils.isEmpty(url)) {
            if (mBitmapUtils == null) {
                mBitmapUtils = new BitmapUtils();
            }
            // Loading is handed to BitmapUtils with the target view, which then sets the image
            // itself.
            mBitmapUtils.loadBitmap(url, image);
        } else {
            imv_user_head
                    .setImageResource(R.drawable.user_head_small);
        }

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the returned view is not added to container here.
        final View settingsView = inflater
                .inflate(R.layout.fragment_settings, container, false);
        TextView title_name = (TextView) settingsView.findViewById(R.id.tv_title_name);
        title_name.setText(R.string.setting_string_title);
        tv_user_name = (TextView) settingsView.findViewById(R.id.tv_user_name);
        imv_user_head = (ImageView) settingsView.findViewById(R.id.imv_user_head);
        imv_pk_new_point = (ImageView) settingsView.findViewById(R.id.imv_pk_new_point);
        tv_user_name.setOnClickListener(this);
        imv_user_head.setOnClickListener(this);

        // Restores the new-PK marker from the saved flag, which onClick clears when the PK row is
        // opened.
        final boolean have_new_pk_info = mConfigHelper.getBoolean("have_new_pk_info",
                false);
        if (have_new_pk_info) {
            imv_pk_new_point.setVisibility(View.VISIBLE);
        } else {
            imv_pk_new_point.setVisibility(View.GONE);
        }
        final int officialLoginStatus = mConfigHelper.getInt(
                "bind_account_status", 0);
        // A status other than exactly 1, including the default 0, shows the not-logged-in name and
        // the default head.
        if (officialLoginStatus == 1) {
            final String strNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME",
                    getResources().getString(R.string.not_yet_login));
            tv_user_name.setText(strNickname);
            final String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE",
                    "");
            setUserAvatar(strAvatarUrl, imv_user_head);
        } else {
            tv_user_name.setText(getResources().getString(R.string.not_yet_login));
            imv_user_head
                    .setImageResource(R.drawable.user_head_small);
        }

        Button btn_settings_account = (Button) settingsView.findViewById(R.id.btn_settings_account);
        btn_settings_account.setOnClickListener(this);

        scbtn_locker_enable = (SwitchCheckButton) settingsView.findViewById(R.id.scbtn_locker_enable);
        final boolean bEnable = mConfigHelper.getBoolean("locker_enable", false);
        // The stored state is applied before the listener is set, so restoring the switch does not
        // call onCheckedChanged and start or stop the service.
        if (bEnable) {
            scbtn_locker_enable.setChecked(true);
        } else {
            scbtn_locker_enable.setChecked(false);
        }
        // From here on every toggle saves locker_enable and starts or stops CrashingLockService.
        scbtn_locker_enable.setOnCheckedChangeListener(this);

        RelativeLayout relative_user_item = (RelativeLayout) settingsView
                .findViewById(R.id.relative_user_item);
        FrameLayout frame_question_bank = (FrameLayout) settingsView
                .findViewById(R.id.frame_question_bank);
        FrameLayout frame_resource_manager = (FrameLayout) settingsView
                .findViewById(R.id.frame_resource_manager);
        FrameLayout frame_feedback = (FrameLayout) settingsView
                .findViewById(R.id.frame_feedback);
        FrameLayout frame_check_update = (FrameLayout) settingsView
                .findViewById(R.id.frame_check_update);
        FrameLayout frame_about_app = (FrameLayout) settingsView
                .findViewById(R.id.frame_about_app);
        FrameLayout frame_question_number = (FrameLayout) settingsView
                .findViewById(R.id.frame_question_number);
        FrameLayout frame_pk_info = (FrameLayout) settingsView
                .findViewById(R.id.frame_pk_info);
        FrameLayout frame_system_message = (FrameLayout) settingsView
                .findViewById(R.id.frame_system_message);
        // Each of these rows has a matching case in onClick; a row missing from this list gets no
        // click handling.
        relative_user_item.setOnClickListener(this);
        frame_question_bank.setOnClickListener(this);
        frame_resource_manager.setOnClickListener(this);
        frame_feedback.setOnClickListener(this);
        frame_check_update.setOnClickListener(this);
        frame_about_app.setOnClickListener(this);
        frame_question_number.setOnClickListener(this);
        frame_pk_info.setOnClickListener(this);
        frame_system_message.setOnClickListener(this);
        // The theme row is wired without a local variable and is handled by the
        // frame_settings_theme case in onClick.
        settingsView.findViewById(R.id.frame_settings_theme).setOnClickListener(this);
        return settingsView;
    }

}
