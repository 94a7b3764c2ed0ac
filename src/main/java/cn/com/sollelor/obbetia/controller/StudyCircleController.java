/*
 * Binds one study-circle feed entry into a list row and wires the row's click actions; an entry is
 * either a PK match between two users or a shown-off picture with text. inflate stores the row's
 * child views in fields, so inflate must run before bind or unbind, and the fields always refer to
 * the row inflated last. bind fills the header, then picks the PK panel or the show-off panel by
 * feed_type, then the like and comment counts and up to six avatars, and attaches listeners that
 * capture the bound StudyCircle; unbind resets those avatars and detaches the listeners. Clicks
 * open profile, comment, image or PK screens, or submit a like through
 * UserFeedInteractionFunction, limited to once a day by timestamps kept in AppContext's
 * mapFeedLike.
 */
package cn.com.sollelor.obbetia.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.FeedInteractCommentActivity;
import cn.com.sollelor.obbetia.activity.FootMarkListActivity;
import cn.com.sollelor.obbetia.activity.PlayerKillActivity;
import cn.com.sollelor.obbetia.activity.ShowFeedImageActivity;
import cn.com.sollelor.obbetia.activity.UserProfilesActivity;
import cn.com.sollelor.obbetia.adapter.AbsAdapter;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.db.bean.StudyCircle;
import cn.com.sollelor.obbetia.function.UserFeedInteractionFunction;
import cn.com.sollelor.obbetia.result.AvatarList;
import cn.com.sollelor.obbetia.result.CommentInfo;
import cn.com.sollelor.obbetia.result.PkUserInfo;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.utils.AsyncImageLoader;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.DateUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.NetUtil;
import cn.com.sollelor.obbetia.view.DialogPkNotice;
import cn.com.sollelor.obbetia.view.MaskImage;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements the adapter's item-controller contract; every view field below is assigned only in
 * inflate and read in bind, unbind and the click listeners.
 */
public class StudyCircleController implements AbsAdapter.ListItemController<StudyCircle>
{	
	private ImageView feedAvatarView;
	private TextView feedNicknameView;
	private TextView feedTypeView;
	private TextView feedAddtimeView;
	
	private View ll_pk;
	private TextView pk_status;
	private ImageView pk_avatar_left;
	private Button pk_btn_left;
	private View pk_leave_msg_left_view;
	private TextView pk_leave_msg_left;
	
	private ImageView pk_avatar_right;
	private Button pk_btn_right;
	private View pk_leave_msg_right_view;
	private TextView pk_leave_msg_right;
	
	private View ll_showoff;
	private TextView showoff_text;
	private TextView showoff_text_cn;
	private ImageView showoff_image;
	
	private MaskImage feed_avatar_1;
	private MaskImage feed_avatar_2;
	private MaskImage feed_avatar_3;
	private MaskImage feed_avatar_4;
	private MaskImage feed_avatar_5;
	private MaskImage feed_avatar_6;
	
	private View btn_praise;
	private View btn_leave_message;
	
	private TextView tv_support_count;
	private TextView tv_comment_count;
	
	/**
	 * Loads remote images for the poster avatar, both PK avatars and the show-off thumbnail; the
	 * six small avatars go through AppContext's asyncImageLoader instead.
	 */
	private final BitmapUtils       bitmapUtils          = new BitmapUtils();
	/**
	 * Replaced on every bind; directToPk and the listeners created in bind use whichever context
	 * it holds at that moment.
	 */
	private Context mContext = null;
	
	public StudyCircleController(Context ctx) {
        super();
        mContext = ctx;
  }

	@Override
	public View inflate(Context context) {
		// Inflated without a parent, so the adapter receives a detached row view.
		View view = LayoutInflater.from(context).inflate(R.layout.item_feed_content, null);
	       
		feedAvatarView = (ImageView) view.findViewById(R.id.feed_avatar);
        feedNicknameView = (TextView) view.findViewById(R.id.feed_nickname);
        feedTypeView = (TextView) view.findViewById(R.id.feed_type);
        feedAddtimeView = (TextView) view.findViewById(R.id.feed_add_time);
        
        ll_pk = view.findViewById(R.id.ll_pk);
        pk_status  = (TextView) view.findViewById(R.id.pk_status);
        
        pk_avatar_left  = (ImageView) view.findViewById(R.id.pk_avatar_left);
        pk_btn_left = (Button) view.findViewById(R.id.pk_btn_left);
        pk_leave_msg_left_view = view.findViewById(R.id.pk_leave_msg_left_view);
        pk_leave_msg_left  = (TextView) view.findViewById(R.id.pk_leave_msg_left);

        pk_avatar_right  = (ImageView) view.findViewById(R.id.pk_avatar_right);
        pk_btn_right = (Button) view.findViewById(R.id.pk_btn_right);
        pk_leave_msg_right_view = view.findViewById(R.id.pk_leave_msg_right_view);
        pk_leave_msg_right  = (TextView) view.findViewById(R.id.pk_leave_msg_right);
        
        ll_showoff = view.findViewById(R.id.ll_showoff);
        showoff_text = (TextView) view.findViewById(R.id.showoff_text);
        showoff_text_cn = (TextView) view.findViewById(R.id.showoff_text_cn);
        showoff_image = (ImageView) view.findViewById(R.id.showoff_image);
        
        // Each avatar slot is its own sub-layout, and the MaskImage that shows the picture is that
        // slot's mi_icon child.
        feed_avatar_1 =  (MaskImage) view.findViewById(R.id.feed_avatar_1).findViewById(R.id.mi_icon);
        feed_avatar_2 =  (MaskImage) view.findViewById(R.id.feed_avatar_2).findViewById(R.id.mi_icon);
        feed_avatar_3 =  (MaskImage) view.findViewById(R.id.feed_avatar_3).findViewById(R.id.mi_icon);
        feed_avatar_4 =  (MaskImage) view.findViewById(R.id.feed_avatar_4).findViewById(R.id.mi_icon);
        feed_avatar_5 =  (MaskImage) view.findViewById(R.id.feed_avatar_5).findViewById(R.id.mi_icon);
        feed_avatar_6 =  (MaskImage) view.findViewById(R.id.feed_avatar_6).findViewById(R.id.mi_icon);
        
        btn_praise = view.findViewById(R.id.btn_praise);
        btn_leave_message =  view.findViewById(R.id.btn_leave_message);               
        
        tv_support_count =  (TextView) view.findViewById(R.id.tv_support_count);
        tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
        
        return view;
	}

	@Override
	public void bind(Context context, StudyCircle t, int position, View view) {
		// Stored so that directToPk, which the PK dialogs reach later, starts its activity from
		// the context of the latest bind.
		mContext = context;
		// An empty avatar URL falls back to the bundled default user image, decoded here on each
		// bind.
		if(!TextUtils.isEmpty(t.avatar)) {
			bitmapUtils.loadBitmap(t.avatar, feedAvatarView);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.item_mark_user_default);
			feedAvatarView.setImageBitmap(bmp);
		}
		feedNicknameView.setText(t.nickname);
		// Type 1 labels the entry as a PK and type 2 as a shown-off picture; any other value
		// leaves the label text unchanged.
		switch (t.feed_type) {
		case 1:
			feedTypeView.setText("发起了一次PK");
			break;
		case 2:
			feedTypeView.setText("炫耀了一张图片");
			break;

		default:
			break;
		}
		feedAddtimeView.setText(DateUtils.getNormalTime(t.add_time));
		
		// Only type 1 selects the PK panel; every other type, including unknown ones, is rendered
		// as show-off content.
		if(t.feed_type == 1) {
			// pk content
			showPkContent(t.feed_content);
		} else {
			// showing off content 
			showOffContent(context, t.feed_content);
		}
		
		// When comment_info is null the counts read zero and the avatar slots are not touched
		// here.
		CommentInfo comment_info = t.comment_info;
		if(comment_info != null) {
			tv_support_count.setText(String.valueOf(comment_info.getLike_num()));
			tv_comment_count.setText(String.valueOf(comment_info.getComment_num()));
			List<AvatarList> als = comment_info.getAvatar_list();
			bindAvatarList(context, als);
		} else {
			tv_support_count.setText("0");
			tv_comment_count.setText("0");
		}
		
		// Each listener captures the StudyCircle t; the PK buttons are wired even for show-off
		// entries, whose PK panel is hidden.
		btn_praise.setOnClickListener(new PraiseClick(mContext, t));
		btn_leave_message.setOnClickListener(new LeaveMessageClick(mContext, t));
		
		pk_btn_left.setOnClickListener(new PkLeftClick(mContext, t));
		pk_btn_right.setOnClickListener(new PkRigthClick(mContext, t));
		// The type value 2 is stored by AvatarClick, but its onClick ignores it and always opens
		// the profile.
		feedAvatarView.setOnClickListener(new AvatarClick(mContext, String.valueOf(t.user_id), 2));
	}
	
	/**
	 * Shows the PK panel, puts the defier on the left and the challenger on the right, then sets
	 * the result label; when a side's object is missing or parses to null, that side's views are
	 * left untouched.
	 */
	private void showPkContent(JSONObject feed_content) {
		ll_pk.setVisibility(View.VISIBLE);
		ll_showoff.setVisibility(View.GONE);
		feed_content.optInt("pk_id");
		// The score, right_num, avatar, name and message read below all come from this parsed JSON
		// object.
		PkUserInfo defier = PkUserInfo.parse(feed_content.optJSONObject("defier"));
		if(defier != null) {
			// set defier content
			if(!TextUtils.isEmpty(defier.avatar)) {
				bitmapUtils.loadBitmap(defier.avatar, pk_avatar_left);
			} else {
				pk_avatar_left.setImageResource(R.drawable.user_head_small);
			}

			String leave_msg = defier.leave_msg;
			// A null or empty message hides the left bubble; otherwise the bubble shows the
			// sender's name and the message.
			if(leave_msg == null || "".equals(leave_msg)) {				
				pk_leave_msg_left_view.setVisibility(View.GONE);
			} else {
				pk_leave_msg_left_view.setVisibility(View.VISIBLE);
				pk_leave_msg_left.setText(showLeaveMessage(defier));
			}
		}
		
		PkUserInfo challenger = PkUserInfo.parse(feed_content.optJSONObject("challenger"));
		if(challenger != null) {
			// set challenger content
			if(!TextUtils.isEmpty(challenger.avatar)) {
				bitmapUtils.loadBitmap(challenger.avatar, pk_avatar_right);	
			} else {
				pk_avatar_right.setImageResource(R.drawable.user_head_small);
			}

			String leave_msg = challenger.leave_msg;
			if(leave_msg == null || "".equals(leave_msg)) {				
				pk_leave_msg_right_view.setVisibility(View.GONE);
			} else {
				pk_leave_msg_right_view.setVisibility(View.VISIBLE);
				pk_leave_msg_right.setText(showLeaveMessage(challenger));
			}
		}
		
		// The result label is set only when both sides parsed; score decides win, loss or draw,
		// and right_num decides narrow or clear. For example, scores 90 against 80 with right_num
		// 9 against 6 give a difference of 3 and therefore the clear-win label.
		if(defier != null && challenger != null) {
			if(defier.score > challenger.score) {
				/// 差距在２道题之内为 险胜 其它为 大胜
				if((defier.right_num - challenger.right_num) <= 2) {
					pk_status.setText("险胜");
				} else {
					pk_status.setText("大胜");
				}
			} else if(defier.score < challenger.score) {
				// 差距在２道题之内为 险败于 其它为 大败于
				if((challenger.right_num - defier.right_num) <= 2) {
					pk_status.setText("险败于");
				} else {
					pk_status.setText("大败于");
				}
			}else {
				pk_status.setText("打平");
			}
		}
		// Each PK avatar opens the profile of the user it shows.
		if(defier != null) {
			pk_avatar_left.setOnClickListener(new StudyCircleController.AvatarClick(mContext, String.valueOf(defier.user_id), 2));
		}
		if(challenger != null) {
			pk_avatar_right.setOnClickListener(new StudyCircleController.AvatarClick(mContext, String.valueOf(challenger.user_id), 2));
		}
	}
	
	/**
	 * Builds the bubble text: nickname N and message M give "N:\nM", and a null or empty nickname
	 * makes username take its place.
	 */
	private String showLeaveMessage(PkUserInfo pui) {
		StringBuffer sb = new  StringBuffer();
		if(pui.nickname == null || "".equals(pui.nickname)) {
			sb.append(pui.username).append(":\n");
		} else {
			sb.append(pui.nickname).append(":\n");
		}
		sb.append(pui.leave_msg);
		return sb.toString();
	}	
	
	/**
	 * Switches the row to the picture panel. optString yields an empty string for a missing key,
	 * so text, text_cn and image are never null here.
	 */
	private void showOffContent(Context context, JSONObject feed_content) {
		ll_pk.setVisibility(View.GONE);
		ll_showoff.setVisibility(View.VISIBLE);
		
		LogUtils.LogBind("feed content:"+feed_content.toString());
		// Both captions go through filterLine and are trimmed again before display.
		String text = filterLine(feed_content.optString("text"));
		String text_cn = filterLine(feed_content.optString("text_cn"));
		
		text = text.trim();
		text_cn = text_cn.trim();
		showoff_text.setText(text);
		showoff_text_cn.setText(text_cn);
		
		// The full-size URL is used only by the zoom click; the thumbnail URL below is what the
		// row itself shows.
		String image = feed_content.optString("image");
		LogUtils.LogBind("big image:"+image);
		if(!TextUtils.isEmpty(image)) {
			showoff_image.setOnClickListener(new ZoomInClickListener(context, image));
		} else {
			// Clearing the listener keeps a reused row from opening the picture of the entry that
			// was bound before.
			showoff_image.setOnClickListener(null);
		}
		
		String image_thumbnail = feed_content.optString("image_thumbnail");
		LogUtils.LogBind("image_thumbnail:"+image_thumbnail);
		if(!TextUtils.isEmpty(image_thumbnail)) {
			bitmapUtils.loadBitmap(image_thumbnail, showoff_image);
		}
	}
	
	/**
	 * Opens ShowFeedImageActivity, passing the full-size URL in the "image_url" extra.
	 */
	private class ZoomInClickListener implements View.OnClickListener {
		private String strImageUrl = "";
		private Context ctx = null;
		
		public ZoomInClickListener(Context context, String imageUrl) {
			strImageUrl = imageUrl;
			ctx = context;
		}
		
		@Override
		public void onClick(View v) {
			Intent in = new Intent(ctx, ShowFeedImageActivity.class);
			in.putExtra("image_url", strImageUrl);
			ctx.startActivity(in);
		}
	}
	
	// Trims the text and drops a single trailing line break
	private String filterLine(String text) {
		String s ;
		// null becomes the empty string, so callers can call trim on the result without a null
		// check.
		if (text == null) {
			s = "";
		} else {
			s = text.trim();
			if(s.length() > 0) {
				int pos = s.lastIndexOf("\n");
				if(pos == (s.length()-1)) {
					if(pos > 0) {
						s = s.substring(0, pos);
					} else {
						s = "";
					}
				}
			}
		}
		
		return s;
	}
	
	/**
	 * Created fresh for every bind; feedKey is remembered so onPostResult can roll back the local
	 * like record when the request fails.
	 */
	private class PraiseClick implements View.OnClickListener, IResultCallback
	{
		private Context context;
		private String feedKey;
		private StudyCircle sc ;
		
		public PraiseClick(Context context, StudyCircle sc)
		{
			this.context = context;
			this.sc = sc;
		}
		
		@Override
		public void onClick(View v)
		{				
			// A missing id reads as "0", which is treated as an unregistered user.
			String user_id = ConfigHelper.getAppConfig(AppContext.getInstance()).get("official_user_id", "0");
			if ("0".equals(user_id)) {
				Toast.makeText(context,"您还未注册, 亲~", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Liking one's own entry is refused by comparing this numeric id with the poster's
				// user_id.
				long lLocalID = Long.parseLong(user_id);
				if(lLocalID == sc.user_id) {
					Toast.makeText(context,"不能给自已点赞哦, 亲~", Toast.LENGTH_SHORT).show();					
				} else {
					//  检测点赞列表中是否已存在该记录,以进行提示
					feedKey = "" + sc.feed_id + 'k' + user_id;
					
					// The key built just above joins the feed id, the letter k and the local user
					// id, so feed 42 and user 7 give "42k7", and each user keeps one timestamp per
					// feed.
					Long lTimeCur = System.currentTimeMillis();
					Long lLike = AppContext.getInstance().mapFeedLike.get(feedKey);
					
					// With no record the like is sent at once. With a record it is sent only when
					// more than 86400000 ms, one day, have passed, so a like recorded at time T
					// can be sent again from T+86400001. The timestamp is stored before the result
					// arrives.
					if(lLike == null) {
						UserFeedInteractionFunction mInteractionFunction = new UserFeedInteractionFunction(context, this);
						mInteractionFunction.commint(sc.feed_id, 1, null);
						AppContext.getInstance().mapFeedLike.put(feedKey, lTimeCur);
					} else {
						// 判定时间差是否在　一天　之内
						if (lLike+86400000L < lTimeCur) {
							UserFeedInteractionFunction mInteractionFunction = new UserFeedInteractionFunction(context, this);
							mInteractionFunction.commint(sc.feed_id, 1, null);
							AppContext.getInstance().mapFeedLike.put(feedKey, lTimeCur);
						} else {
							Toast.makeText(context,"你今天已赞过，一天之内不能再赞", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}

		@Override
		public void onPrepareTask(TaskMark taskMark) {
			
		}

		@Override
		public void onPostResult(TaskMark taskMark, Result result) {
			// A result code of 0 counts as success; the raised count is written back into
			// sc.comment_info, so a later bind of the same entry shows it too.
			if(result.getRes() == 0) {
				try {
					CommentInfo comment_info = sc.comment_info;
					if(comment_info != null) {
						int like_num = comment_info.getLike_num();
						like_num ++;
						
						tv_support_count.setText(String.valueOf(like_num));
						// Any exception in this block is swallowed, leaving the count as it was.
						sc.comment_info.setLike_num(like_num);
					}
				} catch(Exception e) {};
			} else {
				// Removing the record on failure lets the user try again straight away instead of
				// waiting a day.
				AppContext.getInstance().mapFeedLike.remove(feedKey);
				showToast(context, R.string.hint_support_fail);
			}
		}
	}
	
	/**
	 * Starts a new PK with pk_id 0, sending the local user from app config as the sender and the
	 * chosen opponent as the receiver; the id and nickname default to empty strings when missing.
	 */
	public void directToPk(String toNickname, String avatar, String toUserID) {
		String fromUserID = ConfigHelper.getAppConfig(mContext).loadKey("official_user_id", "");
		String fromNickname = ConfigHelper.getAppConfig(mContext).loadKey("BIND_ACCOUNT_NICKNAME", "");
		Intent intent = new Intent(mContext, PlayerKillActivity.class);
		intent.putExtra("pk_id", 0L);
		intent.putExtra("extra_user_avatar_image", avatar);
		intent.putExtra("from_user_id", fromUserID);
		intent.putExtra("from_nickname", fromNickname);
		
		intent.putExtra("to_user_id", toUserID);
		intent.putExtra("to_nickname", toNickname);
		mContext.startActivity(intent);
	}
	
	
	/**
	 * Handles the left PK button: it checks the defier, the login, self-play and the network in
	 * that order, then asks for confirmation in a dialog.
	 */
	private class PkLeftClick implements View.OnClickListener
	{
		private Context context;
		private StudyCircle sc ;
		
		public PkLeftClick(Context context, StudyCircle sc)
		{
			this.context = context;
			this.sc = sc;
		}
		
		@Override
		public void onClick(View v)
		{				
			String localUserID = ConfigHelper.getAppConfig(context).loadKey("official_user_id", "");
			// The opponent is parsed again from sc.feed_content at click time rather than taken
			// from what bind displayed.
			final PkUserInfo defier = PkUserInfo.parse(sc.feed_content.optJSONObject("defier"));
			if(defier == null) {
				Toast.makeText(context,"选择对手出错, 请选择其它PK进行PK", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// An empty id or "0" both mean nobody is logged in.
			if(localUserID.equals("") || localUserID.equals("0")) {
				Toast.makeText(context,"你未登陆, 请登陆后再进行PK", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Compared as strings, since the stored id is a string and the defier's user_id is
			// converted with String.valueOf.
			if(localUserID.equals(String.valueOf(defier.user_id))) {
				Toast.makeText(context,"不能与 自已 PK", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A missing connection stops the flow before any dialog is shown.
			if(!NetUtil.isNetworkConnected(context)) {
				Toast.makeText(context,"没有网络，无法PK。请查看网络设置", Toast.LENGTH_SHORT).show();
				return;
			}
			
				        // The context must be an Activity, because the cast is used to reach its
				        // window manager.
				        WindowManager windowManager = ((Activity)context).getWindowManager();
				        Display display = windowManager.getDefaultDisplay();
				        
				        final DialogPkNotice dlg1 = new DialogPkNotice(context);
				        dlg1.show();
				        dlg1.setNotice("是否与 " + defier.nickname + " 进行PK?");
				        
				        WindowManager.LayoutParams lp1 = dlg1.getWindow().getAttributes();
				        
				        int nHMargin1 = context.getResources().getDimensionPixelSize(R.dimen.fui_margin);
				         // The dialog width is the display width minus the fui_margin dimension,
				         // so a 1080 px display and a 40 px margin give 1040 px.
				         lp1.width = display.getWidth() - nHMargin1;
				         
				         dlg1.getWindow().setAttributes(lp1);
				        // Confirm closes the dialog and starts the PK against the defier; Cancel
				        // only closes it.
				        dlg1.btnConfirm.setOnClickListener(new View.OnClickListener()
				        {
				            public void onClick(View arg0) {
				                    dlg1.dismiss();
				                    directToPk(defier.nickname, defier.avatar, String.valueOf(defier.user_id));
				            }
				        });
				        
				        dlg1.btnCancel.setOnClickListener(new View.OnClickListener()
				        {
				            public void onClick(View arg0) {
				                    dlg1.dismiss();
				            }
				        });
		}
	}
	
	/**
	 * Same checks and dialog as PkLeftClick, but for the challenger object on the right.
	 */
	private class PkRigthClick implements View.OnClickListener
	{
		private Context context;
		private StudyCircle sc ;
		
		public PkRigthClick(Context context, StudyCircle sc)
		{
			this.context = context;
			this.sc = sc;
		}
		
		@Override
		public void onClick(View v)
		{				
			String localUserID = ConfigHelper.getAppConfig(context).loadKey("official_user_id", "");
			final PkUserInfo challenger = PkUserInfo.parse(sc.feed_content.optJSONObject("challenger"));
			if(challenger == null) {
				Toast.makeText(context,"选择对手出错, 请选择其它PK进行PK", Toast.LENGTH_SHORT).show();
				return;
			}
			if(localUserID.equals("") || localUserID.equals("0")) {
				Toast.makeText(context,"你未登陆, 请登陆后再进行PK", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(localUserID.equals(String.valueOf(challenger.user_id))) {
				Toast.makeText(context,"不能与 自已 PK", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!NetUtil.isNetworkConnected(context)) {
				Toast.makeText(context,"没有网络，无法PK。请查看网络设置", Toast.LENGTH_SHORT).show();
				return;
			}
			
				        WindowManager windowManager = ((Activity)context).getWindowManager();
				        Display display = windowManager.getDefaultDisplay();
				        
				        final DialogPkNotice dlg1 = new DialogPkNotice(context);
				        dlg1.show();
				        dlg1.setNotice("是否与 " + challenger.nickname + " 进行PK?");
				        
				        WindowManager.LayoutParams lp1 = dlg1.getWindow().getAttributes();
				        
				        int nHMargin1 = context.getResources().getDimensionPixelSize(R.dimen.fui_margin);
				         lp1.width = display.getWidth() - nHMargin1;
				         
				         dlg1.getWindow().setAttributes(lp1);
				        dlg1.btnConfirm.setOnClickListener(new View.OnClickListener()
				        {
				            public void onClick(View arg0) {
				                    dlg1.dismiss();
				                    directToPk(challenger.nickname, challenger.avatar, String.valueOf(challenger.user_id));
				            }
				        });
				        
				        dlg1.btnCancel.setOnClickListener(new View.OnClickListener()
				        {
				            public void onClick(View arg0) {
				                    dlg1.dismiss();
				            }
				        });
		}
	}
	
	/**
	 * Opens FeedInteractCommentActivity for the captured entry's feed_id.
	 */
	private class LeaveMessageClick implements View.OnClickListener
	{
		private Context context;
		private StudyCircle sc ;
		
		public LeaveMessageClick(Context context, StudyCircle sc)
		{
			this.context = context;
			this.sc = sc;
		}
		
		private void directToFeedInteractComment(Context context, long feed_id) {
			Intent intent = new Intent(context, FeedInteractCommentActivity.class);
			intent.putExtra("feed_id", feed_id);
			context.startActivity(intent);
		}
		
		@Override
		public void onClick(View v)
		{	
			
			directToFeedInteractComment(context, sc.feed_id);		
		
		}
	}
	
	@Override
	public void unbind(Context context, View view) {
		// One default bitmap is decoded once and shared by all six slots; the tag is cleared so
		// that a late image callback from setImageView no longer matches and is ignored.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_user_default);
		feed_avatar_1.setImageSource(bmp);
		feed_avatar_1.setOnClickListener(null);
		feed_avatar_1.setTag(null);
		feed_avatar_2.setImageSource(bmp);
		feed_avatar_2.setOnClickListener(null);
		feed_avatar_2.setTag(null);
		feed_avatar_3.setImageSource(bmp);
		feed_avatar_3.setOnClickListener(null);
		feed_avatar_3.setTag(null);
		feed_avatar_4.setImageSource(bmp);
		feed_avatar_4.setOnClickListener(null);
		feed_avatar_4.setTag(null);
		feed_avatar_5.setImageSource(bmp);
		feed_avatar_5.setOnClickListener(null);		
		feed_avatar_5.setTag(null);
		feed_avatar_6.setImageSource(bmp);
		feed_avatar_6.setOnClickListener(null);
		feed_avatar_6.setTag(null);
		
		// Detaching the listeners drops their references to the previous StudyCircle.
		btn_praise.setOnClickListener(null);
		btn_leave_message.setOnClickListener(null);
		
		pk_btn_left.setOnClickListener(null);
		pk_btn_right.setOnClickListener(null);
		
		feedAvatarView.setOnClickListener(null);
	}
	
	/**
	 * Maps list positions 0 to 5 onto the six fixed slots; entries after the sixth are ignored,
	 * and slots with no entry are left as they are here.
	 */
	private void bindAvatarList(Context context, List<AvatarList> als) {
		if(als != null) {
			for(int i=0; i<als.size(); i++) {
				AvatarList al = als.get(i);
				if(i == 0) {
					setAvatarView(context, al, feed_avatar_1);
				} else if(i==1){
					setAvatarView(context, al, feed_avatar_2);
				} else if(i==2){
					setAvatarView(context, al, feed_avatar_3);
				} else if(i==3){
					setAvatarView(context, al, feed_avatar_4);
				} else if(i==4){
					setAvatarView(context, al, feed_avatar_5);
				} else if(i==5){
					setAvatarView(context, al, feed_avatar_6);
				}
			}
		}
	}
	
	private void setAvatarView(Context context, AvatarList al, MaskImage feed_avatar) {
		// The tag holds the URL requested for this slot; setImageView's callback compares it to
		// drop images that arrive after the slot has been rebound.
		feed_avatar.setTag(al.getAvatar());
		if(!TextUtils.isEmpty(al.getAvatar())) {
			setImageView(context, al.getAvatar(), feed_avatar);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_user_default);
			feed_avatar.setImageSource(bmp);
		}
			
		// The type value 2 makes FeedMarkClick open that user's profile.
		feed_avatar.setOnClickListener(new FeedMarkClick(context, String.valueOf(al.getUser_id()), 2));
	}
	
	/**
	 * The returned drawable is treated as an immediate hit and shown at once; when it is null the
	 * default avatar is shown until the callback supplies the picture.
	 */
	private void setImageView(final Context context, final String url, final MaskImage image) {
		Drawable cachedImage = null;
		    cachedImage = AppContext.getInstance().asyncImageLoader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback() {
		        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		        	// A changed or cleared tag means the slot now belongs to another URL, so this
		        	// result is discarded.
		        	if(!url.equals(image.getTag())) {
		        		return;
		        	}
		        	if(imageDrawable != null) {
		        		// The loaded drawable is cast to BitmapDrawable because MaskImage takes a
		        		// Bitmap; a null result shows the default avatar instead.
		        		BitmapDrawable bd = (BitmapDrawable) imageDrawable;
		        		Bitmap bmp = bd.getBitmap();
		        		image.setImageSource(bmp);
		        	} else {
		        		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_user_default);
		    			image.setImageSource(bmp);
		        	}
		        }
		    });

		    if (cachedImage == null) {		        	
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_user_default);
    			image.setImageSource(bmp);
		    } else {
		    	BitmapDrawable bd = (BitmapDrawable) cachedImage;
        		Bitmap bmp = bd.getBitmap();		  
        		image.setImageSource(bmp );
		    }
	}
	
	private void directToFootMarkList(Context context, int footMarkType) {
		Intent intent = new Intent(context, FootMarkListActivity.class);
		intent.putExtra("foot_print_type", footMarkType);
		context.startActivity(intent);
	}
	
	/**
	 * Only type 2 opens the clicked user's profile; type 1 and any other value do nothing.
	 */
	private class FeedMarkClick implements View.OnClickListener
	{
		private String userId = "";
		private int type = 1;
		private Context context;
		
		public FeedMarkClick(Context context, String userId, int type)
		{
			this.context = context;
			this.userId = userId;
			this.type = type;
		}
		
		@Override
		public void onClick(View v)
		{
			switch (type) {
				case 1:
					break;
				case 2:
					directToOtherProfiles(context, userId);
					break;
				default:
					break;
			}
		}
	}
	
	
	/**
	 * Stores a type, but onClick ignores it and always opens the profile.
	 */
	private class AvatarClick implements View.OnClickListener
	{
		private String userId = "";
		private int type = 1;
		private Context context;
		
		public AvatarClick(Context context, String userId, int type)
		{
			this.context = context;
			this.userId = userId;
			this.type = type;
		}
		
		@Override
		public void onClick(View v)
		{
			directToOtherProfiles(context, userId);
		}
	}
	
	/**
	 * Opens UserProfilesActivity with user_profiles_type 1 and the user id passed as a string.
	 */
	private void directToOtherProfiles(Context context, String user_id) {
		Intent intent = new Intent(context, UserProfilesActivity.class);
		intent.putExtra("user_profiles_type", 1);
		intent.putExtra("user_id", user_id);
		context.startActivity(intent);
	}
	/**
	 * One Toast is shared by every showToast call on this controller.
	 */
	private Toast mToast ;
	/**
	 * 显示字条
	 */
	protected void showToast(Context context, int resId)
	{
		// The toast is created only on first use, with that call's context; later calls only
		// change its text and duration before showing it again.
		if (mToast == null)
		{
			mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		}
		mToast.setText(resId);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}
}
