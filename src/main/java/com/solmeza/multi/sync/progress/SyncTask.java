/*
 * Base for one sync step: holds its share of the total and the listener it reports to.
 */
package com.solmeza.multi.sync.progress;

public abstract class SyncTask {
    // 同步进度比例
    private int mProportion;

    // 同步状态的监听
    protected ITaskStateChangeListener mStateChangeListener;

    protected void setProportion(int proportion) {
        mProportion = proportion;
    }

    protected int getProportion() {
        return mProportion;
    }

    /**
     * setStateChangeListener
     *
     * @param stateChangeListener stateChangeListener
     */
    public void setStateChangeListener(ITaskStateChangeListener stateChangeListener) {
        mStateChangeListener = stateChangeListener;
    }


    /**
     * No-op hook; subclasses call super.start() and then send their request, so the listener must
     * be set first.
     */
    public void start() {

    }
}
