/*
 * Settings screen that shows switches for lock-screen options, loads each switch's saved state
 * from AppContext when it is built, and writes the state back whenever the user flips one.
 * onCreate builds the view through initView, which first stores a default for any key that has
 * never been saved and then shows the stored value. After that, onCheckedChanged keeps the stored
 * value in step with the switch, and the lock switch also starts or stops CrashingLockService. The
 * back image closes the screen, and a text item asks SoftwareUpdateManager for a manual update
 * check.
 */
package cn.com.sollelor.obbetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.update.SoftwareUpdateManager;
import cn.com.sollelor.obbetia.view.SwitchCheckButton;

public class ScreenSetting extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	public static String TAG = "ScreenSetting";
	private ImageView ivBack = null;
	private TextView tvAbout = null;
	private TextView tvCheckUpdate = null;
	private TextView tvFeedback = null;
	private SwitchCheckButton scbAllowLock = null;
	private SwitchCheckButton scbAllowFullScreen = null;
	private SwitchCheckButton scbAllowVolume = null;
	private SwitchCheckButton scbOpenVibrate = null;
	private SwitchCheckButton scbOpenMusic = null;
	/**
	 * Set on each update check from SoftwareUpdateManager.getInstance(), and null until the first
	 * check.
	 */
	private SoftwareUpdateManager softwareUpdateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because a window feature can only be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_setting);
		initView();
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the back image and the update text act on a click; any other id does nothing.
		switch(v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvCheckUpdate:
			checkUpdate();
			break;
		}
	}

	
	private void checkUpdate() {
		softwareUpdateManager = SoftwareUpdateManager.getInstance();
		// Runs a CHECK_HAND check with this activity as the context.
		softwareUpdateManager.check(this,
				SoftwareUpdateManager.CheckType.CHECK_HAND, false);
	}

	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Each case reads the switch's current state and saves it under its own ConfigHelper key,
		// so the stored value matches what the user sees; ids without a case are ignored.
		switch(button.getId()) {
		case R.id.scbAllowLock:
			boolean bRun = scbAllowLock.isChecked();
			// The setting is saved first, then the service is started when the switch is on and
			// stopped when it is off. initView never touches the service, so it is only started or
			// stopped here.
			AppContext.getInstance().setProperty(ConfigHelper.IS_LOCK_RUN, bRun);
			if(!bRun) {
				stopService(new Intent(this,CrashingLockService.class));
			} else {
				startService(new Intent(this,CrashingLockService.class));
			}
			break;
		case R.id.scbFullScreen :
			boolean bFullScreen = scbAllowFullScreen.isChecked();
			AppContext.getInstance().setProperty(ConfigHelper.IS_LOCK_FULLSCREEN, bFullScreen);
			break;
		case R.id.scbOpenVibrate :
			boolean bOpenVibrate = scbOpenVibrate.isChecked();
			AppContext.getInstance().setProperty(ConfigHelper.IS_LOCK_OPEN_VIBRATE, bOpenVibrate);
			break;
		case R.id.scbAllowVolume :
			boolean bAllowVolume = scbAllowVolume.isChecked();
			AppContext.getInstance().setProperty(ConfigHelper.IS_LOCK_ENABLE_VOLUME, bAllowVolume);
			break;			
		}
	}
	
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		
		tvAbout = (TextView) findViewById(R.id.tvAboutUs);
		tvAbout.setOnClickListener(this);
		
		tvCheckUpdate = (TextView) findViewById(R.id.tvCheckUpdate);
		tvCheckUpdate.setOnClickListener(this);
		
		tvFeedback = (TextView) findViewById(R.id.tvFeedback);
		tvFeedback.setOnClickListener(this);
		
		// Every switch block below keeps the same order. It looks the view up, skips it if the
		// layout lacks it, and seeds the key if it has never been stored. It then sets the checked
		// state, and only after that attaches the listener, so these setChecked calls do not run
		// onCheckedChanged, re-save values or restart the service.
		scbAllowLock = (SwitchCheckButton)findViewById(R.id.scbAllowLock);
		if(scbAllowLock != null) {
			if(!AppContext.getInstance().contains(ConfigHelper.IS_LOCK_RUN)) {
				// On first run the lock defaults to on, but the switch shows on only if
				// setProperty reports that the save worked, so the screen and storage agree.
				boolean bOK = AppContext.getInstance().setProperty(ConfigHelper.IS_LOCK_RUN, true);
				if(bOK) {
					scbAllowLock.setChecked(true);
				} else {
					scbAllowLock.setChecked(false);
				}
			} else {
				// getProperty gives the stored value as text. Boolean.valueOf gives true only for "true" (any
				// case), so anything else reads as off.
				boolean bRun = Boolean.valueOf(AppContext.getInstance().getProperty(ConfigHelper.IS_LOCK_RUN, "false"));
				if(!bRun) {
					scbAllowLock.setChecked(false);
				} else {
					scbAllowLock.setChecked(true);
				}
			}
			scbAllowLock.setOnCheckedChangeListener(this);
		}
		
		scbAllowFullScreen = (SwitchCheckButton)findViewById(R.id.scbFullScreen);
		if(scbAllowFullScreen != null) {
			// Unlike the lock switch, full screen, volume and vibrate default to off when their
			// key is missing.
			if(!AppContext.getInstance().contains(ConfigHelper.IS_LOCK_FULLSCREEN)) {
				AppContext.getInstance().setProperty(ConfigHelper.IS_LOCK_FULLSCREEN, false);
				scbAllowFullScreen.setChecked(false);
			} else {
				boolean bFullScreen = Boolean.valueOf(AppContext.getInstance().getProperty(ConfigHelper.IS_LOCK_FULLSCREEN, "false"));
				if(!bFullScreen) {
					scbAllowFullScreen.setChecked(false);
				} else {
					scbAllowFullScreen.setChecked(true);
				}
			}
			
			scbAllowFullScreen.setOnCheckedChangeListener(this);
		}
		
		scbAllowVolume = (SwitchCheckButton)findViewById(R.id.scbAllowVolume);
		if (scbAllowVolume != null) {
			if (!AppContext.getInstance().contains(ConfigHelper.IS_LOCK_ENABLE_VOLUME)) {
				AppContext.getInstance().setProperty(ConfigHelper.IS_LOCK_ENABLE_VOLUME, false);
				scbAllowVolume.setChecked(false);
			} else {
				boolean bRet = Boolean.valueOf(AppContext.getInstance().getProperty(ConfigHelper.IS_LOCK_ENABLE_VOLUME, "false"));
				scbAllowVolume.setChecked(bRet);
			}
			
			scbAllowVolume.setOnCheckedChangeListener(this);
		}
		
		scbOpenVibrate = (SwitchCheckButton)findViewById(R.id.scbOpenVibrate);
		if (scbOpenVibrate != null) {
			if (!AppContext.getInstance().contains(ConfigHelper.IS_LOCK_OPEN_VIBRATE)) {
				AppContext.getInstance().setProperty(ConfigHelper.IS_LOCK_OPEN_VIBRATE, false);
				scbOpenVibrate.setChecked(false);
			} else {
				boolean bRet = Boolean.valueOf(AppContext.getInstance().getProperty(ConfigHelper.IS_LOCK_OPEN_VIBRATE, "false"));
				scbOpenVibrate.setChecked(bRet);
			}
			
			scbOpenVibrate.setOnCheckedChangeListener(this);
		}
	}
}
