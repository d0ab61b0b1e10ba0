package cn.garrotro.brisavan.sport.mvp.base;

import android.content.Context;

public interface MvpInteface {
    interface BaseModel {
    }

    interface BaseView {
    }

    interface Model extends BaseModel {
        /**
         * 获取数据，Presenter 调用数据请求，缓存参数等
         *
         * @param ctx
         * @param tag
         */
        public void getData(Context ctx, String tag);
    }

    /**
     * Views and model listeners share the same data and error callbacks.
     */
    interface View extends common, BaseView {
    }

    interface onDataBackListener extends common {
    }

    /**
     * Shared callbacks, keyed by tag, so one receiver can tell several request kinds apart.
     */
    interface common {
        /**
         * 数据返回，在数据返回后被调用
         *
         * @param tag 数据类型
         * @param t   数据
         */
        public void onDataBack(String tag, Object t);

        /**
         * 数据获取错误
         *
         * @param tag
         * @param exceptionMessage
         */
        public void onDataError(String tag, String exceptionMessage);

    }

    interface BasePresener {
        /**
         * 通过Model层进行获取数据对View进行操作
         *
         * @param ctx
         * @param tag
         */
        public void getData(Context ctx, String tag);
    }
}
