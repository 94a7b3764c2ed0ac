/*
 * Empty activity that only runs the base onCreate and sets no layout.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.Activity;
import android.os.Bundle;

public class CommentInputActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
