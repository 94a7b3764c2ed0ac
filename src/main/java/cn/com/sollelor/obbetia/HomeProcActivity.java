/*
 * Shows the home_proc_activity layout, logs when it is started with the MAIN action and HOME
 * category, and then finishes at once.
 */
package cn.com.sollelor.obbetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** 该模块处理home事件 */
public class HomeProcActivity extends Activity {
	public static String TAG = "HomeProcActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_proc_activity);
		Intent in = getIntent();
		if(in.getAction().equals("android.intent.action.MAIN")){
			Log.d(TAG, "action main received");
			if(in.getCategories().contains("android.intent.category.HOME")){
				Log.d(TAG,"category home received");
			}
		}
		
		// Finishing inside onCreate closes the activity immediately after these checks, so it
		// never stays on screen.
		this.finish();
	}
}
