/*
 * Wraps the Permissions4M request builder so callers can ask for permissions described by
 * MiaoPermissionBean objects and get results through this package's listener interfaces. Each
 * request method copies names and codes into the wrapper, registers forwarding listeners, sets up
 * page handling, and calls request() last. The host activity or fragment is expected to forward
 * its platform permission result through onRequestPermissionsResult, which passes it on to
 * Permissions4M. When a page intent arrives and no page listener was given, a MiaoPermissionDialog
 * offers to open settings, and dealLocationJump chooses which settings screen to start. The
 * list-based request keeps that dialog in the static miaoPermissionDialog field.
 */
package cn.garrotro.brisavan.sport.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cn.garrotro.brisavan.sport.joker.api.Permissions4M;
import cn.garrotro.brisavan.sport.joker.api.wrapper.ListenerWrapper;
import cn.garrotro.brisavan.sport.joker.api.wrapper.Wrapper;

import java.util.ArrayList;

/**
 * 权限管理器
 */
public class MiaoPermissionsManager {

    /**
     * Passes the request code and grant results to Permissions4M unchanged. The platform's
     * permission-name array is not taken.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull int[] grantResults) {
        Permissions4M.onRequestPermissionsResult(activity, requestCode, grantResults);
    }

    /**
     * The framework-fragment and support-fragment overloads forward in the same way.
     */
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, @NonNull int[] grantResults) {
        Permissions4M.onRequestPermissionsResult(fragment, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(android.support.v4.app.Fragment fragment, int requestCode, @NonNull int[] grantResults) {
        Permissions4M.onRequestPermissionsResult(fragment, requestCode, grantResults);
    }

    /**
     * Passes isDefaultPageListener as false, so requestPage receives null and this class does not
     * handle page intents.
     */
    public static void requestPermissions(final Activity activity, @NonNull final ArrayList<MiaoPermissionBean> permissions,
                                          @NonNull final MiaoPermissionRequestListener miaoPermissionRequestListener,
                                          final MiaoPermissionCustomRationaleListener miaoPermissionCustomRationaleListener) {
        requestPermissions(activity, permissions, miaoPermissionRequestListener, miaoPermissionCustomRationaleListener, null, false);
    }

    /**
     * Passes true, so page intents go to the given listener, or to the built-in settings dialog
     * when that listener is null.
     */
    public static void requestPermissions(final Activity activity, @NonNull final ArrayList<MiaoPermissionBean> permissions,
                                          @NonNull final MiaoPermissionRequestListener miaoPermissionRequestListener,
                                          final MiaoPermissionCustomRationaleListener miaoPermissionCustomRationaleListener,
                                          final MiaoPermissionPageListener miaoPermissionPageListener) {
        requestPermissions(activity, permissions, miaoPermissionRequestListener, miaoPermissionCustomRationaleListener, miaoPermissionPageListener, true);
    }

    /**
     * @param activity                        上下文
     * @param permissions                     包含权限名称，权限code，权限内容说明的集合
     */
    public static void requestPermissions(final Activity activity, @NonNull final ArrayList<MiaoPermissionBean> permissions,
                                          @NonNull final MiaoPermissionRequestListener miaoPermissionRequestListener,
                                          final MiaoPermissionCustomRationaleListener miaoPermissionCustomRationaleListener,
                                          final MiaoPermissionPageListener miaoPermissionPageListener,
                                          boolean isDefaultPageListener) {
        // A null activity, list or request listener, or an empty list, returns silently with no
        // request and no callback. The rationale and page listeners may be null.
        if (null == activity || null == permissions || permissions.size() == 0 || null == miaoPermissionRequestListener) {
            return;
        }

        // Names and codes are kept as parallel arrays in list order. For [CAMERA(),
        // RECORD_AUDIO()], the wrapper gets names {CAMERA, RECORD_AUDIO} and codes {11, 16}.
        final String[] permissionNames = new String[permissions.size()];
        final int[] permissionCodes = new int[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            permissionNames[i] = permissions.get(i).getPermissionName();
            permissionCodes[i] = permissions.get(i).getPermissionCode();
            Log.e("aaa", "requestPermissions: " + permissions.get(i).getPermissionName());
        }

        // The wrapper is configured step by step, and request() is called only at the end of this
        // method.
        Wrapper perWrapper = Permissions4M.get(activity);
        perWrapper.requestPermissions(permissionNames);
        perWrapper.requestCodes(permissionCodes);
        // Forwards each outcome to the caller's listener with the request code it receives.
        perWrapper.requestListener(new ListenerWrapper.PermissionRequestListener() {
            @Override
            public void permissionGranted(int requestCode) {
                miaoPermissionRequestListener.permissionGranted(requestCode);
            }

            @Override
            public void permissionDenied(int requestCode) {
                miaoPermissionRequestListener.permissionDenied(requestCode);
            }

            @Override
            public void permissionRationale(int requestCode) {
                miaoPermissionRequestListener.permissionRationale(requestCode);
            }
        });

        // Registered only when the caller supplies a listener.
        if (null != miaoPermissionCustomRationaleListener) {
            perWrapper.requestCustomRationaleListener(new ListenerWrapper.PermissionCustomRationaleListener() {
                @Override
                public void permissionCustomRationale(int i) {
                    miaoPermissionCustomRationaleListener.permissionCustomRationale(i);
                }
            });
        }

        if (isDefaultPageListener) {
            // Page type 0 is set before the page listener, the same as in requestPermission.
            perWrapper.requestPageType(0);
            perWrapper.requestPage(new ListenerWrapper.PermissionPageListener() {
                @Override
                public void pageIntent(int requestCode, final Intent i) {
                    // With no caller listener, finds the bean whose code equals requestCode, and
                    // the first match wins. With codes {11, 16} and requestCode 16, the loop stops
                    // at index 1. An unmatched code shows nothing.
                    if (null == miaoPermissionPageListener) {
                        MiaoPermissionBean miaoPermissionBean = null;
                        for (int j = 0; j < permissions.size(); j++) {
                            if (permissions.get(j).getPermissionCode() == requestCode) {
                                miaoPermissionBean = permissions.get(j);
                                break;
                            }
                        }
                        if (null == miaoPermissionBean) {
                            return;
                        }
                        // Shows no second dialog while one is showing for a live owner activity.
                        // If that owner has finished or been destroyed, a new dialog replaces the
                        // stale reference.
                        if (null != miaoPermissionDialog && miaoPermissionDialog.isShowing()
                                && null != miaoPermissionDialog.getOwnerActivity()
                                && !miaoPermissionDialog.getOwnerActivity().isFinishing()
                                && !miaoPermissionDialog.getOwnerActivity().isDestroyed()) {
                            return;
                        }
                        // The bean is attached after create(), and the positive handler reads it
                        // back through the shared field.
                        miaoPermissionDialog = new MiaoPermissionDialog.Builder(activity, miaoPermissionBean).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // For an already granted fine-location permission this opens
                                // location settings. Otherwise it starts the intent delivered with
                                // this callback.
                                dealLocationJump(((MiaoPermissionDialog) miaoPermissionDialog).getMiaoPermissionBean(), activity, i);
                                // Clearing the field lets a later page callback show a new dialog.
                                miaoPermissionDialog = null;
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                miaoPermissionDialog = null;
                            }
                        }).create();
                        // The guard above checks this owner activity for finishing or destroyed.
                        miaoPermissionDialog.setOwnerActivity(activity);
                        miaoPermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Compares by identity, so dismissing an older dialog does not
                                // clear a newer one stored after it.
                                if (miaoPermissionDialog == dialog) {
                                    miaoPermissionDialog = null;
                                }
                            }
                        });
                        ((MiaoPermissionDialog) miaoPermissionDialog).setMiaoPermissionBean(miaoPermissionBean);
                        miaoPermissionDialog.show();
                    } else {
                        // A caller-supplied page listener takes over completely, and no dialog is
                        // shown.
                        miaoPermissionPageListener.pageIntent(requestCode, i);
                    }
                }
            });
        } else {
            // With the four-argument overload, no page listener is passed.
            perWrapper.requestPage((ListenerWrapper.PermissionPageListener) null);
        }

        perWrapper.request();
    }

    /**
     * Shared across all activities; it holds the showing dialog until it is dismissed.
     */
    protected static Dialog miaoPermissionDialog;

    /**
     * Sends one permission again through the wrapper's requestOnRationale mode. No listeners are
     * registered in this call.
     */
    public static void requestOnRationale(Activity activity, MiaoPermissionBean miaoPermissionBean) {
        if (null == activity || null == miaoPermissionBean) {
            return;
        }
        Permissions4M.get(activity).requestOnRationale().requestPermissions(miaoPermissionBean.getPermissionName()).requestCodes(miaoPermissionBean.getPermissionCode()).request();
    }

    /**
     * Builds the same parallel name and code arrays as requestPermissions. An empty list is not
     * rejected here and reaches the wrapper as zero-length arrays.
     */
    public static void requestOnRationale(Activity activity, ArrayList<MiaoPermissionBean> miaoPermissionBeans) {
        if (null == activity || null == miaoPermissionBeans) {
            return;
        }

        final String[] permissionNames = new String[miaoPermissionBeans.size()];
        final int[] permissionCodes = new int[miaoPermissionBeans.size()];
        for (int i = 0; i < miaoPermissionBeans.size(); i++) {
            permissionNames[i] = miaoPermissionBeans.get(i).getPermissionName();
            permissionCodes[i] = miaoPermissionBeans.get(i).getPermissionCode();
        }
        Permissions4M.get(activity).requestOnRationale().requestPermissions(permissionNames).requestCodes(permissionCodes).request();
    }

    /**
     * 请求权限
     */
    public static void requestPermission(final Activity activity, @NonNull final MiaoPermissionBean miaoPermissionBean,
                                         @NonNull final MiaoPermissionRequestListener miaoPermissionRequestListener,
                                         final MiaoPermissionCustomRationaleListener miaoPermissionCustomRationaleListener,
                                         final MiaoPermissionPageListener miaoPermissionPageListener) {
        // This single-permission variant always installs a page listener, whether or not one is
        // given.
        if (null == activity || null == miaoPermissionBean || null == miaoPermissionRequestListener) {
            return;
        }
        Wrapper perWrapper = Permissions4M.get(activity);
        perWrapper.requestPermissions(miaoPermissionBean.getPermissionName());
        perWrapper.requestCodes(miaoPermissionBean.getPermissionCode());
        perWrapper.requestListener(new ListenerWrapper.PermissionRequestListener() {
            @Override
            public void permissionGranted(int requestCode) {
                miaoPermissionRequestListener.permissionGranted(requestCode);
            }

            @Override
            public void permissionDenied(int requestCode) {
                miaoPermissionRequestListener.permissionDenied(requestCode);
            }

            @Override
            public void permissionRationale(int requestCode) {
                miaoPermissionRequestListener.permissionRationale(requestCode);
            }
        });

        if (null != miaoPermissionCustomRationaleListener) {
            perWrapper.requestCustomRationaleListener(new ListenerWrapper.PermissionCustomRationaleListener() {
                @Override
                public void permissionCustomRationale(int i) {
                    miaoPermissionCustomRationaleListener.permissionCustomRationale(i);
                }
            });
        }

        perWrapper.requestPageType(0);
        perWrapper.requestPage(new ListenerWrapper.PermissionPageListener() {
            @Override
            public void pageIntent(int requestCode, final Intent i) {
                if (null != miaoPermissionPageListener) {
                    miaoPermissionPageListener.pageIntent(requestCode, i);
                } else {
                    // This fallback dialog is not stored in miaoPermissionDialog, so the
                    // showing-dialog guard of the list method does not apply, and each callback
                    // builds a new dialog.
                    new MiaoPermissionDialog.Builder(activity, miaoPermissionBean).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Uses the bean captured from this method's arguments rather than one
                            // read back from the dialog.
                            dealLocationJump(miaoPermissionBean, activity, i);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        });
        perWrapper.request();
    }

    /**
     * 特殊处理定位权限跳转
     */
    private static void dealLocationJump(MiaoPermissionBean miaoPermissionBean, Activity activity, Intent i) {
        // Location settings open only when the bean names ACCESS_FINE_LOCATION and that permission
        // is already granted. A null bean, any other permission, or an ungranted location
        // permission starts the supplied intent i.
        if (null != miaoPermissionBean && miaoPermissionBean.getPermissionName().equals(Manifest.permission.ACCESS_FINE_LOCATION) && ContextCompat.checkSelfPermission(activity, miaoPermissionBean.getPermissionName()) == PackageManager.PERMISSION_GRANTED) {
            gotoSetGPS(activity);
        } else {
            activity.startActivity(i);
        }
    }

    private static void gotoSetGPS(Context context) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK allows the start from a plain Context as well as from an
        // Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (Throwable throwable) {
            // If the location settings screen cannot be started, the same intent, still carrying
            // its flag, is retried with the general settings action. A second failure is not
            // caught.
            i.setAction(Settings.ACTION_SETTINGS);
            context.startActivity(i);
        }
    }

}
