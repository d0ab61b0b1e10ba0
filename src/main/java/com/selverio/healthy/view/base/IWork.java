/*
 * Base for one piece of screen work tied to either an activity or a fragment: the constructor used
 * decides which field is set, and mContext is the activity in both cases. Subclasses implement
 * Execute, dispatching on what and reporting back through IWorkResult.
 */
package com.selverio.healthy.view.base;

import android.content.Context;
import android.view.View;

/**
 * 界面的一块工作（取数据、校验、画图），属于一个 BaseActivity 或 BaseFragment；
 * Execute 按 what 执行一项，结果经 IWorkResult 返回。
 */
public abstract class IWork {

    protected Context mContext;
    private BaseActivity activity;
    private BaseFragment fragment;

    public IWork(BaseActivity activity) {
        this.activity = activity;
        this.mContext = activity;
    }

    public IWork(BaseFragment fragment) {
        this.fragment = fragment;
        // Fragment.getActivity is null when the fragment is not attached, so mContext is null if
        // the work is built too early.
        this.mContext = fragment.getActivity();
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void VISIBLE(int id) {
        // Uses the activity when the work was built from one, otherwise the fragment's view
        // lookup.
        View view = activity != null ? activity.$(id) : fragment.$(id);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The return type is inferred by each caller and is not checked.
     */
    public abstract <T> T Execute(int what, IWorkResult result, Object... params);
}
