/*
 * Lets the user pick a Bluetooth device whose name matches a configurable list, then asks the
 * app's connection service to connect to it. onCreate builds the screen in code and reads the
 * match names. It then calls startSearch, which lists the bonded devices and starts a discovery.
 * The receiver feeds discovered devices through addDevice, which filters and de-duplicates them
 * into mDevices and mAdapter. A tap goes through stopSearch and onDevicePicked. The activity
 * finishes with RESULT_OK only from onDevicePicked; every other exit leaves the RESULT_CANCELED
 * set at the start.
 */
package com.vellavio.music.chs.bluetooth.spp_ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavio.music.R;
import com.vellavio.music.chs.common.CommonDefine;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth device picker for the DSP page (TypeActivity, request REQUEST_CONNECT_DEVICE). It lists the
 * paired and the discovered devices whose name contains one of the names in the extra
 * CommonDefine.Matching_Bluetooth (the page's list: a JSON array or comma separated; the built-in DSP
 * names when empty). A pick asks ServiceOfCom to connect (BoardCast_ConnectToSomeoneDevice) and
 * returns the device's address as EXTRA_DEVICE_ADDRESS with RESULT_OK.
 */
@SuppressLint("MissingPermission")
public class DeviceListActivity extends Activity {
    /**
     * Result extra holding the picked device's MAC address, read by the caller when the result is
     * RESULT_OK.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    protected BluetoothAdapter mBtAdapter;
    protected TextView mTitle;
    /**
     * Kept in step with mAdapter: addDevice appends to both together, so a list row's position is
     * also the index of its device here.
     */
    protected final List<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private List<String> mMatchNames;
    /**
     * Set only after registerReceiver succeeds, so onDestroy unregisters only a receiver that was
     * really registered; unregistering one that is not registered throws IllegalArgumentException.
     */
    private boolean mReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so back, cancel, a missing adapter or a SecurityException all return
        // RESULT_CANCELED; only onDevicePicked replaces it.
        setResult(Activity.RESULT_CANCELED);
        // Must run before startSearch, because isWanted reads mMatchNames for every device added.
        mMatchNames = matchNames();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; for example, density 2.0 gives 32 px of padding.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(this);
        mTitle.setTextSize(18);
        root.addView(mTitle);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        // Discovery is stopped before the connect request; position indexes mDevices because rows
        // and devices are added in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            stopSearch();
            onDevicePicked(mDevices.get(position));
        });
        // A height of 0 with weight 1 lets the list fill the space left over, which keeps the
        // cancel button at the bottom.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button cancel = new Button(this);
        cancel.setText(R.string.v_tv_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> onBackPressed());
        root.addView(cancel);
        setContentView(root);

        // getDefaultAdapter returns null when the device has no Bluetooth, so the activity leaves
        // cancelled before any search starts.
        if (mBtAdapter == null) {
            finishWithNothing();
            return;
        }
        startSearch();
    }

    /** Names a device must contain (any of them) to be listed. */
    protected List<String> matchNames() {
        List<String> names = new ArrayList<>();
        String extra = getIntent().getStringExtra(CommonDefine.Matching_Bluetooth);
        if (!TextUtils.isEmpty(extra)) {
            try {
                // A JSON array such as ["DSP","UTX"] gives two names. Text that is not JSON, such
                // as "DSP, UTX", throws and is split on commas instead, with each part trimmed.
                JSONArray array = new JSONArray(extra);
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.optString(i));
                }
            } catch (Exception notJson) {
                for (String s : extra.split(",")) {
                    names.add(s.trim());
                }
            }
            // Blank entries are dropped, because contains("") is true for every name and would let
            // every device through.
            names.removeIf(TextUtils::isEmpty);
        }
        // The built-in names are used when the extra is missing or empty, or when every entry in
        // it was blank.
        if (names.isEmpty()) {
            names.add(CommonDefine.BT_Paired_Name_DSP_HD_);
            names.add(CommonDefine.BT_Paired_Name_UTX_M08);
            names.add(CommonDefine.BT_Paired_Name_DSP_Play);
            names.add(CommonDefine.BT_Paired_Name_UTX_M06);
            names.add(CommonDefine.BT_Paired_Name_HDS_990);
            names.add(CommonDefine.BT_Paired_Name_JBL);
            names.add(CommonDefine.BT_Paired_Name_UTS);
        }
        return names;
    }

    /**
     * Case-sensitive substring test against each match name; a device whose name is null is never
     * listed.
     */
    protected boolean isWanted(String name) {
        if (name == null) {
            return false;
        }
        for (String match : mMatchNames) {
            if (name.contains(match)) {
                return true;
            }
        }
        return false;
    }

    /** Lists the paired devices, then runs a discovery. */
    protected void startSearch() {
        try {
            // Bonded devices are listed at once and without RSSI, before any discovery result
            // arrives.
            for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
                addDevice(device, null);
            }
            // The receiver is registered before discovery starts, so no ACTION_FOUND broadcast is
            // missed.
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // From API 33 the overload with flags is used, and RECEIVER_EXPORTED lets the system's
            // Bluetooth broadcasts reach this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(mReceiver, filter);
            }
            mReceiverRegistered = true;
            mTitle.setText(R.string.text_searching_devices);
            // A discovery that is already running is cancelled so that startDiscovery begins a
            // fresh one.
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            // When startDiscovery returns false, no ACTION_DISCOVERY_FINISHED will follow, so the
            // title is settled here instead.
            if (!mBtAdapter.startDiscovery()) {
                onSearchFinished();
            }
        } catch (SecurityException e) {
            // Missing Bluetooth permissions surface as SecurityException; the activity then leaves
            // without a device.
            System.out.println("BUG DeviceListActivity search: " + e);
            finishWithNothing();
        }
    }

    protected void stopSearch() {
        try {
            // mBtAdapter is null when onCreate found no adapter, and onDestroy still calls this
            // method.
            if (mBtAdapter != null) {
                mBtAdapter.cancelDiscovery();
            }
        } catch (SecurityException ignored) {
        }
    }

    /** Adds device to the list once, if its name matches. */
    protected void addDevice(BluetoothDevice device, String extra) {
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            return;
        }
        // A bonded device can also be reported by discovery; contains uses BluetoothDevice.equals,
        // which compares addresses, so each device gets only one row.
        if (!isWanted(name) || mDevices.contains(device)) {
            return;
        }
        mDevices.add(device);
        // A row reads name, newline, address, then optionally two spaces and the RSSI, e.g.
        // "DSP-HD\n00:11:22:33:44:55  -60 dBm".
        mAdapter.add(name + "\n" + device.getAddress() + (extra == null ? "" : "  " + extra));
    }

    protected void onSearchFinished() {
        // Called when discovery ends, or at once if it could not start; shows "none found" only
        // when no matching device was listed.
        mTitle.setText(mDevices.isEmpty() ? R.string.text_no_device_found : R.string.text_select_device);
    }

    /** Asks ServiceOfCom to connect the device and returns it to the caller. */
    protected void onDevicePicked(BluetoothDevice device) {
        String name;
        try {
            name = device.getName();
        } catch (SecurityException e) {
            // If the name cannot be read, the connect request is still sent, with an empty device
            // name.
            name = "";
        }
        Intent connect = new Intent("android.intent.action.CHS_Broad_BroadcastReceiver1");
        // setPackage keeps the broadcast inside this app; the receiver reads the extras msg,
        // address, device and type.
        connect.setPackage(getPackageName());
        connect.putExtra("msg", CommonDefine.BoardCast_ConnectToSomeoneDevice);
        connect.putExtra("address", device.getAddress());
        connect.putExtra("device", name);
        connect.putExtra("type", "SPP");
        sendBroadcast(connect);

        Intent result = new Intent();
        result.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        setResult(Activity.RESULT_OK, result);
        // The connect broadcast goes out before finish, so the connection attempt does not depend
        // on the caller handling the result.
        finish();
    }

    /** Leaves without a device (back, cancel, no adapter). */
    protected void finishWithNothing() {
        finish();
    }

    @Override
    public void onBackPressed() {
        stopSearch();
        finishWithNothing();
    }

    @Override
    protected void onDestroy() {
        // Discovery is cancelled and the receiver removed, so no callback reaches a destroyed
        // activity.
        super.onDestroy();
        stopSearch();
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    // Short.MIN_VALUE marks a missing RSSI extra; then no signal strength is
                    // shown, otherwise e.g. -62 is shown as "-62 dBm".
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    addDevice(device, rssi == Short.MIN_VALUE ? null : rssi + " dBm");
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                onSearchFinished();
            }
        }
    };
}
