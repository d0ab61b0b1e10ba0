/*
 * Draws one period's graph: creates a GraphWork with the type taken from the hosting
 * BloodPressureActivity, then runs the step given by argument "key1".
 */
package com.selverio.healthy.view.index.detect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvomex.jkjc.R;
import com.selverio.healthy.view.base.BaseFragment;
import com.selverio.healthy.view.index.detect.BloodPressureActivity;

/**
 * 日/周/月曲线（参数 "key1"：0 日，1 周，2 月），类型取自所在的 BloodPressureActivity；画图由 GraphWork 完成。
 */
public class GraphFragment extends BaseFragment {

    private GraphWork graphWork;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.jkjc_fragment_graph, container, false);
        // The host must be a BloodPressureActivity, or this cast throws ClassCastException.
        graphWork = new GraphWork(this, ((BloodPressureActivity) getActivity()).type);
        reloadGraph();
        return mainView;
    }

    /**
     * 重新取数据画图（页面还没建立时不做）
     */
    public void reloadGraph() {
        // graphWork is null until onCreateView runs, so calls made earlier by the host do nothing.
        if (graphWork != null) {
            graphWork.Execute(getArguments().getInt("key1"), null);
        }
    }
}
