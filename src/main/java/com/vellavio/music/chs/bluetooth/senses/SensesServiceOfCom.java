/*
 * Runs as a started background service that links app-wide broadcasts to a bound BLE service and
 * reports link state and incoming data back as broadcasts. onCreate registers a receiver for a
 * device-pick message; that message closes any current link, stores the device name and address,
 * binds SensesBluetoothLeService and registers the GATT receiver once, then connects after a
 * delay. GATT events become handler messages or relayed broadcasts on the FLASHUI action. The BLE
 * service, context and address are static so that the static send and disconnect helpers can be
 * called from elsewhere once onCreate has run.
 */
package com.vellavio.music.chs.bluetooth.senses;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class SensesServiceOfCom extends Service {

	public static final int WHAT_IS_CONNECT_ERROR = 1;
	public static final int WHAT_IS_CONNECT_RIGHT = 2;
	/**
	 * Services-discovered events arrive here as WHAT_IS_CONNECT_RIGHT and are broadcast as state
	 * true. Disconnect events arrive as WHAT_IS_CONNECT_ERROR and go through
	 * disconnectAbnormalSet. Both branches rely on mContext, which initService sets.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WHAT_IS_CONNECT_RIGHT) {
				System.out.println("BUG 正确");

				Intent intent = new Intent();
				intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
				intent.putExtra("msg",
						"BoardCast_FlashUI_MUSIC_Play_STATE_Senses");
				intent.putExtra("state", true);
				mContext.sendBroadcast(intent);

			} else if (msg.what == WHAT_IS_CONNECT_ERROR) {
				System.out.println("BUG 进来这里了--->");
				disconnectAbnormalSet();// 断开时候 对应状态（断开连接）
			}
		}
	};
	private CHS_Broad_BroadcastReceiver CHS_Broad_Receiver;
	/**
	 * Becomes true once bindService and the GATT receiver registration have both run. It keeps
	 * them from running twice and tells onDestroy whether there is anything to unregister and
	 * unbind.
	 */
	private boolean bleBound = false;
	private String mDeviceName = null;

	private static String mDeviceAddress;
	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		initService();
	}

	private void initService() {
		mContext = getApplicationContext();
		//注册bluetooth连接相关
		CHS_Broad_Receiver = new CHS_Broad_BroadcastReceiver();
		IntentFilter mLogFilter = new IntentFilter();
		mLogFilter.addAction("android.intent.action.CHS_Broad_BroadcastReceiver");
		registerAppReceiver(this.CHS_Broad_Receiver, mLogFilter);
	}

	/**
	 * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
	 * broadcasts from this app reach it. Older platforms use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			SensesServiceOfCom.this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			SensesServiceOfCom.this.registerReceiver(receiver, filter);
		}
	}

	/*----------------------------------Bluetooth Start----------------------------------------*/
	private static SensesBluetoothLeService mBluetoothLeService;

	/**
	 * The binder is cast to LocalBinder, so this only works for an in-process bind. If initialize
	 * fails, the failure is only logged and the reference is still kept.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
									   IBinder service) {
			mBluetoothLeService = ((SensesBluetoothLeService.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()) {
				System.out.println("BUG Unable to initialize Bluetooth");
			}
			System.out.println("BUG mBluetoothLeService is okay");
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};


	/**
	 * A connected event is only logged. The link counts as up only once service discovery is
	 * reported.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

				System.out.println("BUG BLE Only gatt, just wait");

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {

				System.out.println("BUG BLE ACTION_GATT_DISCONNECTED");

				Message message = Message.obtain();
				message.what = WHAT_IS_CONNECT_ERROR;
				mHandler.sendMessage(message);

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {

				System.out.println("BUG BLE ACTION_GATT_SERVICES_DISCOVERED");
				Message message = Message.obtain();
				message.what = WHAT_IS_CONNECT_RIGHT;
				mHandler.sendMessage(message);

			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"
					.equals(action)) {

				byte[] data = intent

						.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
				if (data == null)
					return;
				int datasize = data.length;
				//
				// Debug Hex Start
				//

				System.out.println("BUG 大的的---" + Hex16ByteToHex16String(data));

				// Groups the hex digits into blocks of four bytes, with no trailing space. For
				// example, bytes 01 02 03 04 05 give ",Data<01020304 05": at n=4 a space is added
				// because 4 is not the length 5, and at n=5 none is.
				String hexLine = ",Data<";
				int n = 0;
				String hexString;
				for (int i = 0; i < datasize; i++) {
					hexString = Integer.toHexString(data[i] & 0xFF)
							.toLowerCase();
					if (hexString.length() == 1)
						hexString = '0' + hexString;
					
					n ++;
					if((n%4)==0 && (n!=datasize)){
						hexLine = hexLine + hexString + " ";
					} else {
						hexLine = hexLine + hexString;
					}
				}
				
				String back_Data_Binary = "";
				for (int i = 0; i < datasize; i++) {
					back_Data_Binary += data[i];
				}

				//
				// Debug Hex END
				//
				
				//发送变量
				Intent intent_ToFlash = new Intent();
				// The payload is relayed as one lowercase hex string with no separators.
				intent_ToFlash.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
				intent_ToFlash.putExtra("msg", "BoardCast_BACK_Data");//标记
				intent_ToFlash.putExtra("data",Hex16ByteToHex16String(data));//标记
				mContext.sendBroadcast(intent_ToFlash);
			}
		}

	};

	public class CHS_Broad_BroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects every broadcast to carry a msg extra. Only BoardCast_INIT_BLUETOOTH_LE
			// triggers any action.
			String msg = intent.getExtras().get("msg").toString();
			System.out.println("BUG 为什么不仅拉低阿达---->");

			// Tears down the previous GATT link before the new address replaces the old one, so
			// switching devices does not leave two links open.
			if (msg.equals("BoardCast_INIT_BLUETOOTH_LE")) {
				if (mBluetoothLeService != null) {
					mBluetoothLeService.disconnect();
					mBluetoothLeService.close();
				}
				mDeviceName = intent.getStringExtra("DEVICE_NAME");
				mDeviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
				System.out.println("==BUG  onListItemClick  mDeviceName:" + mDeviceName + "");
				System.out.println("==BUG  onListItemClick  mDeviceAddress:" + mDeviceAddress + "");
				initBluetoothLe();
			}
		}
	}

	/**
	 * Each call creates a new Timer, so every device pick queues its own connect attempt for
	 * whatever address is stored when the timer fires.
	 */
	private void initBluetoothLe() {
		// Bound and registered once; a later device pick only connects again.
		if (!bleBound) {
			Intent gattServiceIntent = new Intent(SensesServiceOfCom.this,
					SensesBluetoothLeService.class);
			boolean ret = bindService(gattServiceIntent, mServiceConnection,
					BIND_AUTO_CREATE);
			System.out.println("BUG Try to bindService=" + ret);
			registerAppReceiver(mGattUpdateReceiver,
					makeGattUpdateIntentFilter());
			bleBound = true;
		}
		
		// bindService only returns once the request is queued, and mBluetoothLeService is set
		// later in onServiceConnected. The connect call is therefore delayed 988 ms and runs on
		// the Timer's own thread; it is skipped if the service is not bound by then.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (mBluetoothLeService != null)
					mBluetoothLeService.connect(mDeviceAddress);
			}
		}, 988);
		
		
	}

	/**
	 * mGattUpdateReceiver matches these action strings by exact comparison.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("android.bluetooth.device.action.UUID");
		
		return intentFilter;
	}

	/**
	 * One 20-byte buffer is reused for every chunk, so each chunk overwrites the one before it.
	 */
	private static byte[] BLESendBuf = new byte[20];

	/**
	 * Splits the first packsize bytes of btdata into 20-byte writes and zero-pads the last partial
	 * chunk. For example, packsize 45 sends bytes 0–19, then 20–39, then 40–44 followed by 15
	 * zeros, which is three writes. Packsize 40 sends exactly two writes and no tail. btdata must
	 * hold at least packsize bytes.
	 */
	public static void BLESendPack(byte[] btdata, int packsize) {

		int datapack20 = packsize / 20;
		if (datapack20 > 0) {
			for (int k = 0; k < datapack20; k++) {
				for (int j = 0; j < 20; j += 1) {

					BLESendBuf[j] = btdata[(k * 20) + j];
				}

				BLESend(BLESendBuf);
			}
		}
		int resultpack = packsize % 20;
		// The buffer is cleared before the tail is copied, so bytes left over from the last full
		// chunk cannot show up in the padding.
		for (int j = 0; j < 20; j += 1) {

			BLESendBuf[j] = (byte) 0x00;
		}
		if (resultpack > 0) {
			for (int i = 0; i < resultpack; i++) {
				BLESendBuf[i] = btdata[datapack20 * 20 + i];
			}
			BLESend(BLESendBuf);
		}
	}

	/**
	 * Writes are dropped without notice while the BLE service is unbound. The 20 ms sleep after
	 * each write paces the writes and blocks the caller, so a 45-byte pack takes at least 60 ms.
	 */
	public static void BLESend(byte[] sendBytes) {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.WriteByteValue(sendBytes);// 发送字节数组
			try {
				Thread.sleep(20);
			} catch (InterruptedException e1) {
				System.out.println("BUG sThread BLESend");
			}

		}
	}
	/*----------------------------------Bluetooth End----------------------------------------*/



	/* ---------------------Function Start--------------------- */
	public static String Hex16ByteToHex16String(byte[] _hex16Byte) {

		// Each byte is masked with 0xFF so that negative values give two digits: -1 gives "ff" and
		// 10 gives "0a" after the zero pad. A null or empty array gives an empty string.
		String _hex16String = "";
		if (_hex16Byte != null) {
			for (int _i = 0; _i < _hex16Byte.length; _i++) {

				String hexString = Integer
						.toHexString(_hex16Byte[_i] & 0xFF);
				hexString = hexString + "";
				if (hexString.length() == 1)
					_hex16String = _hex16String + "0";

					_hex16String = _hex16String + hexString;
			}

		}
		return _hex16String;

	}
	/* ---------------------Function End --------------------- */

	// ---------------Disconnect Bluetooth Start----------------
	public static void disconnectSet() {
		// Does nothing before the service has been created. Otherwise it broadcasts state false,
		// then disconnects and closes the BLE link.
		if (mContext == null) {
			return;
		}
		System.out.println("BUG 这个的值为");

		Intent intent = new Intent();
		intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
		intent.putExtra("msg",
				"BoardCast_FlashUI_MUSIC_Play_STATE_Senses");
		intent.putExtra("state", false);
		mContext.sendBroadcast(intent);

		// 关闭连接
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
		}

	}
	/**
	 * Reached from the handler on a GATT disconnect. It broadcasts the abnormal-disconnection
	 * message, which has no state extra, and then closes the link.
	 */
	public static void disconnectAbnormalSet() {
		//广播(断开状态)
		Intent Com_SDFromSenses_intent = new Intent();
		Com_SDFromSenses_intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
		Com_SDFromSenses_intent.putExtra("msg", "BoardCast_Abnormal_disconnection_STATE");
		mContext.sendBroadcast(Com_SDFromSenses_intent);

		// 关闭连接
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
		}
	}
	// ---------------Disconnect Bluetooth end----------------

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service; it runs only as a started
		// service.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("BUG 需要进来吗");
		// The device-pick receiver is always registered in onCreate. The GATT receiver and the
		// binding exist only once bleBound is set, so they are released only in that case.
		unregisterReceiver(CHS_Broad_Receiver);
		if (bleBound) {
			unregisterReceiver(mGattUpdateReceiver);
			unbindService(mServiceConnection);
		}
	}

}
