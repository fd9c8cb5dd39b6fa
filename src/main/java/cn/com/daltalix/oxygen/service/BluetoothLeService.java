package cn.com.daltalix.oxygen.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.Log;

import cn.com.daltalix.oxygen.util.BleUuids;
import cn.com.daltalix.oxygen.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {

	private final static String TAG = BluetoothLeService.class.getSimpleName();
	
		
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private String bluetoothDeviceAddress;
	private BluetoothGatt bluetoothGatt;
	/**
	 * Holds one of the STATE_ constants declared below and starts at 0, which is
	 * STATE_DISCONNECTED.
	 */
	private int connectionState = STATE_DISCONNECTED;

	// GATT返回
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications and successful reads both go through the same parser and are sent
			// under the same action.
			broadcastCharacteristic("cn.com.daltalix.oxygen.ACTION_DATA_AVAILABLE",characteristic);
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,	BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are dropped, so listeners get no broadcast for them.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastCharacteristic("cn.com.daltalix.oxygen.ACTION_DATA_AVAILABLE",	characteristic);
			}
		}

		/**
		 * 当设备连接状态发生变化时回调的方法
		 * 
		 * @param gatt
		 *            操作的BluetoothGatt对象
		 * @param status
		 *            当前操作运行的状态
		 * @param newState
		 *            当前最新的连接状态
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			// 如果当前状态为已连接
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				//修改连接状态为：已连接
				connectionState = STATE_CONNECTED;
				//广播已连接消息
				broadcastAction("cn.com.daltalix.oxygen.ACTION_GATT_CONNECTED");
				// 开始搜寻服务
				gatt.discoverServices();

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// 如果当前状态为已断开
				System.out.println("STATE_DISCONNECTED");
				//修改连接状态为：已断开
				connectionState = STATE_DISCONNECTED;
				//广播已断开消息
				broadcastAction("cn.com.daltalix.oxygen.ACTION_GATT_DISCONNECTED");
			}
		}

		// 当远程蓝牙设备的Service被启动时回调
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Listeners only hear about discovery when it succeeds. A failed discovery is logged
			// and not broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastAction("cn.com.daltalix.oxygen.le.ACTION_GATT_SERVICES_DISCOVERED");
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}
	};

	private void broadcastAction(String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	public final static UUID measurementUuid = UUID.fromString(BleUuids.measurementUuid);
	public final static UUID alternateMeasurementUuid = UUID.fromString("CDEACB81-5235-4C07-8846-93A37EE6B86D");

	/**
	 * Chooses a frame parser by the characteristic's UUID. Within each parser, the first byte
	 * selects the frame type.
	 */
	private void broadcastCharacteristic(String action,
			BluetoothGattCharacteristic characteristic) {
		System.out.println("action---------------->"+characteristic.getUuid()+"cdeacb81-5235-4c07-8846-93a37ee6b86d");

		if (measurementUuid.equals(characteristic.getUuid())) {
			final Intent intent = new Intent(action);
			final byte[] data = characteristic.getValue();
			// Null or empty values are dropped here, which also keeps the data[0] checks below in
			// bounds.
			if (data == null || data.length == 0) {
				return;
			}
			System.out.println("data---------------->" + bytesToHex(data)+data[0]);
			// A 0x80 frame needs at least 12 bytes because byte 11 is read as "eq". Bytes 1 to
			// length-3 become samples. For a 14-byte frame, bytes 1 through 11 are sent and the
			// last two are skipped.
			if (data[0] == (byte) 0x80 && data.length > 11) {
				Log.e("aaaaaaa", BluetoothLeService.bytesToHex(data));
				// This is a signed byte, so device values above 0x7F reach "eq" as negative ints.
				byte eq = data[11];

				List<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < data.length - 2; i++) {
					if (i > 0) {
						list.add(data[i] & 0xFF);
					}
				}
				for (int i = 0; i < list.size(); i++) {
					Bundle bundle = new Bundle();
					bundle.putInt("aa", list.get(i));
					bundle.putInt("eq", eq);
					bundle.putInt("code", 1);
					// Each sample gets its own intent, so each broadcast carries one sample.
					// "code" 1 marks this path.
					sendBroadcast(new Intent(action).putExtras(bundle));
				}
			}
			// A 0x81 frame needs at least 4 bytes. Bytes 1 to 3 are read unsigned (0 to 255) and
			// sent as decimal strings.
			if (data[0] == (byte) 0x81 && data.length > 3) {
				int maibo = data[1] & 0xFF;
				int xueyang = data[2] & 0xFF;
				int pi = data[3] & 0xFF;
				System.out.println("xueyang------>"+xueyang);
				Bundle bundle=new Bundle();
				bundle.putString("pi", pi+"");
				bundle.putString("cn.com.daltalix.oxygen.EXTRA_DATA", xueyang + "");
				bundle.putString("maibo", maibo + "");
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}
			
			// A 0x82 frame carries four unsigned bytes that are only persisted, never broadcast.
			// Each key is written only when it differs from the stored value. Because unset keys
			// read as 0, a device value of 0 is never written for a key that has no stored value.
			if(data[0] == (byte) 0x82 && data.length > 4){
				int xueyangMax=data[1] & 0xFF;
				int xueyangMin=data[2]& 0xFF;
				int maiboMax=data[3]& 0xFF;
				int maiboMin=data[4]& 0xFF;
				System.out.println("xueyangMax>"+xueyangMax+"xueyangMin>"+xueyangMin+"maiboMax>"+maiboMax+"maiboMin>"+maiboMin);
				//获取本地的最高血氧
				int OXY_MAX= PreferenceUtils.getIntWithDefault(getApplicationContext(), "OXY_MAX_TEXT", 0);
				//获取本地的最低血氧
				int OXY_MIN= PreferenceUtils.getIntWithDefault(getApplicationContext(), "OXY_MIN_TEXT", 0);
				//获取本地的最高脉博
				int BMP_MAX=PreferenceUtils.getIntWithDefault(getApplicationContext(), "BMP_MAX_TEXT", 0);
				//获取本地的最低脉博
				int BMP_MIN= PreferenceUtils.getIntWithDefault(getApplicationContext(), "BMP_MIN_TEXT", 0);				
				
				//如果最高血氧不相等，则改写设置文件中的设置
				if(OXY_MAX!=xueyangMax){
					PreferenceUtils.putInt(getApplicationContext(), "OXY_MAX_TEXT", xueyangMax);
				}
				//如果最低血氧不相等，则改写设置文件中的设置
				if(OXY_MIN!=xueyangMin){
					PreferenceUtils.putInt(getApplicationContext(), "OXY_MIN_TEXT", xueyangMin);
				}
				//如果最高脉搏不相等，则改写设置文件中的设置
				if(BMP_MAX!=maiboMax){
					PreferenceUtils.putInt(getApplicationContext(), "BMP_MAX_TEXT", maiboMax);
				}
				//如果最低脉搏不相等，则改写设置文件中的设置
				if(BMP_MIN!=maiboMin){
					PreferenceUtils.putInt(getApplicationContext(), "BMP_MIN_TEXT", maiboMin);
				}
				
			}

		}else if(alternateMeasurementUuid.equals(characteristic.getUuid())){
			final Intent intent = new Intent(action);
				final byte[] data = characteristic.getValue();
				if (data == null || data.length == 0) {
					return;
				}
				System.out.println("data---------------->" + bytesToHex(data));
				// Unlike the main path, this 0x80 frame has no minimum length and keeps every byte
				// after the first. "eq" and "code" are both 0, so receivers can tell the two
				// sources apart.
				if (data[0] == (byte) 0x80) {

					List<Integer> list = new ArrayList<Integer>();
					for (int i = 0; i < data.length; i++) {
						if (i > 0) {
							list.add(data[i] & 0xFF);
						}
					}
					for (int i = 0; i < list.size(); i++) {
						Bundle bundle = new Bundle();
						bundle.putInt("aa", list.get(i));
						bundle.putInt("eq", 0);
						bundle.putInt("code", 0);
						sendBroadcast(new Intent(action).putExtras(bundle));
					}
				}
				// Same layout and extras as the 0x81 frame on the main path.
				if (data[0] == (byte) 0x81 && data.length > 3) {
					int maibo = data[1] & 0xFF;
					int xueyang = data[2] & 0xFF;
					int pi = data[3] & 0xFF;
					System.out.println("xueyang------>"+xueyang);
					Bundle bundle=new Bundle();
					bundle.putString("pi", pi+"");
					bundle.putString("cn.com.daltalix.oxygen.EXTRA_DATA", xueyang + "");
					bundle.putString("maibo", maibo + "");
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
		}else{
			final Intent intent = new Intent(action);
	          final byte[] data = characteristic.getValue();
	              if (data != null && data.length > 0) {
	                    // Each byte becomes two uppercase hex digits and a space, so {0x0A, 0xFF}
	                    // gives "0A FF ".
	                    final StringBuilder stringBuilder = new StringBuilder(data.length);
	                    for (byte byteChar : data)
	                          stringBuilder.append(String.format("%02X ", byteChar));
	                    intent.putExtra("cn.com.daltalix.oxygen.EXTRA_DATA", new String(data) + "\n"+ stringBuilder.toString());
	              }
	          sendBroadcast(intent);
		}
	}

	/**
	 * 通过byte[]转成16进制字符串显示
	 * 
	 * @param bytes
	 * @return 16进制字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				String str = Integer.toHexString(bytes[i] & 0xFF);
				// Pads single-digit values, so 0x0A becomes "0a" rather than "a".
				if (str.length() < 2) {
					sb.append(0);
				}
				sb.append(str);
				sb.append("");
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	
	
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Hands clients in the same process the service instance itself.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	
	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		// such that resources are cleaned up properly. Here close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}
	
	/**
	 * 用来存储BluetoothGatt的集合对象
	 */
	private ArrayMap bluetoothGatts = new ArrayMap();

	/**
	 * 获取已连接设备的BluetoothGatt对象
	 * 
	 * @param MacAddress
	 *            指定设备的MAC地址
	 * @return 返回BluetoothGatt
	 */
	private BluetoothGatt getBluetoothGatt(String MacAddress) {

		// Only addresses registered by connect() are found. Any other address gives null.
		if (!bluetoothGatts.containsKey(MacAddress)) {
			return null;
		} else {
			return (BluetoothGatt) bluetoothGatts.get(MacAddress);
		}
	}
	/**
	 * Close BluetoothGatt
	 */
	public void close() {

		// Repeated calls are harmless. After this, methods that need bluetoothGatt return early
		// until connect() runs again, and writes to the closed device's address find no gatt.
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.close();
		bluetoothGatts.remove(bluetoothDeviceAddress);
		bluetoothGatt = null;
	}
	
	private final IBinder binder = new LocalBinder();
	
	
	/**
	 * 连接BLE设备
	 * 
	 * @param address
	 *            连接设备的MAC地址
	 * @return 连接结果
	 */
	public boolean connect(String address) {
		Log.d("BLUE", "========开始连接========");
		// initialize() must have succeeded first, otherwise bluetoothAdapter is null and every
		// connect fails.
		if (bluetoothAdapter == null || address == null) {
			return false;
		}

		// getRemoteDevice throws IllegalArgumentException for a malformed address rather than
		// returning null.
		final BluetoothDevice bluetoothDevice = bluetoothAdapter
				.getRemoteDevice(address);
		if (bluetoothDevice == null) {
			return false;
		}
		// The previous connection, if any, is closed before the new one replaces it.
		close();
		// We want to directly connect to the device, so we are setting the
		// autoConnect parameter to false.
		bluetoothGatt = bluetoothDevice.connectGatt(this, false,gattCallback);
		/**
		 * 连接到BLE设备
		 */
		if (bluetoothGatt.connect()) {
			Log.d("BLUE", "========连接成功========");
			connectionState = STATE_CONNECTING;
			
		} else {
			return false;
		}

		Log.d(TAG, "Trying to create a new connection.");
		// The map keeps the open gatt for an address; close() takes it out again. bluetoothGatt
		// always points to the newest connection.
		if(!bluetoothGatts.containsKey(address)){
			bluetoothGatts.put(address, bluetoothGatt);
		}
		bluetoothDeviceAddress = address;
		connectionState = STATE_CONNECTING;
		return true;
	}
	/**
	 * 获取连接设备的服务列表
	 * 
	 * @return 服务列表
	 */
	public List getSupportedGattServices() {
		// Null before any connect() and after close().
		if (bluetoothGatt == null) {
			return null;
		}

		return bluetoothGatt.getServices();
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (bluetoothManager == null) {
			// The manager is cached across calls. The adapter is fetched again on every call and
			// is null on devices without Bluetooth.
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}

		return true;
	}



	/**
	 * 设置指定特征开启通知
	 * 
	 * @param characteristic
	 *            指定特征
	 * @param enabled
	 *            是否通知
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		System.out.println("通知。。。");
		// Does nothing until both initialize() and connect() have run.
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		// 打开指定特征的通知
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		System.out.println("=======aaa"
				+ characteristic.getUuid());
		System.out.println("======="
				+ characteristic.getUuid());
		{
			// Enabling notification locally does not make the peripheral send anything. Writing
			// its client configuration descriptor does.
			// A characteristic without that descriptor has nothing to write.
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(UUID.fromString(BleUuids.cccdUuid));
			if (descriptor != null) {
				descriptor
						.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				bluetoothGatt.writeDescriptor(descriptor);
			}
		}

	}

	/**
	 * 对指定设备进行写入字节型数据
	 * 
	 * @param address
	 *            指定设备的MAC地址
	 * @param characteristic
	 *            写入操作的特征值对象
	 * @param bytes
	 *            需要写入的字节数组对象
	 * @return 调用BluetoothGatt的writeCharacteristic方法的返回值，false表示执行写入异常
	 */
	public Boolean writeCharacteristic(String address,
			BluetoothGattCharacteristic characteristic, byte[] bytes) {
		// 判断是否成功获取BluetoothGatt
		if (getBluetoothGatt(address) == null) {
			Log.e("bbbbbbb", "getBluetoothGatt(address)");
			return false;
		}
		// 判断指定特征值对象是否存在
		if (characteristic == null) {
			Log.e("bbbbbbb", "characteristic");
			return false;
		}

		// 将字节数组赋给特征值对象
		characteristic.setValue(bytes);

		if (getBluetoothGatt(address) == null) {
			return false;
		} else {
			// 执行写入操作，返回调用结果
			Log.e("bbbbbbb", "bbbbbbb");
			// The write goes to the gatt of the given address. False means the stack refused to
			// queue the write. Success only arrives later through the GATT callback.
			return getBluetoothGatt(address).writeCharacteristic(characteristic);
		}
	}
	
}
