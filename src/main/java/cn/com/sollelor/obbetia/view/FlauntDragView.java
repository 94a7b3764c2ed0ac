/*
 * Shows a card with Chinese and English text, the bound user's nickname and avatar, and the
 * current time, all in one inflated layout. Construction inflates the layout, bolds the four text
 * views, fills the nickname and avatar from ConfigHelper, stamps the current time, and adds the
 * layout as this view's only child. Public setters replace the texts afterward. Tapping the
 * nickname records this view's current position and opens RenameDialog. After a rename, the new
 * nickname is shown and, after a short delay, the view is laid out again at the recorded top-left
 * corner.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.utils.AsyncImageLoader;
import cn.com.sollelor.obbetia.utils.TimeDateUtils;

public class FlauntDragView extends LinearLayout
						 implements View.OnClickListener{
	
	private TextView tv_cn_content, tv_english_content;
	private TextView tv_flaunt_user_nickname;
	private MaskImage miv_user_avatar;
	private TextView tv_flaunt_time;
	/**
	 * Holds the nickname currently shown, so the next rename dialog starts from it.
	 */
	private String strNickname;
	
	/**
	 * Top-left corner of this view in its parent, recorded in onClick and used by the rename
	 * callback to lay the view out again.
	 */
	private int left = 0;
	private int top = 0;
	
	public FlauntDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	private void initView(Context context) {
		// Inflated without attaching, so the views are bound and filled first; addView at the end
		// of this method adds the layout.
		View mFlauntShowFlow = LayoutInflater.from(context).inflate(R.layout.layout_flaunt_show_flow, this, false);
		
		tv_cn_content = (TextView) mFlauntShowFlow.findViewById(R.id.tv_cn_content);
		tv_english_content = (TextView) mFlauntShowFlow.findViewById(R.id.tv_english_content);
		tv_flaunt_user_nickname =(TextView) mFlauntShowFlow.findViewById(R.id.tv_flaunt_user_nickname);
		tv_flaunt_time = (TextView) mFlauntShowFlow.findViewById(R.id.tv_flaunt_time);
		
		// Fake bold is applied on each text view's paint rather than through a typeface.
		TextPaint tp = tv_cn_content.getPaint();
		tp.setFakeBoldText(true);
		tp = tv_english_content.getPaint();
		tp.setFakeBoldText(true);
		tp = tv_flaunt_user_nickname.getPaint();
		tp.setFakeBoldText(true);
		tp = tv_flaunt_time.getPaint();
		tp.setFakeBoldText(true);
		
		miv_user_avatar =(MaskImage) mFlauntShowFlow.findViewById(R.id.miv_user_avatar);
		setUserAvatar();
		// Falls back to the not_yet_login string when no nickname has been saved.
		strNickname = ConfigHelper.getAppConfig(getContext()).get("BIND_ACCOUNT_NICKNAME", getResources().getString(R.string.not_yet_login));
		tv_flaunt_user_nickname.setOnClickListener(this);
		setUserNickName(strNickname);
		setTime(TimeDateUtils.getFlauntCurrentTime());
		
		addView(mFlauntShowFlow);
	}
	
	public void setTextEnglishText(String englishContent) {
		if(tv_english_content != null) {
			tv_english_content.setText(englishContent);
		}
	}
	
	public void setTextContent(String cnContent) {
		if(tv_cn_content != null) {
			tv_cn_content.setText(cnContent);
		}
	}
	
	/**
	 * Also updates strNickname, so a nickname set from outside is the one the rename dialog shows.
	 */
	public void setUserNickName(String nickName) {
		if(tv_flaunt_user_nickname != null) {
			strNickname = nickName;
			tv_flaunt_user_nickname.setText(nickName);
		}
	}
	
	public void setTime(String time) {
		if(tv_flaunt_time != null) {
			tv_flaunt_time.setText(time);
		}
	}
	
	private void setUserAvatar() {
		String avatarurl = ConfigHelper.getAppConfig(getContext()).get("BIND_ACCOUNT_IMAGE", "");	
		// Two paths are handled: the drawable this call returns is shown at once, and the callback
		// sets the bitmap again when it runs. A null in either path shows icon_user_default.
		Drawable cachedImage = AppContext.getInstance().asyncImageLoader.loadDrawable(getContext(), avatarurl,
				new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if(imageDrawable != null) {
							// The cast assumes the loader always delivers a BitmapDrawable.
							BitmapDrawable bd = (BitmapDrawable) imageDrawable;
							Bitmap bmp = bd.getBitmap();
							miv_user_avatar.setImageSource(bmp);
						} else {
							Resources res = getResources();
							Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.
									icon_user_default);
							miv_user_avatar.setImageSource(bmp);
						}
				}
		});
		if(cachedImage == null) {
			Resources res = getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon_user_default);
			miv_user_avatar.setImageSource(bmp);
		} else {
			BitmapDrawable bd = (BitmapDrawable) cachedImage;
			Bitmap bmp = bd.getBitmap();
			miv_user_avatar.setImageSource(bmp);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_flaunt_user_nickname: {
			// 记下当前位置，改名后按此位置重新布局
			Rect outRect = new Rect();
			this.getHitRect(outRect);
			left = outRect.left;
			top = outRect.top;
			showRenameDialog(strNickname);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Empty handler on the constructing thread, used only to delay the layout pass after a rename.
	 */
	private Handler handler = new Handler() {
		
	};
	
	private void showRenameDialog(String nickname) {
		RenameDialog rDialog = new RenameDialog(getContext(), nickname, new RenameDialog.CallBack() {
			@Override
			public void onCallBack(String rename) {
				strNickname = rename;
				setUserNickName(rename);
				
				// Setting the new text can change this view's size and request a layout. The
				// delayed runnable keeps the recorded corner and takes the current size from the
				// hit rect. For example, with the corner recorded at (40,120), a current width of
				// 200 and a height of 60, it calls layout(40,120,240,180).
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Rect outRect = new Rect();
						getHitRect(outRect);
						int width = outRect.right - outRect.left;
						int height = outRect.bottom - outRect.top;
						layout(left, top, left+width, top+height);
					}
				}, 5);
			}
		});
		
		rDialog.show();
	}
}
