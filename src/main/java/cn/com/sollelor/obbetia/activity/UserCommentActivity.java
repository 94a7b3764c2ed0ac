/*
 * Activity that only runs the platform onCreate and sets no content view.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.Activity;
import android.os.Bundle;

public class UserCommentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
