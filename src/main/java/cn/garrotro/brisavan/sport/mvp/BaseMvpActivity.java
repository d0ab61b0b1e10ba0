/*
 * Base activity for MVP screens. On create it fetches the user manager, sets up toasts, and gets a
 * presenter and a model from TUtil at indices 0 and 1. It then wires them to this activity as the
 * view before the normal activity setup runs.
 */
package cn.garrotro.brisavan.sport.mvp;

import android.app.Activity;
import android.os.Bundle;

import cn.garrotro.brisavan.sport.account.UserManager;
import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.bean.SportWayItem;
import cn.garrotro.brisavan.sport.mvp.base.MvpInteface;
import cn.garrotro.brisavan.sport.mvp.base.PresenterImpl;
import cn.garrotro.brisavan.sport.ui.BaseActivity;
import cn.garrotro.brisavan.sport.utils.MToast;
import cn.garrotro.brisavan.sport.utils.TUtil;

import java.util.ArrayList;

public abstract class BaseMvpActivity<E extends PresenterImpl, F extends MvpInteface.BaseModel> extends BaseActivity {
    protected UserManager um;
    public E mPresenter;
    private F mModel;
    public Activity mContext;
    protected final String TAG = getClass().getName();
    public SportWayDetail sportWayBean = null;
    public ArrayList<SportWayDetail> sportWay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        um = UserManager.getInstance(mContext);
        MToast.init(this);
        mPresenter = TUtil.getT(this, 0);
        mModel = TUtil.getT(this, 1);
        // A subclass that does not implement MvpInteface.BaseView stops here with a
        // RuntimeException, before setVM ever hands the presenter this activity.
        if (!(this instanceof MvpInteface.BaseView)){
            throw new RuntimeException(TAG+"必须实现MvpInteface.BaseView");
        }
        mPresenter.setVM(this, mModel);
        super.onCreate(savedInstanceState);
    }
}
