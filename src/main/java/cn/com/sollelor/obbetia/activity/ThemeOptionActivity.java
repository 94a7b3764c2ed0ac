/*
 * Lets the user choose a wallpaper from six built-in images and from user JPEG files, and add or
 * delete user images. initWallpaperData loads built-ins first and then the files into
 * listWallpaper, which ThemeAdapter renders in a grid. The selection lives only in two config
 * keys: "wallpaper_option_index" holds a built-in's position or -1, and
 * "wallpaper_option_fullpath" holds a file path or "". Taps write these keys, and getView re-reads
 * them to place the selection badge. When SettingInfoUtils reports a change, onDestroy raises the
 * settings-change flag and starts a sync if a connection exists.
 */
package cn.com.sollelor.obbetia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.utils.SettingInfoUtils;
import cn.com.sollelor.obbetia.update.ResType;
import cn.com.sollelor.obbetia.update.SettingUpdateManager;
import cn.com.sollelor.obbetia.utils.AppHelper;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.ImageUtils;
import cn.com.sollelor.obbetia.utils.PhotoUtils;
import cn.com.sollelor.obbetia.utils.StorageUtils;
import cn.com.sollelor.obbetia.view.BadgeView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThemeOptionActivity extends AbsActivity{
	/*请求码*/
	public static int RET_FROM_CAMERA = 100 + 1;
	/**
	 * Request codes are 100 plus an offset: album 100, camera 101, crop 102.
	 */
	public static int RET_FROM_CROP = 100 + 2;
	public static int RET_FROM_ALBUM = 100 + 0;
	private GridView gv_wallpaper_option;
	/**
	 * Array order defines the built-in indices 0 to 5. Those indices, not the drawable ids, are
	 * what "res_id" and "wallpaper_option_index" store.
	 */
	private  int[] wallpapers = {
			R.drawable.wallpaper_1,
			R.drawable.wallpaper_2,
			R.drawable.wallpaper_3,
			R.drawable.wallpaper_4,
			R.drawable.wallpaper_5,
			R.drawable.wallpaper_6
			}; 
	private ThemeAdapter mAdapter;
	/**
	 * Each entry maps "type" ("res" or "file"), "res_id" (built-in index, or -1 for files), "uri"
	 * (absolute path, or "" for built-ins) and "data" (the decoded Bitmap). Built-ins sit at
	 * positions 0 to 5, ahead of all files.
	 */
	private ArrayList<Map<String,Object>> listWallpaper =new ArrayList<Map<String,Object>>();
	/**
	 * getView reloads this from config on every row, so it only ever holds the last value read.
	 */
	private int oldItem = 0;
	private String strWallpaperPath = "";
	private AlertDialog dialog;
	@Override
	protected void initView() {
		// Pairs with SettingInfoUtils.isChanged() in onDestroy, which decides whether the settings
		// sync runs.
		SettingInfoUtils.prepareSetting();
		// Names the temporary file for the inherited image-capture helpers.
		initImageCaptureArg("user_wallpaper_temp.jpg");
		setContentView(R.layout.screen_wallpaper_option);
		((TextView)findViewById(R.id.tv_common_title)).setText(R.string.change_theme);
		oldItem = mConfigHelper.getInt("wallpaper_option_index", -1);
		strWallpaperPath = mConfigHelper.get("wallpaper_option_fullpath", "");
		initWallpaperData();
		gv_wallpaper_option = (GridView)findViewById(R.id.gv_wallpaper_option);
		mAdapter = new ThemeAdapter(this);
		gv_wallpaper_option.setAdapter(mAdapter);
		gv_wallpaper_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every entry stores an Integer under "res_id", files included (-1), so the
				// unboxing below always has a value.
				Map<String,Object> map =  listWallpaper.get(position);
				String strType = (String)map.get("type");
				int nResID = (Integer)map.get("res_id");
				String strUri = (String)map.get("uri");
				// For a built-in, the index is stored and the path cleared. For example, tapping
				// the third tile stores index 2 and path "". notifyDataSetChanged makes getView
				// re-read the keys and move the badge.
				if(strType.equals("res")){
					mConfigHelper.putObject("wallpaper_option_index", nResID, true);
					mConfigHelper.putObject("wallpaper_option_fullpath","", true);
					mAdapter.notifyDataSetChanged();
				}else if(strType.equals("file")){
					// For a file, the index becomes -1 and the path is stored. getView then
					// compares each entry's uri with this path.
					mConfigHelper.putObject("wallpaper_option_index",-1,true);
					mConfigHelper.putObject("wallpaper_option_fullpath", strUri, true);
					mAdapter.notifyDataSetChanged();
				}
			}
			
		});
		gv_wallpaper_option.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Map<String,Object> map =  listWallpaper.get(position);
				String strType = (String)map.get("type");
				int nResID = (Integer)map.get("res_id");
				final String strUri = (String)map.get("uri");
				// Only user files can be deleted; a long press on a built-in does nothing.
				if(strType.equals("file")){
					new AlertDialog.Builder(ThemeOptionActivity.this)
					.setTitle("删除壁纸")
					.setMessage("是否删除此张壁纸？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If the deleted file is the selected one, the selection resets to
							// built-in 0. If no file is selected, the built-in choice is kept (0
							// when none is set). Deleting any other file keeps the current choice.
							String strFilePath = mConfigHelper.get("wallpaper_option_fullpath", "");
							if(strFilePath.equals("")){
								File f =  new File(strUri);
								if(f.exists())
									f.delete();
								// Math.max clamps the stored index, so -1 becomes 0 while 3 stays
								// 3.
								mConfigHelper.putObject("wallpaper_option_index",Math.max(mConfigHelper.getInt("wallpaper_option_index", 0), 0),true);
								mConfigHelper.putObject("wallpaper_option_fullpath", "", true);
								// position was captured when the long press happened. Each branch
								// deletes the file, removes that entry and refreshes the grid.
								listWallpaper.remove(position);
								mAdapter.notifyDataSetChanged();
							}else{
								if(strFilePath.equals(strUri)){
									File f =  new File(strUri);
									if(f.exists())
										f.delete();
									mConfigHelper.putObject("wallpaper_option_index",0,true);
									mConfigHelper.putObject("wallpaper_option_fullpath", "", true);
									listWallpaper.remove(position);
									mAdapter.notifyDataSetChanged();
								}else{
									File f =  new File(strUri);
									if(f.exists())
										f.delete();
									listWallpaper.remove(position);
									mAdapter.notifyDataSetChanged();
								}
							}
							
						}
					})
					.setNegativeButton("否",  new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismisses the dialog without touching the file or the list.
							dialog.cancel();
						}
					})
					.create().show();
				}
				// Returning false leaves the long press unconsumed for the list view.
				return false;
			}
			
		});
	}
	/**
	 * Decodes every image in full up front and keeps the Bitmaps in listWallpaper for the adapter.
	 * Any later add or delete edits the same list.
	 */
	private void initWallpaperData() {
		/*加载本地图片*/
		for(int i = 0; i < wallpapers.length; i ++){
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), wallpapers[i]);
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("type", "res");
			// Stores the array index i, so a built-in's res_id runs from 0 to 5.
			map.put("res_id", i);
			map.put("uri", "");
			map.put("data", bmp);
			listWallpaper.add(map);
		}
		/*加载用户图片*/
		File file = new File(FileUtils.USER_WALLPAPER_PATH);
		// Without the user wallpaper directory, the grid shows only the six built-ins.
		if(file.exists()){
			File[] files = file.listFiles();
			ArrayList<String> lstFile = new ArrayList<String>();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if(f.isFile()){
					/*判断是否是jpg图片*/
					if(f.getPath().substring(f.getPath().length() - "jpg".length()).equals("jpg")){
						lstFile.add(f.getAbsolutePath());
					}
				}
			}
			for(int i = 0; i < lstFile.size(); i ++){
				String strFilePath = lstFile.get(i);
				// Any exception while building an entry skips just that file.
				try {
					Bitmap bmp = BitmapFactory.decodeFile(strFilePath);
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("data", bmp);
					map.put("type", "file");
					map.put("res_id", -1);
					map.put("uri", strFilePath);
					listWallpaper.add(map);
				} catch (Exception e) {
					
				}
			}
		}
	
	}
	
	
	/**
	 * Builds the selection mark anchored at the bottom-right of v. getView stores it as the image
	 * view's tag so the show and hide helpers can find it later.
	 */
	private BadgeView addBadgeView(View v) {
		BadgeView badge = new BadgeView(this, v);
		badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		badge.setBackgroundResource(R.drawable.wallpaper_item_select);
		badge.setBadgeMargin(0);
		return badge;
	}
	
	/**
	 * Reads the badge from the view's tag. Does nothing if the view or the tag is null.
	 */
	private void showBadgeView(View view) {
		if (view != null) {
			BadgeView badge = (BadgeView) view.getTag();
			if (badge != null)
				badge.show();
		}
	}
		
	private void hideBadgeView(View view) {
		if (view != null) {
			BadgeView badge = (BadgeView) view.getTag();
			if (badge != null)
				badge.hide();
		}
	}
	
	/**
	 * Dispatches by view id: back closes the screen, and the add button starts the inherited image
	 * pick.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:{
				finish();
			}
			break;
			case R.id.btn_add_wallpaper:{
				pickupImage();
			}
			break;
			
		}
	}
	
	@Override
	protected void onImageDone(Bitmap bmp) {
		super.onImageDone(bmp);
		// Runs after the base handling, with the finished image.
		updateData(bmp);
	}
	/**
	 * Saves the bitmap under a generated name in the user wallpaper directory. Only if a path
	 * comes back does it append a "file" entry at the end of the grid. The current selection is
	 * left unchanged.
	 */
	private void updateData(Bitmap bitmap) {
		String strFileName = ImageUtils.getPhotoFileName();
		String strFullPath = PhotoUtils.getSavePicAbsolutePath(bitmap, FileUtils.USER_WALLPAPER_PATH, strFileName);
		if(strFullPath != null){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("data", bitmap);
			map.put("type", "file");
			map.put("res_id", -1);
			map.put("uri", strFullPath);
			listWallpaper.add(map);
			mAdapter.notifyDataSetChanged();
		}
	
	}
	
	/**
	 * Returns null when the content resolver cannot open the stream for uri.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Returns the absolute path of the written JPEG (quality 100). Returns null when bmp is null,
	 * the name is empty, no SD card is present, or writing fails. Creates the directory and file
	 * first if they are missing.
	 */
	private String saveUserWallpaper(Bitmap bmp,String strName){
		String strSavedPath = null;
		if(bmp != null && !strName.equals("")){
			if (!StorageUtils.isSDCardExisted())
				return strSavedPath;
			File file = new File(FileUtils.USER_WALLPAPER_PATH);
			if(!file.exists()){
				file.mkdirs();
			}
			File fImage = new File(file, strName);
			try{
				if(!fImage.exists()){
					fImage.createNewFile();
				}
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fImage));
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				strSavedPath = fImage.getAbsolutePath();
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		return strSavedPath;									
	}
	
	private static class WallpaperHolder {
		ImageView imv_wallpaper_item;
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is saved as 1 before any network work, and only the sync callback writes 0.
		// With no connection (type -1), the flag stays at 1.
		if(SettingInfoUtils.isChanged()){
			ConfigHelper.getAppConfig(getApplicationContext()).saveKey(ConfigHelper.IS_SETTING_CHANGE, 1);
			if(AppHelper.getConnectedType(ThemeOptionActivity.this)!=-1){
				new SettingUpdateManager(ThemeOptionActivity.this){
					@Override
					public void callbackResult(ResType result) {
						ConfigHelper.getAppConfig(ThemeOptionActivity.this.getApplicationContext()).saveKey(ConfigHelper.IS_SETTING_CHANGE, 0);
					}
				}.update(true);
			}
		}
	}
	
	private class ThemeAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		public ThemeAdapter(Context ctx){
			mContext = ctx;
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listWallpaper.size();
		}

		@Override
		public Object getItem(int position) {
			return listWallpaper.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through WallpaperHolder on convertView's tag, while the badge sits on the
		 * image view's tag. Both config keys are re-read on every call so the badge follows the
		 * latest selection.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WallpaperHolder holder;
			if(convertView == null){
				holder = new WallpaperHolder();
				convertView = mInflater.inflate(R.layout.layout_theme_item, null);
				holder.imv_wallpaper_item = (ImageView)convertView.findViewById(R.id.imv_wallpaper_item);
				BadgeView badge = addBadgeView(holder.imv_wallpaper_item);
				holder.imv_wallpaper_item.setTag(badge);
				convertView.setTag(holder);
			}else{
				holder = (WallpaperHolder)convertView.getTag();
			}
			
			Map<String,Object> map = listWallpaper.get(position);
			Bitmap bmp = (Bitmap)map.get("data");
			String strType = (String)map.get("type");
			String strUri = (String)map.get("uri");
			// Every entry stores an Integer here, so unboxing has a value for files (-1) too.
			int nResID = (Integer)map.get("res_id");
			holder.imv_wallpaper_item.setImageBitmap(bmp);
			String strFullPath = mConfigHelper.get("wallpaper_option_fullpath","");
			oldItem = mConfigHelper.getInt("wallpaper_option_index",-1);
			// An empty path means a built-in is selected: the badge goes on the entry whose res_id
			// equals the stored index. For example, index 2 marks the third tile.
			if(strFullPath.equals("")){
				if(oldItem == nResID){
					showBadgeView(holder.imv_wallpaper_item);
				}else{
					hideBadgeView(holder.imv_wallpaper_item);
				}
			}else{
				// A file is selected, so only the entry whose uri equals the path is marked.
				// Built-ins carry uri "", which never equals a non-empty path.
				if(strUri.equals(strFullPath)){
					showBadgeView(holder.imv_wallpaper_item);
				}else{
					hideBadgeView(holder.imv_wallpaper_item);
				}
			}
			return convertView;
		}
		
	}
}
