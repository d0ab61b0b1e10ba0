/*
 * Base presenter that stores its view and model from setVM. When the view is an Activity, it also
 * keeps the view as context; otherwise context stays null.
 */
package cn.garrotro.brisavan.sport.mvp.base;

import android.app.Activity;

/**
 * Presenter 基类：持有界面(View)、数据层(Model)和界面所在的Activity
 */
public abstract class PresenterImpl<M extends MvpInteface.BaseModel, V> implements MvpInteface.BasePresener {
    public Activity context;
    public M mModel;
    public V mView;

    /**
     * 由BaseMvpActivity在onCreate时调用，绑定界面和数据层
     */
    public void setVM(V view, M model) {
        this.mView = view;
        this.mModel = model;
        if (view instanceof Activity) {
            this.context = (Activity) view;
        }
    }

    /**
     * 界面销毁时释放数据层资源，默认不做处理
     */
    public void onDestory() {
    }
}
