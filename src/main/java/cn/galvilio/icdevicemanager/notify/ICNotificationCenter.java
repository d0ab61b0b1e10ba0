/*
 * Keeps a static registry from event class to callbacks: subscribers register per class, and
 * posting an event runs each callback for that class in subscription order on the posting thread.
 * Each post iterates a copy of the list, so a callback may subscribe or unsubscribe during
 * delivery without disturbing the current round.
 */
package cn.galvilio.icdevicemanager.notify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ICNotificationCenter {
    //管理所有的通知中心
    private static HashMap<Class, List<ICNotificationCallBack>> ____notifyCenterMap = new HashMap();

    /**
     * Appends without checking for duplicates, so subscribing the same callback twice makes it run
     * twice per post.
     */
    public static void subscribe(Class eventClass, ICNotificationCallBack callBack) {
        List<ICNotificationCallBack> runloop;
        if (____notifyCenterMap.containsKey(eventClass)) {
            runloop = ____notifyCenterMap.get(eventClass);
        } else {
            runloop = new ArrayList();
            ____notifyCenterMap.put(eventClass, runloop);
        }
        runloop.add(callBack);
    }

    /**
     * Dispatches under the given class key instead of the event's own class; unlike the
     * one-argument form, a callback exception reaches the caller and stops the remaining
     * callbacks.
     */
    public static void post(Class eventClass, ICBaseEvent event) {
        if (____notifyCenterMap.containsKey(eventClass)) {
            List<ICNotificationCallBack> runloop = ____notifyCenterMap.get(eventClass);
            //分发通知
            for (ICNotificationCallBack callback : new ArrayList<ICNotificationCallBack>(runloop)) {
                callback.onNotificationCallBack(event);
            }
        }
    }

    /**
     * Keys on event.getClass(), so an event of a subclass only reaches callbacks registered for
     * that exact subclass. Any exception, from a callback or a null event, is printed and ends
     * delivery, so later callbacks are skipped.
     */
    public static void post(ICBaseEvent event) {
        try {
            Class eventClass = event.getClass();
            if (____notifyCenterMap.containsKey(eventClass)) {
                List<ICNotificationCallBack> runloop = ____notifyCenterMap.get(eventClass);
                //分发通知
                List<ICNotificationCallBack> snapshot = new ArrayList<ICNotificationCallBack>(runloop);
                for (int countIndex = 0; countIndex < snapshot.size(); countIndex++) {
                    ICNotificationCallBack callback = snapshot.get(countIndex);
                    callback.onNotificationCallBack(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one occurrence of the callback, matched by equals; the class entry stays in the map
     * even once its list is empty.
     */
    public static void unsubscribe(Class eventClass, ICNotificationCallBack callBack) {
        try {
            if (____notifyCenterMap.containsKey(eventClass)) {
                List<ICNotificationCallBack> runloop = ____notifyCenterMap.get(eventClass);
                //取消通知
                for (int countIndex = 0; countIndex < runloop.size(); countIndex++) {
                    if (runloop.get(countIndex).equals(callBack)) {                                    //移除
                        runloop.remove(callBack);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取消订阅
    public static void unsubscribe(ICNotificationCallBack callBack) {
        //遍历所有通知中心的列表，移除与callBack相同的节点
        if (____notifyCenterMap.size() > 0) {
            // Removes one matching occurrence from every class's list, so a callback subscribed to
            // several classes is detached from all of them.
            Collection<List<ICNotificationCallBack>> allCallBackList = ____notifyCenterMap.values();
            for (List<ICNotificationCallBack> callBackList : allCallBackList) {
                for (int countIndex = 0; countIndex < callBackList.size(); countIndex++) {
                    if (callBackList.get(countIndex).equals(callBack)) {                                    //移除
                        callBackList.remove(callBack);
                        break;
                    }
                }
            }
        }
    }

    public interface ICNotificationCallBack {
        void onNotificationCallBack(ICBaseEvent event);
    }

    /**
     * Has no body; the registry already exists once the class is loaded.
     */
    public static void initCenter() {
        //初始化中心
    }
}
