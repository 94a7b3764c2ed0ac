/*
 * Shows a loading dialog whose five indicator images light up one after another, with a tip line
 * picked at random. onCreate sets the layout, binds the views and starts a background thread that
 * sends messages 1 to 5 to a Handler once a second. The Handler updates the images on the thread
 * that created the dialog. The thread stops after 200 steps, or once cancel sets the volatile
 * bCanceled flag. setBiasOrder fills the notice with a tip from arrMain and can favour one group;
 * like setTitle and setMessage, it writes to views that exist only after onCreate.
 */
package cn.com.sollelor.obbetia.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.utils.LogUtils;

public class DefineProgressDialog extends ProgressDialog {
	
	private ImageView ivLoading = null;
	
	private TextView tvNotice = null;
	private TextView tvTitle = null;
	/**
	 * Group index favoured by setBiasOrder: 0 selects arrAward, 1 selects arrOperation, and -1
	 * means no preference.
	 */
	private int nBiasOrder = -1; // 偏好序号  -1代表随机
	/**
	 * Threshold that setBiasOrder compares with a random draw; a draw below it takes the favoured
	 * group, so a higher value makes the preference stronger.
	 */
	private int nBiasRate = 7;
	
	/**
	 * The five indicator images that the handler lights one at a time; they stay null until
	 * onCreate binds them.
	 */
	private ImageView ivLoading1 = null;
	private ImageView ivLoading2 = null;
	private ImageView ivLoading3 = null;
	private ImageView ivLoading4 = null;
	private ImageView ivLoading5 = null;
	
	/**
	 * Set on the main thread by cancel and read by the animation thread, so it is volatile to make
	 * the stop visible across threads.
	 */
	private volatile boolean bCanceled = false;
	
	private String[] arrAward = {
			"亲，连续答对十道，就可以获得学习达人徽章了哦！",
			"亲，连续答对二十道，就可以获得学习牛人徽章了哦！",
			"亲，连续答对四十道，就可以获得学习超人徽章了哦！",
			"亲，每天练习满一百道，即可获得学习努力徽章了哦！",
			"亲，每天练习满二百道，即可获得学习勤奋徽章了哦！",
			"亲，每天练习满四百道，即可获得学习执着徽章了哦！",
	};
	
	private String[] arrOperation = {
			"亲，在获得徽章后的炫耀页面，是可以向右拉动的哦，拉动后，即可看到另一种炫耀界面了。",
			"亲，在另一个炫耀界面，是通过菜单键来弹出炫耀选项的。",
			"亲，如果你对炫耀界面的图片不是很满意，可以单击图片，即可弹出更换图片的操作界面了。",
			"亲，如果你对炫耀界面的句子不满意，可以双击句子，即可弹出对话框，里面有更多的句子可选。",
	};
	
	/**
	 * Tip groups indexed by setBiasOrder: index 0 holds the badge-award tips and index 1 the tips
	 * on using the flaunt screens.
	 */
	private String[][] arrMain = {
			arrAward, arrOperation
	};
	
	public DefineProgressDialog(Context context) {
		super(context, R.style.MyDialogStyle);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading_band);

		ivLoading1 = (ImageView) findViewById(R.id.iv_loading_1);
		ivLoading2 = (ImageView) findViewById(R.id.iv_loading_2);
		ivLoading3 = (ImageView) findViewById(R.id.iv_loading_3);
		ivLoading4 = (ImageView) findViewById(R.id.iv_loading_4);
		ivLoading5 = (ImageView) findViewById(R.id.iv_loading_5);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        
        // Started last so that the indicator views are bound before the first message reaches the
        // handler.
        playAnimation();
	}
	

	/**
	 * <p>Description: (cancel的时候，一定得停掉线程)</p>
	 * @Title: cancel
	 * @see android.app.Dialog#cancel()
	 */
	@Override
	public void cancel() {
		super.cancel();
		// Only cancel sets this flag; dismissing the dialog directly leaves the thread running
		// until its step limit. The thread checks the flag only between passes, so up to five more
		// messages can still arrive after cancel.
		bCanceled = true;
		LogUtils.LogBind("DefineProgressDialog Cancel...");
	}


	/**
     *动画
     */
    private void playAnimation() {
		// Each pass of the inner loop sends messages 1 to 5 one second apart and adds 5 to nStep.
		// Starting from 1, nStep is 196 after 39 passes and 201 after 40, so a run that is never
		// cancelled sends 200 messages over about 200 seconds.
		new Thread() {
			@Override
			public void run() {
				int nStep = 1;
				while ( nStep < 200 && !bCanceled) {
					for (int i = 1; i <= 5; i++) {
						handler.sendEmptyMessage(i);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						nStep++;
					}
				}

			}
		}.start();
    }
    
    /**
     * 动画渲染
     */
    private  Handler handler = new Handler(){
    	// The handler is built with the no-argument constructor, so it runs on the looper of the
    	// thread that constructs the dialog. A message whose what is 1 to 5 lights that indicator
    	// and dims the other four; any other value changes nothing.
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				ivLoading1.setBackgroundResource(R.drawable.bg_prg_high);
				ivLoading2.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading3.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading4.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading5.setBackgroundResource(R.drawable.bg_prg_unhigh);
				break;
			case 2:
				ivLoading1.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading2.setBackgroundResource(R.drawable.bg_prg_high);
				ivLoading3.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading4.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading5.setBackgroundResource(R.drawable.bg_prg_unhigh);
				break;
			case 3:
				ivLoading1.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading2.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading3.setBackgroundResource(R.drawable.bg_prg_high);
				ivLoading4.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading5.setBackgroundResource(R.drawable.bg_prg_unhigh);
				break;
			case 4:
				ivLoading1.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading2.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading3.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading4.setBackgroundResource(R.drawable.bg_prg_high);
				ivLoading5.setBackgroundResource(R.drawable.bg_prg_unhigh);
				break;
			case 5:
				ivLoading1.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading2.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading3.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading4.setBackgroundResource(R.drawable.bg_prg_unhigh);
				ivLoading5.setBackgroundResource(R.drawable.bg_prg_high);
				break;
			}
    		super.handleMessage(msg);
    	}
    	
    };

    /**
     * 设置偏好
     * @param nOrder 未设置的 传 -1
     */
    public void setBiasOrder(int nOrder){
    	nBiasOrder = nOrder;
    	// tvNotice is used without a null check, so this must run after onCreate has bound the
    	// views. nOrder must be -1, 0 or 1 because it indexes arrMain.
    	String strMsg = "";
    	if (nBiasOrder == -1) {
    		// With no preference, a group is drawn at random and then a tip within it. Both draws
    		// are used directly as indexes, so they must stay within arrMain and within the chosen
    		// array.
    		int n = (int) LogUtils.getRandomNum(1, 0);
    		String[] arr = arrMain[n];
    		int n1 = (int) LogUtils.getRandomNum(arr.length-1, 0);
    		String str = arr[n1];
    		strMsg = str;
    		tvNotice.setVisibility(View.VISIBLE);
    		tvNotice.setText(strMsg);
    	}else {
    		int n = (int) LogUtils.getRandomNum(9, 0);
    		String[] arr = null;
    		// Example: with nBiasRate 7 and nOrder 1, a draw of 3 shows an operation tip. A draw
    		// of 8 redraws the group at random and can still land on group 1.
    		if (n < nBiasRate) {
    			arr = arrMain[nOrder];
    		}else {
    			n = (int) LogUtils.getRandomNum(1, 0);
        		arr = arrMain[n];
    		}
    		int n1 = (int) LogUtils.getRandomNum(arr.length-1, 0);
    		String str = arr[n1];
    		strMsg = str;
    		tvNotice.setVisibility(View.VISIBLE);
    		tvNotice.setText(strMsg);
    	}
    }	
    
    public void setTitle(String strTitle){
    	// Overloads Dialog.setTitle for String arguments and writes to the custom title view;
    	// before onCreate that view is null and the call is ignored.
    	if (tvTitle != null) {
    		tvTitle.setText(strTitle);
		}
    }
    
    public void setMessage(String strMsg){
    	// Overloads ProgressDialog.setMessage for String arguments and writes to the same notice
    	// view that setBiasOrder fills, so whichever call runs last decides the text; before
    	// onCreate the call is ignored.
    	if (tvNotice != null) {
    		tvNotice.setText(strMsg);
		}
    }
}
