package cn.com.sollelor.obbetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.update.LoadingManager;

/**
 * 启动页。LoadingManager 在后台打开数据库（首次运行时建表），把 assets/data2 中比库里新的词库
 * 导入，完成后进入主界面。
 */
public class SplashActivity extends Activity implements LoadingManager.LoadingListener {
	private View loadingLayout;
	private ProgressBar pbarLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_splash);
		loadingLayout = findViewById(R.id.loading_layout);
		pbarLoading = (ProgressBar) findViewById(R.id.pbar_loading);
		new LoadingManager(this, this);
	}

	/**
	 * Called from the import thread; ProgressBar accepts that.
	 */
	@Override
	public void progress(int progress) {
		pbarLoading.setProgress(progress);
	}

	/**
	 * A language is to be imported: show the progress.
	 */
	@Override
	public void isUpdate() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void complete() {
		startActivity(new Intent(this, ObbeTiaActivity.class));
		finish();
	}
}
