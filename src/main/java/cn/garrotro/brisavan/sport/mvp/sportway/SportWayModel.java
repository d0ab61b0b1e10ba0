/*
 * Asks the MiaoSportImpl singleton for the list of sport ways and passes each parsed SportWayItem
 * to this model's listener. The result is labelled with Common.ACTION_SPOR_WAY.
 */
package cn.garrotro.brisavan.sport.mvp.sportway;

import android.content.Context;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.bean.SportWayItem;
import cn.garrotro.brisavan.sport.mvp.base.ModelDataImpl;
import cn.garrotro.brisavan.sport.net.MiaoSportImpl;
import cn.garrotro.brisavan.sport.net.MiaoSportWayListener;

/**
 * 运动方式model层
 */

public class SportWayModel extends ModelDataImpl {

    @Override
    public void getData(Context context, final String tag) {
        // The response may arrive off the UI thread, so SportWayPresent moves it back to the UI
        // thread before touching the view.
        MiaoSportImpl.getInstance().getSportWay(context, new MiaoSportWayListener() {
            @Override
            public void onDataResponse(SportWayItem data) {
                // The listener tells this result apart by the fixed action constant, not by the
                // caller's tag.
                listener.onDataBack(Common.ACTION_SPOR_WAY, data);
            }

            @Override
            public void onError(int statusCode, String message) {

            }
        });
    }
}
