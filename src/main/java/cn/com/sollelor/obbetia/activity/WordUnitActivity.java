/*
 * An AbsActivity subclass whose initView override is empty.
 */
package cn.com.sollelor.obbetia.activity;

public class WordUnitActivity extends AbsActivity {
	@Override
	protected void initView() {
	}

}
