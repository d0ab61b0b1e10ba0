/*
 * Presenter that feeds SportWayModel results to the SportChangeWayAct view on the UI thread and
 * starts the next screens. jumpTo starts the location service and opens one of two activities.
 * jumpToChangeSportWay opens SportWay for a result.
 */
package cn.garrotro.brisavan.sport.mvp.sportselectway;

import android.content.Context;
import android.content.Intent;

import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.base.PresenterImpl;
import cn.garrotro.brisavan.sport.mvp.sportway.SportWayModel;
import cn.garrotro.brisavan.sport.service.location.LocationService;
import cn.garrotro.brisavan.sport.ui.SportChangeWayAct;
import cn.garrotro.brisavan.sport.ui.SportNoRecordAct;
import cn.garrotro.brisavan.sport.ui.SportRecordAct;
import cn.garrotro.brisavan.sport.ui.SportWay;

public class SportSelectWayPresent extends PresenterImpl<SportWayModel, SportChangeWayAct> implements MvpInteface.onDataBackListener {
    @Override
    public void onDataBack(final String tag, final Object data) {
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
    public void getData(Context ctx, String tag) {
        // The listener is set before the request, so results the model delivers straight away
        // already find it.
        mModel.setListener(this);
        mModel.getData(ctx, tag);
    }

    public void jumpTo(boolean isGPS, SportWayDetail sportWayBean) {
        Intent intent = new Intent(context, LocationService.class);
        // The service gets the same GPS choice through the needGps extra.
        intent.putExtra("needGps", isGPS);
        context.startService(intent);
        // True opens SportRecordAct and false opens SportNoRecordAct. Both receive sportWayBean as
        // the SportWayData extra.
        if (isGPS) {
            Intent act = new Intent(context, SportRecordAct.class);
            act.putExtra("SportWayData", sportWayBean);
            context.startActivity(act);
        } else {
            Intent act = new Intent(context, SportNoRecordAct.class);
            act.putExtra("SportWayData", sportWayBean);
            context.startActivity(act);
        }
    }

    public void jumpToChangeSportWay(int sportID) {
        Intent intent = new Intent(context, SportWay.class);
        // sportID is the request code returned in onActivityResult. A negative value would start
        // SportWay without delivering a result.
        context.startActivityForResult(intent, sportID);
    }

    public void jumpToInput(SportWayDetail sportWayBean) {

    }
}
