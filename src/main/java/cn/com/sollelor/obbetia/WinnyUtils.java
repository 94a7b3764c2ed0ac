/*
 * Shared constants and two small static helpers: question-type codes, intent action strings, a
 * rectangle mover and an info logger. The fields are public static but not final, so any code can
 * change them at run time.
 */
package cn.com.sollelor.obbetia;

import android.graphics.Rect;
import android.util.Log;

public class WinnyUtils {
	/**
	 * Question type codes are 0 for none, 1 for completion and 2 for selection.
	 */
	public static int QUESTOIN_TYPE_COMPLETION = 1;
	public static int QUESTOIN_TYPE_SELECTION = 2;
	public static int QUESTOIN_TYPE_NULL = 0;
	
	public static String ACTION_CRASHING_SL_OPEN = "CTION_CRASHING_SL_OPEN";
	public static String ACTION_CRASHING_SL_MAIN = "CTION_CRASHING_SL_MAIN";
	public static String ACTION_CRASHING_SL_NEXT = "CTION_CRASHING_SL_NEXT";
	public static String ACTION_CRASHING_SL_PHONE = "ACTION_CRASHING_SL_PHONE";
	public static String ACTION_CRASHING_SL_MESSAGE = "ACTION_CRASHING_SL_MESSAGE";
	public static String ACTION_RATE_INFO = "ACTION_RATE_INFO";
	public static String ACTION_GET_ANSWER = "ACTION_GET_ANSWER";
	public static String ACTION_PRONOUNCE = "ACTION_PRONOUNCE";
	public static String ACTION_RATE_CHANGE_INDLG = "ACTION_RATE_CHANGE_INDLG";
	public static String ACTION_PRONOUNCE_WORD = "ACTION_PRONOUNCE_WORD";
	public static String ACTION_SWITCH_QUESTION_LAST = "ACTION_SWITCH_QUESTION_LAST";
	public static String ACTION_SWITCH_QUESTION_NEXT = "ACTION_SWITCH_QUESTION_NEXT";
	public static String ACTION_SWITCH_QUESTION_UP_LEVEL = "ACTION_SWITCH_QUESTION_UP_LEVEL";
	public static String ACTION_SWITCH_QUESTION_DOWN_LEVEL = "ACTION_SWITCH_QUESTION_DOWN_LEVEL";
	public static String ACTION_CRASHING_REFRESH_SCALEVIEW = "obbetia.intent.refresh.scaleview";
	public static String ACTION_CRASHING_REFRESH_STUDY_FEED = "obbetia.intent.refresh.studyfeed";
	
	
	/**
	 * Returns a new rectangle the same size as rtLocal, with its top-left corner at the given
	 * screen point; rtLocal's own position is ignored and rtLocal is left unchanged. Example:
	 * rtLocal (10, 20, 110, 70) is 100 wide and 50 high, so screen point (300, 400) gives (300,
	 * 400, 400, 450).
	 */
	public static Rect localRect2Global(int nScreenX, int nScreenY, Rect rtLocal) {
		Rect rtGlobal = new Rect();
		
		rtGlobal.left = nScreenX;
		rtGlobal.top = nScreenY;
		
		rtGlobal.bottom = rtGlobal.top + rtLocal.height();
		rtGlobal.right = rtGlobal.left + rtLocal.width();

		return rtGlobal;
	}
	
	
	public static void iLog(String msg) {
		// Logs at info level under the fixed tag WINNY.
		Log.i("WINNY", msg);
	}
}
