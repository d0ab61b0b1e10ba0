/*
 * Stand-in for the Permissions4M run-time permission library (com.joker.api, repackaged into the sport
 * module; no registry serves it): one request being built for an activity.
 */
package cn.garrotro.brisavan.sport.joker.api.wrapper;

public interface Wrapper {

    Wrapper requestPermissions(String... permissions);

    Wrapper requestCodes(int... codes);

    Wrapper requestListener(ListenerWrapper.PermissionRequestListener listener);

    Wrapper requestCustomRationaleListener(ListenerWrapper.PermissionCustomRationaleListener listener);

    Wrapper requestPageType(int pageType);

    Wrapper requestPage(ListenerWrapper.PermissionPageListener listener);

    /** Asks again after a rationale was shown: no rationale step this time. */
    Wrapper requestOnRationale();

    void request();
}
