/*
 * Rodeo rank list fragment that inflates its layout and declares the task-result and
 * refresh/load-more callbacks. onPostResult, onRefresh and onLoadMore have empty bodies, and
 * onPrepareTask only reads RODEO_RANK_TASK_MARK into a local variable.
 */
package cn.com.sollelor.obbetia.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.sollelor.obbetia.R;
import cn.com.sollelor.obbetia.result.Result;
import cn.com.sollelor.obbetia.task.IResultCallback;
import cn.com.sollelor.obbetia.task.TaskMark;
import cn.com.sollelor.obbetia.view.DragListView;

public class RodeoRankListFragment extends BaseFragment implements IResultCallback,DragListView.OnRefreshLoadingMoreListener {

    private static final String TAG = "RodeoRankListFragment";

    /**
     * Returns a fresh instance with no arguments bundle.
     */
    public static RodeoRankListFragment newInstance() {
        RodeoRankListFragment mRodeoRankListFragment = new RodeoRankListFragment();
        return mRodeoRankListFragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       ViewGroup container) {
        // Inflated with attachToRoot false, so the returned root is not yet added to container.
        View rootView = inflater.inflate(R.layout.fragment_rodeo_rank_list,
                container, false);
        return rootView;
    }

    @Override
    public void onPrepareTask(TaskMark taskMark) {
        TaskMark mark = TaskMark.RODEO_RANK_TASK_MARK;

    }

    @Override
    public void onPostResult(TaskMark taskMark, Result result) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
