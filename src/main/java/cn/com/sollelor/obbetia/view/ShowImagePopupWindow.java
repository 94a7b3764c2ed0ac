/*
 * Shows one image in a full-screen popup. The image is loaded from a URL through a single
 * BitmapUtils instance shared by every popup. A click on the image or on its background dismisses
 * the popup. The constructor sets the window options first, then stores the URL, and then builds
 * the view that reads the URL.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.utils.BitmapUtils;

public class ShowImagePopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Static, so every popup shares this one loader.
	 */
	public static final BitmapUtils bitmapUtils = new BitmapUtils();

	private ImageView popup_show_image;
	private String imageUrl;

	public ShowImagePopupWindow(Context context, String imageUrl) {
		super(context);

		initConfiguration();

		this.imageUrl = imageUrl;
		// imageUrl must be assigned before this call, because initView reads it to start loading.
		initView(context);

	}

	/** 初始化窗口 */
	private void initConfiguration() {
		// 设置宽和高
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置可触
		setTouchable(true);
		
		//可获取焦点
		setFocusable(true);
		
		// 设置外部可点击
		setOutsideTouchable(true);
		
	}

	/** 初始化视图 */
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_show_image_layout, null);
		popup_show_image = (ImageView) view.findViewById(R.id.popup_show_image);
		// A null or empty URL starts no load, and the ImageView keeps whatever the layout gives
		// it.
		if (!TextUtils.isEmpty(imageUrl)) {
			bitmapUtils.loadBitmap(imageUrl, popup_show_image);
		}
		// 点击后，窗口消失
		popup_show_image.setOnClickListener(this);
		// The background gets the same listener, so a tap anywhere on the popup dismisses it.
		view.setOnClickListener(this);
		setContentView(view);
	}

	/** 展示窗口 */
	public void show(View view) {
		// The popup is centered with no offset; the given view only supplies the window to attach
		// to.
		showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
