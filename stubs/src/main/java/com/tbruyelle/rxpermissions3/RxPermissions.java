/*
 * Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions3), which no served registry
 * has. Written from the app's calls (utils/permissions/ModelPermissionImpl.java): the two
 * constructors and request(String...).
 */
package com.tbruyelle.rxpermissions3;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;

/**
 * Asks the platform for runtime permissions through the activity's ActivityResultRegistry and
 * emits one Boolean: true when every requested permission was granted.
 */
public class RxPermissions {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * The request is made on subscribe. The registration is not tied to a lifecycle, so it may be
     * made at any time (also after the activity has started); it is removed once the answer has
     * been emitted or the subscriber has gone.
     */
    public Observable<Boolean> request(final String... permissions) {
        // An empty request here can only emit false, since the check below counts an empty result
        // as refused; RxPermissions throws IllegalArgumentException instead.
        return Observable.create(emitter -> {
            final FragmentActivity host = activity != null ? activity : fragment.requireActivity();
            final ActivityResultRegistry registry = host.getActivityResultRegistry();
            final ActivityResultLauncher<String[]> launcher = registry.register(
                    "rxpermissions#" + NEXT_KEY.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        // An interrupted request gives an empty result, which counts as refused.
                        boolean granted = !result.isEmpty();
                        for (Boolean value : result.values()) {
                            granted &= Boolean.TRUE.equals(value);
                        }
                        emitter.onNext(granted);
                        emitter.onComplete();
                    });
            // Unregistering is posted: onComplete disposes while the registry is still dispatching
            // the result, and a key still marked as launched would keep its request code.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            emitter.setCancellable(() -> mainHandler.post(launcher::unregister));
            launcher.launch(permissions);
        });
    }
}
