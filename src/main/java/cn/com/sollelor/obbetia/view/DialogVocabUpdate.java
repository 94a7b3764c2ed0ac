/*
 * Progress dialog with two alternative panels: a request panel showing only a message, and a
 * download panel showing a message, a progress bar, an integer percent and a cur/max count. Each
 * show method opens the dialog if needed, then makes its own panel visible and the other gone.
 * Callers can therefore switch between panels repeatedly on one instance.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;

public class DialogVocabUpdate extends Dialog{
	
	
	public DialogVocabUpdate(Context context) {
		super(context,R.style.MyDialogStyle);
	}
	
	private View request_layout;
	private View download_layout;
	private TextView request_text;
	private TextView download_text;
	private TextView percent_text;
	private TextView grate_text;
	private ProgressBar progress_bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=LayoutInflater.from(getContext()).inflate(R.layout.dialog_vocab_update, null);

		request_layout=view.findViewById(R.id.request_layout);
		download_layout=view.findViewById(R.id.download_layout);
		request_text=(TextView) view.findViewById(R.id.request_text);
		download_text=(TextView) view.findViewById(R.id.download_text);
		percent_text=(TextView) view.findViewById(R.id.percent_text);
		grate_text=(TextView)view.findViewById(R.id.grate_text);
		progress_bar=(ProgressBar)view.findViewById(R.id.progress_bar);

		
		setContentView(view);
		
	}
	public void showRequestLayout(String requestMessage){
		// On first display show() runs onCreate, which assigns the view fields used below, so this
		// check must come before them.
		if(!isShowing())
			show();
		request_layout.setVisibility(View.VISIBLE);
		download_layout.setVisibility(View.GONE);
		request_text.setText(requestMessage);
	}
	public void showDownloadLayout(String downloadMessage, int cur, int max){
		if(!isShowing())
		show();
		request_layout.setVisibility(View.GONE);
		download_layout.setVisibility(View.VISIBLE);
		download_text.setText(downloadMessage);
		progress_bar.setMax(max);
		progress_bar.setProgress(cur);
		// Multiplying before dividing keeps precision that integer division would lose: cur=37,
		// max=150 gives 3700/150 = 24, whereas 37/150*100 would give 0.
		String percentMessage=String.valueOf(cur*100/max);
		percent_text.setText(percentMessage);
		String grateMessage=String.valueOf(cur)+"/"+String.valueOf(max);
		grate_text.setText(grateMessage);
	}
	
}
