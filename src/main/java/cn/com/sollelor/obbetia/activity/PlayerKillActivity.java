/*
 * Runs a timed four-option quiz duel between two players and uploads the result. The mode comes
 * from pk_id: 0 starts a new challenge, where the local user fills listAnswerLeft. Any other value
 * answers an existing challenge, where the user fills listAnswerRight and the loaded data supplies
 * both players. Control passes from initView through the asynchronous load in initCompoundData to
 * showQuestion. Each answer click or onTimeOver ends in processAnswerFinish, which advances
 * nQuestionIndex and posts MSG_SHOW_QUESTION. When the questions run out, onPkFinish builds a
 * PkInfoReq, uploadPkData posts it on a worker thread, and results return through
 * handleActivityMessage, which may restart the duel through reloadPkInterface.
 */
package cn.com.sollelor.obbetia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.bean.PkAnswerInfo;
import cn.com.sollelor.obbetia.bean.PkCommendUserInfo;
import cn.com.sollelor.obbetia.bean.PkCompoundData;
import cn.com.sollelor.obbetia.bean.PkQuestionInfo;
import cn.com.sollelor.obbetia.bean.URLs;
import cn.com.sollelor.obbetia.db.extend.utils.CePkAnalyseUtils;
import cn.com.sollelor.obbetia.db.extend.utils.CePkInfoJsonUtils;
import cn.com.sollelor.obbetia.req.PkInfoReq;
import cn.com.sollelor.obbetia.result.PkCommentListRsp;
import cn.com.sollelor.obbetia.utils.HttpToolKit;
import cn.com.sollelor.obbetia.utils.JsonUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.CountdownBoardView;
import cn.com.sollelor.obbetia.view.DialogPkEndCommendList;
import cn.com.sollelor.obbetia.view.DialogPkEndLeaveMsg;
import cn.com.sollelor.obbetia.view.DialogQuitNotice;
import cn.com.sollelor.obbetia.view.LayoutChallengerLeft;
import cn.com.sollelor.obbetia.view.LayoutChallengerRight;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PlayerKillActivity extends AbsActivity implements View.OnClickListener, CountdownBoardView.ICountDownListener{
	
	 /**
	  * Message codes sent through sendActivity*Message and dispatched in handleActivityMessage, so
	  * the load callback and the upload thread can report to the UI thread.
	  */
	 public final  int MSG_FINISH_LOAD_QUESTION = 1001;
	 public final  int MSG_SHOW_QUESTION         = 1002;
	 public final  int MSG_UPLOAD_PK_INFO_ERROR  = 1003;//上传pk信息出错
	 public final  int MSG_UPLOAD_PK_INFO_SUCC   = 1004;//上传pk信息成功
	 
	 private LayoutChallengerLeft playerLeft=null;
	 private LayoutChallengerRight playerRight=null;
	 private CountdownBoardView cbTimer = null;
	 private TextView  tvQuestionNum = null;
	 private TextView tvQuestion = null;
	 private Button btnAnswerA = null;
	 private Button btnAnswerB = null;
	 private Button btnAnswerC = null;
	 private Button btnAnswerD = null;
	 /**
	  * Filled by the load callback in initCompoundData; every question, answer and scoring method
	  * reads it, so none of them may run before MSG_FINISH_LOAD_QUESTION arrives.
	  */
	 private PkCompoundData mainPkData = null;
	 /**
	  * Position of the current question; it indexes listQuesiton and both answer lists, and
	  * processAnswerFinish increments it only after scoring.
	  */
	 private int            nQuestionIndex = 0;
	 /**
	  * 0 means the local user is starting a challenge; any other value is the id of a challenge
	  * being answered. It selects the branches in initView, onPkFinish, updateScore and
	  * reloadPkInterface.
	  */
	 private long pk_id = 0;
	 
	 private String  strFromUserID   = "";
	 private String  strFromNickname = "";
	 private String  strToUserID     = "";
	 private String  strToNickname   = "";
	 /**
	  * The opponent shown in the post-game list; onUploadPkdataFinish puts it at the front of that
	  * list when the server's list does not contain its user_id.
	  */
	 private PkCommendUserInfo oppInfo = new PkCommendUserInfo();
	 
	 private String pkUserName = null;
	 /**
	  * Kept so the anonymous click listeners can show toasts without naming the outer class.
	  */
	 private Context mContext = null;
	 
	@Override
    protected void initView() {
        setContentView(R.layout.activity_pk);
        mContext = this;
        
        Intent intent = getIntent();
        // A missing extra yields 0, which selects the new-challenge path.
        pk_id = intent.getLongExtra("pk_id", 0);
        playerLeft = (LayoutChallengerLeft) findViewById(R.id.fighter_left);
		playerRight = (LayoutChallengerRight) findViewById(R.id.fighter_right);
		
		
		strFromUserID  = intent.getStringExtra("from_user_id");
		strFromNickname = intent.getStringExtra("from_nickname");
		strToUserID   =  intent.getStringExtra("to_user_id");
		strToNickname = intent.getStringExtra("to_nickname");
		
		LogUtils.LogBind("PKA pk id:"+pk_id);
		// New challenge: the local user's stored nickname and avatar go on the left and the target
		// user on the right; the opponent is the to_user.
		if(0==pk_id)
		{
		    //发起挑战，从主动攻击者的战斗信息到窗口进入者的界面
		    String challengerName = mConfigHelper.loadKey("BIND_ACCOUNT_NICKNAME", "");
	        String challengerAvatar = mConfigHelper.loadKey("BIND_ACCOUNT_IMAGE", "");
	        //User name and avatar
	        playerLeft.setNameAndAvatar(challengerName, challengerAvatar);
	        
	        String avatar = intent.getStringExtra("extra_user_avatar_image");
	        playerRight.setNameAndAvatar(strToNickname, avatar);
	        oppInfo.nickname = strToNickname;
	        oppInfo.avatar = avatar;
	        // Requires to_user_id to be a decimal integer string; otherwise parseInt throws and
	        // the screen fails to start.
	        oppInfo.user_id = Integer.parseInt(strToUserID);
	        LogUtils.LogBind("挑战 oppInfo nickname:"+oppInfo.nickname+" avatar:"+oppInfo.avatar+" user_id:"+oppInfo.user_id);
		}
		else
		{
		    //从我被挑战开始，到应战的界面
		    String userName = strFromNickname;
	        String avatar = intent.getStringExtra("extra_user_avatar_image");
	         playerLeft.setNameAndAvatar(userName, avatar);
	         LogUtils.LogBind("left username:"+userName+" avatar:"+avatar);
       
	         String challengerName = intent.getStringExtra("challenger_name");
	         String challengerAvatar = intent.getStringExtra("extra_challenger_avatar_image");
	         playerRight.setNameAndAvatar(challengerName, challengerAvatar);
	         LogUtils.LogBind("right username:"+challengerName+" avatar:"+challengerAvatar);
	         
	         oppInfo.nickname = userName;
	         oppInfo.avatar = avatar;
	         // Requires from_user_id to be a decimal integer string; otherwise parseInt throws
	         // NumberFormatException.
	         oppInfo.user_id = Integer.parseInt(strFromUserID);
	         LogUtils.LogBind("应战 oppInfo nickname:"+oppInfo.nickname+" avatar:"+oppInfo.avatar+" user_id:"+oppInfo.user_id);
		}
         
         cbTimer = (CountdownBoardView) findViewById(R.id.cd_timer);
         // The activity receives onTimeOver when a question's countdown runs out.
         cbTimer.setCountDownListener(this);
         
         tvQuestion = (TextView) findViewById(R.id.tv_question);
         tvQuestionNum = (TextView) findViewById(R.id.tv_question_num);
         btnAnswerA = (Button) findViewById(R.id.btn_answer_a);
         btnAnswerA.setOnClickListener(this);
         btnAnswerB = (Button) findViewById(R.id.btn_answer_b);
         btnAnswerB.setOnClickListener(this);
         btnAnswerC = (Button) findViewById(R.id.btn_answer_c);
         btnAnswerC.setOnClickListener(this);
         btnAnswerD = (Button) findViewById(R.id.btn_answer_d);
         btnAnswerD.setOnClickListener(this);
         
         // Views and listeners must already be bound here, because the load result leads straight
         // to showQuestion, which writes into them.
         initCompoundData();
    }
	 
	@Override
	protected void handleActivityMessage(Message msg) {
		super.handleActivityMessage(msg);
		switch(msg.what)
		{
		case MSG_FINISH_LOAD_QUESTION:
			showQuestion();
			// In answer mode the loaded data holds both players' names and avatars, which replace
			// the values taken from the intent.
			if(0!=pk_id)
			{
			    playerLeft.setNameAndAvatar(mainPkData.playerLeft.strNickname, mainPkData.playerLeft.strAvatarUrl);
                playerRight.setNameAndAvatar(mainPkData.playerRight.strNickname, mainPkData.playerRight.strAvatarUrl);
			}
			break;
		case MSG_SHOW_QUESTION:
		    // Either this check or the same one in showQuestion sends the duel to onPkFinish once
		    // the last question has been answered; for example, with 5 questions, index 5 ends it.
		    if(nQuestionIndex>=mainPkData.listQuesiton.size())
			{
				onPkFinish();
			}
			else
			{
				showQuestion();
			}
			break;
		case MSG_UPLOAD_PK_INFO_ERROR:
			// Every failure path in uploadPkData stores the request through CePkInfoJsonUtils,
			// which is what this toast refers to.
			Toast.makeText(this, "上传数据出错，已备份数据，下次有网络时自动上传", Toast.LENGTH_SHORT).show();
			// Hides the progress dialog opened by uploadPkData before the screen closes.
			cancelInProgress();
			finish();
			break;
		case MSG_UPLOAD_PK_INFO_SUCC:
			Toast.makeText(this, "挑战成功，上传数据完成", Toast.LENGTH_SHORT).show();
			cancelInProgress();
			// The upload thread puts the parsed response in obj; a null response closes the screen
			// without showing the post-game list.
			PkCommentListRsp resp =(PkCommentListRsp)msg.obj;
			if(null==resp)
			{
				finish();
			}
			else
			{
				onUploadPkdataFinish(resp);
			}
			break;
		}
	}
	
	private void initCompoundData()
	{
		// The progress dialog stays up until callback runs, whatever the result.
		showInProgress("正在加载题目，请稍候...", false, false);
		CePkAnalyseUtils.loadCompoundData(this, pk_id, new CePkAnalyseUtils.LoadPkInfoListener() {

			@Override
			public void loadData(PkCompoundData data) {
				mainPkData = data;
				mainPkData.lPkID = pk_id;
			}

			@Override
			public void callback(CePkAnalyseUtils.LoadPkInfoListener.ResType resType) {
				cancelInProgress();
				
				// Each failure only shows a toast, so the screen stays with no question loaded;
				// only Success starts the quiz, through the message handler.
				switch(resType)
				{
				case NetWorkError:
					showToast("网络出错...");
					break;
				case ServiceError:
					showToast("连接服务出错...");
					break;
				case DataError:
					showToast("获取数据出错...");
					break;
				case Success:
					sendActivityEmptyMessage(MSG_FINISH_LOAD_QUESTION);
					break;
				}
			}
			
		});
	}
	
	private void onPkFinish()
	{
		// The request starts from the collected answers; scores, ids and times are then set by
		// mode.
		final PkInfoReq req = PkInfoReq.convert(mainPkData);
		if(0==this.pk_id)
		{
		    // In a new challenge the scores are fixed: the from_user as defier gets 1 and the
		    // to_user as challenger gets 0, whatever the answers. Both ids must be numeric strings
		    // for parseLong.
		    req.getDefier().setScore(1);
      
            req.getDefier().setUser_id(Long.parseLong(strFromUserID));
            req.getDefier().setNickname(strFromNickname);
            req.getDefier().setConsuming_time(mainPkData.getLeftTotalConsumeTime());
            
            req.getChallenger().setScore(0);
            req.getChallenger().setUser_id(Long.parseLong(strToUserID));
            req.getChallenger().setNickname(strToNickname);
            req.getChallenger().setConsuming_time(mainPkData.getRightTotalConsumeTime());
		}
		else
		{
			// In answer mode the totals shown on the two sides decide the scores: a win gives 4 to
			// the winner and 1 to the loser, and a tie gives 2 each. For example, left 150 against
			// right 90 gives defier 4 and challenger 1.
			req.setPk_id(this.pk_id);
					          
	            if(playerLeft.nTotalScore>playerRight.nTotalScore)
	            {
	                req.getDefier().setScore(4);
	                req.getChallenger().setScore(1);
	            }
	            else if(playerLeft.nTotalScore<playerRight.nTotalScore)
	            {
	                req.getDefier().setScore(1);
	                req.getChallenger().setScore(4);
	            }
	            else
	            {
	                req.getDefier().setScore(2);
	                req.getChallenger().setScore(2);
	            }
	            // Only the challenger's consuming time is set in this branch; the defier keeps
	            // whatever PkInfoReq.convert put there.
	            req.getChallenger().setConsuming_time(mainPkData.getRightTotalConsumeTime());
		}
		
		WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        
        // The dialog is shown before its window width is set to the screen width minus the margin;
        // it cannot be cancelled, so the user has to pick one of its two buttons to go on.
        final DialogPkEndLeaveMsg dlg = new DialogPkEndLeaveMsg(this);
        dlg.show();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        int nHMargin = getResources().getDimensionPixelSize(R.dimen.dialog_comment_margin);
        lp.width = display.getWidth() - nHMargin;
        dlg.getWindow().setAttributes(lp);
        dlg.setCancelable(false);
        
         //发表评论留言
        dlg.btnPostMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strMsg = dlg.etMsg.getText().toString().trim();
				// The message is trimmed first, so text made only of spaces is rejected like empty
				// text and the dialog stays open.
				if(strMsg.equals(""))
				{
					Toast.makeText(mContext, "留言不能为空", Toast.LENGTH_SHORT).show();
				}
				else
				{
					dlg.dismiss();
					
					uploadPkData(req, strMsg);
				}
			}
		});
        
        //不留言
        dlg.btnPostNoMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Skipping the message uploads an empty string as the leave message.
				uploadPkData(req, "");
			}
		});
	}
	
	/**
	 * Posts the request on a background thread as a one-element JSON list and reports back through
	 * activity messages. Every path broadcasts action.update.pkinfo.list with the request so other
	 * screens refresh. Every failure path also stores the request through CePkInfoJsonUtils.
	 */
	private void uploadPkData(final PkInfoReq req, final String strMsg)
	{
		// The message is stored on the request before the thread starts, so the JSON and any
		// stored copy both contain it.
		req.setLeaveMsg(strMsg);
		new Thread(new Runnable() {

            @Override
            public void run() {
                try
                {
                    // The endpoint takes a list, so the single request goes in a one-element list.
                    List<PkInfoReq> list = new ArrayList<PkInfoReq>();
                    list.add(req);
                    String json = JsonUtils.toJson(list);
                    LogUtils.LogdTest("json:" +json);
                    String response = HttpToolKit.post2(URLs.getUrlPkInfoUpload(), json);
                    LogUtils.printLoge_ERR_HQX(PlayerKillActivity.class, "response:" +response);
                    LogUtils.LogeTest("PK response:"+response);
                    
                    PkCommentListRsp rsp = null;
                    // An empty or null response leaves rsp null and takes the failure path without
                    // trying to parse.
                    if(!TextUtils.isEmpty(response))
                    {
                        rsp = JsonUtils.getResult(response, PkCommentListRsp.class);
                    }
                    if(null==rsp)
                    {
                        // The error message is queued before the request is stored and broadcast;
                        // the screen may finish while those steps still run on this thread.
                        sendActivityEmptyMessage(MSG_UPLOAD_PK_INFO_ERROR);
                        
                        CePkInfoJsonUtils.insertPkInfoJson(req);
                        Intent in = new Intent("action.update.pkinfo.list");
                        in.putExtra("data", req);
                        PlayerKillActivity.this.sendBroadcast(in);
                        return;
                    }
                    else if(0!=rsp.getRes())
                    {
                        sendActivityEmptyMessage(MSG_UPLOAD_PK_INFO_ERROR);
                        
                        CePkInfoJsonUtils.insertPkInfoJson(req);
                        Intent in = new Intent("action.update.pkinfo.list");
                        in.putExtra("data", req);
                        PlayerKillActivity.this.sendBroadcast(in);
                        return;
                    }
                    else
                    {
                        Message msg = new Message();
                        msg.what = MSG_UPLOAD_PK_INFO_SUCC;
                        msg.obj = rsp;
                        sendActivityMessage(msg);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    sendActivityEmptyMessage(MSG_UPLOAD_PK_INFO_ERROR);
                    
                    CePkInfoJsonUtils.insertPkInfoJson(req);
                    Intent in = new Intent("action.update.pkinfo.list");
                    in.putExtra("data", req);
                    PlayerKillActivity.this.sendBroadcast(in);
                    return;
                }
                
                 //通知其他页面更新信息
                Intent in = new Intent("action.update.pkinfo.list");
                in.putExtra("data", req);
                PlayerKillActivity.this.sendBroadcast(in);
            }
		            
		        }).start();
		// Shown right after the thread starts; the MSG_UPLOAD_PK_INFO handlers close it.
		showInProgress("PK完成。提交数据中...", false, false);
	}
	
	private void onUploadPkdataFinish(PkCommentListRsp resp)
	{
		
		// Without a pk_list the screen just closes; otherwise the user picks a next opponent or
		// leaves.
		if(null!=resp && null!=resp.getPk_list())
		{
			List<PkCommendUserInfo> list = resp.getPk_list();
			ArrayList<PkCommendUserInfo> listReal = new ArrayList<PkCommendUserInfo>();
			boolean bFound = false;
			for(int i=0;i<list.size();i++)
			{
				PkCommendUserInfo item = list.get(i);
				// Entries whose nickname is blank after trimming are dropped. For example, with [A
				// id 5, blank id 7, B id 9] and opponent id 3, the result is [opponent, A, B].
				if(item.nickname.trim().equals(""))
				{
					continue;
				}
				
				// Matching is by user_id alone, so the opponent stays in the server's position
				// when present and is not added again.
				if(item.user_id == oppInfo.user_id)
				{
					bFound = true;
				}
				listReal.add(item);
			}
			
			if(!bFound)
			{
				listReal.add(0, oppInfo);
			}
			
			WindowManager windowManager = getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
	        
	        final DialogPkEndCommendList dialog = new DialogPkEndCommendList(this, listReal, oppInfo.nickname);
	        dialog.show();
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        int nHMargin = getResources().getDimensionPixelSize(R.dimen.dialog_comment_margin);
	        lp.width = display.getWidth() - nHMargin;
	        dialog.getWindow().setAttributes(lp);
	        dialog.setCancelable(false);
	        
	         //再PK一次
	        dialog.btnPk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Restarts on this same activity with the entry the dialog exposes as target,
					// rather than opening a new screen.
					reloadPkInterface(dialog.target);
				}
			});
	        
	        //取消
	        dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		}
		else
		{
			finish();
		}
	}
	
	private void reloadPkInterface(PkCommendUserInfo info)
	{
		// The chosen entry's pk_id picks the mode, as the intent extra does in initView: 0 starts
		// a new challenge against that user, and any other value answers that user's challenge.
		pk_id = info.pk_id;
		if(0==pk_id)
		{
		    // The local user's id comes from the stored official_user_id, defaulting to "0", and
		    // the opponent's id comes from the entry.
		    strFromUserID   = mConfigHelper.get("official_user_id", "0");
		    strFromNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME", "");
		    strToUserID     = String.valueOf(info.user_id);
		    strToNickname   = info.nickname;
		    
		    //发起挑战，从主动攻击者的战斗信息到窗口进入者的界面
            String challengerName = mConfigHelper.loadKey("BIND_ACCOUNT_NICKNAME", "");
            String challengerAvatar = mConfigHelper.loadKey("BIND_ACCOUNT_IMAGE", "");
            //User name and avatar
            playerLeft.setNameAndAvatar(challengerName, challengerAvatar);
            
            String avatar = info.avatar;
            playerRight.setNameAndAvatar(strToNickname, avatar);
            
            oppInfo.nickname = strToNickname;
            oppInfo.avatar = avatar;
            // The id goes through String.valueOf and parseInt, so it is a number here and cannot
            // fail to parse.
            oppInfo.user_id = Integer.parseInt(strToUserID);
		}
		else
		{
		    // Roles swap: the entry's user becomes the from side shown on the left, and the local
		    // user becomes the to side shown on the right.
		    strFromUserID  = String.valueOf(info.user_id);
		    strFromNickname = info.nickname;
		    strToUserID   = mConfigHelper.get("official_user_id", "0");
            strToNickname = mConfigHelper.get("BIND_ACCOUNT_NICKNAME", "");
            
            //从我被挑战开始，到应战的界面
            String userName = info.nickname;
            String avatar = info.avatar;
             playerLeft.setNameAndAvatar(userName, avatar);
       
             String challengerName = strToNickname;
             String challengerAvatar = mConfigHelper.loadKey("BIND_ACCOUNT_IMAGE", "");
             playerRight.setNameAndAvatar(challengerName, challengerAvatar);
             
             oppInfo.nickname = userName;
             oppInfo.avatar = avatar;
             oppInfo.user_id = Integer.parseInt(strFromUserID);
		}
		
		// The index and both displayed totals must be reset before the reload, since addScore
		// accumulates and the handlers index the new lists from 0.
		nQuestionIndex = 0;
		playerLeft.setScore(0);
		playerRight.setScore(0);
		initCompoundData();
	}
	
	private void showQuestion()
	{
		// The guard lets this method also serve as the end-of-quiz trigger when it is called past
		// the last question.
		if(nQuestionIndex>=mainPkData.listQuesiton.size())
		{
		    onPkFinish();
			return;
		}
		PkQuestionInfo q = mainPkData.listQuesiton.get(nQuestionIndex);
		// The label and the button states are reset before the new texts are set and the timer
		// starts.
		showQuestionNum();
		enableAllAnswer();
		tvQuestion.setText(q.strQuestion);
		btnAnswerA.setText(q.strAnswerA);
		btnAnswerB.setText(q.strAnswerB);
		btnAnswerC.setText(q.strAnswerC);
		btnAnswerD.setText(q.strAnswerD);
		
		LogUtils.LogBind("Question limit sec:"+q.nLimitSec);
		// Each question sets its own time limit before the countdown restarts.
		cbTimer.setMaxCountDownTime(q.nLimitSec);
		cbTimer.startCountDownTime();
	}
	
	private void showQuestionNum()
	{
		// Only indexes 0 to 9 have a label; from the eleventh question on, the previous label
		// stays on screen.
		switch(nQuestionIndex)
		{
		case 0:
			tvQuestionNum.setText("第一道");
			break;
		case 1:
			tvQuestionNum.setText("第二道");
			break;
		case 2:
			tvQuestionNum.setText("第三道");
			break;
		case 3:
			tvQuestionNum.setText("第四道");
			break;
		case 4:
			tvQuestionNum.setText("第五道");
			break;
		case 5:
			tvQuestionNum.setText("第六道");
			break;
		case 6:
			tvQuestionNum.setText("第七道");
			break;
		case 7:
			tvQuestionNum.setText("第八道");
			break;
		case 8:
			tvQuestionNum.setText("第九道");
			break;
		case 9:
			tvQuestionNum.setText("第十道");
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_answer_a:
			onClickOnAnswerA();
			break;
		case R.id.btn_answer_b:
			onClickOnAnswerB();
			break;
		case R.id.btn_answer_c:
			onClickOnAnswerC();
			break;
		case R.id.btn_answer_d:
			onClickOnAnswerD();
			break;
		}
	}
	
	/**
	 * Handles choice A and has the same structure as the B, C and D handlers. The timer stops
	 * first so the consumed and remaining times are read at the moment of the click. The answer
	 * goes into the left list when lPkID is 0 and into the right list otherwise.
	 */
	private void onClickOnAnswerA()
	{
		cbTimer.stopCountDownTime();
		PkQuestionInfo q = mainPkData.listQuesiton.get(nQuestionIndex);
		String strSelAnswer = q.strAnswerA;
		LogUtils.LogdTest("correct answer:"+q.strCorrectAnswer+" A:"+strSelAnswer);
		PkAnswerInfo ai = null;
		if(mainPkData.lPkID == 0)
        {
            ai = mainPkData.listAnswerLeft.get(nQuestionIndex);
            ai.strAnswer = strSelAnswer;
            // The choice is correct when the trimmed texts are equal. The score is the remaining
            // time divided by 100 and truncated; for example, a remaining time of 7350 gives 73.
            if(strSelAnswer.trim().equals(q.strCorrectAnswer.trim()))
            {
                ai.nResult = 1;
                ai.nConsueTime = cbTimer.getConsumeTime();
                ai.nScore = (int) (cbTimer.getRemainTime() / 100);
                ai.qId = q.strQuestionID;
                btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
            }
            else
            {
                ai.nResult = 0;
                ai.nConsueTime = cbTimer.getConsumeTime();
                ai.nScore = 0;
                ai.qId = q.strQuestionID;
                btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_error);
                // The correct answer is found by comparing untrimmed button texts. If neither B
                // nor C matches exactly, D is highlighted by elimination.
                if(q.strCorrectAnswer.equals(btnAnswerB.getText().toString()))
                {
                    btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
                else if(q.strCorrectAnswer.equals(btnAnswerC.getText().toString()))
                {
                    btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
                else
                {
                    btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
            }
        }
        else
        {
    		ai = mainPkData.listAnswerRight.get(nQuestionIndex);
    		ai.strAnswer = strSelAnswer;
    		if(strSelAnswer.trim().equals(q.strCorrectAnswer.trim()))
    		{
    			ai.nResult = 1;
    			ai.nConsueTime = cbTimer.getConsumeTime();
    			ai.nScore = (int) (cbTimer.getRemainTime() / 100);
    			ai.qId = q.strQuestionID;
    			btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
    		}
    		else
    		{
    			ai.nResult = 0;
    			ai.nConsueTime = cbTimer.getConsumeTime();
    			ai.nScore = 0;
    			ai.qId = q.strQuestionID;
    			btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_error);
    			if(q.strCorrectAnswer.equals(btnAnswerB.getText().toString()))
    			{
    				btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    			else if(q.strCorrectAnswer.equals(btnAnswerC.getText().toString()))
    			{
    				btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    			else
    			{
    				btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    		}
        }
		// Recording the answer and colouring the buttons must come before this call, which scores
		// the current index and then advances it.
		processAnswerFinish();
	}
	private void onClickOnAnswerB()
	{
		cbTimer.stopCountDownTime();
		PkQuestionInfo q = mainPkData.listQuesiton.get(nQuestionIndex);
		String strSelAnswer = q.strAnswerB;
		LogUtils.LogdTest("correct answer:"+q.strCorrectAnswer+" B:"+strSelAnswer);
		PkAnswerInfo ai = null;
        if(mainPkData.lPkID == 0)
        {
            ai = mainPkData.listAnswerLeft.get(nQuestionIndex);
            ai.strAnswer = strSelAnswer;
            if(strSelAnswer.trim().equals(q.strCorrectAnswer.trim()))
            {
                ai.nResult = 1;
                ai.nConsueTime = cbTimer.getConsumeTime();
                ai.nScore = (int) (cbTimer.getRemainTime() / 100);
                ai.qId = q.strQuestionID;
                btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
            }
            else
            {
                ai.nResult = 0;
                ai.nConsueTime = cbTimer.getConsumeTime();
                ai.nScore = 0;
                ai.qId = q.strQuestionID;
                btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_error);
                // Same elimination as in handler A: A, then C, and D as the fallback.
                if(q.strCorrectAnswer.equals(btnAnswerA.getText().toString()))
                {
                    btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
                else if(q.strCorrectAnswer.equals(btnAnswerC.getText().toString()))
                {
                    btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
                else
                {
                    btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
            }
        }
        else
        {
    		ai = mainPkData.listAnswerRight.get(nQuestionIndex);
    		ai.strAnswer = strSelAnswer;
    		if(strSelAnswer.trim().equals(q.strCorrectAnswer.trim()))
    		{
    			ai.nResult = 1;
    			ai.nConsueTime = cbTimer.getConsumeTime();
    			ai.nScore = (int) (cbTimer.getRemainTime() / 100);
    			ai.qId = q.strQuestionID;
    			btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
    		}
    		else
    		{
    			ai.nResult = 0;
    			ai.nConsueTime = cbTimer.getConsumeTime();
    			ai.nScore = 0;
    			ai.qId = q.strQuestionID;
    			btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_error);
    			if(q.strCorrectAnswer.equals(btnAnswerA.getText().toString()))
    			{
    				btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    			else if(q.strCorrectAnswer.equals(btnAnswerC.getText().toString()))
    			{
    				btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    			else
    			{
    				btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    		}
        }
		processAnswerFinish();
	}
	private void onClickOnAnswerC()
	{
		cbTimer.stopCountDownTime();
		PkQuestionInfo q = mainPkData.listQuesiton.get(nQuestionIndex);
		String strSelAnswer = q.strAnswerC;
		LogUtils.LogdTest("correct answer:"+q.strCorrectAnswer+" C:"+strSelAnswer);
		PkAnswerInfo ai = null;
        if(mainPkData.lPkID == 0)
        {
            ai = mainPkData.listAnswerLeft.get(nQuestionIndex);
            ai.strAnswer = strSelAnswer;
            if(strSelAnswer.trim().equals(q.strCorrectAnswer.trim()))
            {
                ai.nResult = 1;
                ai.nConsueTime = cbTimer.getConsumeTime();
                ai.nScore = (int) (cbTimer.getRemainTime() / 100);
                ai.qId = q.strQuestionID;
                btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
            }
            else
            {
                ai.nResult = 0;
                ai.nConsueTime = cbTimer.getConsumeTime();
                ai.nScore = 0;
                ai.qId = q.strQuestionID;
                btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_error);
                // A, then B are checked exactly, and D is highlighted when neither matches.
                if(q.strCorrectAnswer.equals(btnAnswerA.getText().toString()))
                {
                    btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
                else if(q.strCorrectAnswer.equals(btnAnswerB.getText().toString()))
                {
                    btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
                else
                {
                    btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
            }
        }
        else
        {
    		ai = mainPkData.listAnswerRight.get(nQuestionIndex);
    		ai.strAnswer = strSelAnswer;
    		if(strSelAnswer.trim().equals(q.strCorrectAnswer.trim()))
    		{
    			ai.nResult = 1;
    			ai.nConsueTime = cbTimer.getConsumeTime();
    			ai.nScore = (int) (cbTimer.getRemainTime() / 100);
    			ai.qId = q.strQuestionID;
    			btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
    		}
    		else
    		{
    			ai.nResult = 0;
    			ai.nConsueTime = cbTimer.getConsumeTime();
    			ai.nScore = 0;
    			ai.qId = q.strQuestionID;
    			btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_error);
    			if(q.strCorrectAnswer.equals(btnAnswerA.getText().toString()))
    			{
    				btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    			else if(q.strCorrectAnswer.equals(btnAnswerB.getText().toString()))
    			{
    				btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    			else
    			{
    				btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    		}
        }
		processAnswerFinish();
	}
	private void onClickOnAnswerD()
	{
		cbTimer.stopCountDownTime();
		PkQuestionInfo q = mainPkData.listQuesiton.get(nQuestionIndex);
		String strSelAnswer = q.strAnswerD;
		LogUtils.LogdTest("correct answer:"+q.strCorrectAnswer+" D:"+strSelAnswer);
		PkAnswerInfo ai = null;
        if(mainPkData.lPkID == 0)
        {
            ai = mainPkData.listAnswerLeft.get(nQuestionIndex);
            ai.strAnswer = strSelAnswer;
            if(strSelAnswer.trim().equals(q.strCorrectAnswer.trim()))
            {
                ai.nResult = 1;
                ai.nConsueTime = cbTimer.getConsumeTime();
                ai.nScore = (int) (cbTimer.getRemainTime() / 100);
                ai.qId = q.strQuestionID;
                btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
            }
            else
            {
                ai.nResult = 0;
                ai.nConsueTime = cbTimer.getConsumeTime();
                ai.nScore = 0;
                ai.qId = q.strQuestionID;
                btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_error);
                // For choice D the fallback is C, after A and B are checked.
                if(q.strCorrectAnswer.equals(btnAnswerA.getText().toString()))
                {
                    btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
                else if(q.strCorrectAnswer.equals(btnAnswerB.getText().toString()))
                {
                    btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
                else
                {
                    btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
                }
            }
        }
        else
        {
    		ai = mainPkData.listAnswerRight.get(nQuestionIndex);
    		ai.strAnswer = strSelAnswer;
    		if(strSelAnswer.trim().equals(q.strCorrectAnswer.trim()))
    		{
    			ai.nResult = 1;
    			ai.nConsueTime = cbTimer.getConsumeTime();
    			ai.nScore = (int) (cbTimer.getRemainTime() / 100);
    			ai.qId = q.strQuestionID;
    			btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
    		}
    		else
    		{
    			ai.nResult = 0;
    			ai.nConsueTime = cbTimer.getConsumeTime();
    			ai.nScore = 0;
    			ai.qId = q.strQuestionID;
    			btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_error);
    			if(q.strCorrectAnswer.equals(btnAnswerA.getText().toString()))
    			{
    				btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    			else if(q.strCorrectAnswer.equals(btnAnswerB.getText().toString()))
    			{
    				btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    			else
    			{
    				btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
    			}
    		}
        }
		processAnswerFinish();
	}
	
	private void processAnswerFinish()
	{
		// Disabling the buttons stops a second click from recording the same question again and
		// advancing the index twice.
		disableAllAnswer();
		// Must run before the increment, because updateScore reads the answer at the current
		// index.
		updateScore();
		
		nQuestionIndex++;
		// The 1000 delay leaves the highlighted buttons on screen before the next question or the
		// finish.
		sendActivityEmptyMessageDelayed(MSG_SHOW_QUESTION, 1000);
	}
	
	private void updateScore()
	{
	    // In a new challenge only the left player answers. In answer mode the right entry was just
	    // recorded, and the left entry holds the score already present in the loaded data, so both
	    // totals advance together.
	    if(pk_id==0)
        {
            PkAnswerInfo aiLeft = mainPkData.listAnswerLeft.get(nQuestionIndex);
            playerLeft.addScore(aiLeft.nScore);
        }
        else
        {
            PkAnswerInfo aiLeft = mainPkData.listAnswerLeft.get(nQuestionIndex);
            playerLeft.addScore(aiLeft.nScore);
            
            PkAnswerInfo aiRight = mainPkData.listAnswerRight.get(nQuestionIndex);
            playerRight.addScore(aiRight.nScore);
        }
	}
	
	private void disableAllAnswer()
	{
		btnAnswerA.setEnabled(false);
		btnAnswerB.setEnabled(false);
		btnAnswerC.setEnabled(false);
		btnAnswerD.setEnabled(false);
		cbTimer.stopCountDownTime();
	}
	
	private void enableAllAnswer()
	{
		// Restores the normal background, because the answer handlers leave the correct or error
		// backgrounds on the buttons.
		btnAnswerA.setBackgroundResource(R.drawable.btn_fight_answer_selector);
		btnAnswerB.setBackgroundResource(R.drawable.btn_fight_answer_selector);
		btnAnswerC.setBackgroundResource(R.drawable.btn_fight_answer_selector);
		btnAnswerD.setBackgroundResource(R.drawable.btn_fight_answer_selector);
		btnAnswerA.setEnabled(true);
		btnAnswerB.setEnabled(true);
		btnAnswerC.setEnabled(true);
		btnAnswerD.setEnabled(true);
	}
	
	@Override
	public void onTimeOver() {
		
		// A timeout counts as an answer: the answer is empty, the result and score are 0, and the
		// consumed time is still recorded.
		cbTimer.stopCountDownTime();
		PkQuestionInfo q = mainPkData.listQuesiton.get(nQuestionIndex);
		String strSelAnswer = "";
		String answer = q.strCorrectAnswer;
		
		PkAnswerInfo ai = null;
        if(mainPkData.lPkID == 0)
        {
            ai = mainPkData.listAnswerLeft.get(nQuestionIndex);
            ai.strAnswer = strSelAnswer;
            ai.nResult = 0;
            ai.nConsueTime = cbTimer.getConsumeTime();
            ai.nScore = 0;
            ai.qId = q.strQuestionID;
            
            //将正确答案显示给用户
            if(answer.equals(btnAnswerA.getText().toString()))
            {
                btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
            }
            else if(answer.equals(btnAnswerB.getText().toString()))
            {
                btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
            }
            else if(answer.equals(btnAnswerC.getText().toString()))
            {
                btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
            }
            else
            {
                btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
            }
        }
        else
        {
    		ai = mainPkData.listAnswerRight.get(nQuestionIndex);
    		ai.strAnswer = strSelAnswer;
    		ai.nResult = 0;
    		ai.nConsueTime = cbTimer.getConsumeTime();
    		ai.nScore = 0;
    		ai.qId = q.strQuestionID;
    		
    		//将正确答案显示给用户
    		if(answer.equals(btnAnswerA.getText().toString()))
    		{
    			btnAnswerA.setBackgroundResource(R.drawable.btn_answer_bg_click);
    		}
    		else if(answer.equals(btnAnswerB.getText().toString()))
    		{
    			btnAnswerB.setBackgroundResource(R.drawable.btn_answer_bg_click);
    		}
    		else if(answer.equals(btnAnswerC.getText().toString()))
    		{
    			btnAnswerC.setBackgroundResource(R.drawable.btn_answer_bg_click);
    		}
    		else
    		{
    			btnAnswerD.setBackgroundResource(R.drawable.btn_answer_bg_click);
    		}
        }
		// Goes through the same path as a click, so the quiz advances after the same delay.
		processAnswerFinish();
	}
	
	@Override
    protected void onPause() {
	    super.onPause();
        // Reports pause and resume to the analytics agent, alongside the base class lifecycle
        // calls.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
	    super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
	public void onBackPressed() {
    	LogUtils.LogdTest("onBackPressed");
    	final DialogQuitNotice dlg = new DialogQuitNotice(PlayerKillActivity.this);
		dlg.show();
    	dlg.setNotice("是否退出PK?");
		WindowManager windowManager = getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
		  WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		  int nHMargin = getResources().getDimensionPixelSize(R.dimen.fui_margin);
	    lp.width = display.getWidth() - nHMargin;
	    dlg.getWindow().setAttributes(lp);
		
		dlg.btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The timer is stopped before finishing so no onTimeOver callback arrives for a
				// closing screen.
				cbTimer.stopCountDownTime();
				finish();
			}
		});
		dlg.btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; the current question and timer carry on.
				dlg.dismiss();
			}
		});
	}
}
