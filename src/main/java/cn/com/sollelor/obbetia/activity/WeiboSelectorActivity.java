package cn.com.sollelor.obbetia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

/**
 * Only shows the layout, with the Weibo account setting string as its title.
 */
public class WeiboSelectorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_weibo_selector);
		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_name.setText(R.string.weibo_account_setting);
	}

}
