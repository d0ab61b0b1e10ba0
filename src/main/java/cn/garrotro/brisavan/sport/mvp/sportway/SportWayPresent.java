/*
 * Presenter for the sport-way screen. getData makes this presenter the model's listener and then
 * starts the fetch. onDataBack hands each result to the SportWay view on the UI thread.
 */
package cn.garrotro.brisavan.sport.mvp.sportway;

import android.content.Context;

import cn.garrotro.brisavan.sport.mvp.base.ModelDataImpl;
import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.base.PresenterImpl;
import cn.garrotro.brisavan.sport.ui.SportWay;

public class SportWayPresent extends PresenterImpl<ModelDataImpl, SportWay> implements MvpInteface.onDataBackListener {

    @Override
    public void getData(Context context, String tag) {
        // This must run before mModel.getData so that the model's response callback has a listener
        // to reach.
        mModel.setListener(this);
        mModel.getData(context, tag);
    }

    @Override
    public void onDataBack(final String tag, final Object data) {
        // Model callbacks can come from a network worker thread, and view updates must run on the
        // activity's UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.onDataBack(tag, data);
            }
        });
    }

    @Override
    public void onDataError(String code, String tag) {

    }

}
