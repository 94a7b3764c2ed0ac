/*
 * Binds rows of a ranking cursor into list items and lets the user start a PK against a listed
 * user. newView inflates a row and keeps its child views in a RankTopHolder tag, and bindView
 * fills that holder from the cursor. Each PK button click runs a self check and a network check,
 * then shows a confirmation dialog. On confirm, directToPk checks the bind status in app config
 * before launching PlayerKillActivity.
 */
package cn.com.sollelor.obbetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.activity.PlayerKillActivity;
import cn.com.sollelor.obbetia.app.ConfigHelper;
import cn.com.sollelor.obbetia.bean.AppConstants;
import cn.com.sollelor.obbetia.utils.BitmapUtils;
import cn.com.sollelor.obbetia.utils.LogUtils;
import cn.com.sollelor.obbetia.utils.NetUtil;
import cn.com.sollelor.obbetia.view.DialogPkNotice;

public class RankTopAdapter extends CursorAdapter {

    /**
     * Caches the child views of one row, so bindView fills them without calling findViewById
     * again.
     */
    public static class RankTopHolder {
        ImageView imv_pk;
        ImageView imv_rank_user_avatar;
        ImageView imv_rank_user_sex;

        TextView tv_rank_user_name;
        TextView tv_user_top_rank;
        TextView tv_top_user_score;
    }

    private LayoutInflater mInflater;

    private BitmapUtils mBitmapUtils = new BitmapUtils();

    private Context mContext;

    public RankTopAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        RankTopHolder holder = new RankTopHolder();
        View convertView = mInflater.inflate(R.layout.layout_topten_reviews_item, null);
        holder.imv_rank_user_avatar = (ImageView) convertView.findViewById(R.id.imv_rank_user_avatar);
        holder.imv_rank_user_sex = (ImageView) convertView.findViewById(R.id.imv_rank_user_sex);
        holder.tv_rank_user_name = (TextView) convertView.findViewById(R.id.tv_rank_user_name);
        holder.tv_user_top_rank = (TextView) convertView.findViewById(R.id.tv_user_top_rank);
        holder.tv_top_user_score = (TextView) convertView.findViewById(R.id.tv_top_user_score);
        holder.imv_pk = (ImageView) convertView.findViewById(R.id.imv_pk);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // This is the holder set in newView, so every view bound here must have come from newView.
        RankTopHolder holder = (RankTopHolder) view.getTag();

        // Cursor columns are read by fixed index: 0 user id, 1 user name, 2 nickname, 3 sex, 4
        // score, 5 rank, 6 avatar URL. The query's column order must match.
        int rank = cursor.getInt(5);
        // Ranks 1 to 3 show a rank-specific drawable background with no text. Any other rank
        // clears the background with 0 and prints the number, which also resets a recycled row
        // that last showed a top-three rank.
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

        final String user_id = cursor.getString(0);
        // The user id is stored under a resource key, separate from the holder tag set with the
        // plain setTag, so both live on the same view.
        view.setTag(R.id.tag_beviewed_user_id, user_id);

        String nick_name = cursor.getString(2);
        // An empty or null nickname falls back to the user name. The chosen name is also what the
        // PK dialog and directToPk receive.
        if (!TextUtils.isEmpty(nick_name)) {
            holder.tv_rank_user_name.setText(nick_name);
        } else {
            final String user_name = cursor.getString(1);
            nick_name = user_name;
            holder.tv_rank_user_name.setText(nick_name);
        }

        int sex = cursor.getInt(3);
        // Sex 0 shows the girl icon, and any other value shows the boy icon.
        if (sex == 0) {
            holder.imv_rank_user_sex.setImageResource(R.drawable.icon_sex_girl);
        } else {
            holder.imv_rank_user_sex.setImageResource(R.drawable.icon_sex_boy);
        }
        
        int score = cursor.getInt(4);
        holder.tv_top_user_score.setText(String.format(mContext.getString(R.string.top_rank_score), score));
        final String avatarUrl = cursor.getString(6);
        // A row with no avatar URL gets the default head image, so a recycled row does not keep
        // the previous user's picture.
        if (!TextUtils.isEmpty(avatarUrl)) {
            mBitmapUtils.loadBitmap(avatarUrl, holder.imv_rank_user_avatar);
        } else {
            holder.imv_rank_user_avatar.setImageResource(R.drawable.user_head_small);
        }

        final String pkName = nick_name;
        // The listener is set again on every bind, so it captures this row's id, name and avatar
        // rather than those of the row the view last showed.
        holder.imv_pk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String fromUserID = ConfigHelper.getAppConfig(mContext).loadKey("official_user_id", "");

                // Tapping the current user's own row shows a toast and opens no dialog. This check
                // runs before the network check.
                if (user_id.equals(fromUserID)) {
                    Toast.makeText(mContext, "不能与自已PK", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!NetUtil.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, "没有网络，无法PK。请查看网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The context must be an Activity. Any other Context makes this cast throw a
                // ClassCastException.
                WindowManager windowManager = ((Activity) mContext).getWindowManager();
                Display display = windowManager.getDefaultDisplay();

                final DialogPkNotice dlg = new DialogPkNotice(mContext);
                dlg.show();
                dlg.setNotice("是否与" + pkName + "进行PK?");
                // The width is changed after show() to the screen width minus the fui_margin
                // dimension in pixels. For example, a 1080 px screen with a 48 px margin gives a
                // 1032 px dialog.
                WindowManager.LayoutParams lp1 = dlg.getWindow().getAttributes();
                int nHMargin1 = mContext.getResources().getDimensionPixelSize(R.dimen.fui_margin);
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
    }

    private void directToPk(String toNickname, String avatar, String toUserID) {
        // The own id is read again here, so the self check uses the config value at the moment of
        // confirming.
        String fromUserID = ConfigHelper.getAppConfig(mContext).loadKey("official_user_id", "");
        String fromNickname = ConfigHelper.getAppConfig(mContext).loadKey("BIND_ACCOUNT_NICKNAME", "");
        LogUtils.LogdTest("fromUserID:" + fromUserID + " toUserID:" + toUserID);
        if (toUserID.equals(fromUserID)) {
            Toast.makeText(mContext, "不能与自已PK", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a status equal to BIND_OFFICIAL_ACCOUNT_SUCCESS opens the PK screen; any other
        // status shows a not-logged-in toast. A missing key reads as 0.
        int officialLoginStatus = ConfigHelper.getAppConfig(mContext).getInt("bind_account_status", 0);
        if (AppConstants.BIND_OFFICIAL_ACCOUNT_SUCCESS == officialLoginStatus) {
            Intent intent = new Intent(mContext, PlayerKillActivity.class);
            // The extras carry both sides of the challenge: the own id and bound nickname from
            // config, and the target's id, name and avatar URL from the row.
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
