/*
 * Requests Android runtime permissions for a FragmentActivity or Fragment through RxPermissions
 * and reports the outcome to a PermissionListener. Each report carries an integer command, so one
 * listener can tell requests apart. If checkPermission finds every permission already granted,
 * permissionSuccess is called at once without prompting; otherwise the request result is rechecked
 * against the system before success or failure is reported. The shorter overloads default the
 * command to 999 or take the Activity or Fragment from the listener itself, and each ends in one
 * of the two core request methods.
 */
package com.telvitix.weasyconfig.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

public class ModelPermissionImpl {

    public static ModelPermissionImpl newPermission() {
        return new ModelPermissionImpl();
    }


    /**
     * Core activity path: a new RxPermissions instance is created from the activity on each call,
     * and the listener is called back with the same permissionCommand it was given.
     */
    public void requestPermission(final int permissionCommand, final FragmentActivity activity,
                                        final PermissionListener permissionListener, final String... permission) {

        if (checkPermission(activity, permission)) {
            permissionListener.permissionSuccess(permissionCommand);
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(permission)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // RxPermissions emits true only when all requested permissions were
                        // granted, and the system state is still checked again before success is
                        // reported.
                        if(aBoolean) {
                            if (!checkPermission(activity, permission)) {
                                permissionListener.permissionFail(permissionCommand);
                            } else {
                                permissionListener.permissionSuccess(permissionCommand);
                            }
                        } else {
                            permissionListener.permissionFail(permissionCommand);
                        }
                    }
                });
    }

    /**
     * Returns true only if every named permission is granted, stopping at the first one that is
     * not. With no permissions given, the loop never runs and the result is true.
     */
    public boolean checkPermission(Context context, String... permission) {
        boolean result = true;
        for (int i = 0; i < permission.length; i++) {
            if (ActivityCompat.checkSelfPermission(context, permission[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }


    /**
     * Same flow as the activity version, but RxPermissions is bound to the fragment and grants are
     * checked against its host activity from getActivity().
     */
    public void requestPermission(final int permissionCommand, final Fragment fragment,
                                        final PermissionListener permissionListener, final String... permission) {

        if (checkPermission(fragment.getActivity(), permission)) {
            permissionListener.permissionSuccess(permissionCommand);
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(fragment);
        rxPermissions.request(permission)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Throwable {
                        if(aBoolean) {
                            if (!checkPermission(fragment.getActivity(), permission)) {
                                permissionListener.permissionFail(permissionCommand);
                            } else {
                                permissionListener.permissionSuccess(permissionCommand);
                            }
                        } else {
                            permissionListener.permissionFail(permissionCommand);
                        }
                    }
                });
    }


    public void requestPermission(Fragment fragment, PermissionListener listener,
                                        String... permission) {
        // 999 is the command reported to the listener when the caller supplies none.
        requestPermission(999, fragment, listener, permission);
    }


    public void requestPermission(FragmentActivity activity, PermissionListener listener,
                                        String... permission) {
        requestPermission(999, activity, listener, permission);
    }


    /**
     * The listener must itself be a FragmentActivity or Fragment, which is then used as the
     * request host. Any other listener, including null, makes this throw NullPointerException.
     */
    public void requestPermission(PermissionListener listener, String... permission) {

        if (listener instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) listener;
            requestPermission(999, activity, listener, permission);
        } else if (listener instanceof Fragment) {
            Fragment fragment = (Fragment) listener;
            requestPermission(999, fragment, listener, permission);
        } else {
            throw new NullPointerException("Activity or Fragment can not be null");
        }
    }

    /**
     * Same dispatch as the overload above, but with a caller-chosen command; this overload and the
     * next differ only in argument order.
     */
    public void requestPermission(PermissionListener listener, int permissionCommand,
                                        String... permission) {

        if (listener instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) listener;
            requestPermission(permissionCommand, activity, listener, permission);
        } else if (listener instanceof Fragment) {
            Fragment fragment = (Fragment) listener;
            requestPermission(permissionCommand, fragment, listener, permission);
        } else {
            throw new NullPointerException("Activity or Fragment can not be null");
        }
    }

    /**
     * @param permissionCommand 处理权限回调的唯一标示
     * @param listener          权限申请请结果回调
     */
    public void requestPermission(int permissionCommand, PermissionListener listener,
                                        String... permission) {

        // The listener doubles as the host, so it receives its own callbacks through the activity
        // or fragment path.
        if (listener instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) listener;
            requestPermission(permissionCommand, activity, listener, permission);
        } else if (listener instanceof Fragment) {
            Fragment fragment = (Fragment) listener;
            requestPermission(permissionCommand, fragment, listener, permission);
        } else {
            throw new NullPointerException("Activity or Fragment can not be null");
        }
    }
}
