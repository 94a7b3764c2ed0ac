/*
 * Base activity that keeps two lists of names to @-mention, one per network, for subclasses to
 * fill. The add methods skip null, empty and already present names, and the delete methods remove
 * the first match. After any change, the matching show method logs the whole list as "@name "
 * pieces.
 */
package cn.com.sollelor.obbetia.activity;

import cn.com.sollelor.obbetia.db.bean.FlauntResultNew;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;

public class FlauntBaseActivity extends AbsActivity {
	public BitmapUtils mBitmapUtils = new BitmapUtils();
	/**
	 * Public and changed in place by the add and delete methods, so subclasses see the same lists.
	 */
	public ArrayList<String> listAtQQ = new ArrayList<String>();
	public ArrayList<String> listAtSina = new ArrayList<String>();
	public FlauntResultNew mResult = null;	
	
	@Override
	protected void initView() {		
	}

	public void showAtQQList() {
		String atNames = "";
		for (int i = 0; i < listAtQQ.size(); i++) {
			String strExist = listAtQQ.get(i);
			// Example: ["a", "b"] logs "@a @b " with a trailing space.
			atNames += "@" + strExist + " ";
		}
		LogUtils.LogdTest("At QQ: " + atNames);
	}
	
	public void showAtSinaList() {
		String atNames = "";
		for (int i = 0; i < listAtSina.size(); i++) {
			String strExist = listAtSina.get(i);
			atNames += "@" + strExist + " ";
		}
		LogUtils.LogdTest("At Sina: " + atNames);
	}
	
	public void addAtSinaWeiboName(String strName) {
		LogUtils.LogdTest("addAtSinaWeiboName");
		if(strName==null||strName.equals("")){
			return;
		}
		
		// The linear scan keeps each name in the list at most once.
		for (int i = 0; i < listAtSina.size(); i++) {
			String strExist = listAtSina.get(i);
			if (strExist.equals(strName)) {
				return;
			}
		}
		listAtSina.add(strName);
		showAtSinaList();
	}
	/**
	 * 从At列表中删除用户
	 */
	public void delAtSinaWeiboName(String strName) {
		if(strName==null||strName.equals("")){
			return;
		}
		
		for (int i = 0; i < listAtSina.size(); i++) {
			String strExist = listAtSina.get(i);
			if (strExist.equals(strName)) {			
				// Removing inside the loop is fine here only because the method returns at once,
				// so the shifted indices are never read.
				listAtSina.remove(i);
				showAtSinaList();
				return;
			}
		}
	}
	
	public void addAtQQWeiboName(String strName) {
		if(strName==null||strName.equals("")){
			return;
		}
		
		for (int i = 0; i < listAtQQ.size(); i++) {
			String strExist = listAtQQ.get(i);
			if (strExist.equals(strName)) {
				return;
			}
		}
		listAtQQ.add(strName);
		showAtQQList();
	}
	/**
	 * 从At列表中删除用户
	 */
	public void delAtQQWeiboName(String strName) {
		if(strName==null||strName.equals("")){
			return;
		}
		
		for (int i = 0; i < listAtQQ.size(); i++) {
			String strExist = listAtQQ.get(i);
			if (strExist.equals(strName)) {			
				listAtQQ.remove(i);
				showAtQQList();
				return;
			}
		}
	}
}
