/*
 * Fragment that lists nearby BLE devices and opens a GATT connection to one of them, either when
 * the user confirms a tapped row or, in tap-and-go mode, automatically when a device's averaged
 * signal passes a threshold. onCreateView sets up the RecyclerView and DeviceAdapter, registers
 * GattReceiver for connect and disconnect broadcasts, creates the ScanController and posts
 * pollTask, which reposts itself on the Handler made in the constructor. The static connected flag
 * is the shared state: pollTask sets it when it starts a GattProcess2, and GattReceiver sets or
 * clears it from broadcasts, so no new auto-connection starts until a disconnect arrives.
 * Lifecycle callbacks stop the LE scan, stop the background service, and keep or drop the receiver
 * according to the background-Bluetooth preference.
 */
package com.calvoria.mobileaccess.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.service.BackgroundBluetoothService;

import adapter.DeviceAdapter;
import app.ble.scan.DeviceRecord;
import app.ble.scan.GattProcess2;
import app.ble.scan.ScanController;
import app.binding.ButtonsBinding;
import app.binding.MessageBinding;
import app.binding.ScanBinding;
import app.hex.HexConverter;
import app.prefs.AppPreferences;
import manager.ServiceManager;
import recycler.RecyclerItemListener;
import tasks.StopScanRunnable;
import ui.CancelListener;
import ui.ConfirmListener;
import ui.ScanRunnable;
import app.util.MobileAccessUtils;
import app.util.SecurityHelper;

public class BleListFragment extends Fragment {
	public ScanBinding binding;
	public DeviceAdapter deviceAdapter;
	public AppPreferences prefs;
	public GattReceiver gattReceiver;
	public String userId;
	public GattProcess2 connector;
	/**
	 * When false, the next device that qualifies is not connected; that poll only sets the flag
	 * back to true, so a later match can connect.
	 */
	public boolean ready;
	public Handler handler;
	public Runnable pollTask;
	public long pollInterval = 100; // poll every 100ms
	/**
	 * Static so the static GattReceiver can write it; while it is true, pollTask skips the
	 * auto-connect search entirely.
	 */
	public static boolean connected;
	/**
	 * Key for the next GattProcess2, chosen per device in pollTask from that device's manufacturer
	 * data.
	 */
	public byte[] key;
	/**
	 * Set in onCreateView and used inside anonymous classes, where this would refer to the inner
	 * object instead of the fragment.
	 */
	public BleListFragment thisFragment;
	public static String[] allPermissions = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT,
			Manifest.permission.BLUETOOTH_PRIVILEGED};
	public static String[] scanPermissions = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_PRIVILEGED};
	public String secretKey = "";
	public static final String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
	public static final String[] bluetoothPermissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	public ScanController scanner;
	public ServiceManager serviceManager;
	/**
	 * Keeps showConfirmDialog from stacking dialogs; this class only ever sets it to true.
	 */
	public boolean dialogShown = false;
	/**
	 * Reset on the UI thread each time pollTask starts a connection.
	 */
	public long startTime = System.currentTimeMillis();
	public long initialDelay = 500;
	/**
	 * Builds the Handler and pollTask but does not post the task; onCreateView posts it once the
	 * ScanController exists.
	 */
	public BleListFragment() {
		handler = new Handler();
		ready = true;
	
		pollTask = new Runnable()
		{
			@Override
			public void run() {
				// Any exception skips the repost at the end, so polling stops until pollTask is
				// posted again.
				try {
					if (getActivity() != null) {
						// Re-arms devices that have moved away: hits holds the averaged RSSI at
						// connection time, and a device whose signal falls more than 5 below it
						// becomes inactive, with hits lowered to the current value. Example: hits
						// -60 and average -66; -66 < -65, so the device can trigger again.
						for (DeviceRecord d : deviceAdapter.devices) {
							int rssi = d.averageRssi;
							if(d.hits!=0 && rssi < d.hits-5){
								d.active = false;
								d.hits = rssi;
							}
						}

						if(connected == false){
							for(DeviceRecord d : deviceAdapter.devices) {
								// The threshold comes from the device category, and a nonzero
								// txPower within -20..20 is added to it. Example: threshold -70
								// and txPower -8 give -78, so an average of -75 qualifies while
								// -80 does not.
								int targetRssi = SecurityHelper.rssiThreshold(getActivity(), d.category);
								if (d.txPower != 0) {
									if (d.txPower>=-20 && d.txPower<=20)
										targetRssi += d.txPower;
								}
								int rssi = d.averageRssi;
								if (rssi >= targetRssi) {
									// Devices already opened that are still near are skipped, so
									// one device is not opened again on every poll.
									if(d.active) continue;
									byte[] data = d.manufacturerData;
									// Manufacturer data must hold at least two bytes; two zero
									// bytes select the built-in reader key, and anything else
									// selects the stored user secret converted from hex.
									if (data[0] == 0 && data[1] == 0) {
										key = SecurityHelper.DEFAULT_READER_KEY;
									}else{
										if (getActivity() != null) {
											secretKey = MobileAccessUtils.loadUserData(getActivity()).secretKey;
											key = HexConverter.hexToBytes(secretKey);
										}
									}
									if(ready) {
												// connected, active and hits are set before
												// connect(), so the next poll neither starts a
												// second connection nor re-arms this device at once.
												connector = new GattProcess2(getActivity(), d, userId, key, thisFragment);
										if(connector != null){
											connected = true;
											d.active = true;
											d.hits = rssi;

											getActivity().runOnUiThread(() -> {
												startTime = System.currentTimeMillis();

											});
											connector.connect();
										}
									}else{
										ready = true;
									}
									// only the first device in range is handled per poll
									break;
								}
							}
						}

						// Reposting from inside run leaves a gap of pollInterval between the end
						// of one pass and the start of the next; the chain ends once getActivity()
						// returns null.
						handler.postDelayed(this, pollInterval);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// Permissions are requested here at attach and again in onCreateView. From Android 12 (S)
		// the Bluetooth scan and connect set is requested, before that the location set, both with
		// request code 2.
		try {
			requestBlePermissions();
			FragmentActivity activity = getActivity();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				ActivityCompat.requestPermissions(activity, bluetoothPermissions, 2);
			} else {
				ActivityCompat.requestPermissions(activity, locationPermissions, 2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("MissingPermission")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Expects a non-null container and clears whatever views it held.
		container.removeAllViews();
		thisFragment = this;
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ble_list, container, false);
		serviceManager = ServiceManager.get(getActivity());
		// Above S only, the user is asked through the system enable dialog; on S itself and below,
		// the helper switches Bluetooth on directly.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.S){
			BluetoothAdapter mAdapter;
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			if(!mAdapter.isEnabled()){
				try {
					Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBTIntent, 0x01);
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}else{
			if (!MobileAccessUtils.isBluetoothEnabled()) {
				MobileAccessUtils.setBluetoothEnabled(true);
			}
		}
		gattReceiver = new GattReceiver();
		// The same receiver is registered twice with one action each, and GattReceiver tells the
		// events apart by an extra rather than by the intent action.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gattReceiver, new IntentFilter("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gattReceiver, new IntentFilter("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED"));
		requestBlePermissions();
		FragmentActivity activity = getActivity();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

			ActivityCompat.requestPermissions(activity, bluetoothPermissions, 2);
		} else {
			ActivityCompat.requestPermissions(activity, locationPermissions, 2);
		}


		// Runs on its own thread and is started before the adapter, preferences and scanner below
		// are created.
		Runnable serviceRunnable = new ScanRunnable(this, 0);
		new Thread(serviceRunnable).start();

		prefs = new AppPreferences(getActivity());
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		binding.rv.setLayoutManager(layoutManager);
		binding.rv.setHasFixedSize(true);

		deviceAdapter = new DeviceAdapter(binding.rv);
		binding.rv.setAdapter(deviceAdapter);
		// The stored user id is passed to each GattProcess2 as its user code.
		userId = MobileAccessUtils.loadUserData(getActivity()).userId;
		binding.scanFab.bringToFront();
		binding.scanFab.setOnClickListener(view -> startScan());

		// Tapping a row opens the confirmation dialog for that row's device.
		binding.rv.addOnItemTouchListener(new RecyclerItemListener(getActivity(), binding.rv,
				new RecyclerItemListener.Callback() {
			@Override
			public void onClick(View view, int position) {
				showConfirmDialog(thisFragment, deviceAdapter.devices.get(position));
			}
		}));

		try {
			boolean isServiceRunning = false;
			ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			// Searches the running services for BackgroundBluetoothService; if it is still
			// running, scanner creation waits 1000 ms, otherwise it happens at once.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (BackgroundBluetoothService.class.getName().equals(service.service.getClassName())) {
					isServiceRunning = true;
					break;
				}
			}
			if (isServiceRunning) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							scanner = new ScanController(deviceAdapter);
							if (scanner != null) {
								// Auto-connect polling starts only when the tap-and-go preference
								// is on, which it is by default.
								if (prefs.getBoolean(requireContext().getString(R.string.pref_tap_and_go), true)) {
									handler.postDelayed(pollTask, pollInterval);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			} else {
				try {
					scanner = new ScanController(deviceAdapter);
					if (scanner != null) {
						if (prefs.getBoolean(requireContext().getString(R.string.pref_tap_and_go), true)) {
							handler.postDelayed(pollTask, pollInterval);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			Log.e("BLEScanner", "Scanner not created: Exception: " + e.getMessage());
		}
		return binding.getRoot();
	}
	
	/**
	 * Does nothing below Android 12. From there, a missing storage-write grant requests the full
	 * list and a missing scan grant requests the scan list, both with request code 1, so one call
	 * can raise both requests.
	 */
	public final void requestBlePermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			int permissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int scanPermissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN);
			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), BleListFragment.allPermissions, 1);
			}
			if (scanPermissionState != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), BleListFragment.scanPermissions, 1);
			}
		}

	}
	@Override
	public final void onResume() {
		// Relies on prefs having been set in onCreateView; with background mode on, the default,
		// nothing changes here.
		super.onResume();
		// onPause takes the receiver off with background mode off; it is put back here, once.
		if (!prefs.getBoolean(getString(R.string.pref_bluetooth_backgrnd), true)) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gattReceiver);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gattReceiver, new IntentFilter("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED"));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gattReceiver, new IntentFilter("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED"));
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		getActivity().setTitle("Door Open");
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			// With background mode on, the default, the receiver stays registered, so connection
			// broadcasts keep updating connected after the fragment is destroyed.
			if (prefs.getBoolean(getString(R.string.pref_bluetooth_backgrnd), true)) {
			} else {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gattReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps the Gattaction string extra onto the shared connected flag, and any other value leaves
	 * the flag unchanged. A broadcast without extras throws inside the try and is only logged.
	 */
	public static class GattReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				Bundle extras = intent.getExtras();
				String broadcastResponse = extras.getString("Gattaction");

				if (broadcastResponse == null) return;

				if ("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED".equals(broadcastResponse)) {
					connected = true;
				} else if ("com.calvoria.mobileaccess.bluetooth.ACTION_GATT_DISCONNECTED".equals(broadcastResponse)) {
					connected = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public final void onStop() {
		super.onStop();
		try {
			if (scanner != null) {
				try {
					// Stops the scan with the controller's own callback and clears its scanner, so
					// a later stop here or in startScan skips it; a missing permission shows up as
					// SecurityException.
					BluetoothLeScanner leScanner = scanner.scanner;
					if (leScanner != null) {
						leScanner.stopScan(scanner.scanCallback);
						scanner.scanner = null;
					}
				} catch (SecurityException e) {
					Log.e("BLEScanner", e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		try {
			if (getActivity() != null) {
				// Only with background mode off is the receiver dropped; onResume adds it back.
				if (prefs.getBoolean(getString(R.string.pref_bluetooth_backgrnd), true)) {
				} else {
					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gattReceiver);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		try {
			if (getActivity() != null) {
				if (prefs.getBoolean(getString(R.string.pref_bluetooth_backgrnd), true)) {
					// With background mode on and the service running, the service's scan is
					// stopped on this thread, and then the service is stopped on the thread pool.
					if (BackgroundBluetoothService.serviceRunning == true) {
						BackgroundBluetoothService.gattManager.stopScanning();
						try {
							new StopServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stops BackgroundBluetoothService and cancels notification 123 off the main thread; failures
	 * are only logged, and onPostExecute does nothing.
	 */
	public final class StopServiceTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Intent intent = new Intent(getActivity(), BackgroundBluetoothService.class);
				getActivity().stopService(intent);
				((NotificationManager) getActivity().
						getSystemService(Context.NOTIFICATION_SERVICE)).cancel(123);
			} catch (Exception e) {
				Log.d("Catch", "While Stop Service");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * The dialogShown flag allows only one dialog at a time. The dialog ignores back presses and
	 * outside taps, so leaving it depends on the CancelListener and ConfirmListener attached to
	 * the No and Yes buttons.
	 */
	public static void showConfirmDialog(final BleListFragment fragment, final DeviceRecord device) {
		if (fragment.dialogShown) return;

		fragment.dialogShown = true;

		final Dialog dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);

		// lazily obtain the fragment's layout inflater
		LayoutInflater inflater = fragment.getLayoutInflater();
		final ButtonsBinding dialogBinding =
				DataBindingUtil.inflate(inflater, R.layout.dialog_confirm_door_open, null, false);
		dialog.setContentView(dialogBinding.getRoot());

		// Full width and content height, centered, with the activity dimmed to half behind it.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		params.width = metrics.widthPixels;
		Window window = dialog.getWindow();
		params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		params.dimAmount =  0.5f;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
		dialog.show();

		// The message is filled in after show() and names the device the user tapped.
		TextView message = dialog.findViewById(R.id.tvMessage);
		message.setText("Are you sure you want to open '" + device.deviceName + "' ?");

		dialogBinding.rplNo.setOnClickListener(new CancelListener(fragment, dialog));

		dialogBinding.rplYes.setOnClickListener(new ConfirmListener(fragment, dialog, device));
	}

	/**
	 * Acts only when the list is empty, so pressing the button while devices are listed does
	 * nothing. It shows a spinner turning once per second with no end, restarts the LE scan by
	 * first stopping any running one, and after 2000 ms runs StopScanRunnable on the main looper
	 * with the spinner's animator.
	 */
	public final void startScan() {
		try {
			if (deviceAdapter.devices.size() <= 0) {
				binding.prgsImg.setVisibility(View.VISIBLE);
				Animator anim = ObjectAnimator.ofFloat(binding.prgsImg, "rotation", 0, 360);
				anim.setDuration(1000);
				((ObjectAnimator) anim).setRepeatCount(Animation.INFINITE);
				anim.start();
				binding.loaderTxt.setVisibility(View.VISIBLE);

				if (scanner != null) {
					try {
						BluetoothLeScanner leScanner = scanner.scanner;
						if (leScanner != null) {
							leScanner.stopScan(scanner.scanCallback);
							scanner.scanner = null;
						}
					} catch (SecurityException e) {
						Log.e("BLEScanner", e.getMessage());
					}
					scanner.startScan();
				}

				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new StopScanRunnable(this, 3, anim), 2000);
			}
		} catch (Exception e) {
			Log.e("BLEScanner", "Scanner not created: Exception: " + e.getMessage());
		}
	}

	public final void showInfoToast(String message) {
		try{
			Toast toast = new Toast(getActivity());
			toast.setDuration(Toast.LENGTH_SHORT);

			LayoutInflater inflater = getLayoutInflater();
			MessageBinding messageBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_info, null, false);
			View toastView = messageBinding.getRoot();
			toast.setView(toastView);

			messageBinding.tvMessage.setText(message);


			// Moves the toast down by the action bar height so it sits just below the bar; without
			// an AppCompat action bar the offset stays 0.
			int topMargin = 0;
			if (getActivity() instanceof AppCompatActivity) {
				ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				if (actionBar != null) {
					topMargin = actionBar.getHeight();
				}
			}
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topMargin);
			toast.show();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
