/*
 * Shows a ranking held in memory as RankTop objects and lets the user start a PK against a listed
 * user. getView reuses a given convertView and its cached RankTopHolder, or else inflates a row
 * and caches its children. Each row's PK button runs a network check, a logged-in check and a self
 * check in that order, then opens a confirmation dialog. Its confirm button calls directToPk,
 * which starts PlayerKillActivity only when the stored bind status is a success.
 */
package cn.com.sollelor.obbetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.PlayerKillActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.bean.RankTop;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.NetUtil;
import cn.com.sollelor.obbetia.view.DialogPkNotice;

import java.util.List;

public class RankTopNetAdapter extends BaseAdapter {

    public static class RankTopHolder {
        ImageView imv_pk;
        ImageView imv_rank_user_avatar;
        ImageView imv_rank_user_sex;

        TextView tv_rank_user_name;
        TextView tv_user_top_rank;
        TextView tv_top_user_score;
    }

    private LayoutInflater mInflater;
    /**
     * The list is kept by reference as passed in. A null list makes getCount report 0, so getItem
     * is never reached for it.
     */
    private List<RankTop> lstRankTop;

    private Context mContext;
    private BitmapUtils mBitmapUtils = new BitmapUtils();

    public RankTopNetAdapter(Context ctx, List<RankTop> list) {
        lstRankTop = list;
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return lstRankTop == null ? 0 : lstRankTop.size();
    }

    @Override
    public RankTop getItem(int position) {
        return lstRankTop.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not stay with a user when the order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankTopHolder holder;
        // Rows are recycled: a non-null convertView already carries its holder as its tag.
        if (convertView == null) {
            holder = new RankTopHolder();
            convertView = mInflater.inflate(R.layout.layout_topten_reviews_item, null);
            holder.imv_rank_user_avatar = (ImageView) convertView.findViewById(R.id.imv_rank_user_avatar);
            holder.imv_rank_user_sex = (ImageView) convertView.findViewById(R.id.imv_rank_user_sex);
            holder.tv_rank_user_name = (TextView) convertView.findViewById(R.id.tv_rank_user_name);
            holder.tv_user_top_rank = (TextView) convertView.findViewById(R.id.tv_user_top_rank);
            holder.tv_top_user_score = (TextView) convertView.findViewById(R.id.tv_top_user_score);
            holder.imv_pk = (ImageView) convertView.findViewById(R.id.imv_pk);

            convertView.setTag(holder);
        } else {
            holder = (RankTopHolder) convertView.getTag();
        }

        RankTop rankTop = getItem(position);
        int rank = rankTop.getRank();

        // Ranks 1 to 3 get a rank-specific drawable background with no text. Other ranks clear the
        // background with 0 and show the number, which undoes a top-three look left on a recycled
        // row.
        switch (rank) {
        case 1:
            holder.tv_user_top_rank.setBackgroundResource(R.drawable.rank_top_num_1);
            // 设置一个字符串，能起到空间占位
            holder.tv_user_top_rank.setText("");
            break;
        case 2:
            holder.tv_user_top_rank.setBackgroundResource(R.drawable.rank_top_num_2);
            holder.tv_user_top_rank.setText("");
            break;
        case 3:
            holder.tv_user_top_rank.setBackgroundResource(R.drawable.rank_top_num_3);
            holder.tv_user_top_rank.setText("");
            break;
        default:
            holder.tv_user_top_rank.setBackgroundResource(0);
            holder.tv_user_top_rank.setText(String.valueOf(rank));
            break;
        }

        final String user_id = rankTop.getUser_id();
        // The user id is stored under a resource key next to the holder tag without replacing it.
        convertView.setTag(R.id.tag_beviewed_user_id, user_id);

        String nick_name = rankTop.getNickname();
        // An empty or null nickname falls back to the user name, and that name is also used in the
        // dialog text and the PK extras.
        if (!TextUtils.isEmpty(nick_name)) {
            holder.tv_rank_user_name.setText(nick_name);
        } else {
            final String user_name = rankTop.getUsername();
            nick_name = user_name;
            holder.tv_rank_user_name.setText(nick_name);
        }

        String sex = rankTop.getSex();
        // Sex is a string here. Only "0" shows the girl icon, and any other value, null included,
        // shows the boy icon.
        if ("0".equals(sex)) {
            holder.imv_rank_user_sex.setImageResource(R.drawable.icon_sex_girl);
        } else {
            holder.imv_rank_user_sex.setImageResource(R.drawable.icon_sex_boy);
        }
        
        int score = rankTop.getScore();
        holder.tv_top_user_score.setText(String.format(mContext.getString(R.string.top_rank_score), score));
        final String avatarUrl = rankTop.getAvatar_small();
        // A row with no avatar URL gets the default head image, so a reused row does not keep an
        // earlier user's picture.
        if (!TextUtils.isEmpty(avatarUrl)) {
            mBitmapUtils.loadBitmap(avatarUrl, holder.imv_rank_user_avatar);
        } else {
            holder.imv_rank_user_avatar.setImageResource(R.drawable.user_head_small);
        }

        final String pkName = nick_name;
        // The listener is rebuilt on every getView call, so it captures this position's id, name
        // and avatar.
        holder.imv_pk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String fromUserID = ConfigHelper.getAppConfig(mContext).loadKey("official_user_id", "");
                if (!NetUtil.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, "没有网络，无法PK。请查看网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty id, which is the default when the key is absent, or "0" counts as not
                // logged in. The self check below only runs once this passes.
                if (fromUserID.equals("") || fromUserID.equals("0")) {
                    Toast.makeText(mContext, "你未登陆，无法PK", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (user_id.equals(fromUserID)) {
                    Toast.makeText(mContext, "不能与自已PK", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The context must be an Activity, or this cast throws a ClassCastException.
                WindowManager windowManager = ((Activity) mContext).getWindowManager();
                Display display = windowManager.getDefaultDisplay();

                final DialogPkNotice dlg = new DialogPkNotice(mContext);
                dlg.show();
                dlg.setNotice("是否与" + pkName + "进行PK?");
                WindowManager.LayoutParams lp1 = dlg.getWindow().getAttributes();
                int nHMargin1 = mContext.getResources().getDimensionPixelSize(R.dimen.fui_margin);
                // The dialog width is the screen width minus the fui_margin dimension in pixels.
                // For example, 720 px minus a 32 px margin gives 688 px. It is applied after
                // show().
                lp1.width = display.getWidth() - nHMargin1;
                dlg.getWindow().setAttributes(lp1);

                dlg.btnConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        directToPk(pkName, avatarUrl, user_id);
                    }
                });

                dlg.btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
            }
        });

        return convertView;
    }

    private void directToPk(String toNickname, String avatar, String toUserID) {
        // The own id is read from config again at confirm time, and the self check is repeated
        // with it.
        String fromUserID = ConfigHelper.getAppConfig(mContext).loadKey("official_user_id", "");
        String fromNickname = ConfigHelper.getAppConfig(mContext).loadKey("BIND_ACCOUNT_NICKNAME", "");
        LogUtils.LogdTest("fromUserID:" + fromUserID + " toUserID:" + toUserID);
        if (toUserID.equals(fromUserID)) {
            Toast.makeText(mContext, "不能与自已PK", Toast.LENGTH_SHORT).show();
            return;
        }

        // The PK screen opens only when the bind status equals BIND_OFFICIAL_ACCOUNT_SUCCESS. A
        // missing key reads as 0, and any other status shows a not-logged-in toast.
        int officialLoginStatus = ConfigHelper.getAppConfig(mContext).getInt("bind_account_status", 0);
        if (AppConstants.BIND_OFFICIAL_ACCOUNT_SUCCESS == officialLoginStatus) {
            Intent intent = new Intent(mContext, PlayerKillActivity.class);
            intent.putExtra("pk_id", 0L);
            intent.putExtra("extra_user_avatar_image", avatar);
            intent.putExtra("from_user_id", fromUserID);
            intent.putExtra("from_nickname", fromNickname);
            intent.putExtra("to_user_id", toUserID);
            intent.putExtra("to_nickname", toNickname);
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, "您还未登录", Toast.LENGTH_SHORT).show();
        }

    }

}
