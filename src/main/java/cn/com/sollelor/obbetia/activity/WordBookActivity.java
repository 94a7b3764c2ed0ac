/*
 * An AbsActivity subclass whose initView hook does nothing, so it builds no views itself.
 */
package cn.com.sollelor.obbetia.activity;

import android.widget.GridView;

public class WordBookActivity extends AbsActivity {
	
private GridView word_book;
private static final String TAG = "WordBookActivity";
	
	@Override
	protected void initView() {
	}
	
	
}
