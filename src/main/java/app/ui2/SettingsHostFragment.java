/*
 * Runs the settings screen, where the user picks NFC card emulation or Bluetooth as the access
 * mode and sets the background, tap-and-go and door-click options. The outer fragment shows no
 * view itself and puts a framework PreferenceFragment into the activity's content frame. That
 * inner fragment builds its switches from XML, restores them from AppPreferences and asks the
 * server which optional rows to show. Every switch change passes through one listener, which
 * writes the stored flags and turns card emulation, the Bluetooth radio or the background services
 * on or off, keeping the NFC and Bluetooth modes opposite.
 */
package app.ui2;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.cardemulation.CardEmulation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.api.ApiCallback;
import app.api.ApiRequests;
import app.ui.dialog.DialogCallback;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;
import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.custom.MySwitchPreference;
import com.calvoria.mobileaccess.service.BackgroundBluetoothService;
import com.calvoria.mobileaccess.service.BluetoothHelperService;
import com.calvoria.mobileaccess.service.DoorStatusHelperService;
import com.calvoria.mobileaccess.service.HostCardEmulatorService;

import org.json.JSONObject;

import java.io.IOException;

public class SettingsHostFragment extends Fragment {

    /**
     * Returns no view: the settings list is shown in the activity's content frame by the
     * transaction in onCreate, not inside this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceFragment is a framework fragment, so it has to go through the activity's
        // platform fragment manager rather than this androidx fragment's manager; replace drops
        // whatever fragment already sits in content_frame.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();

        // The sizing below runs only when this fragment has a view; otherwise onCreate ends after
        // the transaction.
        View view = getView();

        // Size the content frame so that every preference row fits
        if (view != null) {
            ListView listview = view.findViewById(android.R.id.list);

            // Each row is built from the adapter and measured with no size limit, so its natural
            // height can be added up.
            Adapter mAdapter = listview.getAdapter();
            if (mAdapter != null) {
                int totalheight = 0;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    // Passing null as the recycled view makes the adapter build a fresh row for
                    // every position.
                    View mView = mAdapter.getView(i, null, listview);
                    mView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    totalheight += mView.getMeasuredHeight();
                }


                // If the activity has no content_frame, or its layout params are missing, the
                // exception is printed and the frame keeps its size.
                try {
                    FrameLayout frameLayout = getActivity().findViewById(R.id.content_frame);
                    ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
                    // Height is the sum of row heights plus one divider per row; for example three
                    // rows of 120 px with 2 px dividers give 360 + 6 = 366 px.
                    params.height = totalheight + (listview.getDividerHeight() * mAdapter.getCount());
                    frameLayout.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Preference screen that also serves as the change listener for its switches and as the
     * callback for the client settings request.
     */
    public static final class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, ApiCallback {

        /**
         * Switches looked up by key in onCreate; the background and door-click rows may be removed
         * from and re-added to the screen, so these fields keep them reachable while hidden.
         */
        public MySwitchPreference nfcPref;
        public MySwitchPreference bluetoothPref;
        public MySwitchPreference tapAndGoPref;

        public MySwitchPreference bluetoothBackgroundPref;
        public MySwitchPreference doorClickPref;
        /**
         * Null when the device has no NFC hardware; restoreNfcState then removes both the NFC and
         * Bluetooth rows.
         */
        public NfcAdapter nfcAdapter;
        public AppPreferences preferences;
        /**
         * Request code passed to the alert dialogs; the callbacks here ignore it.
         */
        public static final int NONE = 0;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be inflated before findPreference can return the switches
            // below.
            addPreferencesFromResource(R.xml.settings);

            preferences = new AppPreferences(getActivity());

            // With readAgain false, defaults from the XML are applied only if they have not been
            // applied before, so stored user choices are kept.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.settings, false);
            nfcPref = (MySwitchPreference) findPreference(getActivity().getResources().getString(R.string.pref_nfc));
            bluetoothPref = (MySwitchPreference) findPreference(getActivity().getResources().getString(R.string.pref_bluetooth));
            tapAndGoPref = (MySwitchPreference) findPreference(getActivity().getResources().getString(R.string.pref_tap_and_go));
            bluetoothBackgroundPref = (MySwitchPreference) findPreference(getActivity().getResources().getString(R.string.pref_bluetooth_backgrnd));
            doorClickPref = (MySwitchPreference) findPreference(getActivity().getResources().getString(R.string.pref_door_click));

            final String clientId = preferences.getString(getString(R.string.client_id), "");

            // The answer arrives later in onResponse or onError; it uses bluetoothBackgroundPref
            // and doorClickPref, which are looked up just above, so this call must stay after
            // those lookups.
            ApiRequests.getClientSettings(getActivity(), clientId, this);

            // One listener for all five switches; onPreferenceChange tells them apart by key.
            bluetoothBackgroundPref.setOnPreferenceChangeListener(this);
            nfcPref.setOnPreferenceChangeListener(this);
            bluetoothPref.setOnPreferenceChangeListener(this);
            tapAndGoPref.setOnPreferenceChangeListener(this);
            doorClickPref.setOnPreferenceChangeListener(this);

            // Server flags cached by the last onResponse hide these rows until the new answer
            // arrives; only the stored string "false" hides a row, so with nothing cached both
            // rows stay visible.
            if (preferences.getString(getString(R.string.bluetooth_backgrnd_status), "").equals("false")) {
                getPreferenceScreen().removePreference(bluetoothBackgroundPref);
            }

            if (preferences.getString(getString(R.string.door_toggle_status), "").equals("false")) {
                getPreferenceScreen().removePreference(doorClickPref);
            }

            // A missing stored value counts as true, so on first run the background and tap-and-go
            // switches start checked.
            if (preferences.getBoolean(getContext().getString(R.string.pref_bluetooth_backgrnd), true)) {
                bluetoothBackgroundPref.setChecked(true);
            } else {
                bluetoothBackgroundPref.setChecked(false);
            }
            bluetoothBackgroundPref.setTitle(getString(R.string.run_in_background));

            if (preferences.getBoolean(getContext().getString(R.string.pref_tap_and_go), true)) {
                tapAndGoPref.setChecked(true);
            } else {
                tapAndGoPref.setChecked(false);
            }

            // The value is written back so that after this step the door-click key always holds an
            // explicit boolean, true when it was missing.
            if (preferences.getBoolean(getContext().getString(R.string.pref_door_click), true)) {
                doorClickPref.setChecked(true);
                preferences.putBoolean(getContext().getString(R.string.pref_door_click), true);
            } else {
                doorClickPref.setChecked(false);
                preferences.putBoolean(getContext().getString(R.string.pref_door_click), false);
            }

            // If looking up the NFC manager or adapter throws, both restore calls are skipped and
            // the switches keep their current state.
            try {
                NfcManager manager = (NfcManager) getContext().getSystemService(Context.NFC_SERVICE);
                nfcAdapter = manager.getDefaultAdapter();
                // nfcAdapter must be assigned first, as both restore methods test it; Bluetooth
                // state is restored before NFC state, so when both touch the same switch or flag,
                // restoreNfcState's write wins.
                restoreBluetoothState(bluetoothPref);
                restoreNfcState(nfcPref);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returning true lets the switch store newValue, and returning false leaves it unchanged;
         * newValue is cast to Boolean, which is the type switch preferences deliver.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            String preferenceKey = preference.getKey();

            // Tap-and-go, door-click and beep only mirror the new value into AppPreferences; no
            // other state changes.
            if (preferenceKey.equals(getActivity().getResources().getString(R.string.pref_tap_and_go))) {

                if ((Boolean) newValue) {
                    preferences.putBoolean(getContext().getString(R.string.pref_tap_and_go), true);
                } else {
                    preferences.putBoolean(getContext().getString(R.string.pref_tap_and_go), false);
                }
            }

            if (preferenceKey.equals(getActivity().getResources().getString(R.string.pref_door_click))) {
                if ((Boolean) newValue) {
                    preferences.putBoolean(getContext().getString(R.string.pref_door_click), true);
                } else {
                    preferences.putBoolean(getContext().getString(R.string.pref_door_click), false);
                }
            }

            if (preferenceKey.equals(getActivity().getResources().getString(R.string.pref_beep))) {
                if ((Boolean) newValue) {
                    preferences.putBoolean(getContext().getString(R.string.pref_beep), true);
                } else {
                    preferences.putBoolean(getContext().getString(R.string.pref_beep), false);
                }
            }

            // Background mode: turning it on starts the Bluetooth and door status helpers and
            // sends the user home; turning it off stops the background service and may disable
            // card emulation.
            if (preferenceKey.equals(getActivity().getResources().getString(R.string.pref_bluetooth_backgrnd))) {

                if ((Boolean) newValue) {
                    // Background mode is allowed only in Bluetooth mode; the NFC flag is read by
                    // its literal key and a missing value counts as NFC on, so background cannot
                    // be turned on until the NFC flag has been stored as false.
                    boolean isNFCPref = preferences.getBoolean("pref_nfc", true);
                    if (isNFCPref) {
                        MobileAccessUtils.showAlertDialog(getActivity(), "Alert", "Please turn Off NFC Mode", "OK",
                                null, new EmptyDialogListener(), NONE);
                        // Refused: the switch keeps its stored value (off)
                        return false;
                    } else {
                        try {
                            bluetoothBackgroundPref.setTitle(getString(R.string.run_in_background));
                            preferences.putBoolean(getContext().getString(R.string.pref_bluetooth_backgrnd), true);


                            try {
                                Log.d(ContentValues.TAG, "startService called");
                                // The static serviceRunning flag keeps a second set of helpers
                                // from being started while the service already runs.
                                if (!BackgroundBluetoothService.serviceRunning) {

                                    // The helpers are started on a new thread so this callback
                                    // returns without waiting for them; an IOException from either
                                    // is printed, and if the first throws the second is not
                                    // started.
                                    Runnable runnable = () -> {
                                        final BluetoothHelperService bluetoothHelperService = new BluetoothHelperService(getActivity());
                                        final DoorStatusHelperService doorStatusHelperService = new DoorStatusHelperService();
                                        try {
                                            bluetoothHelperService.startServiceManually();
                                            doorStatusHelperService.startServiceManually();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    };
                                    Thread thread = new Thread(runnable);
                                    thread.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The dialog appears whether or not the helpers were started;
                            // confirming it sends the user to the home screen so the app continues
                            // in the background.
                            MobileAccessUtils.showAlertDialog(getActivity(), "Alert", "Application will run in the background!", "OK",
                                    null, new DialogCallback() {
                                        @Override
                                        public void onPermissionDialogResult(int requestCode) {
                                            try {
                                                // ACTION_MAIN with CATEGORY_HOME opens the launcher,
                                                // moving this app behind it without finishing it.
                                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                startMain.addCategory(Intent.CATEGORY_HOME);
                                                startActivity(startMain);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onPermissionDialogCancelled(int requestCode) {
                                        }

                                    }, NONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // Turning background mode off: the flag is stored first, then the service is
                    // stopped on the thread pool so the UI thread does not wait for it.
                    bluetoothBackgroundPref.setTitle(getString(R.string.run_in_background));
                    preferences.putBoolean(getContext().getString(R.string.pref_bluetooth_backgrnd), false);

                    try {
                        new StopBluetoothServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the device has NFC hardware but NFC is switched off, card emulation is
                    // disabled too; with NFC on, it is left as it was.
                    if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                        CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(getContext()));
                        ComponentName nfcService = new ComponentName(getContext(), HostCardEmulatorService.class.getCanonicalName());
                        cardEmulation.getAidsForService(nfcService, CardEmulation.CATEGORY_OTHER);
                        MobileAccessUtils.disableCardEmulator(getContext());
                    }
                }
            }

            // Bluetooth switch: on selects Bluetooth mode and off selects NFC mode; in both cases
            // the Bluetooth and NFC flags are written as opposites and the NFC switch is set to
            // match.
            if (preferenceKey.equals(getActivity().getResources().getString(R.string.pref_bluetooth))) {
                boolean pref = (Boolean) newValue;
                try {
                    if (pref) {
                        // The selection marker records which mode is off; the restore methods read
                        // it on the next onCreate.
                        preferences.putString("USER_DATA_SELECTION", "NFCOFF");
                        preferences.putBoolean(getContext().getString(R.string.pref_bluetooth), true);
                        preferences.putBoolean(getContext().getString(R.string.pref_nfc), false);
                        nfcPref.setChecked(false);
                        MobileAccessUtils.disableCardEmulator(getContext());
                        // The radio is turned on only if it is off.
                        if (!MobileAccessUtils.isBluetoothEnabled()) {
                            MobileAccessUtils.setBluetoothEnabled(true);
                        }
                    } else {
                        preferences.putBoolean(getContext().getString(R.string.pref_nfc), true);
                        preferences.putBoolean(getContext().getString(R.string.pref_bluetooth), false);
                        // Unchecking the switch that is changing agrees with the false value it
                        // stores when this method returns true.
                        bluetoothPref.setChecked(false);
                        nfcPref.setChecked(true);

                        // If NFC is off, the system NFC settings screen is opened so the user can
                        // turn it on; card emulation is enabled either way.
                        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        }
                        MobileAccessUtils.enableCardEmulator(getContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // NFC switch, the mirror of the Bluetooth switch: on selects NFC mode and turns the
            // Bluetooth radio off, off selects Bluetooth mode and turns the radio on if needed.
            if (preferenceKey.equals(getActivity().getResources().getString(R.string.pref_nfc))) {
                boolean pref = (Boolean) newValue;
                try {
                    if (pref) {
                        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        }
                        MobileAccessUtils.enableCardEmulator(getContext());
                        // BLEOFF is the marker restoreBluetoothState uses to bring back NFC mode
                        // on the next onCreate.
                        preferences.putString("USER_DATA_SELECTION", "BLEOFF");
                        preferences.putBoolean(getContext().getString(R.string.pref_nfc), true);
                        preferences.putBoolean(getContext().getString(R.string.pref_bluetooth), false);
                        bluetoothPref.setChecked(false);
                        MobileAccessUtils.setBluetoothEnabled(false);
                    } else {
                        if (!MobileAccessUtils.isBluetoothEnabled()) {
                            MobileAccessUtils.setBluetoothEnabled(true);
                        }
                        bluetoothPref.setChecked(true);
                        preferences.putString("USER_DATA_SELECTION", "NFCOFF");
                        preferences.putBoolean(getContext().getString(R.string.pref_bluetooth), true);
                        CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(getContext()));
                        ComponentName nfcService = new ComponentName(getContext(), HostCardEmulatorService.class.getCanonicalName());
                        cardEmulation.getAidsForService(nfcService, CardEmulation.CATEGORY_OTHER);
                        preferences.putBoolean(getContext().getString(R.string.pref_nfc), false);
                        MobileAccessUtils.disableCardEmulator(getContext());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every path except the refused background request reaches here, so the switch stores
            // newValue.
            return true;
        }

        /**
         * Applies the saved mode marker to the Bluetooth switch: "BLUETOOTH" checks it when the
         * Bluetooth flag is true or missing, "BLEOFF" in any letter case switches to NFC mode, and
         * any other marker, such as "NFCOFF" or none, leaves everything unchanged.
         */
        public void restoreBluetoothState(MySwitchPreference preference) {

            try {
                String preferenceNFC = preferences.getString("USER_DATA_SELECTION", "");
                if (preferenceNFC.equals("BLUETOOTH")) {
                    boolean isChecked = preferences.getBoolean(getContext().getString(R.string.pref_bluetooth), true);
                    if (isChecked) {
                        preference.setChecked(true);
                    }
                } else if (preferenceNFC.equalsIgnoreCase("BLEOFF")) {
                    preference.setChecked(false);
                    nfcPref.setChecked(true);
                    preferences.putBoolean(getContext().getString(R.string.pref_nfc), true);
                    preferences.putBoolean(getContext().getString(R.string.pref_bluetooth), false);
                    if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    }
                    MobileAccessUtils.enableCardEmulator(getContext());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Decides the NFC switch from the stored NFC flag, whose missing value counts as true.
         * With marker "NFC" only a true flag acts; with any other marker a true flag selects NFC
         * mode and a false one selects Bluetooth mode. Example: on first run nothing is stored, so
         * the NFC switch is checked, the Bluetooth switch cleared and card emulation enabled.
         */
        public void restoreNfcState(MySwitchPreference preference) {
            try {
                // Without NFC hardware there is no mode to choose, so both mode switches are
                // removed from the screen.
                if (nfcAdapter == null) {
                    getPreferenceScreen().removePreference(preference);
                    getPreferenceScreen().removePreference(bluetoothPref);
                } else {
                    String preferenceNFC = preferences.getString("USER_DATA_SELECTION", "");
                    if (preferenceNFC.equals("NFC")) {
                        boolean isChecked = preferences.getBoolean(getContext().getString(R.string.pref_nfc), true);
                        if (isChecked) {
                            preference.setChecked(true);
                            preferences.putBoolean(getContext().getString(R.string.pref_nfc), true);
                            preferences.putBoolean(getContext().getString(R.string.pref_bluetooth), false);
                            bluetoothPref.setChecked(false);
                            if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            }
                            MobileAccessUtils.enableCardEmulator(getContext());
                        }
                    } else {
                        boolean isChecked = preferences.getBoolean(getContext().getString(R.string.pref_nfc), true);
                        if (isChecked) {
                            preference.setChecked(true);
                            preferences.putBoolean(getContext().getString(R.string.pref_nfc), true);
                            preferences.putBoolean(getContext().getString(R.string.pref_bluetooth), false);
                            bluetoothPref.setChecked(false);
                            if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            }
                            MobileAccessUtils.enableCardEmulator(getContext());

                        } else {
                            // Bluetooth mode: the radio is turned on if it is off, the flags are
                            // stored as Bluetooth true and NFC false, and card emulation is
                            // disabled; the Bluetooth switch itself is not checked here.
                            preference.setChecked(false);
                            if (!MobileAccessUtils.isBluetoothEnabled()) {
                                MobileAccessUtils.setBluetoothEnabled(true);
                            }
                            preferences.putBoolean(getContext().getString(R.string.pref_bluetooth), true);
                            CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(getContext()));
                            ComponentName nfcService = new ComponentName(getContext(), HostCardEmulatorService.class.getCanonicalName());
                            cardEmulation.getAidsForService(nfcService, CardEmulation.CATEGORY_OTHER);
                            preferences.putBoolean(getContext().getString(R.string.pref_nfc), false);
                            MobileAccessUtils.disableCardEmulator(getContext());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * Stops the background Bluetooth service off the UI thread; as an inner class it reaches
         * the fragment's context and activity, which may be null once the fragment is detached,
         * and the resulting exception is caught and printed.
         */
        public final class StopBluetoothServiceTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Stopping the service is followed by cancelling notification id 123 through
                    // the system notification manager.
                    Intent serviceIntent = new Intent(getContext(), BackgroundBluetoothService.class);
                    getActivity().stopService(serviceIntent);
                    NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(123);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStop() {
            super.onStop();
            preferences.getBoolean(getString(R.string.pref_bluetooth_backgrnd), true);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The title is set here, after the view exists, each time the view is created.
            getActivity().setTitle("Settings");
        }

        @Override
        public void onError() {
            // On a failed request only the progress dialog is closed; the rows stay as set from
            // the cached flags in onCreate.
            MobileAccessUtils.dismissProgressDialog();
        }

        /**
         * Reacts only to tag 9 and ignores other tags. Expects a JSON object with booleans
         * isSuccess and isBackground and a string doorStatus; for example isBackground false with
         * doorStatus "true" removes the background row, adds the door-click row and caches "false"
         * and "true". A missing key or bad JSON throws, is printed, and the steps after it are
         * skipped.
         */
        @Override
        public void onResponse(String response, int apiTag) {
            // 9 tags the client settings request
            if (apiTag == 9) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("isSuccess")) {
                        boolean isBackground = jsonObject.getBoolean("isBackground");
                        // Only doorStatus equal to the string "true" shows the door-click row; any
                        // other string, including "True", hides it.
                        if (!isBackground) {
                            getPreferenceScreen().removePreference(bluetoothBackgroundPref);
                        } else {
                            getPreferenceScreen().addPreference(bluetoothBackgroundPref);
                        }

                        String isDoorToggle = jsonObject.getString("doorStatus");

                        if (!isDoorToggle.equals("true")) {
                            getPreferenceScreen().removePreference(doorClickPref);
                        } else {
                            getPreferenceScreen().addPreference(doorClickPref);
                        }
                        // Both flags are cached as strings in the form onCreate compares, so the
                        // next opening hides the rows before the server answers.
                        preferences.putString(getContext().getString(R.string.bluetooth_backgrnd_status), String.valueOf(jsonObject.getBoolean("isBackground")));
                        preferences.putString(getContext().getString(R.string.door_toggle_status), jsonObject.getString("doorStatus"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
