/*
 * Runs a background Android service that connects to a Bluetooth LE device chosen elsewhere in the
 * app, forwards the data it receives, and sends outgoing bytes in fixed-size packets. A broadcast
 * whose msg is BoardCast_INIT_BLUETOOTH_LE carries a device address. It makes the service bind
 * SensesBluetoothLeService and, about a second later, connect to that address. GATT broadcasts
 * from that service come back through mGattUpdateReceiver, which turns connection changes into
 * messages for the static mHandler and received bytes into hex strings; the results reach the UI
 * as broadcasts limited to this app. Static fields hold the context, the device address and the
 * service references, so the static send and disconnect methods depend on onCreate and the bind
 * having run.
 */
package com.cyvotra.bluetooth;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.vellavio.music.chs.bluetooth.spp_ble.BluetoothChatService;
import com.cyvotra.bluetooth.spp_ble.SensesBluetoothLeService;

import java.util.Timer;
import java.util.TimerTask;

public class SensesServiceOfCom extends Service{
	
	/**
	 * Message codes shared by mHandler and mHandlerOfSPP_LE; in mHandlerOfSPP_LE the value 2 is
	 * handled as received data, not as connect success.
	 */
	public static final int WHAT_IS_CONNECT_ERROR   = 1;//蓝牙连接失败
	public static final int WHAT_IS_CONNECT_RIGHT = 2;//蓝牙连接成功
	
	/* Spp  and ble*/
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Address from the last BoardCast_INIT_BLUETOOTH_LE broadcast; connectSet passes it to the LE
	 * service, and it stays null until the first such broadcast.
	 */
	private static String mDeviceAddress = null;
	private static BluetoothChatService mChatService = null;
	
	/* ble_only*/
	private String mDeviceName = null;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; each reader checks it for
	 * null first, so sends and connects made before the bind completes are skipped.
	 */
	private static SensesBluetoothLeService mBluetoothLeService = null;
	
	/**
	 * Application context kept statically so the static handler and disconnect methods can send
	 * broadcasts; it is set in initService, so those paths need onCreate to have run.
	 */
	private static Context mContext = null;
	/* 接收由通知传递过来的蓝牙名称 */
	private CHS_Broad_BroadcastReceiver CHS_Broad_Receiver;
	/**
	 * Records that the LE service is bound and mGattUpdateReceiver registered, so initBluetoothLe
	 * does both at most once and onDestroy undoes them only when they happened.
	 */
	private boolean bleBound = false;
	
	private static Activity webactivity;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mBluetoothAdapter = null;
		
		initService();
		
		
		
	}
	
	private void initService(){
		mContext = this.getApplicationContext();
		
		/* 初始化无线接收器 */
		CHS_Broad_Receiver =  new CHS_Broad_BroadcastReceiver();
		
		//实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with this action reach CHS_Broad_BroadcastReceiver, which then switches
		// on the msg extra.
		intentFilter.addAction("android.intent.action.CHS_Broad_BroadcastReceiver");
		registerAppReceiver(CHS_Broad_Receiver, intentFilter);
	}
	
	/**
	 * On API 33 and later a receiver registered at runtime must state whether other apps may send
	 * to it; RECEIVER_NOT_EXPORTED limits it to this app, while older versions take the
	 * two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}
	
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that initializes this
	 * class; receivers post here so that the UI broadcast and the teardown run on that looper.
	 */
	static Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WHAT_IS_CONNECT_RIGHT) {
				System.out.println("BUG 正确");
				
				Intent intent =  new Intent();
				// Every outgoing broadcast uses this action with a msg extra naming the event, and
				// setPackage keeps delivery inside this app.
				intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
				intent.putExtra("msg", "BoardCast_FlashUI_MUSIC_Play_STATE");
				intent.putExtra("state", true);
				intent.setPackage(mContext.getPackageName());
				
				mContext.sendBroadcast(intent);
				
		    } else if (msg.what == WHAT_IS_CONNECT_ERROR) {
		    	System.out.println("BUG 进来这里了--->");
		    	
		    	/*蓝牙意外断开的接口*/
		    	disconnectAbnormalSet();
			}
			
		};
	};
	
	
	
	/*
	 * spp and ble
	 * 这是蓝牙数据发送的接口，按20字节分包发送
	 */
	private static byte[] BLESendBuf = new byte[Define.BLE_MaxT];
	/**
	 * Splits packsize bytes of btdata into packets of Define.BLE_MaxT bytes and writes each one
	 * through the SPP chat service; btdata must hold at least packsize bytes. With BLE_MaxT of 20
	 * and packsize 45, packets hold bytes 0–19 and 20–39, then a last packet holds bytes 40–44
	 * followed by 15 zero bytes, because the whole buffer is always sent.
	 */
	public static void SPP_LESendPack(Activity activity,byte[] btdata, int packsize){
		webactivity = activity;
        int i,j;
        if((packsize/Define.BLE_MaxT)>0){
        	for(i=0;i<(packsize/Define.BLE_MaxT);i++){
        		for(j=0;j<Define.BLE_MaxT;j++){
        			BLESendBuf[j] =btdata[i*Define.BLE_MaxT+j];
        		}
        		//发送；
        		SPP_LESend(BLESendBuf);
        	}
        }
        int leftsize = packsize%Define.BLE_MaxT;
        // Zeroing before the tail copy keeps bytes from the previous packet out of the padding;
        // when packsize is an exact multiple, leftsize is 0 and no tail packet goes out.
        for(i=0;i<Define.BLE_MaxT;i++){//数组置零
			BLESendBuf[i]=0;
		}
        if(leftsize>0){
        	for(j=0;j<leftsize;j++){
    			BLESendBuf[j] =btdata[(packsize/Define.BLE_MaxT)*Define.BLE_MaxT+j];
    		}
        	//发送；
    		
    		SPP_LESend(BLESendBuf);
        	
        }
    	
	}
	
	/*
	 * spp and ble
	 * 发送 20 Byte 的Data
	 */
	private static void SPP_LESend(byte[] Sendbytes){
    	// Without a chat service the packet is dropped and no error is reported.
    	if(mChatService!=null){
    		mChatService.write(Sendbytes);
    		System.out.println("BUG 发送数据为------>"+Bytes2HexString(Sendbytes));
    		try {
				// The pause after each write spaces packets out and blocks the calling thread: a
				// 45-byte send in 20-byte packets makes three writes and holds the caller for
				// about 45 ms.
				Thread.sleep(15);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
    		
    		
    	}
	}
	
	/**
	 * 将byte数组转换为16进制字符， Like-> byte : 0x01, 0x02, 0x03 转换成 String : 010203
	 * @param b byte数组
	 * @return 转换字符
	 */
	public static String Bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF reads the byte as unsigned, so -1 becomes ff rather than ffffffff;
			// a one-digit result gets a leading 0 so each byte yields exactly two characters.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
	
	/*绑定BLE服务，注册接收器，并延时连接设备  */
	private void initBluetoothLe(){
		// Bound and registered once; a later device pick only connects again.
		if (!bleBound) {
			// BIND_AUTO_CREATE creates the LE service if needed, and the binder arrives later in
			// mServiceConnection, which is why the connect below is delayed.
			Intent gattServiceIntent = new Intent(this, SensesBluetoothLeService.class);
			System.out.println("BUG Try to bindService="+this.bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE));
			registerAppReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
			bleBound = true;
		}
		Timer timer = new Timer();
		// The connect runs on the timer thread about one second later. If onServiceConnected has
		// not set mBluetoothLeService by then, connectSet does nothing.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				connectSet();
				
				
			}
		}, 988);
	}
	
	
	//这里是蓝牙接收数据的接口
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Receives the GATT events of the bound LE service; makeGattUpdateIntentFilter must list
        // the same action strings tested here.
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            final String action = intent.getAction();
            // A bare connection is not reported upward. Success is signalled only once services
            // are discovered, when the link can carry data.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            	System.out.println("BUG BLE Only gatt, just wait");
            	
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            	
            	System.out.println("BUG BLE ACTION_GATT_DISCONNECTED");
            	// Connection changes go through mHandler, so the abnormal-disconnect broadcast and
            	// teardown run on that handler's looper.
            	Message msg = Message.obtain();
            	msg.what = WHAT_IS_CONNECT_ERROR;
            	mHandler.sendMessage(msg);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            	System.out.println("BUG BLE ACTION_GATT_SERVICES_DISCOVERED");
            	Message msg = Message.obtain();
            	msg.what = WHAT_IS_CONNECT_RIGHT;
            	mHandler.sendMessage(msg);
            	
            	
            	
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            	
            	byte[] getData = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                if (getData== null)
                	return;
                int rec_len = getData.length;
                
                System.out.println("BUG 大的的---"+Hex16ByteToHex16String(getData));
                
                String rec_data = ",Data<";
                String AInt = "";
                
                for(int i=0;i<rec_len;i++){
                	String hex = Integer.toHexString(getData[i] & 0xFF);
					if (hex.length() == 1) {
						hex = '0' + hex;
					}
                	hex = hex.toLowerCase();
                	if((i+1)%4==0&&(i+1)!=rec_len){
                		rec_data += hex+" ";
                	}else{
                		rec_data += hex;
                	}
                	
                	
                }
                
                
                for(int i=0;i<rec_len;i++){
                	int hex = getData[i];
                	AInt += hex ;
                	
                }
                
                
                
                Intent intent0 =  new Intent();
                intent0.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
                intent0.putExtra("msg", "BoardCast_BACK_Data");
                
                
                // The UI gets the payload as lowercase hex with two characters per byte, so bytes
                // 0x0A 0xFF arrive as "0aff".
                intent0.putExtra("data",Hex16ByteToHex16String(getData));
                intent0.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent0);
            	
            }
        }
    };
	
	private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        // The UUID action passes this filter, but mGattUpdateReceiver has no branch for it, so it
        // is received and ignored.
        intentFilter.addAction("android.bluetooth.device.action.UUID");
        return intentFilter;
    }
	
	
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((SensesBluetoothLeService.LocalBinder) service).getService();
            // A failed initialize is only logged; the reference stays set, so later connect and
            // write calls still go to this service.
            if (!mBluetoothLeService.initialize()) {
            	System.out.println("BUG Unable to initialize Bluetooth");
            }
        	System.out.println("BUG mBluetoothLeService is okay");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        	// After an unexpected unbind, every LE send and connect is skipped until the service
        	// is bound again.
        	mBluetoothLeService = null;
        }
    };
    
    /*
     * SPP_LE 的接收数据的接口
     */
    
    private final Handler mHandlerOfSPP_LE = new Handler() {
        // Handles messages from the SPP side: what 1 carries a status in arg1, and what 2 carries
        // received bytes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            case WHAT_IS_CONNECT_ERROR://蓝牙连接失败
            {
            	// An arg1 of 0 or 1 only produces a log line; this path sends no broadcast and
            	// does no teardown.
            	int retflag = msg.arg1;
            	if (retflag==0||retflag==1) {
            		System.out.println("BUG"+"====- mHandlerOfSPP_LE WHAT_IS_CONNECT_ERROR");
            		
            		
            	}
            	break;
            }
            
            case 2://收到数据
            {
            	// The sender puts the bytes in obj and the count in arg1; the forwarded hex string
            	// covers the whole array, not only readLen bytes.
            	byte[] BLEBuf = (byte[]) msg.obj;
            	int readLen = msg.arg1;
            	
            	System.out.println("BUG 大的的---"+Hex16ByteToHex16String(BLEBuf));
            	
            	String rec_data = ",Data<";
                String AInt = "";
                
                for(int i=0;i<readLen;i++){
                	String hex = Integer.toHexString(BLEBuf[i] & 0xFF);
					if (hex.length() == 1) {
						hex = '0' + hex;
					}
                	hex = hex.toLowerCase();
                	if((i+1)%4==0&&(i+1)!=readLen){
                		rec_data += hex+" ";
                	}else{
                		rec_data += hex;
                	}
                }
                
                for(int i=0;i<readLen;i++){
                	int hex = BLEBuf[i];
                	AInt += hex ;
                }
            	
            	//把收到的数据广播给UI
                Intent intent =  new Intent();
                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
                // SPP data uses msg BoardCast_FlashUI_Data while LE data uses BoardCast_BACK_Data,
                // so the UI can tell the two paths apart.
                intent.putExtra("msg", "BoardCast_FlashUI_Data");
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("data",Hex16ByteToHex16String(BLEBuf));
                mContext.sendBroadcast(intent);
                break;
            
            }
            	
            	
        }
    	
    }
	};
	
	
	/**
	 * 将byte数组转换为16进制数的String（小写，每字节两位）
	 * 例如 {0xff,0x00} 转换为 ff00，null 返回空串
	 * 
	 * @param _hex16Byte byte数组
	 * @return 转换字符
	 */
	public static String Hex16ByteToHex16String(byte[] _hex16Byte) {
		String Hex16String = "";
		if(_hex16Byte!=null){
			for(int i=0;i<_hex16Byte.length;i++){
				String hex =  "";
				hex += Integer.toHexString(_hex16Byte[i] & 0xFF);
				//只有一位时前面补0
				if(hex.length() == 1 ){
					Hex16String += "0";
				}
				Hex16String += hex;
			}
		}
		
		
		return Hex16String;
	}
	
	
	/**
	 * Returning null means clients cannot bind; the service runs only as a started service and is
	 * driven by broadcasts and static calls.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	
	
	/*
	 * 有关 ble 蓝牙传送的接口
	 */
	/**
	 * 发送数据的接口，按20字节分包发送
	 * @param btdata 需要多次发送的数据
	 * @param packsize 需要发送的字节数
	 */
	public static void BLESendPack(byte[] btdata, int packsize){
        // Same packet split and zero padding as SPP_LESendPack, reusing the same static buffer,
        // but each packet goes to the LE service through BLESend.
        int i,j;
        if((packsize/Define.BLE_MaxT)>0){
        	for(i=0;i<(packsize/Define.BLE_MaxT);i++){
        		for(j=0;j<Define.BLE_MaxT;j++){
        			BLESendBuf[j] =btdata[i*Define.BLE_MaxT+j];
        		}
        		//发送；
        		BLESend(BLESendBuf);
        	}
        }
        int leftsize = packsize%Define.BLE_MaxT;
        for(i=0;i<Define.BLE_MaxT;i++){//数组置零
			BLESendBuf[i]=0;
		}
        if(leftsize>0){
        	for(j=0;j<leftsize;j++){
    			BLESendBuf[j] =btdata[(packsize/Define.BLE_MaxT)*Define.BLE_MaxT+j];
    		}
        	//发送；
    		
    		BLESend(BLESendBuf);
        	
        }
    	
	}
	
	/**
	 * Writes one packet through the LE service, then pauses 20 ms on the caller's thread, so a
	 * payload of n packets blocks for about 20·n ms; nothing is sent while no service is bound,
	 * and an interrupt only logs and ends the pause early.
	 */
	public static void BLESend(byte[] Sendbytes){
		
    	if(mBluetoothLeService!=null){
    		mBluetoothLeService.WriteByteValue(Sendbytes);
    		try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				System.out.println("BUG sThread BLESend");
			}
    		
    	}
    		
	}
	
	
	/*
	 * 连接
	 */
	public static void connectSet(){
		// Uses the address stored by the last device pick.
		if(mBluetoothLeService!=null){
			
			mBluetoothLeService.connect(mDeviceAddress);
		}
	}
	
	/*
	 * 断开
	 */
	public static void disconnectSet(){
		
		// Without a context there is nothing to broadcast with, so the whole disconnect, including
		// stopping the services, is skipped.
		if(mContext==null)
			return;
		System.out.println("BUG 这个的值为");
		Intent intent =  new Intent();
        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
        
        intent.putExtra("msg", "BoardCast_FlashUI_MUSIC_Play_STATE");
		intent.putExtra("state", false);
		intent.setPackage(mContext.getPackageName());
		
		mContext.sendBroadcast(intent);
		
		if(mChatService!=null){
			// The chat service is dropped after stop, whereas the LE service is only disconnected
			// and closed; its reference is kept, so the next device pick reuses the bound service.
			mChatService.stop();
			mChatService=null;
		}
		if(mBluetoothLeService!=null){
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
		}
	}
	
	/**
	 * Same teardown as disconnectSet, but it reports an abnormal disconnection instead of a false
	 * play state and reads mContext directly, so onCreate must have run.
	 */
	public static void disconnectAbnormalSet(){
		Intent intent =  new Intent();
        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
        
        intent.putExtra("msg", "BoardCast_Abnormal_disconnection_STATE");
        intent.setPackage(mContext.getPackageName());
		
		mContext.sendBroadcast(intent);
		
		if(mChatService!=null){
			mChatService.stop();
			mChatService=null;
		}
		if(mBluetoothLeService!=null){
			mBluetoothLeService.disconnect();
			mBluetoothLeService.close();
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("BUG 需要进来吗");
		// CHS_Broad_Receiver is registered in every onCreate and is unregistered without a check;
		// the GATT receiver and the binding exist only after a device pick, and unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		unregisterReceiver(CHS_Broad_Receiver);
		if (bleBound) {
			unregisterReceiver(mGattUpdateReceiver);
			unbindService(mServiceConnection);
		}
		
		
	}
	
	public int RecToJSData(int data){
		return data;
	}
	
	
	/*获取CHS_Broad_BroadcastReceiver的Broadcast信息*/
	public class CHS_Broad_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bFromb = intent.getExtras();
			// Each broadcast to this receiver needs extras with a msg value, since getExtras, get
			// and toString are called without checks.
			String msg_String = bFromb.get("msg").toString();
			System.out.println("BUG 为什么不仅拉低阿达---->");
			if(msg_String.equals("BoardCast_INIT_BLUETOOTH_LE")){
				
				/*
				 * 蓝牙操作
				 */
				if(mBluetoothLeService!=null){
					
					// The earlier connection is disconnected and closed before the new address is
					// stored, so picking a second device replaces the first link rather than
					// adding one.
					mBluetoothLeService.disconnect();
					mBluetoothLeService.close();
				}
				
				mDeviceName = intent.getStringExtra("DEVICE_NAME");
				mDeviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
				System.out.println("==BUG "+" onListItemClick"+ "  mDeviceName:" + mDeviceName);
    			System.out.println("==BUG "+" onListItemClick"+ "  mDeviceAddress:" + mDeviceAddress);
    			// The first pick binds and registers; later picks only schedule a new connect to
    			// the stored address.
    			initBluetoothLe();
				
				
				
				
			}
			
		}
	}
	
}
