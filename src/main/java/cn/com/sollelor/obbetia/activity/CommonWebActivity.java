/*
 * Web screen that loads the URL passed in the news_url extra with JavaScript enabled, and makes
 * the back key step through page history before leaving.
 */
package cn.com.sollelor.obbetia.activity;

import android.view.KeyEvent;
import android.webkit.WebView;

import cn.com.sollelor.obbetia.R;

public class CommonWebActivity extends AbsActivity {

	private WebView webview_common;

	@Override
	protected void initView() {
		setContentView(R.layout.screen_common_web);
		String url = getIntent().getStringExtra("news_url");
		webview_common = (WebView) findViewById(R.id.webview_common);
		webview_common.getSettings().setJavaScriptEnabled(true);
		webview_common.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page while there is one; on the first page it falls to the
		// default handling and closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview_common.canGoBack()) {
			webview_common.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
