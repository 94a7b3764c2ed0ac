/*
 * Shown after a PK match to offer further opponents. GVAdapter renders the recommendation list in
 * a horizontal Gallery, and the gallery's selection drives both the adapter's highlight and the
 * detail text. onCreate inflates the layout, fills the notice with the finished opponent's
 * nickname, attaches the adapter and the listener, and then selects the middle item. The chosen
 * opponent is exposed through the public target field. The PK and cancel buttons are public fields
 * with no listeners attached here.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.bean.PkCommendUserInfo;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;

/**
 * PK结束推荐
 */
public class DialogPkEndCommendList extends Dialog implements
		AdapterView.OnItemSelectedListener {

	private TextView tvTitle = null;
	private TextView tvNotice = null;
	private TextView tvDetail = null;

	/**
	 * Public fields assigned in onCreate, with no listeners set here; they are null before the
	 * dialog is created.
	 */
	public Button btnPk = null;
	public Button btnCancel = null;
	public EditText etMsg = null;

	private GridView gvCommend = null;
	private Gallery glyCommend = null;
	private GVAdapter adapter = null;

	/**
	 * Starts as an empty list and is replaced by the caller's own list in the three-argument
	 * constructor; the adapter and onItemSelected both read this same list object.
	 */
	public ArrayList<PkCommendUserInfo> listCommend = new ArrayList<PkCommendUserInfo>();

	private BitmapUtils mBitmapUtils = new BitmapUtils();
	private String strNickname = "";

	/**
	 * Opponent chosen last in the gallery; null until the first selection reaches onItemSelected.
	 */
	public PkCommendUserInfo target = null;


	public DialogPkEndCommendList(Context context) {
		super(context, R.style.MyDialogStyle);
	}

	public DialogPkEndCommendList(Context context,
			ArrayList<PkCommendUserInfo> list, String strOppNickname) {
		super(context, R.style.MyDialogStyle);

		listCommend = list;
		strNickname = strOppNickname;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand so its views can be looked up on rootView before it is
		// set as the content.
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_pk_end_commend, null);

		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		tvNotice = (TextView) rootView.findViewById(R.id.tv_notice);
		tvDetail = (TextView) rootView.findViewById(R.id.tv_detail);

		tvNotice.setText("你已完成与 " + strNickname + " 的PK,可选择以下的对手继续PK,或者退出");
		tvDetail.setText("");

		btnPk = (Button) rootView.findViewById(R.id.btn_pk);
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

		glyCommend = (Gallery) rootView.findViewById(R.id.gly_list);
		adapter = new GVAdapter(getContext(), listCommend);

		glyCommend.setAdapter(adapter);
		glyCommend.setOnItemSelectedListener(this);
		setContentView(rootView);
		LogUtils.LogeTest("index:" + listCommend.size() / 2);
		// Starts on the middle item: 4 items select index 1 (4 / 2 - 1) and 5 items select index
		// 2, while an empty list gives -1.
		if (listCommend.size() % 2 == 0) {
			glyCommend.setSelection((listCommend.size() / 2) - 1);
		} else {
			glyCommend.setSelection(listCommend.size() / 2);
		}
	}

	private void initCommendList() {

	}

	/**
	 * Like setTitle below, this writes to a view bound in onCreate without a null check, so call
	 * it only after the dialog has been created. setTitle overloads Dialog.setTitle for String
	 * arguments.
	 */
	public void setNotice(String strNotice) {
		tvNotice.setText(strNotice);
	}

	public void setTitle(String strTitle) {
		tvTitle.setText(strTitle);
	}

	public class GVAdapter extends BaseAdapter {

		/**
		 * Position whose selection marker is shown; it is 0 until onItemSelected passes on the
		 * gallery's choice.
		 */
		private int selectItem = 0;

		private Context mContext;
		private ArrayList<PkCommendUserInfo> mGist;

		public GVAdapter(Context context, ArrayList<PkCommendUserInfo> gist) {
			this.mContext = context;
			this.mGist = gist;
		}

		@Override
		public int getCount() {
			return mGist.size();
		}

		@Override
		public Object getItem(int position) {
			return mGist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectItem(int selectItem) {
			// Rebinds only when the selection actually moves, because notifyDataSetChanged redraws
			// every visible item.
			if (this.selectItem != selectItem) {
				this.selectItem = selectItem;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GViewHolder holder;
			// A recycled view carries its GViewHolder in the tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gv_commend, null, false);
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.ivSelected = (ImageView) convertView
						.findViewById(R.id.iv_selected);
				holder.tvNickname = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			// The marker is set both ways on every bind, because a recycled view may still show
			// the marker from an earlier position.
			if (selectItem == position) {
				holder.ivSelected.setVisibility(View.VISIBLE);
			} else {
				holder.ivSelected.setVisibility(View.GONE);
			}

			PkCommendUserInfo info = mGist.get(position);
			holder.tvNickname.setText(info.nickname);
			// TextUtils.isEmpty covers both null and empty avatar URLs, and either one falls back
			// to the bundled small head image.
			if (!TextUtils.isEmpty(info.avatar)) {
				mBitmapUtils.loadBitmap(info.avatar, holder.ivAvatar);
			} else {
				holder.ivAvatar.setImageResource(R.drawable.user_head_small);
			}

			return convertView;
		}

	}

	private static class GViewHolder {
		ImageView ivAvatar;
		ImageView ivSelected;
		TextView tvNickname;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps the adapter's marker in step with the gallery, then shows a detail line. An empty
		// pk_time gives the plain prompt; a non-empty one says that an unfinished PK exists
		// between the two players.
		adapter.setSelectItem(position);
		PkCommendUserInfo info = listCommend.get(position);
		if (info != null) {
			if (info.pk_time.equals("")) {
				tvDetail.setText("当前选中对手为: " + info.nickname + ", \n点击下方开始按钮进行PK");
			} else {
				tvDetail.setText("当前选中对手为: " + info.nickname
						+ ", \n你们之间有PK未完成, 点击下方开始按钮进行PK");
			}
			// target changes only for a non-null entry, so a null list item leaves the previous
			// choice in place.
			target = info;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
