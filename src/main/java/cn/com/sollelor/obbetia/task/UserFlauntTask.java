/*
 * Uploads today's pending score entries, tagged with a type, to the URL passed as params[0]. The
 * user id comes from config key "official_user_id", defaulting to "0". The ses and scoresUpdated
 * fields link doInBackground, handleData and handleException. On success handleData marks the
 * entries and saves the user score. It then downloads the vertical background image to a file and
 * appends the returned verses to a stored offline list capped at 50. Any failure before the
 * marking resets the entries.
 */
package cn.com.sollelor.obbetia.task;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.extend.utils.CeOperationScoreUtils;
import cn.com.sollelor.obbetia.req.ScoreEntity;
import cn.com.sollelor.obbetia.req.ScoreReq;
import cn.com.sollelor.obbetia.result.FlauntResult;
import cn.com.sollelor.obbetia.result.Verse;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.FileUtils;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.ScreenShotUtil;

import java.util.ArrayList;
import java.util.List;

public class UserFlauntTask extends CommonTask<FlauntResult> {
	private int mType;
	private String userid;
	private static final int OFFLINE_VERSE_NUM = 50;
	public UserFlauntTask(Context target, IResultCallback callback, int type) {
		super(target, TaskMark.USER_FLAUNT_TASK_MARK, callback, FlauntResult.class);
		mType=type;
	}

	private List<ScoreEntity> ses = null;
	/**
	 * Set only once entries are marked uploaded, so a later failure while saving the image or
	 * verses does not reset them.
	 */
	private boolean scoresUpdated = false;

	@Override
	protected FlauntResult doInBackground(Context target, String... params) {
		FlauntResult result=null;
		userid = ConfigHelper.getAppConfig(AppContext.getInstance()).get(
				"official_user_id", "0");
		try {
			
			ses = CeOperationScoreUtils.getTodayUnLoadScoreEntities();
			ScoreReq scoreReq = new ScoreReq();
			scoreReq.setUser_id(userid);
			scoreReq.setItems(ses);
			scoreReq.setType(mType);
			String jsonStr = JsonUtils.toJson(scoreReq);
			// A call with no parameters throws here; the catch then resets the entries.
			String response = HttpToolKit.post2(params[0], jsonStr);
			result = JsonUtils.getResult(response, FlauntResult.class);
			// handleData runs inside the try, so its exceptions also reach handleException.
			handleData(target,result);
		} catch (Exception e) {
			handleException();
		}
		return result;

	}
	private void saveFlauntResult(Context ctx,FlauntResult result){
		String strFile=FileUtils.getSharePrefaceFilename();
		// A missing custom_bg or vert throws here after scoresUpdated is true, so handleException
		// leaves the entries marked.
		String strUrl=result.getCustom_bg().getVert().getBackground();
		List<Verse> list= result.getCustom_bg().getVert().getVerse_list();
		String cn1,en;
		new BitmapUtils();
		Bitmap bmp=BitmapUtils.downloadBitmap(strUrl);
		ScreenShotUtil.savePic(bmp, strFile, Bitmap.CompressFormat.JPEG, 100);
		String strVerseList=ConfigHelper.getAppConfig(ctx).get("offline_verse", "");
		// The stored list joins "cn===en" pairs with "@"; empty pieces, such as the one from the
		// "" default, are dropped.
		String []verseArray=strVerseList.split("@");
		ArrayList<String> listStr=new ArrayList<String>();
		int i;
		for (i = 0; i < verseArray.length; i++) {
			if (verseArray[i].length() > 0) {
				listStr.add(verseArray[i]);
			}
		}
		for (i = 0; i < list.size(); i++) {
			Verse v=list.get(i);
		    cn1=v.getVerse_cn();
		    en=v.getVerse_content();
		    String strTmep=cn1+"==="+en;
		    listStr.add(strTmep);
		}
		if(listStr.size()<=OFFLINE_VERSE_NUM){
			String strFull=listStr.isEmpty()?"":listStr.get(0);
			for (i = 1; i < listStr.size(); i++) {
				String strTemp=listStr.get(i);
				strFull=strFull+"@"+strTemp;
			}
			ConfigHelper.getAppConfig(ctx).putObject("offline_verse", strFull, true);
		}
		else{
			// Only the newest 50 entries are kept: with 48 stored and 5 new, size is 53, start is
			// 3, and indices 3 to 52 are joined.
			int start=listStr.size()-OFFLINE_VERSE_NUM;
			String strFull=listStr.get(start);
			for (i = start+1; i < listStr.size() ; i++) {
				String strTemp=listStr.get(i);
				strFull=strFull+"@"+strTemp;
			}
			ConfigHelper.getAppConfig(ctx).putObject("offline_verse", strFull, true);
		}
	}
	@Override
	protected void handleData(Context ctx,FlauntResult result) {
		if (result != null) {
			if (result.getRes() == 0) {
				CeOperationScoreUtils.updateScoreEntities(ses, userid);
				scoresUpdated = true;
					// update user score 
					ConfigHelper.getAppConfig(AppContext.getInstance()).set(
							"user_score", String.valueOf(result.getRank_info().getScore()));
					saveFlauntResult(ctx,result);
			} else {
				CeOperationScoreUtils.resetScoreEntities(ses);
			}
		} else {
			CeOperationScoreUtils.resetScoreEntities(ses);
		}
	}

	@Override
	protected void handleException() {
		if (!scoresUpdated) {
			CeOperationScoreUtils.resetScoreEntities(ses);
		}
	}

}
