/*
 * Shows one image from the "image_url" intent extra in a window stretched to full screen, and
 * closes on tap. If loadDrawable returns a drawable, it is shown at once. Otherwise a progress
 * dialog stays up until imageLoaded dismisses it and sets the image. An empty URL leaves the image
 * blank.
 */
package cn.com.sollelor.obbetia.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.utils.AsyncImageLoader;
import cn.com.sollelor.obbetia.utils.LogUtils;

public class ShowFeedImageActivity extends AbsActivity implements
		View.OnClickListener {
	private ImageView ivImage = null;
	private String strImageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strImageUrl = getIntent().getStringExtra("image_url");
		setContentView(R.layout.activity_feedimage_popup);
		LogUtils.LogBind("strImageUrl:" + strImageUrl);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ivImage = (ImageView) findViewById(R.id.iv_image);
		ivImage.setOnClickListener(this);
		if (!TextUtils.isEmpty(strImageUrl)) {
			Drawable d = AppContext.getInstance().asyncImageLoader
					.loadDrawable(this, strImageUrl, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							cancelInProgress();
							ivImage.setImageDrawable(imageDrawable);
						}
					});
			if (d == null) {
				showInProgress("加载图片中", false, false);
			} else {
				ivImage.setImageDrawable(d);
			}
		}

	}

	/**
	 * Left empty because onCreate sets up the whole view itself.
	 */
	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
