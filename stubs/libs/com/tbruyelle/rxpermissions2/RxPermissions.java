// Stand-in for RxPermissions 2: runtime permission requests as Observables, over the platform API.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * On subscription, granted permissions answer at once; the others are asked for through a headless
 * fragment added to the activity, whose onRequestPermissionsResult emits them and completes.
 */
public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** One value: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        // With no names this completes with no value, while RxPermissions itself throws
        // IllegalArgumentException for an empty list.
        return requestEach(permissions)
                .buffer(Math.max(permissions.length, 1))
                .map(list -> {
                    for (Permission p : list) if (!p.granted) return false;
                    return true;
                });
    }

    /** One Permission per requested name, in the order given. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            List<Permission> granted = new ArrayList<>();
            for (String permission : permissions) {
                if (isGranted(permission)) {
                    granted.add(new Permission(permission, true, false));
                } else {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                for (Permission p : granted) emitter.onNext(p);
                emitter.onComplete();
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            fragment.missing = missing.toArray(new String[0]);
            fragment.emitter = emitter;
            FragmentManager manager = activity.getFragmentManager();
            // A new fragment is added for each subscription here, while the library looks up its
            // fragment by tag and reuses it.
            manager.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
        });
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the missing permissions once it is attached, then removes itself. */
    public static class RequestFragment extends Fragment {
        public static final String TAG = "RxPermissions.request";
        public static final int REQUEST_CODE = 42;

        String[] permissions;
        String[] missing;
        ObservableEmitter<Permission> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (missing == null) {
                // Re-created after a process restart: the subscriber is gone.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE || emitter == null) return;
            Activity activity = getActivity();
            for (String permission : permissions) {
                boolean granted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                for (int i = 0; i < names.length && i < grantResults.length; i++) {
                    if (names[i].equals(permission)) granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
                emitter.onNext(new Permission(permission, granted,
                        !granted && activity.shouldShowRequestPermissionRationale(permission)));
            }
            emitter.onComplete();
            emitter = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
