/*
 * Decides which screen follows launch. onCreate starts a client-settings request when a client id
 * is stored. On a device with an NFC adapter and no saved tag type, it requests permissions and
 * shows a blocking NFC/Bluetooth choice dialog; otherwise proceedToNextScreen routes verified
 * users to NavigationActivity and everyone else to VerifactionActivity. Server replies arrive in
 * onResponse, keyed by the integer given with each request: 5 and 8 lead to OtpActivity or
 * VerifactionActivity, and 9 copies settings into preferences. A permission result with request
 * code 2, which is requested only in the code-5 branch, also leads to OtpActivity.
 */
package com.calvoria.mobileaccess.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.calvoria.mobileaccess.R;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.binding.LogoBinding;
import app.ui.listeners.SettingsDialogClickListener;
import app.ui.listeners.SplashBackExitCallback;
import app.ui.listeners.SplashNfcDialogClickListener;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;

public class SplashActivity extends AppCompatActivity implements ApiCallback {

    //----------------------------------------------Global variables------------------------------------------------------//
    public AppPreferences prefs;
    /**
     * Null when the device has no NFC hardware. That null skips the tag-type dialog and goes
     * straight to proceedToNextScreen.
     */
    public NfcAdapter nfcAdapter;
    public int launchState = 1;

    /**
     * Requested with code 1 when write-external-storage is not granted. Results for code 1 are not
     * acted on in onRequestPermissionsResult.
     */
    public static String[] allPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_PRIVILEGED
    };
    /**
     * Requested with code 1 when storage is granted but BLUETOOTH_SCAN or fine location is not.
     */
    public static String[] locationAndBluetoothPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_PRIVILEGED,
    };
    /**
     * Requested with code 2 below Android 12. grantResults[0] is then the coarse-location result,
     * and it alone decides whether OtpActivity opens.
     */
    public static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Requested with code 2 on Android 12 and later. Here grantResults[0] is the BLUETOOTH_SCAN
     * result.
     */
    public static final String[] bluetoothPermissions = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    //----------------------------------------------Lifecycle---------------------------------------------------//
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout and initialize the shared prefs.
        LayoutInflater layoutInflater = getLayoutInflater();
        LogoBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_splash, null, false);
        setContentView(binding.getRoot());
        prefs = new AppPreferences(this);
        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        nfcAdapter = nfcManager.getDefaultAdapter();

        // An empty stored client id means no settings request is sent; a reply, when one comes, is
        // handled in onResponse.
        String clientId = prefs.getString(getString(R.string.client_id),"");
        if (!clientId.equals(""))
            ApiRequests.getClientSettings(this,clientId,this);

        if (nfcAdapter != null) {
            String USER_DATA_SELECTION = prefs.getString("USER_DATA_SELECTION", "");
            // An empty selection means NFC or Bluetooth has not been chosen yet, so the choice
            // dialog is shown instead of moving on.
            if(USER_DATA_SELECTION.equals("")){

                // BLUETOOTH_SCAN and its related runtime permissions exist only from Android 12
                // (S). Storage is checked first, so the wider list is requested whenever storage
                // is missing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permissionBluetoothScan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);

                    if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, allPermissions, 1);

                    } else if (permissionBluetoothScan != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this, locationAndBluetoothPermissions, 1);

                    }
                }
                try {
                // Index 1 preselects Bluetooth. proceedToNextScreen is not called on this path, so
                // leaving the screen rests on the row and OK listeners, both of which are given
                // this activity.
                CharSequence[] array = { "NFC", "Bluetooth" };
                int selected = 1;

                ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.AppTheme2);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(wrapper);

                builder.setTitle("Tag Selection");
                builder.setPositiveButton("OK", new SplashNfcDialogClickListener(this));
                builder.setSingleChoiceItems(array, selected, new SettingsDialogClickListener(0, this));

                // With cancel disabled, Back and taps outside the dialog do not dismiss it.
                builder.setCancelable(false);

                // create and show the alert dialog
                AlertDialog dialog = builder.create();

                dialog.show();
            } catch (Exception err) {
                err.printStackTrace();
            }
            }
            else{
                proceedToNextScreen();
            }
        }
        else {
            proceedToNextScreen();
        }
    }

    /**
     * Routes on MOBILE_VERIFIED. When it is set, this turns Bluetooth on for a BLUETOOTH
     * selection, requests any missing permissions with code 1, and opens NavigationActivity at
     * once. When it is unset, it opens VerifactionActivity after 200 ms. In both cases this
     * activity finishes.
     */
    public final void proceedToNextScreen() {
        if(prefs.getBoolean("MOBILE_VERIFIED",false)){

            String USER_DATA_SELECTION = prefs.getString("USER_DATA_SELECTION", "");

            if(USER_DATA_SELECTION.equals("BLUETOOTH"))
            {
                if(!MobileAccessUtils.isBluetoothEnabled()) {
                    MobileAccessUtils.setBluetoothEnabled(true);
                }
            }

            // In both branches startActivity and finish follow the permission request directly,
            // without waiting for its result.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permissionBluetoothScan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
                    int permissionAccessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                    // Checks run in order and at most one request is made. Missing storage asks
                    // for the full list; otherwise missing BLUETOOTH_SCAN or fine location asks
                    // for the location and Bluetooth list.
                    if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this, allPermissions, 1);

                    } else if (permissionBluetoothScan != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this, locationAndBluetoothPermissions, 1);

                    } else if (permissionAccessFineLocation != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(this, locationAndBluetoothPermissions, 1);

                    }
                }
                Intent intent = new Intent(this, NavigationActivity.class);
                startActivity(intent);
                finish();


            } else {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

                    if(Build.VERSION.SDK_INT <=  Build.VERSION_CODES.S) {
                        int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        int permissionBluetoothScan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);

                        if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(this, allPermissions, 1);

                        } else if (permissionBluetoothScan != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(this, locationAndBluetoothPermissions, 1);

                        }
                    }

                    Intent intent = new Intent(this, NavigationActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(this, NavigationActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
        else {
            // The 200 ms delay is posted to the UI thread's looper before switching to the
            // invitation screen.
            new Handler().postDelayed(() -> {

                Intent intent = new Intent(SplashActivity.this, VerifactionActivity.class);
                startActivity(intent);
                finish();

            }, 200L);

        }

        // A launcher MAIN start that is not the task root finishes this instance as well, so the
        // existing task is shown instead of a second splash on top of it.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
    }

    //----------------------------------------------Permission handler----------------------------------------------------//
    /**
     * <p>Callback for the result from requesting permissions.</p>
     *
     * @param requestCode : Request code
     * @param permissions : Requested permissions.
     * @param grantResults: Results
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 2 is handled, so code 1 results are ignored. Just the first entry is checked,
        // which means that with a partial grant the outcome depends on which permission is listed
        // first.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MobileAccessUtils.launchActivity(this, OtpActivity.class, true, true);
            }
        }
    }

    //------------------------------------------------------API Callbacks-------------------------------------------------------//
    /**
     * <p>On success of response.</p>
     *
     * @param response : Processed response from the API.
     * @param from     : API type integer.
     */
    @Override
    public final void onResponse(String response, int from) {
        // The progress dialog is dismissed first, for every reply code.
        MobileAccessUtils.dismissProgressDialog();
        switch (from) {
            case 5:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("isSuccess")) {
                        try {
                             // The saved device id is compared with this device's ANDROID_ID. A
                             // match requests permissions with code 2, and
                             // onRequestPermissionsResult then opens OtpActivity if the first one
                             // is granted.
                             if (MobileAccessUtils.getDeviceId(this).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    ActivityCompat.requestPermissions(this, bluetoothPermissions, 2);
                                }
                                else{
                                    ActivityCompat.requestPermissions(this, locationPermissions, 2);
                                }

                            } else {
                                // On a mismatch, the server is asked about this ANDROID_ID with
                                // code 8. Without network, an alert is shown whose callback is
                                // given this activity.
                                if (MobileAccessUtils.isNetworkAvailable(this, false))
                                    ApiRequests.getDeviceIdStatus(this, 8,
                                            Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), this);
                                else {
                                    MobileAccessUtils.showAlertDialog(this, "Alert",
                                            "Can't reach to the server. Please turn on internet and try again.",
                                            "OK", null, new SplashBackExitCallback(this), -1);
                                }
                            }
                        } catch (Exception err) {
                            // Any exception thrown during the device-id check sends the user to
                            // OtpActivity.
                            MobileAccessUtils.launchActivity(this, OtpActivity.class, true, true);
                         }

                    } else {
                        // An unsuccessful reply sends the user back to invitation-code entry.
                        MobileAccessUtils.launchActivity(this, VerifactionActivity.class, true, true);
                    }
                } catch (Exception err) {
                    // A malformed reply, or one missing the isSuccess key, is only printed, and
                    // the user stays on the splash screen.
                    err.printStackTrace();
                }

                break;

            case 8:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An accepted code-8 reply goes to OtpActivity; any other reply goes to
                    // invitation entry.
                    if (jsonObject.getBoolean("isSuccess")) {
                        MobileAccessUtils.launchActivity(this, OtpActivity.class, true, true);
                    } else {
                        MobileAccessUtils.launchActivity(this, VerifactionActivity.class, true, true);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }

                break;

            case 9:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("isSuccess")) {
                        // Booleans are saved as "true"/"false" strings. A missing isBackground,
                        // doorStatus or isSecurePunch key throws and skips the rest of this block,
                        // including the door-click write.
                        prefs.putString(getString(R.string.bluetooth_backgrnd_status), String.valueOf(jsonObject.getBoolean("isBackground")));
                        prefs.putString(getString(R.string.door_toggle_status), jsonObject.getString("doorStatus"));
                        prefs.putString(getString(R.string.is_secure_punch), String.valueOf(jsonObject.getBoolean("isSecurePunch")));
                        // Writes back the current value with true as the default. A first run
                        // therefore stores true explicitly, and an existing false stays false.
                        if (prefs.getBoolean(getString(R.string.pref_door_click), true)) {
                            prefs.putBoolean(getString(R.string.pref_door_click), true);
                        } else {
                            prefs.putBoolean(getString(R.string.pref_door_click), false);
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
        }
    }

    /**
     * <p>On error of response.</p>
     */
    @Override
    public final void onError() {
        // Shown for any failed request, whatever its code.
        MobileAccessUtils.dismissProgressDialog();
        MobileAccessUtils.showAlert(this, "Unable to connect to the server, please try after sometime");
    }
}
