/*
 * Runs at process start: stores itself in a static field for global lookup, initializes the Fresco
 * image pipeline, then binds SensesServiceOfCom with auto-create so the service is created for the
 * binding. The connection callbacks are empty, so the returned binder is not kept.
 */
package com.cyvotra.bluetooth;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.drawee.backends.pipeline.Fresco;

public class BluetoothApplication extends Application {

    private Context mContext;
    private static BluetoothApplication application;

    public static BluetoothApplication getApplication() {
        return application;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getApplication() returns this instance from here on; before onCreate
        // runs it returns null.
        application = this;
        try {
            Fresco.initialize(this.getApplicationContext());

            Intent intent = new Intent(this, SensesServiceOfCom.class);
            this.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            // Any failure is only printed; if Fresco initialization throws, the bind call below it
            // is skipped and the service stays unbound.
            System.out.println("BUG 进来了呗是大萨达所多所多所多所==" + e);
        }


    }


}
