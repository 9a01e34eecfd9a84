/*
 * Hosts the app's main screen: a toolbar with a navigation drawer whose items swap fragments into
 * content_frame through showFragment, which picks an NFC or Bluetooth home screen from stored
 * preferences or shows an exit confirmation dialog. On each resume it checks location permission
 * and GPS through requestLocationSetup and asks the server for client settings, tag status and app
 * version. Replies come back to onResponse and are told apart by request code. Dialog results come
 * back through onPermissionDialogResult and onPermissionDialogCancelled. The fields
 * permissionRequested, updateDialogShown and locationSetupRunning carry state between these
 * callbacks so prompts are not repeated.
 */
package com.calvoria.mobileaccess.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.material.navigation.NavigationView;
import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.fragment.BleListFragment;
import com.calvoria.mobileaccess.service.BackgroundBluetoothService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiRequester;
import app.api.ApiRequests;
import clicks.DialogClickHandler;
import app.ui.dialog.DialogCallback;
import app.ui.listeners.LocationSettingsResultCallback;
import app.ui.listeners.NavigationExitCallback;
import listeners.TagBlockedCallback;
import model.AuthToken;
import app.prefs.AppPreferences;
import ui.AboutFragment;
import ui.ExitConfirmClickListener;
import ui.NfcHomeFragment;
import app.ui2.SettingsHostFragment;
import app.ui2.TagListFragment;
import app.util.MobileAccessUtils;

public class NavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DialogCallback, ApiCallback {

    /**
     * Guards requestLocationSetup: it is set when a settings check starts so a second call does
     * not start another. A call that finds it already set clears it instead, so the call after
     * that can start a new check.
     */
    public boolean locationSetupRunning;
    /**
     * The client of the last location-settings check; it is disconnected when the next check
     * builds its own, and when the activity is destroyed.
     */
    public GoogleApiClient locationClient;
    public AppPreferences prefs;
    public NavigationActivity activity;
    public NavigationView navigationView;
    /**
     * Set when the denied-permission alert is shown, which stops onResume from calling
     * requestLocationSetup again; both dialog callbacks clear it.
     */
    public boolean permissionRequested = false;
    /**
     * Becomes true once the update dialog is shown; after that onResume stops asking for the
     * version and case 6 of onResponse shows nothing.
     */
    public boolean updateDialogShown = false;
    /**
     * True for two seconds after a first back press; a second press inside that window closes the
     * app.
     */
    public boolean backPressedOnce = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // showFragment reads both prefs and activity, so they must be set before the home fragment
        // is loaded at the end of this method.
        prefs = new AppPreferences(NavigationActivity.this);
        activity = NavigationActivity.this;

        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setting colour of title in toolbar
        CharSequence title = getSupportActionBar().getTitle();
        // Recolours the whole title: the span covers index 0 to its length, and
        // INCLUSIVE_INCLUSIVE extends it to text inserted at either edge.
        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.foregroundFont)), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(s);

        // Reset on every creation of this screen, so a true value stored earlier does not carry
        // into this session.
        prefs.putBoolean("EXITED_FROM_APP", false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        // sync the toggle with the current drawer state
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Item 0 is marked checked to match the home fragment loaded below.
        navigationView.getMenu().getItem(0).setChecked(true);
        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        nfcManager.getDefaultAdapter();

        // Adding home on initial load
        showFragment(R.id.nav_home);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation, menu);
        // The home icon is tinted and then given a white colour filter at full alpha; mutate keeps
        // the filter from spreading to other users of the same drawable resource.
        Drawable drawable = menu.findItem(R.id.action_home).getIcon();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.colorAccent));
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            drawable.setAlpha(255);
        }
        menu.findItem(R.id.action_home).setIcon(drawable);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home action resets the drawer checks to item 0, the same way
        // onNavigationItemSelected does for nav_home, then loads the home fragment.
        if (id == R.id.action_home) {
            navigationView.getMenu().getItem(0).setChecked(true);
            navigationView.getMenu().getItem(1).setChecked(false);
            navigationView.getMenu().getItem(2).setChecked(false);
            navigationView.getMenu().getItem(3).setChecked(false);
            navigationView.getMenu().getItem(4).setChecked(false);
            showFragment(R.id.nav_home);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showFragment(final int id) {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closes the drawer first so the new screen is not left behind an open drawer.
        drawer.closeDrawers();

        String userSelection = prefs.getString("USER_DATA_SELECTION", "");

        // When NFC is switched off in settings and Bluetooth is off, Bluetooth is switched on and
        // the user is told; any error here is only logged, so the screen still changes.
        try {
            boolean isNfcEnabled = prefs.getBoolean(getString(R.string.pref_nfc), true);

            if (!isNfcEnabled && !MobileAccessUtils.isBluetoothEnabled()) {
                MobileAccessUtils.setBluetoothEnabled(true);
                Toast.makeText(activity, "Please turn on mobile bluetooth", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Fragment newFragment = null;
        Spannable title = null;

        // Decide whether the home screen works over NFC or Bluetooth
        AppPreferences connectionPrefs = new AppPreferences(activity);
        boolean useNfc;
        // Example: a stored selection of NFC with pref_bluetooth unset (default true) gives useNfc
        // false, so home shows the Bluetooth list; only pref_bluetooth stored as false keeps NFC.
        if (userSelection.equals("NFC")) {
            useNfc = !connectionPrefs.getBoolean(activity.getString(R.string.pref_bluetooth), true);
        } else {
            // Otherwise NFC is used when the selection is BLEOFF in any letter case, or when
            // pref_nfc (default true) holds and the device reports an NFC adapter; a device
            // without one falls back to Bluetooth.
            useNfc = userSelection.equalsIgnoreCase("BLEOFF")
                    || (connectionPrefs.getBoolean(activity.getString(R.string.pref_nfc), true)
                    && ((NfcManager) activity.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter() != null);
        }
        String status = useNfc ? "NFC" : "BLUETOOTH";

        // Each branch but exit sets both a fragment and a title; exit leaves both null, so the
        // block after the switch is skipped and the current screen and title stay.
        switch (id) {
            case R.id.nav_home: {
                if (status.equalsIgnoreCase("NFC")) {
                    newFragment = new NfcHomeFragment();
                } else {
                    newFragment = new BleListFragment();
                }
                title = new SpannableString("Home");
                break;
            }

            case R.id.nav_settings: {
                newFragment = new SettingsHostFragment();
                title = new SpannableString("Settings");
                break;
            }

            case R.id.nav_tag_list: {
                newFragment = new TagListFragment();
                title = new SpannableString("Tag List");
                break;
            }

            case R.id.nav_about: {
                newFragment = new AboutFragment();
                title = new SpannableString("About");
                break;
            }

            // Builds the exit confirmation dialog at full screen width, centred, with the content
            // behind dimmed to half. No closes it through DialogClickHandler; Yes hands the dialog
            // and exitPrefs to ExitConfirmClickListener.
            case R.id.nav_exit: {
                AppPreferences exitPrefs = new AppPreferences(activity);
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_confirm_exit);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                attributes.width = metrics.widthPixels;
                Window window = dialog.getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.gravity = Gravity.CENTER;
                windowParams.dimAmount = 0.5F;
                windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(windowParams);
                dialog.show();
                ((TextView) dialog.findViewById(R.id.tvMessage))
                        .setText("Are you sure you want to stop accessing doors and exit from app?");
                LinearLayout noButton = dialog.findViewById(R.id.rplNo);
                LinearLayout yesButton = dialog.findViewById(R.id.rplYes);
                noButton.setOnClickListener(new DialogClickHandler(5, dialog));
                yesButton.setOnClickListener(new ExitConfirmClickListener(dialog, exitPrefs));
                break;
            }
        }

        // Replaces whatever fragment is in content_frame without adding to the back stack, then
        // colours the new title the same way onCreate does.
        if (newFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, newFragment);
            fragmentTransaction.commit();

            int color = ContextCompat.getColor(this, R.color.foregroundFont);
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Uses the stored client id, or an empty string when none is stored.
        ApiRequests.getClientSettings(this, prefs.getString(getString(R.string.client_id), ""), this);
        // Clears pref_background while this screen is in the foreground.
        prefs.putBoolean(activity.getString(R.string.pref_background), false);

        // Call location setup init on resume if request permission was not run before.
        if (!permissionRequested) {
            requestLocationSetup();
        }

        // Online, the tag status request (code 2) goes out with the stored user token as a Bearer
        // header; if loading the token throws, no request is sent. Offline, only the user data is
        // loaded.
        if (MobileAccessUtils.isNetworkAvailable(activity, false)) {
            String tagNo = MobileAccessUtils.loadUserData(activity).userId;
            if (MobileAccessUtils.isNetworkAvailable(activity, false)) {
                Map<String, String> params = new HashMap<>();
                Map<String, String> headers = new HashMap<>();
                boolean headersReady = true;
                try {
                    AuthToken respAuthToken = MobileAccessUtils.loadUserData(activity);
                    headers.put("Authorization", "Bearer " + respAuthToken.token);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    headersReady = false;
                }
                if (headersReady) {
                    params.put("tagno", tagNo);
                    ApiRequester apiRequester = new ApiRequester(this, activity);
                    apiRequester.sendRequest(2, "https://api.service.example/api/Tag/GetTagStatus", params, headers);
                }
            }
            // The version check repeats on each resume until an update dialog has been shown.
            if (!updateDialogShown) {
                ApiRequests.getVersion(activity, this);
            }
        } else {
            MobileAccessUtils.loadUserData(activity);
        }
    }

    public final void requestLocationSetup() {

        // With the permission granted, the denied flag is cleared and GPS is checked; when GPS is
        // already on, nothing more happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            prefs.putBoolean("LOCATION_ACCESS_DENIED", false);
            if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (!locationSetupRunning) {
                    locationSetupRunning = true; // To prevent execution of remaining code below more than once.

                    // Build a client for the location services API
                    GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
                    // Disconnects the client from any earlier check before replacing it, so that
                    // client is not left connected; onDestroy disconnects the last one.
                    if (locationClient != null) {
                        locationClient.disconnect();
                    }
                    locationClient = client;
                    client.connect();

                    // High accuracy request, used to ask for the location settings
                    LocationRequest request = LocationRequest.create();
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    request.setInterval(10000L);
                    request.setFastestInterval(5000L);
                    LocationSettingsRequest.Builder settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(request);
                    settingsRequest.setAlwaysShow(true);
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(client, settingsRequest.build());
                    LocationSettingsResultCallback resultCallback = new LocationSettingsResultCallback(this);
                    result.setResultCallback(resultCallback);
                } else {
                    locationSetupRunning = false;
                }
            }
        } else {
            // Without the permission, the first time (flag unset) the system prompt is shown with
            // request code 3. Once a refusal has set LOCATION_ACCESS_DENIED, an alert with code 4
            // points the user to app settings instead.
            if (!prefs.getBoolean("LOCATION_ACCESS_DENIED", false)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
            } else {
                permissionRequested = true;
                MobileAccessUtils.showAlertDialog(NavigationActivity.this, "Permission required", "App requires permission to access location to find nearby " +
                                "access control devices. Kindly grant the permission from Settings.", "Go to settings", "Cancel", NavigationActivity.this,
                        4
                );
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // Back first closes an open drawer. Otherwise it opens a two-second window: a second
            // press 1.5 s later finishes the task's activities and exits the process, while one
            // 2.5 s later only shows the toast again.
            if (drawer.isDrawerOpen(GravityCompat.START))// navigation drawer is open
                drawer.closeDrawers();
            else {
                if (backPressedOnce) {
                    finishAffinity();
                    System.exit(0);
                } else {
                    backPressedOnce = true;
                    Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000L);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refused location request (code 3) sets the flag that makes requestLocationSetup show
        // the settings alert instead of asking again.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            prefs.putBoolean("LOCATION_ACCESS_DENIED", true);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResponse(String response, int requestCode) {
        // Replies are told apart by the request code used when sending: 2 for tag status, 6 for a
        // reply carrying version and update text, 9 for client settings. A parse error in any case
        // is only logged.
        switch (requestCode) {
            case 2: {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean isSuccess = json.getBoolean("isSuccess");

                    // A successful reply with isBlocked true clears MOBILE_VERIFIED and shows an
                    // alert whose button is handled by TagBlockedCallback.
                    if (isSuccess && json.getBoolean("isBlocked")) {
                        // the message must be present, though it is not shown
                        json.getString("message");
                        try {
                            prefs.putBoolean("MOBILE_VERIFIED", false);
                            MobileAccessUtils.showAlertDialog(activity, "Tag Blocked", "Your tag has been blocked by admin, kindly contact admin to get another one.", "OK", "", new TagBlockedCallback(this), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 6: {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean isSuccess = json.getBoolean("isSuccess");

                    if (isSuccess) {
                        int androidVersionUser = json.getInt("androidVersionUser");
                        // Example: androidVersionUser 80 shows the update dialog once, with
                        // NavigationExitCallback handling its button; 79 or less shows nothing.
                        if (androidVersionUser > 79 && !updateDialogShown) {
                            String title = json.getString("title");
                            String updateMsg = json.getString("updateMessage");
                            MobileAccessUtils.showAlertDialog(activity, title, updateMsg, "Update", null, new NavigationExitCallback(this), 0);
                            updateDialogShown = true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 9: {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean isSuccess = json.getBoolean("isSuccess");

                    if (isSuccess) {
                        // Stores the background, door toggle and secure punch settings as strings;
                        // for example, isBackground true is saved as the text true.
                        boolean isBackground = json.getBoolean("isBackground");
                        prefs.putString(getString(R.string.bluetooth_backgrnd_status), String.valueOf(isBackground));
                        String doorStatus = json.getString("doorStatus");
                        prefs.putString(getString(R.string.door_toggle_status), doorStatus);
                        boolean isSecureEnable = json.getBoolean("isSecurePunch");
                        prefs.putString(getString(R.string.is_secure_punch), String.valueOf(isSecureEnable));

                        // pref_door_click is written back with its current value, or with true
                        // when it was never set.
                        if (prefs.getBoolean(getString(R.string.pref_door_click), true)) {
                            prefs.putBoolean(getString(R.string.pref_door_click), true);
                        } else {
                            prefs.putBoolean(getString(R.string.pref_door_click), false);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public final void onError() {

    }

    @Override
    public final void onPermissionDialogResult(int code) {

        // Clears permissionRequested first, so the next onResume runs requestLocationSetup again.
        permissionRequested = false;
        switch (code) {
            // Code 3 retries the location setup; code 4 opens this app's system settings page so
            // the permission can be granted there.
            case 3: {
                requestLocationSetup();
                break;
            }
            case 4: {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 0);
                break;
            }
        }
    }

    @Override
    public final void onPermissionDialogCancelled(int code) {
        // Clears permissionRequested as in onPermissionDialogResult; cancelling either location
        // dialog (code 3 or 4) then closes this screen.
        permissionRequested = false;

        if (code == 3 || code == 4) {
            this.finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the last location-settings client, then stops BackgroundBluetoothService unless
        // background Bluetooth is enabled; its default is true, so the service keeps running when
        // the setting was never stored.
        if (locationClient != null) {
            locationClient.disconnect();
        }
        try {
            if (!prefs.getBoolean(getString(R.string.pref_bluetooth_backgrnd), true)) {
                Intent bluetoothService = new Intent(NavigationActivity.this, BackgroundBluetoothService.class);
                stopService(bluetoothService);
            } else {
                prefs.getBoolean(getString(R.string.pref_bluetooth_backgrnd), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {

        // The branches assume home, settings, tag list, about and exit sit at positions 0 to 4 of
        // the drawer menu: each checks the chosen item and unchecks the other four.
        if (item.getItemId() == R.id.nav_home) {
            item.setChecked(true);
            navigationView.getMenu().getItem(1).setChecked(false);
            navigationView.getMenu().getItem(2).setChecked(false);
            navigationView.getMenu().getItem(3).setChecked(false);
            navigationView.getMenu().getItem(4).setChecked(false);
        } else if (item.getItemId() == R.id.nav_settings) {
            navigationView.getMenu().getItem(0).setChecked(false);
            item.setChecked(true);
            navigationView.getMenu().getItem(2).setChecked(false);
            navigationView.getMenu().getItem(3).setChecked(false);
            navigationView.getMenu().getItem(4).setChecked(false);
        } else if (item.getItemId() == R.id.nav_tag_list) {
            navigationView.getMenu().getItem(0).setChecked(false);
            navigationView.getMenu().getItem(1).setChecked(false);
            item.setChecked(true);
            navigationView.getMenu().getItem(3).setChecked(false);
            navigationView.getMenu().getItem(4).setChecked(false);
        } else if (item.getItemId() == R.id.nav_about) {
            navigationView.getMenu().getItem(0).setChecked(false);
            navigationView.getMenu().getItem(1).setChecked(false);
            navigationView.getMenu().getItem(2).setChecked(false);
            item.setChecked(true);
            navigationView.getMenu().getItem(4).setChecked(false);
        } else if (item.getItemId() == R.id.nav_exit) {
            navigationView.getMenu().getItem(0).setChecked(false);
            navigationView.getMenu().getItem(1).setChecked(false);
            navigationView.getMenu().getItem(2).setChecked(false);
            navigationView.getMenu().getItem(3).setChecked(false);
            item.setChecked(true);
        }

        int id = item.getItemId();
        showFragment(id);

        // Returning true keeps the item shown as selected in the drawer.
        return true;
    }
}
