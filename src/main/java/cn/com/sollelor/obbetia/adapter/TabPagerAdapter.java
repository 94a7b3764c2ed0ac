/*
 * Serves a replaceable list of fragments as ViewPager pages. setLstFragment removes the current
 * fragments from the FragmentManager before it swaps in the new list and notifies the pager.
 */
package cn.com.sollelor.obbetia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import cn.com.sollelor.obbetia.fragment.BaseFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> lstFragment = null;
    private FragmentManager fm = null;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }
    @Override
    public Fragment getItem(int position) {
        return lstFragment.get(position);
    }

    @Override
    public int getCount() {
        return lstFragment == null ? 0 : lstFragment.size();
    }

    public void setLstFragment(List<BaseFragment> lstFragment) {
        // The old fragments are removed and the transaction is executed at once. The pager, which
        // looks up existing fragments by position, then finds none and calls getItem for the new
        // list. A null list skips this step.
        if (this.lstFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.lstFragment) {
                ft.remove(f);
            }
            ft.commit();
            fm.executePendingTransactions();
        }
        this.lstFragment = lstFragment;
        notifyDataSetChanged();
    }
}
