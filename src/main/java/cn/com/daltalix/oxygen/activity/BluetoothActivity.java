/*
 * Scans for Bluetooth LE devices whose names match a fixed set of names and prefixes, and returns
 * the one the user picks. setupViews fills the title bar and calls initBluetooth. A tap on the
 * title shows a settings dialog if Bluetooth is off; otherwise it checks permissions and starts a
 * scan. Matching results are added on the UI thread to the devices list behind deviceAdapter, and
 * a task posted to handler stops the scan after 10 seconds. Picking a row stores the device in the
 * static selectedDevice, sets its address as the result and finishes.
 */
package cn.com.daltalix.oxygen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import adapter.DeviceAdapter;
import cn.com.daltalix.oxygen.base.TopBaseActivity;
import cn.com.daltalix.oxygen.entity.Result;
import cn.com.daltalix.oxygen.view.BluetoothOffDialog;
import cn.com.daltalix.oxygen.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Using bluetooth
 */
@SuppressLint("NewApi")
public class BluetoothActivity extends TopBaseActivity {
	private BluetoothAdapter bluetoothAdapter;
	private Handler handler;
	private BluetoothLeScanner bluetoothScanner;
	private boolean scanning;
	/**
	 * Filled by the scan callback and shown by deviceAdapter. It is changed only inside
	 * runOnUiThread, and notifyDataSetChanged follows each change.
	 */
	private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
	private DeviceAdapter deviceAdapter;
	/**
	 * Static, so it outlives this activity. It is set only when a row is clicked.
	 */
	public static BluetoothDevice selectedDevice;
	/**
	 * Matched again in onRequestPermissionsResult to tell this request apart from others.
	 */
	private final int permissionRequestCode = 3;
	BluetoothOffDialog bluetoothDialog;

	LoadingDialog loadingDialog;
	ListView deviceList;

	/**
	 * Single and batch results both pass through checkDevice. A scan failure is only logged and
	 * does not stop the timeout.
	 */
	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			checkDevice(result.getDevice());
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				checkDevice(result.getDevice());
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			Log.e("BluetoothActivity", String.format("onScanFailed: %d", errorCode));
		}

		// A device with no name is skipped. A name matches if it equals one of two exact strings
		// or starts with one of two prefixes, and the comparison is case-sensitive, so "JPO12"
		// passes and "jpo12" does not.
		private void checkDevice(BluetoothDevice device) {
			String deviceName = device.getName();
			if (TextUtils.isEmpty(deviceName)) {
				return;
			}
			if ("Medical".equals(deviceName)
					|| "My Oximeter".equals(deviceName)
					|| deviceName.startsWith("JPO")
					|| deviceName.startsWith("500F")) {
				runOnUiThread(() -> addDevice(device));
			}
		}

		// BluetoothDevice.equals compares addresses, so repeated advertisements from one device
		// produce a single row.
		private void addDevice(BluetoothDevice device) {
			if (!devices.contains(device)) {
				devices.add(device);
				deviceAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs through handler 10000 ms after setScanning(true). It takes the same steps as
	 * setScanning(false).
	 */
	private void onScanTimeout() {
		loadingDialog.dismiss();
		setTitleText(2131624018);
		scanning = false;
		bluetoothScanner.stopScan(scanCallback);
	}

	/**
	 * Each true call posts its own timeout and does not cancel one posted earlier.
	 */
	private void setScanning(boolean enable) {
		if (enable) {
			handler.postDelayed(() -> onScanTimeout(), 10000);
			scanning = true;
			setTitleText(2131624019);
			// Fetched again here: the adapter gives no scanner while Bluetooth is off.
			bluetoothScanner = bluetoothAdapter.getBluetoothLeScanner();
			// An empty filter list leaves filtering to checkDevice, so every advertising device
			// reaches the callback.
			bluetoothScanner.startScan(new ArrayList<ScanFilter>(), buildScanSettings(), scanCallback);
		} else {
			loadingDialog.dismiss();
			setTitleText(2131624018);
			scanning = false;
			bluetoothScanner.stopScan(scanCallback);
		}
	}

	/**
	 * Low-latency mode scans at the highest duty cycle. Sticky match mode needs a stronger signal
	 * and more sightings before a device is reported.
	 */
	private ScanSettings buildScanSettings() {
		return new ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
				.setMatchMode(ScanSettings.MATCH_MODE_STICKY)
				.build();
	}

	/**
	 * From API level S the runtime scan and connect permissions join the list. If any one
	 * permission is missing, the whole array is requested and the scan starts later from
	 * onRequestPermissionsResult.
	 */
	private void checkPermissionsAndScan() {
		String[] permissions;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permissions = new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_CONNECT,
					Manifest.permission.BLUETOOTH,
					Manifest.permission.BLUETOOTH_ADMIN
			};
		} else {
			permissions = new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.BLUETOOTH,
					Manifest.permission.BLUETOOTH_ADMIN
			};
		}
		
		boolean hasPermissions = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				hasPermissions = false;
				break;
			}
		}
		
		// The adapter and item listener are attached each time a scan starts.
		// onRequestPermissionsResult repeats the same block.
		if (hasPermissions) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			setScanning(true);
			deviceList.setAdapter(deviceAdapter);
			deviceList.setOnItemClickListener(new DeviceItemClickListener());
		} else {
			ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
		}
	}

	@Override
	public void handleResult(Result result) {

	}

	@Override
	public boolean isInputMethodEnabled() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Attached to the title text. A scan starts only when the adapter reports Bluetooth as
	 * enabled.
	 */
	class EnableBluetoothListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothDialog = new BluetoothOffDialog(BluetoothActivity.this, view -> onSettingsClick(view));
				bluetoothDialog.show();
			} else {
				checkPermissionsAndScan();
			}
		}

		/**
		 * Only a click on the view with the matching id opens the system Bluetooth settings and
		 * closes the dialog. Other clicks are ignored here.
		 */
		private void onSettingsClick(View view) {
			if (view.getId() == 2131231081) {
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intent);
				bluetoothDialog.dismiss();
			}
		}
	}

	@Override
	public boolean isEventBusEnabled() {
		return false;
	}

	/**
	 * Every entry must be granted. A single denial shows a toast and no scan starts.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == permissionRequestCode) {
			boolean allGranted = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
					break;
				}
			}
			if (allGranted) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.show();
				setScanning(true);
				deviceList.setAdapter(deviceAdapter);
				deviceList.setOnItemClickListener(new DeviceItemClickListener());
			} else {
				Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called from the view-change callback once deviceList is bound, so initBluetooth runs after
	 * the layout exists.
	 */
	void setupViews() {
		setRightText(2131624020);
		setTitleClickable(2131624018, new EnableBluetoothListener());
		initBluetooth();
	}

	/**
	 * new Handler() binds to the looper of the calling thread, which is the UI thread when this
	 * runs from setupViews during onCreate.
	 */
	public void initBluetooth() {
		handler = new Handler();

		deviceAdapter = new DeviceAdapter(devices, this);

		BluetoothManager bluetoothManager =
				(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		bluetoothScanner = bluetoothAdapter.getBluetoothLeScanner();
	}

	/**
	 * position indexes devices directly, which matches the adapter built on the same list.
	 * setResult only delivers the intent to a caller that started this screen for a result;
	 * MainActivity_ is named as the intent's class but is not started here.
	 */
	class DeviceItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedDevice = devices.get(position);
			MyApplication_.getInstance().showToast(2131624014);
			Intent intent = new Intent(BluetoothActivity.this, MainActivity_.class);
			intent.putExtra("serch_device", selectedDevice.getAddress());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
