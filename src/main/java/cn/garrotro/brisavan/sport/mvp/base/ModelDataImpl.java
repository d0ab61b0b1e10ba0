/*
 * Base data model that keeps the callback listener for results. Subclasses override getData, which
 * does nothing here.
 */
package cn.garrotro.brisavan.sport.mvp.base;

import android.content.Context;

public class ModelDataImpl implements MvpInteface.Model {
    public MvpInteface.onDataBackListener listener;

    public void setListener(MvpInteface.onDataBackListener listener) {
        this.listener = listener;
    }

    public void getData(Context ctx,String tag){};
}
