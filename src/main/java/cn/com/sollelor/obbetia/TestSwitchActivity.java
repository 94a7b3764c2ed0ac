/*
 * Test screen where one button swaps the content of llMain between two sub-layouts that are
 * inflated once in onCreate. bOn records which one was shown last. It starts false, so the first
 * click shows the selection layout, the second shows the completion layout, and so on.
 */
package cn.com.sollelor.obbetia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TestSwitchActivity extends Activity implements View.OnClickListener {
	private Button btnSwitch = null;
	private LinearLayout llMain = null;
	private RelativeLayout rlSelection = null;
	private RelativeLayout rlCompletion = null;
	private boolean bOn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testswitchlayout);
		
		btnSwitch = (Button)findViewById(R.id.btnSwitch);
		btnSwitch.setOnClickListener(this);
		
		llMain = (LinearLayout)findViewById(R.id.llMain);
		// Inflated with no parent so that each can be added to llMain later; both are kept and
		// reused rather than inflated on each click.
		rlSelection = (RelativeLayout)getLayoutInflater().inflate(R.layout.main_sub_selection,null);
		rlCompletion = (RelativeLayout)getLayoutInflater().inflate(R.layout.main_sub_completion,null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
			case R.id.btnSwitch :
				if(bOn) {
					// The current child must be removed first, because adding a view that still
					// has a parent throws IllegalStateException.
					llMain.removeAllViews();
					llMain.addView(rlCompletion);
					bOn = false;
				} else {
					llMain.removeAllViews();
					llMain.addView(rlSelection);
					bOn = true;
				}
				break;
				
		}
	}

}
