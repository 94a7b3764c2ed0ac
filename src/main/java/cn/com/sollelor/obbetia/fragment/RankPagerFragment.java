/*
 * Shows a ranking screen with three tab headers over a nested pager of three list fragments, plus
 * an avatar button that opens the side drawer. Tab taps and page swipes both end in
 * changeTitleBackground, so the header art follows the selected page. updateIconUser resolves the
 * avatar and delivers it as an MSG_UPDATE_ICON message, which handleFragmentMessage sets on the
 * view. A broadcast receiver registered while the view is built re-runs that lookup on login and
 * logout, and onDestroy unregisters it.
 */
package cn.com.sollelor.obbetia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.ObbeTiaActivity;
import cn.com.sollelor.obbetia.adapter.TabPagerAdapter;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.ui.IScrollable;
import cn.com.sollelor.obbetia.utils.AsyncImageLoader;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.view.ChildViewPager;
import cn.com.sollelor.obbetia.view.MaskImage;

import java.util.ArrayList;
import java.util.List;

public class RankPagerFragment extends BaseFragment implements IScrollable,View.OnClickListener,ViewPager.OnPageChangeListener {

    private ChildViewPager mChildViewPager;

    private TextView tv_all_rank;
    private TextView tv_today_rank;
    private TextView tv_pk_rank;

    private MaskImage miUserSetting;

    /**
     * Created in onCreateContentView and registered on the host activity; set back to null once
     * unregistered.
     */
    private BroadcastReceiver mBroadcastReceiver;

    private AsyncImageLoader.ImageCallback miCallback = null;

    public RankPagerFragment() {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       ViewGroup container) {
        View rootView = inflater.inflate(R.layout.rank_pager_fragment,
                container, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvTitle.setText("排行榜");

        tv_all_rank = (TextView) rootView.findViewById(R.id.tv_all_rank);
        tv_today_rank = (TextView) rootView.findViewById(R.id.tv_today_rank);
        tv_pk_rank = (TextView) rootView.findViewById(R.id.tv_pk_rank);

        // Starts the header on the first tab, matching the pager's initial page.
        changeTitleBackground(0);

        tv_all_rank.setOnClickListener(this);
        tv_today_rank.setOnClickListener(this);
        tv_pk_rank.setOnClickListener(this);

        mChildViewPager = (ChildViewPager) rootView
                .findViewById(R.id.details);
        // Under support-v4 r7 the pages go through the activity's fragment manager, which finds
        // their container and names them by its id: it must differ from the main pager's.
        mChildViewPager.setId(View.generateViewId());
        mChildViewPager.setOnPageChangeListener(this);

        // Page i here is the page shown for tab i (tv_all_rank, tv_today_rank, tv_pk_rank), so
        // this order must match the indexes used by changeSelectionItem and changeTitleBackground.
        List<BaseFragment> lstFragment = new ArrayList<BaseFragment>();
        DragListFragment mTotalRankListFragment = DragListFragment.newInstance(2);
        DragListFragment mTodayRankListFragment = DragListFragment.newInstance(1);
        DragListFragment mRodeoRankListFragment = DragListFragment.newInstance(4);

        lstFragment.add(mTotalRankListFragment);
        lstFragment.add(mTodayRankListFragment);
        lstFragment.add(mRodeoRankListFragment);

        TabPagerAdapter tpAdapter=new TabPagerAdapter(getChildFragmentManager());
        tpAdapter.setLstFragment(lstFragment);
        mChildViewPager.setAdapter(tpAdapter);

        // Registers through getActivity(), so the fragment must be attached when its view is
        // created.
        initBroastcastReceiver();

        miUserSetting = (MaskImage) rootView.findViewById(R.id.mi_setting);
        miUserSetting.setOnClickListener(this);

        updateIconUser();

        return rootView;
    }

    @Override
    protected void handleFragmentMessage(Message msg) {
        // A null bitmap returns early and skips the base handler. Otherwise the message also
        // reaches super after the icon is set. With no icon view yet, the bitmap is dropped but
        // super still runs.
        switch (msg.what) {
            case MSG_UPDATE_ICON:
                if (miUserSetting != null) {
                    Bitmap bmp = (Bitmap) msg.obj;
                    if(bmp != null)
                        miUserSetting.setImageSource(bmp);
                    else
                        return;
                }
                break;
            default:
                break;
        }
        super.handleFragmentMessage(msg);
    }

    /**
     * Treats the user as logged in only when official_user_id is neither empty nor "0" and an
     * avatar URL is stored; otherwise the bundled default icon is posted.
     */
    protected void updateIconUser() {
        LogUtils.LogBind("updateIconUser");
        // 先获取当前用户是否已经登录，本地是否保存了url

        String strUserID = mConfigHelper.loadKey("official_user_id", "");
        String strAvatarUrl = mConfigHelper.get("BIND_ACCOUNT_IMAGE", "");
        if (!strUserID.equals("") && !strUserID.equals("0")
                && !strAvatarUrl.equals("")) {
            // 加载本地已有图片，或下载新图片
            LogUtils.LogBind("loading:" + strAvatarUrl);
            // A non-null return value and the callback both lead to the same MSG_UPDATE_ICON
            // message, so the icon updates on whichever arrives. Both casts require bitmap-backed
            // drawables.
            Drawable da = AppContext.getInstance().asyncImageLoader
                    .loadDrawable(getActivity(), strAvatarUrl,
                            new AsyncImageLoader.ImageCallback() {

                                @Override
                                public void imageLoaded(Drawable imageDrawable,
                                                        String imageUrl) {
                                    LogUtils.LogBind("update image:" + imageUrl);
                                    BitmapDrawable bd = (BitmapDrawable) imageDrawable;
                                    Bitmap bmp = bd.getBitmap();
                                    // The callback does not touch the view itself; it posts the
                                    // bitmap so that handleFragmentMessage applies it.
                                    Message msg = new Message();
                                    msg.what = MSG_UPDATE_ICON;
                                    msg.obj = bmp;
                                    sendFragmentMessage(msg);
                                }
                            });
            if (da != null) {
                LogUtils.LogBind("da not null");
                BitmapDrawable bd = (BitmapDrawable) da;
                Bitmap bmp = bd.getBitmap();
                Message msg = new Message();
                msg.what = MSG_UPDATE_ICON;
                msg.obj = bmp;
                sendFragmentMessage(msg);
            }

        } else {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_user_default);
            Message msg = new Message();
            msg.what = MSG_UPDATE_ICON;
            msg.obj = bmp;
            sendFragmentMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so getActivity() must still return the host at
        // this point.
        uninitBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public boolean isScrollable(IScrollable.Direction direction) {
        // Delegates to the child pager, and answers false before the view is created.
        return mChildViewPager != null ? mChildViewPager.isScrollable(direction)
                : false;
    }

    @Override
    public int getScrollableCurrent() {
        // Always reports 0, whichever page is showing.
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.mi_setting:
            {
                // The host must be a ObbeTiaActivity for the cast to succeed.
                if (mHostActivity != null) {
                    ((ObbeTiaActivity) mHostActivity).side_drawer.showMenu();
                }
                break;
            }
            // Each tab moves to the page of the same index.
            case R.id.tv_all_rank:
            {
                changeSelectionItem(0);
                break;
            }
            case R.id.tv_today_rank:
            {
                changeSelectionItem(1);
                break;
            }
            case R.id.tv_pk_rank:
            {
                changeSelectionItem(2);
                break;
            }
        }
    }

    private void initBroastcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Both actions trigger the same refresh. updateIconUser picks between the stored
                // avatar and the default icon based on what is saved at that moment.
                if (action.equals("action.login.success")
                        || action.equals("action.logout.account")) {
                    updateIconUser();
                }
            }
        };

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("action.login.success");
        mFilter.addAction("action.logout.account");
        getActivity().registerReceiver(mBroadcastReceiver, mFilter);
    }

    private void uninitBroadcastReceiver() {
        // The guard makes this a no-op when nothing was registered and when called a second time.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Updates the header first, then moves the pager. When the page actually changes,
     * onPageSelected sets the same backgrounds again.
     */
    private void changeSelectionItem(int position)
    {
        changeTitleBackground(position);
        mChildViewPager.setCurrentItem(position);
    }

    private void changeTitleBackground(int position)
    {
        // Each position selects one art set (left, middle or right) for all three tabs; any other
        // value leaves the backgrounds unchanged.
        switch(position)
        {
            case 0:
            {
                tv_all_rank.setBackgroundResource(R.drawable.rank_left_1);
                tv_today_rank.setBackgroundResource(R.drawable.rank_left_2);;
                tv_pk_rank.setBackgroundResource(R.drawable.rank_left_3);
                break;
            }
            case 1:
            {
                tv_all_rank.setBackgroundResource(R.drawable.rank_middle_1);
                tv_today_rank.setBackgroundResource(R.drawable.rank_middle_2);;
                tv_pk_rank.setBackgroundResource(R.drawable.rank_middle_3);
                break;
            }
            case 2:
            {
                tv_all_rank.setBackgroundResource(R.drawable.rank_right_1);
                tv_today_rank.setBackgroundResource(R.drawable.rank_right_2);
                tv_pk_rank.setBackgroundResource(R.drawable.rank_right_3);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the header in step with swipes, which do not pass through onClick.
        changeTitleBackground(position);
    }
}
