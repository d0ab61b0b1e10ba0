/*
 * Presenter that asks SportNoRecordModel for data, receives its broadcast results as the listener
 * and forwards them to the view on the UI thread. onDestory releases the model's receiver.
 */
package cn.garrotro.brisavan.sport.mvp.sportnorecord;

import android.content.Context;

import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.base.PresenterImpl;

public class SportNoRecordPresent extends PresenterImpl<SportNoRecordModel,MvpInteface.View> implements MvpInteface.onDataBackListener {
    @Override
    public void onDataBack(final String tag, final Object data) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.onDataBack(tag,data);
            }
        });
    }

    @Override
    public void onDataError(String tag, String error) {
    }

    @Override
    public void getData(Context ctx, String tag) {
        mModel.getData(ctx,tag);
        // Attached after registration, so broadcasts received before this point are dropped by the
        // receiver's null check.
        mModel.setListener(this);
    }

    @Override
    public void onDestory() {
        mModel.onDestory();
    }
}
