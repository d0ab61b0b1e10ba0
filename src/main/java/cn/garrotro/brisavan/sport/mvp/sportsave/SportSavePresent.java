/*
 * Presenter that reuses SportNoRecordModel. getData registers for record broadcasts and attaches
 * this presenter as the listener. Results reach the view on the UI thread, and onDestory
 * unregisters the receiver.
 */
package cn.garrotro.brisavan.sport.mvp.sportsave;

import android.content.Context;

import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.base.PresenterImpl;
import cn.garrotro.brisavan.sport.mvp.sportnorecord.SportNoRecordModel;

public class SportSavePresent extends PresenterImpl<SportNoRecordModel, MvpInteface.View> implements MvpInteface.onDataBackListener {

    @Override
    public void getData(Context context, String tag) {
        mModel.getData(context, tag);
        mModel.setListener(this);
    }

    @Override
    public void onDataBack(final String tag, final Object data) {
        // Moves the callback to the UI thread, where the view may update its widgets.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.onDataBack(tag, data);
            }
        });
    }

    @Override
    public void onDataError(String tag, String error) {

    }

    @Override
    public void onDestory() {
        mModel.onDestory();
    }
}
