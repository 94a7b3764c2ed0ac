/*
 * Shows a dialog that lists one level's words filtered by importance and lets the user rate each
 * word and its meanings with 1 to 3 stars. initView highlights the chosen filter row and loads up
 * to 100 matching words on a background thread. The thread posts them to viewHandler, which binds
 * them to the list only if that filter is still the selected one. The four per-status counts are
 * queried once and then kept in step by refreshImportanceCount as ratings change. A rating change
 * updates the in-memory MeaningImportance scores at once, writes them to the database on separate
 * threads, and recomputes the word rating from its meaning ratings.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.WinnyUtils;
import cn.com.sollelor.obbetia.bean.LevelMasterInfo;
import cn.com.sollelor.obbetia.bean.MeaningImportance;
import cn.com.sollelor.obbetia.bean.WordImportance;
import cn.com.sollelor.obbetia.db.extend.utils.CeUserVocabImportanceUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CeVocabStatusUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The dialog is its own click listener for the four filter rows and the refresh label; onClick
 * dispatches on the view id.
 */
public class DialogImportantSetting extends Dialog implements android.view.View.OnClickListener{
	private TextView tvTitle = null;
	private ListView lvWord = null;
	private LinearLayout llStart1 = null;
	private LinearLayout llStart2 = null;
	private LinearLayout llStart3 = null;
	private LinearLayout llUnset = null;
	private TextView tvStart1 = null;
	private TextView tvStart1Notice = null;
	private TextView tvStart2 = null;
	private TextView tvStart2Notice = null;
	private TextView tvStart3 = null;
	private TextView tvStart3Notice = null;
	private TextView tvUnset = null;
	private TextView tvUnsetNotice = null;
	private TextView tvRefresh = null;	
	private ProgressBar pbar_loading;
	
	/**
	 * The same numbers serve as star ratings and as filter values: a rating of 1, 2 or 3 is
	 * switched on directly against them, and 4 is the filter passed for the unset row.
	 */
	private static final int IMPORTANCE_MASTERED = 1;
	private static final int IMPORTANCE_FAMILIAR = 2;
	private static final int IMPORTANCE_DIFFCULT = 3;
	private static final int IMPORTANCE_UNSET = 4;
	
	/**
	 * Replaced by the list carried in each accepted load message.
	 */
	private List<WordImportance> listImportance = new ArrayList<WordImportance>();	
	private Context mContext = null ;
	/**
	 * The last filter handed to initView; the handler compares each result's arg1 against it to
	 * drop stale loads.
	 */
	private int curImportanceFilter = IMPORTANCE_UNSET; 
	/**
	 * The four counts are filled by the loader thread on the first load only and are afterwards
	 * adjusted in place by refreshImportanceCount.
	 */
	private int masteredCnt;
	private int familiarCnt;
	private int diffcultCnt;
	private int unsetCnt;
	private long timer = 0;
	/**
	 * Becomes true once the counts have been queried, so later reloads (filter switch or refresh)
	 * keep the in-memory counts instead of querying again.
	 */
	private boolean init = false;
	
	private float fPosX = 0;
	private float fPosY = 0;	
	
	/**
	 * Supplies the language and level ids for every query and receives nMasterNum updates; the
	 * loader thread dereferences it without a null check, so a non-null value is a precondition
	 * for showing the dialog.
	 */
	private LevelMasterInfo selectedLmi;
	private Button dragRefreshButton;
	
	/**
	 * Created in onCreate without a Looper argument, so it runs its messages on the thread that
	 * ran onCreate; loader threads post their results to it.
	 */
	private Handler viewHandler;
	
	/**
	 * Only stores its arguments; views are looked up later in onCreate.
	 */
	public DialogImportantSetting(Context context,LevelMasterInfo lmi) {
		super(context,R.style.MyDialogStyle);
		mContext = context;
		selectedLmi = lmi;
	}	
	
	@Override
	public  void cancel() {
		// Each cancel first lets Dialog dismiss, then broadcasts
		// WinnyUtils.ACTION_CRASHING_REFRESH_SCALEVIEW with no extras.
		super.cancel();
		
		Intent intent = new Intent();
		intent.setAction(WinnyUtils.ACTION_CRASHING_REFRESH_SCALEVIEW);
		getContext().sendBroadcast(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_importance_setting, null);
		
		this.setContentView(view);
		tvTitle = (TextView)view.findViewById(R.id.tv_title); 
		lvWord = (ListView)view.findViewById(R.id.lv_importance); 
		llStart1 = (LinearLayout)view.findViewById(R.id.ll_star_1);
		llStart2 = (LinearLayout)view.findViewById(R.id.ll_star_2);
		llStart3 = (LinearLayout)view.findViewById(R.id.ll_star_3);
		llUnset = (LinearLayout)view.findViewById(R.id.ll_unset);
		llStart1.setOnClickListener(this);		
		llStart2.setOnClickListener(this);
		llStart3.setOnClickListener(this);
		llUnset.setOnClickListener(this);
		
		// Looked up through the dialog's own findViewById, which finds it because setContentView
		// has already run.
		pbar_loading = (ProgressBar)findViewById(R.id.pbar_loading);
		tvRefresh = (TextView)view.findViewById(R.id.tv_refresh);
		tvRefresh.setOnClickListener(this);	
		tvStart1 = (TextView)view.findViewById(R.id.tv_start1); 
		// Each counter shows "0" until the first load's message replaces it.
		tvStart1.setText("0");
		tvStart1Notice = (TextView)view.findViewById(R.id.tv_start1_notice); 
		tvStart1Notice.setText("已掌握");
		tvStart2 = (TextView)view.findViewById(R.id.tv_start2); 
		tvStart2.setText("0");
		tvStart2Notice = (TextView)view.findViewById(R.id.tv_start2_notice); 
		tvStart2Notice.setText("有点熟");
		tvStart3 = (TextView)view.findViewById(R.id.tv_start3); 
		tvStart3.setText("0");
		tvStart3Notice = (TextView)view.findViewById(R.id.tv_start3_notice); 
		tvStart3Notice.setText("没记住");
		tvUnset = (TextView)view.findViewById(R.id.tv_unset); 
		tvUnset.setText("0");
		tvUnsetNotice = (TextView)view.findViewById(R.id.tv_unset_notice); 
		tvUnsetNotice.setText("未设置");
		
		
		lvWord = (ListView)view.findViewById(R.id.lv_importance);
		// A null divider removes the separators between list rows.
		lvWord.setDivider(null);
		
		// Without a level the title keeps whatever the layout defines.
		if(selectedLmi!=null){		
			String title = selectedLmi.strLevelName + selectedLmi.strLangName + "\n重要性设置";
			tvTitle.setText(title);
		}
		
		// Must be assigned before initView runs at the end of onCreate, because the loader thread
		// posts to it.
		viewHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					// Runs on the handler's thread and reads fields the loader thread wrote. A new
					// adapter wraps the list the message carries, if its filter is still selected.
					case 0: // refreash view
							// Example: the user taps the row for 1 and then the row for 2 before
							// the first load finishes; its message arrives with arg1 1 while
							// curImportanceFilter is 2, so it is ignored and only the second load
							// is bound.
							if(msg.arg1 != curImportanceFilter){
								break;
							}
							listImportance = (List<WordImportance>) msg.obj;
							LogUtils.LogBind("time:"+ Calendar.getInstance().getTimeInMillis());

							WordImportanceAdapter adapter = new WordImportanceAdapter(mContext,listImportance);			
							lvWord.setAdapter(adapter);
							// These counts were written by the loader thread (or kept from
							// earlier), not carried in the message.
							tvStart1.setText(""+masteredCnt);
							tvStart2.setText(""+familiarCnt);
							tvStart3.setText(""+diffcultCnt);
							tvUnset.setText(""+unsetCnt);
							
							// Reverses what initView showed at the start of the load.
							pbar_loading.setVisibility(View.GONE);
							tvRefresh.setVisibility(View.VISIBLE);											
						break;
				}			
			}
		};
		// The first load uses the unset filter, which is also the initial value of
		// curImportanceFilter.
		this.initView(IMPORTANCE_UNSET);
	}
	
	/**
	 * Starts a load for one filter: shows the spinner, highlights the filter's row, and runs the
	 * database queries on a new thread whose result reaches viewHandler as message 0. Each call
	 * starts its own thread, and nothing stops an earlier one.
	 */
	private void initView(final int status){	
		pbar_loading.setVisibility(View.VISIBLE);
		tvRefresh.setVisibility(View.INVISIBLE);
		
		fPosX = 0;
		fPosY = 0;
		
		// Set before the thread starts, so a result still in flight for the previous filter is
		// rejected by the handler.
		curImportanceFilter = status;
		// A status outside 1 to 4 leaves all four backgrounds as they were.
		switch(status){
			case IMPORTANCE_MASTERED:	
				llUnset.setBackgroundResource(0);
				llStart1.setBackgroundResource(R.drawable.item_feed_msg);
				llStart2.setBackgroundResource(0);
				llStart3.setBackgroundResource(0);
				break;
			case IMPORTANCE_FAMILIAR:
				llUnset.setBackgroundResource(0);
				llStart1.setBackgroundResource(0);
				llStart2.setBackgroundResource(R.drawable.item_feed_msg);
				llStart3.setBackgroundResource(0);
				break;
			case IMPORTANCE_DIFFCULT:
				llUnset.setBackgroundResource(0);
				llStart1.setBackgroundResource(0);
				llStart2.setBackgroundResource(0);
				llStart3.setBackgroundResource(R.drawable.item_feed_msg);
				break;
			case IMPORTANCE_UNSET:
				llUnset.setBackgroundResource(R.drawable.item_feed_msg);
				llStart1.setBackgroundResource(0);
				llStart2.setBackgroundResource(0);
				llStart3.setBackgroundResource(0);
				break;				
		}		
					
		Thread tDiff = new Thread(new Runnable(){
			@Override
			public void run() {
				LogUtils.LogBind("time:"+ Calendar.getInstance().getTimeInMillis());

				// The last argument caps the list at 100 words for this filter.
				List<WordImportance> list = CeVocabStatusUtils.getWordImportance(selectedLmi.nLangID,
						selectedLmi.nLevelID, status,100);
				// Counts are queried only on the first load; later loads skip these four queries.
				if(init==false){
					masteredCnt = CeVocabStatusUtils.getStatusCount(selectedLmi.nLangID,
										selectedLmi.nLevelID, IMPORTANCE_MASTERED);
					familiarCnt = CeVocabStatusUtils.getStatusCount(selectedLmi.nLangID,
										selectedLmi.nLevelID, IMPORTANCE_FAMILIAR);
					diffcultCnt = CeVocabStatusUtils.getStatusCount(selectedLmi.nLangID,
										selectedLmi.nLevelID, IMPORTANCE_DIFFCULT);
					unsetCnt = CeVocabStatusUtils.getStatusCount(selectedLmi.nLangID,
										selectedLmi.nLevelID, IMPORTANCE_UNSET);
					init = true;
				}
					
				// arg1 carries the filter this list was loaded for, which the handler checks
				// before binding.
				viewHandler.obtainMessage(0, status, 0, list).sendToTarget();			
			}			
		});		
		
		tDiff.start();		
	}

	/**
	 * Binds each WordImportance to a row holding the word, its overall rating bar and up to eight
	 * meaning rows, or to a reload button when the entry is marked isBtn.
	 */
	public class WordImportanceAdapter  extends BaseAdapter{
	    private LayoutInflater mInflater;  
	    private Context mContext;
		
		public List<WordImportance> mList;
		
		public WordImportanceAdapter(Context ctx,List<WordImportance> list){
			super();
			mContext = ctx;
			mList = list;	
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// A null list gives an empty list view rather than an exception.
			return mList==null?0:mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList==null?null:mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        WIHolder holder;  
	    	
	        // A new row builds its holder once and stores it in the view's tag; a recycled row
	        // reuses that holder.
	        if (convertView == null){   
	        	holder = new WIHolder();  	        	
	        	convertView = mInflater.inflate(R.layout.item_word_importance, null);  
	        	holder.init(convertView);
	        	convertView.setTag(holder);  	        	
	        
	        }else{  
	            holder = (WIHolder)convertView.getTag();  
	        }  
            final WordImportance wi = mList.get(position);
            // Button entries hide the word layout and show only the reload button.
            if(wi.isBtn == false){
	            holder.llItem.setVisibility(View.VISIBLE);
	            holder.llBtn.setVisibility(View.GONE);
	            holder.tvWord.setText(wi.strWord);
	            holder.meaning_size = wi.listMeaning.size();
	            
	            // The listener is replaced on each bind so a recycled row writes to the
	            // WordImportance it now shows.
	            holder.rbarWord.setOnRatingBarChangeListener(new MainRateListener(holder, wi));
	            int length = holder.meaningLayouts.length;
	            // All eight meaning rows are hidden first, so a recycled row that showed more
	            // meanings keeps none of the old ones visible.
	            for(int ii=0; ii < length; ii++){
	            	holder.meaningLayouts[ii].setVisibility(View.GONE);
	            }
	            
	            // Meanings past the eighth get no row, though meaning_size still counts them.
	            for(int ii=0; ii < wi.listMeaning.size() && ii < length; ii++){
	            	holder.meaningLayouts[ii].setVisibility(View.VISIBLE);
	            	String prop = wi.listMeaning.get(ii).strProperty;
	            	String meaning = wi.listMeaning.get(ii).strMeaning;	  
	            	holder.meaningTvs[ii].setText(prop+meaning);
	            	
	            	RatingBar rb = holder.meaningRBars[ii];
	            	// The listener is attached before setRating, so the programmatic change
	            	// reaches it with fromUser false and only updates that meaning's label.
	            	rb.setOnRatingBarChangeListener(new MeaningRateListener(holder, wi ,rb, ii));
	            	
	            	holder.meaningRBars[ii].setRating((float) wi.listMeaning.get(ii).nScore);
	            }		       
	            // With refresh false the word bar is set from its meanings without touching the
	            // counts.
	            holder.calcMainRating(false);            
            }else{
	            holder.llItem.setVisibility(View.GONE);
	            holder.llBtn.setVisibility(View.VISIBLE);
            	holder.btnRefresh.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Reloads the filter that is current at tap time, not the one the list was
						// built for.
						initView(curImportanceFilter);
					}   		
            	});	
	            
            }        
	        
			return convertView;
		}
		
		/**
		 * Caches one row's views; the four arrays let index ii address meaning ii.
		 */
		private class WIHolder{
			TextView tvWord = null;
			TextView tvWordNotice = null;
			RatingBar rbarWord = null;
			/**
			 * The word rating as last set by code or by the user; MainRateListener reports it to
			 * refreshImportanceCount as the old value.
			 */
			float lastRbarWordRating = 0;
			
			/**
			 * The full meaning count of the bound word, which can exceed the eight rows; loops
			 * bound it by the array length.
			 */
			int meaning_size = 0;			
			LinearLayout llMeaning1 = null;
			TextView tvMeaning1 = null;
			TextView tvMeaningNotice1 = null;
			RatingBar rbarMeaning1 = null;
			
			LinearLayout llMeaning2 = null;
			TextView tvMeaning2 = null;
			TextView tvMeaningNotice2 = null;
			RatingBar rbarMeaning2 = null;	
			
			LinearLayout llMeaning3 = null;
			TextView tvMeaning3 = null;
			TextView tvMeaningNotice3 = null;
			RatingBar rbarMeaning3 = null;
			
			LinearLayout llMeaning4 = null;
			TextView tvMeaning4 = null;
			TextView tvMeaningNotice4 = null;
			RatingBar rbarMeaning4 = null;
						
			LinearLayout llMeaning5 = null;
			TextView tvMeaning5 = null;
			TextView tvMeaningNotice5 = null;
			RatingBar rbarMeaning5 = null;
			
			LinearLayout llMeaning6 = null;
			TextView tvMeaning6 = null;
			TextView tvMeaningNotice6 = null;
			RatingBar rbarMeaning6 = null;	
			
			LinearLayout llMeaning7 = null;
			TextView tvMeaning7 = null;
			TextView tvMeaningNotice7 = null;
			RatingBar rbarMeaning7 = null;
			
			LinearLayout llMeaning8 = null;
			TextView tvMeaning8 = null;
			TextView tvMeaningNotice8 = null;
			RatingBar rbarMeaning8 = null;
			
			LinearLayout llItem = null;
			LinearLayout llBtn = null;
			Button btnRefresh = null;
			
			LinearLayout[] meaningLayouts = null;
			TextView[] meaningNTvs = null;
			TextView[] meaningTvs = null;
			RatingBar[] meaningRBars = null;
			
			public void init(View convertView){
				llItem = (LinearLayout)convertView.findViewById(R.id.ll_main_item);
				llBtn = (LinearLayout)convertView.findViewById(R.id.ll_main_btn);
				btnRefresh = (Button)convertView.findViewById(R.id.btn_refresh);

				tvWord = (TextView)convertView.findViewById(R.id.tv_word);
				tvWordNotice = (TextView)convertView.findViewById(R.id.tv_word_notice);
				rbarWord = (RatingBar)convertView.findViewById(R.id.rbar_word);
				
				llMeaning1 = (LinearLayout)convertView.findViewById(R.id.ll_meaning_1);
				tvMeaning1 = (TextView)convertView.findViewById(R.id.tv_meaning_1);
				tvMeaningNotice1 = (TextView)convertView.findViewById(R.id.tv_meaning_notice_1);
				rbarMeaning1 = (RatingBar)convertView.findViewById(R.id.rbar_meaning_1);
				
				llMeaning2 = (LinearLayout)convertView.findViewById(R.id.ll_meaning_2);
				tvMeaning2 = (TextView)convertView.findViewById(R.id.tv_meaning_2);
				tvMeaningNotice2 = (TextView)convertView.findViewById(R.id.tv_meaning_notice_2);
				rbarMeaning2 = (RatingBar)convertView.findViewById(R.id.rbar_meaning_2);
				
				llMeaning3 = (LinearLayout)convertView.findViewById(R.id.ll_meaning_3);
				tvMeaning3 = (TextView)convertView.findViewById(R.id.tv_meaning_3);
				tvMeaningNotice3 = (TextView)convertView.findViewById(R.id.tv_meaning_notice_3);
				rbarMeaning3 = (RatingBar)convertView.findViewById(R.id.rbar_meaning_3);
				
				llMeaning4 = (LinearLayout)convertView.findViewById(R.id.ll_meaning_4);
				tvMeaning4 = (TextView)convertView.findViewById(R.id.tv_meaning_4);
				tvMeaningNotice4 = (TextView)convertView.findViewById(R.id.tv_meaning_notice_4);
				rbarMeaning4 = (RatingBar)convertView.findViewById(R.id.rbar_meaning_4);
				
				llMeaning5 = (LinearLayout)convertView.findViewById(R.id.ll_meaning_5);
				tvMeaning5 = (TextView)convertView.findViewById(R.id.tv_meaning_5);
				tvMeaningNotice5 = (TextView)convertView.findViewById(R.id.tv_meaning_notice_5);
				rbarMeaning5 = (RatingBar)convertView.findViewById(R.id.rbar_meaning_5);
				
				llMeaning6 = (LinearLayout)convertView.findViewById(R.id.ll_meaning_6);
				tvMeaning6 = (TextView)convertView.findViewById(R.id.tv_meaning_6);
				tvMeaningNotice6 = (TextView)convertView.findViewById(R.id.tv_meaning_notice_6);
				rbarMeaning6 = (RatingBar)convertView.findViewById(R.id.rbar_meaning_6);
				
				llMeaning7 = (LinearLayout)convertView.findViewById(R.id.ll_meaning_7);
				tvMeaning7 = (TextView)convertView.findViewById(R.id.tv_meaning_7);
				tvMeaningNotice7 = (TextView)convertView.findViewById(R.id.tv_meaning_notice_7);
				rbarMeaning7 = (RatingBar)convertView.findViewById(R.id.rbar_meaning_7);
				
				llMeaning8 = (LinearLayout)convertView.findViewById(R.id.ll_meaning_8);
				tvMeaning8 = (TextView)convertView.findViewById(R.id.tv_meaning_8);
				tvMeaningNotice8 = (TextView)convertView.findViewById(R.id.tv_meaning_notice_8);
				rbarMeaning8 = (RatingBar)convertView.findViewById(R.id.rbar_meaning_8);			
				
				meaningLayouts = new LinearLayout[]{llMeaning1,llMeaning2,llMeaning3,llMeaning4,llMeaning5,llMeaning6,llMeaning7,llMeaning8};
				meaningTvs = new TextView[]{tvMeaning1,tvMeaning2,tvMeaning3,tvMeaning4,tvMeaning5,tvMeaning6,tvMeaning7,tvMeaning8};
				meaningNTvs = new TextView[]{tvMeaningNotice1,tvMeaningNotice2,tvMeaningNotice3,tvMeaningNotice4,tvMeaningNotice5,tvMeaningNotice6,tvMeaningNotice7,tvMeaningNotice8};
				meaningRBars = new RatingBar[]{rbarMeaning1,rbarMeaning2,rbarMeaning3,rbarMeaning4,rbarMeaning5,rbarMeaning6,rbarMeaning7,rbarMeaning8};
			}
			
			// word rating stays 0 while any meaning is unrated, otherwise takes the highest meaning rating
			public void calcMainRating(boolean refresh){
				// min starts at 9, above any star value, so the first rating replaces it. Ratings
				// 2 and 3 give min 2, max 3 and a word rating of 3; ratings 0 and 3 give min 0 and
				// a word rating of 0; with meaning_size 0 the loop does not run and max 0 gives 0.
				float min = 9;
				float max = 0;
				int len = meaningRBars.length;
				for(int ii=0; ii < meaning_size && ii < len; ii++){
					float f = meaningRBars[ii].getRating();
					if(f < min){
						min = f;
					}	
					if(f > max){
						max = f;
					}
				}
				float oldRating = rbarWord.getRating();
				float newRating = min==0?min:max;
				// The counts move only when the word rating actually changes, and only when
				// refresh is true, from the old rating's counter to the new one's.
				if(newRating != oldRating){
					rbarWord.setRating(newRating);
					lastRbarWordRating = newRating;
					if(refresh){
						refreshImportanceCount(newRating, oldRating);
					}
				}
			}
		}
		
	    /**
	     * Reacts to the word's overall rating bar: relabels it on every change and, on a user
	     * change, copies the rating to every meaning, saves each meaning and moves the word
	     * between counts.
	     */
	    public class MainRateListener implements RatingBar.OnRatingBarChangeListener{

	    	private WIHolder viewHolder;
	    	private WordImportance wiData;
	    	
	    	public MainRateListener(WIHolder holder ,WordImportance wi) {
	    		viewHolder = holder;
	    		wiData = wi;
			}
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				String notice = null;
				// The float rating is truncated, so a fractional value such as 2.5 shows the label
				// for 2.
				switch((int)rating){
				case IMPORTANCE_MASTERED:
					notice = "已掌握";
					break;
				case IMPORTANCE_FAMILIAR:
					notice = "有点熟";
					break;
				case IMPORTANCE_DIFFCULT:
					notice = "没记住";
					break;
				default:
					notice = "请设置重要性";
					break;
				}	
				
				viewHolder.tvWordNotice.setText(notice);				
				
				// Programmatic setRating calls reach here with fromUser false and only relabel.
				if (fromUser){
					// Example: dragging to 0 first sets the label for 0; setRating(1) then
					// reenters this listener with fromUser false and relabels for 1, and the rest
					// continues with rating 1.
					if(rating < 1){
						rating = 1;
						ratingBar.setRating(1);
					}
	            	// A single meaning is written at once, without a delay.
	            	if(viewHolder.meaning_size == 1){
	            		RatingBar rb = viewHolder.meaningRBars[0];
	            		rb.setRating(rating);
	            		
	            		final MeaningImportance mi = wiData.listMeaning.get(0);
	        			mi.nScore = (int) rating;
	        			
	        			Runnable task = new Runnable() {
	    					@Override
	    					public void run() {
	    						CeUserVocabImportanceUtils.updateQuestionScore(mi);
	    					}
	    				};
	    				Thread tPlay = new Thread(task);
	    				tPlay.start();
	            	}else{	            		
		            	// Scores are set for every meaning, but rating bars exist only for the
		            	// first eight.
		            	for(int ii=0; ii < viewHolder.meaning_size; ii++){
		            		if(ii < viewHolder.meaningRBars.length){
		            			RatingBar rb = viewHolder.meaningRBars[ii];
		            			rb.setRating(rating);
		            		}
		            		
		            		final MeaningImportance mi = wiData.listMeaning.get(ii);
		        			mi.nScore = (int) rating;
		        			// stagger the database writes
		        			final int nSleep = (ii+1)*100;
		        			
		        			Runnable task = new Runnable() {
		    					@Override
		    					public void run() {
		    						try{
		    							// Meaning 0 waits 100 ms, meaning 1 waits 200 ms and so
		    							// on, so the writes start spaced apart; an interrupted
		    							// sleep still goes on to write.
		    							Thread.sleep(nSleep);
		    						}catch(Exception e){
		    							
		    						}
		    						
		    						CeUserVocabImportanceUtils.updateQuestionScore(mi);
		    					}
		    				};
		    				Thread tPlay = new Thread(task);
		    				tPlay.start();
		            	}
	            	}		
	            	// Example: an unset word (last rating 0) rated 2 increments the familiar count
	            	// and decrements the unset count.
	            	refreshImportanceCount(rating, viewHolder.lastRbarWordRating);
	            	viewHolder.lastRbarWordRating = rating;
				}
				
			}    	
	    }
	    /**
	     * Reacts to one meaning's rating bar: relabels it on every change and, on a user change,
	     * stores and saves the meaning's score, then recomputes the word rating with count
	     * updates.
	     */
	    public class MeaningRateListener implements RatingBar.OnRatingBarChangeListener{

	    	private WIHolder viewHolder;
	    	private WordImportance wiData;
	    	private RatingBar ratingBar;
	    	private int index;
	    	
	    	public MeaningRateListener(WIHolder holder ,WordImportance wi,RatingBar rb,int nIndex) {
	    		viewHolder = holder;
	    		wiData = wi;
	    		ratingBar = rb;
	    		index = nIndex;
	    	}
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				String notice = null;
				switch((int)rating){
				case IMPORTANCE_MASTERED:
					notice = "已掌握";
					break;
				case IMPORTANCE_FAMILIAR:
					notice = "有点熟";
					break;
				case IMPORTANCE_DIFFCULT:
					notice = "没记住";
					break;
				default:
					notice = "请设置重要性";
					break;
				}	
				
				// The label is updated even for programmatic changes, which is how getView and
				// MainRateListener refresh meaning labels.
				viewHolder.meaningNTvs[index].setText(notice);	

				if (fromUser){
					if(rating < 1){
						rating = 1;
						ratingBar.setRating(1);
					}
					
            		// getView builds this listener with the same bar it is attached to, so this
            		// field and the ratingBar parameter refer to one view.
            		this.ratingBar.setRating(rating);
	            	wiData.listMeaning.get(index).nScore = (int) rating;

	    			new Thread(new Runnable(){
	    				@Override
	    				public void run() {
	    					// The thread reads the meaning from the list when it runs and writes
	    					// the score stored just above.
	    					CeUserVocabImportanceUtils.updateQuestionScore(wiData.listMeaning.get(index));
	    				}
	    			}).start();
	    			
		    		// refresh true moves the word between counts if the new rating differs from
		    		// the word bar's current one.
		    		viewHolder.calcMainRating(true);
				}				
			}    	
	    }
	}

	/**
	 * Moves one word from the counter for its old importance to the counter for its new one and
	 * redisplays all four. A new value outside 1 to 3 increments nothing, while an old value
	 * outside 1 to 3 decrements the unset count. Example: new 3 and old 1 raise the difficult
	 * count and lower the mastered count. Runs on the UI thread, since it sets TextView text.
	 */
	private void refreshImportanceCount(float newImportance,float oldImportance){
		switch((int) newImportance){
			case IMPORTANCE_MASTERED:
				masteredCnt++;
				break;
			case IMPORTANCE_FAMILIAR:
				familiarCnt++;
				break;
			case IMPORTANCE_DIFFCULT:
				diffcultCnt++;
				break;
		}
		
		switch((int) oldImportance){
			case IMPORTANCE_MASTERED:
				masteredCnt--;
				break;
			case IMPORTANCE_FAMILIAR:
				familiarCnt--;
				break;
			case IMPORTANCE_DIFFCULT:
				diffcultCnt--;
				break;
			default: // unselected
				unsetCnt--;				
				break;
		}
		tvStart1.setText(""+masteredCnt);
		tvStart2.setText(""+familiarCnt);
		tvStart3.setText(""+diffcultCnt);
		tvUnset.setText(""+unsetCnt);
		
		// Keeps the level's mastered number in step with the displayed mastered count.
		selectedLmi.nMasterNum = masteredCnt;
	}
	
	@Override
	public void onClick(View v) {		
		switch(v.getId()){
			case R.id.tv_refresh:
				initView(curImportanceFilter);				
				break;
			case R.id.ll_star_1:
				if(curImportanceFilter != IMPORTANCE_MASTERED){
					initView(IMPORTANCE_MASTERED);	
				}

				break;
			case R.id.ll_star_2:
				if(curImportanceFilter != IMPORTANCE_FAMILIAR){
					initView(IMPORTANCE_FAMILIAR);
				}

				break;
			case R.id.ll_star_3:
				if(curImportanceFilter != IMPORTANCE_DIFFCULT){
					initView(IMPORTANCE_DIFFCULT);
				}

				break;
			case R.id.ll_unset:
				if(curImportanceFilter != IMPORTANCE_UNSET){
					initView(IMPORTANCE_UNSET);
				}

				break;
			default:
				break;
		}
		
	}
	
}
