/*
 * Shows a list of verses in a dialog and reports the one the user taps. The constructor stores the
 * list and the callback. onCreate builds a SentenceAdapter, which copies each Verse into a
 * SentenceItem and acts as both the ListView's adapter and its click listener. show sizes the
 * window once it is up. A tap passes the item's Chinese and English text to the callback, then
 * dismisses the dialog.
 */
package cn.com.sollelor.obbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.app.AppContext;
import cn.com.sollelor.obbetia.result.Verse;
import cn.com.sollelor.obbetia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchSentenceDialog extends Dialog {

    private Context mContext = null;
    private ListView lv_sentence = null;
    private SentenceAdapter mAdapter;
    private List<Verse> mList;
    /**
     * May be null; a tap then only dismisses the dialog.
     */
    private CallBack callBack;

    public static interface CallBack {
        /**
         * Receives the Chinese text first, then the English text.
         */
        void onCallBack(String chiContent, String engContent);
    }

    public SwitchSentenceDialog(Context context, List<Verse> list, CallBack callBack) {
        super(context, R.style.MyDialogStyle);
        mContext = context;
        this.callBack = callBack;
        this.mList = list;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int nHMargin = mContext.getResources().getDimensionPixelSize(R.dimen.fui_margin);
        int nVMargin = mContext.getResources().getDimensionPixelSize(R.dimen.ld_rankdlg_vmargin);
        // Width is the device width minus the fui_margin dimension; for example, a 1080 px screen
        // with a 40 px margin gives 1020 px.
        lp.width = AppContext.getDeviceWidth() - nHMargin;
        // Long lists get a fixed height so the dialog does not exceed the screen
        if (mList != null && mList.size() > 5) {
            // Height follows the same pattern, for example 1920 minus 200 gives 1720. With five
            // items or fewer, or a null list, lp.height keeps its previous value.
            int height = AppContext.getDeviceHeight() - nVMargin;
            lp.height = height;
        }
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the layout is attached and sized only by setContentView
        // below.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_switch_sentence, null);
        lv_sentence = (ListView) rootView.findViewById(R.id.lv_sentence);

        mAdapter = new SentenceAdapter(mContext, mList);
        lv_sentence.setAdapter(mAdapter);
        // The adapter also handles taps, so each click resolves through the adapter's items list.
        lv_sentence.setOnItemClickListener(mAdapter);

        setContentView(rootView);

    }

    /**
     * Holds one row's two strings; the fields are public so getView and onItemClick read them
     * directly.
     */
    class SentenceItem {
        public String engContent;
        public String chiContent;

        public SentenceItem(String engContent, String chiContent) {
            this.engContent = engContent;
            this.chiContent = chiContent;
        }
    }

    class SentenceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private LayoutInflater inflater;
        private List<SentenceItem> items = new ArrayList<>();

        public SentenceAdapter(Context context, List<Verse> mList) {
            inflater = LayoutInflater.from(context);
            initItems(mList);
        }

        /**
         * A null list leaves items empty, so getCount returns 0. Otherwise each Verse maps
         * verse_content to engContent and verse_cn to chiContent, in list order.
         */
        private void initItems(List<Verse> mList) {
            if (mList != null) {

                items.clear();
                for (int i = 0; i < mList.size(); i++) {
                    Verse verse = mList.get(i);
                    items.add(new SentenceItem(verse.getVerse_content(), verse.getVerse_cn()));
                }
            }

        }

        /**
         * Replaces the rows with the given items in order, keeping the same items instance; a null
         * argument throws.
         */
        public void setList(List<SentenceItem> list) {
            items.clear();
            for (int i = 0; i < list.size(); i++) {
                items.add(list.get(i));
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a row view is inflated only when none is offered. Its TextViews
            // are cached in a ViewHolder tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_switch_sentence_item, null);
                holder = new ViewHolder();

                holder.sentence_chi_text = (TextView) convertView.findViewById(R.id.sentence_chi_text);
                holder.sentence_eng_text = (TextView) convertView.findViewById(R.id.sentence_eng_text);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            SentenceItem item = (SentenceItem) getItem(position);
            if (item != null) {
                holder.sentence_chi_text.setText(item.chiContent);
                holder.sentence_eng_text.setText(item.engContent);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView sentence_chi_text;
            public TextView sentence_eng_text;

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes items directly.
            SentenceItem item = (SentenceItem) getItem(position);
            LogUtils.printLogi_HQX("position:" + position);
            if (callBack != null) {
                callBack.onCallBack(item.chiContent, item.engContent);
            }
            // Dismiss runs after the callback returns, whether or not a callback was set.
            SwitchSentenceDialog.this.dismiss();

        }

    }

}
