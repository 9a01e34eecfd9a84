/*
 * Tests BleListFragment as NavigationActivity shows it when NFC mode is off. Advertisements are
 * built as raw BLE bytes and passed straight to the fragment's scan callback, and time is advanced
 * by idling the main looper. setUp grants Bluetooth and location permissions, enables the adapter,
 * clears the static connected flag and saves a verified user. Each test then launches, advertises,
 * idles so the list refreshes, and either taps and confirms a row or relies on tap-and-go.
 * Connection counts come from Robolectric's per-device GATT shadows, and later GATT callbacks are
 * invoked by hand.
 */
package com.calvoria.mobileaccess.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.activity.NavigationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.binding.ReplyRowBinding;
import app.ble.scan.DeviceRecord;
import app.ble.scan.GattProcess2;
import app.ble.scan.PunchCipher;
import app.hex.HexConverter;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;
import model.AuthToken;
import vendorapi.VendorApiServer;

/** The Bluetooth home screen as NavigationActivity shows it, fed by Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BleListFragmentTest {

    /**
     * The user's secret key in hex; the punch cipher's AES key must equal its bytes.
     */
    static final String KEY = "AA7B327CE7A48AB648375C06405A17B7";
    private Application app;
    private BleListFragment fragment;
    /**
     * One BluetoothDevice per MAC, so repeated advertisements and gatts() read the same shadow.
     */
    private final Map<String, BluetoothDevice> devices = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        VendorApiServer.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A static flag outlives a test within one JVM, so it is reset here.
        BleListFragment.connected = false;
        AppPreferences prefs = new AppPreferences(app);
        prefs.putBoolean("MOBILE_VERIFIED", true);
        prefs.putString("client_id", "1");
        // NFC mode off makes home the BLE list.
        prefs.putBoolean("pref_nfc", false);
        try (InputStream in = new URL("https://api.service.example/api/security/GetAccessToken?securitycode=INV7Q4K2M9").openStream()) {
            AuthToken user = new AuthToken();
            user.userId = "100245";
            user.mobileNumber = "9876543210";
            user.secretKey = KEY;
            user.deviceId = "a1b2c3d4e5f60718";
            user.token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
            MobileAccessUtils.saveUserData(app, user);
        }
    }

    private void launch(boolean tapAndGo) {
        // Written before the activity is built, so the fragment starts in the chosen mode.
        new AppPreferences(app).putBoolean(app.getString(R.string.pref_tap_and_go), tapAndGo);
        NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        fragment = (BleListFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** One advertisement: the reader service (or not), a name, and manufacturer bytes after the company id. */
    private void advertise(String mac, String name, boolean service, int rssi, int... maker) {
        // Each BLE advertising structure is a length byte that counts the type byte, then the
        // type, then the data.
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        // Flags structure: length 2, type 1, one data byte.
        ad.write(new byte[]{2, 1, 6}, 0, 3);
        // Type 5 is the complete list of 32-bit service UUIDs, with one 4-byte UUID; omitting it
        // makes the device not a reader.
        if (service) ad.write(new byte[]{5, 5, (byte) 0xED, 0x2B, 0x4E, 0x3A}, 0, 6);
        // The name length plus one for the type byte; type 9 is the complete local name. The names
        // here are ASCII, so character and byte counts agree.
        ad.write(name.length() + 1);
        ad.write(9);
        ad.write(name.getBytes(), 0, name.length());
        // Manufacturer-specific data (type 0xFF): its length covers the type byte, the two-byte
        // little-endian company id and the maker bytes.
        ad.write(maker.length + 3);
        ad.write(0xFF);
        ad.write(0x59);
        ad.write(0);
        for (int b : maker) ad.write(b);
        BluetoothDevice device = devices.computeIfAbsent(mac, BluetoothAdapter.getDefaultAdapter()::getRemoteDevice);
        // Calls the fragment's callback directly, bypassing any real scan.
        fragment.scanner.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), rssi, 0));
    }

    /**
     * Sends the same advertisement three times, as the tests do for every reader they expect to
     * appear.
     */
    private void advertise3(String mac, String name, int rssi, int... maker) {
        for (int i = 0; i < 3; i++) advertise(mac, name, true, rssi, maker);
    }

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The number of GATT connections opened to that device so far.
     */
    private int gatts(String mac) {
        return shadowOf(devices.get(mac)).getBluetoothGatts().size();
    }

    /**
     * Taps through real touch events 10 px inside the row, so the RecyclerView's own touch
     * handling sees a click; idle(0) runs the posted result.
     */
    private void tapRow(int position) {
        RecyclerView rv = fragment.binding.rv;
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    @Test
    public void listShowsAcceptedReadersStrongestFirst() {
        launch(false);
        advertise3("00:00:00:00:00:0B", "Door B", -60, 1, 2, 'N', 1);
        advertise3("00:00:00:00:00:0A", "Door A", -50, 1, 2, 'I', 4, 0);
        advertise3("00:00:00:00:00:0C", "Category 2", -50, 1, 2, 'N', 2);
        advertise3("00:00:00:00:00:0D", "Weak", -66, 1, 2, 'N', 1);
        advertise("00:00:00:00:00:0E", "Other service", false, -50, 1, 2, 'N', 1);
        // Of five devices only two are listed: the 'N',2 reader, the one at -66 and the one
        // without the service are left out. Idling 1600 ms lets a list refresh run.
        idle(1600);

        assertEquals(2, fragment.deviceAdapter.getItemCount());
        RecyclerView rv = fragment.binding.rv;
        // 'I' adds "-IN" to the name, and A at -50 sorts ahead of B at -60.
        String[][] rows = {{"Door A-IN", "00:00:00:00:00:0A", "-50"}, {"Door B", "00:00:00:00:00:0B", "-60"}};
        for (int i = 0; i < rows.length; i++) {
            ReplyRowBinding row = DataBindingUtil.getBinding(rv.getLayoutManager().findViewByPosition(i));
            assertArrayEquals(rows[i], new String[]{row.quaternaryLabel.getText().toString(),
                    row.tertiaryLabel.getText().toString(), row.primaryLabel.getText().toString()});
        }

        // B comes closer: the next refresh puts it first.
        advertise3("00:00:00:00:00:0B", "Door B", -40, 1, 2, 'N', 1);
        // After another refresh, B at -40 beats A at -50.
        idle(1600);
        ReplyRowBinding first = DataBindingUtil.getBinding(rv.getLayoutManager().findViewByPosition(0));
        assertEquals("Door B", first.quaternaryLabel.getText().toString());
        assertEquals("-40", first.primaryLabel.getText().toString());
    }

    @Test
    public void scanButtonShowsSpinnerForTwoSecondsOnlyWhenListIsEmpty() {
        launch(false);
        // With an empty list the button shows the spinner and text and starts exactly one scan.
        fragment.binding.scanFab.performClick();
        assertEquals(View.VISIBLE, fragment.binding.prgsImg.getVisibility());
        assertEquals(View.VISIBLE, fragment.binding.loaderTxt.getVisibility());
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size());
        // After 2000 ms the spinner hides again.
        idle(2000);
        assertEquals(View.GONE, fragment.binding.prgsImg.getVisibility());
        assertEquals(View.GONE, fragment.binding.loaderTxt.getVisibility());

        advertise("00:00:00:00:00:0A", "Door A", true, -50, 1, 2, 'N', 1);
        // With one reader already listed, the button shows no spinner.
        fragment.binding.scanFab.performClick();
        assertEquals(View.GONE, fragment.binding.prgsImg.getVisibility());
    }

    @Test
    public void rowTapAsksAndYesPunches() {
        launch(false);
        // 'O' appears as "-OUT" in the confirmation text.
        advertise3("00:00:00:00:00:0A", "Door A", -50, 1, 2, 'O', 1);
        idle(100);

        tapRow(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to open 'Door A-OUT' ?",
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // Declining opens no GATT connection.
        dialog.findViewById(R.id.rplNo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, gatts("00:00:00:00:00:0A"));

        tapRow(0);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming opens exactly one connection to the tapped reader.
        dialog.findViewById(R.id.rplYes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, gatts("00:00:00:00:00:0A"));
    }

    @Test
    public void tapAndGoPunchesOneReaderAtATime() {
        launch(true);
        String a = "00:00:00:00:00:0A", b = "00:00:00:00:00:0B";
        advertise3(a, "Door A", -55, 1, 2, 'N', 1);
        advertise3(b, "Door B", -58, 1, 2, 'N', 1);
        // A at -55 is stronger than B at -58, so tap-and-go connects A alone and sets the static
        // connected flag.
        idle(300);
        DeviceRecord doorA = fragment.deviceAdapter.devices.get(0);
        assertEquals(1, gatts(a));
        assertEquals(0, gatts(b));
        assertTrue(doorA.active);
        assertTrue(BleListFragment.connected);

        // A's link ends: B, the first inactive reader, is next; A stays skipped while its signal holds.
        shadowOf(devices.get(a)).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        idle(300);
        assertEquals(1, gatts(a));
        assertEquals(1, gatts(b));

        // A falls more than 5 below its connect level (-55): it is free again once B's link ends.
        advertise3(a, "Door A", -62, 1, 2, 'N', 1);
        idle(200);
        assertFalse(doorA.active);
        shadowOf(devices.get(b)).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        idle(300);
        // Once B's link ends, A gets a second connection.
        assertEquals(2, gatts(a));
        assertEquals(1, gatts(b));
    }

    @Test
    public void punchOpensGattWithUserKeyAndEndsAtServiceDiscovery() {
        launch(false);
        advertise3("00:00:00:00:00:0A", "Door A", -50, 1, 2, 'N', 1);
        idle(100);

        tapRow(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rplYes).performClick();
        // The connector's cipher uses the user's saved key.
        assertArrayEquals(HexConverter.hexToBytes(KEY), fragment.connector.cipher.aesKey.getEncoded());
        BluetoothGatt gatt = shadowOf(devices.get("00:00:00:00:00:0A")).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        assertEquals(fragment.connector.gattCallback, shadowGatt.getGattCallback());

        // Connected: high priority, MTU, then discovery, which finds no service (the UUIDs are empty).
        shadowOf(devices.get("00:00:00:00:00:0A")).simulateGattConnectionChange(0, BluetoothProfile.STATE_CONNECTED);
        // On connect the code raises the connection priority; nothing is written before a
        // characteristic is found.
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_HIGH, shadowGatt.getConnectionPriority());
        assertNull(shadowGatt.getLatestWrittenBytes());

        // Were a service discovered, the empty UUIDs fail the lookup: the link is closed.
        fragment.connector.gattCallback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        // The callback is invoked by hand; with lookup UUIDs that match nothing, the connector
        // closes the link.
        assertTrue(shadowGatt.isClosed());
    }

    @Test
    public void handshakeAnsweredFromOneNotificationAndOnlyTheAnswerIsAPunch() throws Exception {
        launch(false);
        advertise3("00:00:00:00:00:0A", "Door A", -50, 1, 2, 'N', 4);
        idle(100);
        tapRow(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rplYes).performClick();
        GattProcess2 punch = fragment.connector;
        BluetoothGatt gatt = shadowOf(devices.get("00:00:00:00:00:0A")).getBluetoothGatts().get(0);
        // Set directly and attached to a service, because BluetoothGatt's write looks up the
        // characteristic's service.
        punch.writeCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(punch.writeCharacteristic);

        // Notifications are on: our nonce opens the handshake, which is no punch yet.
        punch.gattCallback.onDescriptorWrite(gatt, null, BluetoothGatt.GATT_SUCCESS);
        idle(0);
        assertNotNull(shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(0, ShadowToast.shownToastCount());

        // The reader's nonce comes whole in one notification: the session answer is written and the punch ends.
        byte[] iv = {1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The reader's reply is built with the same key and IV; the 184 and data bytes are passed
        // as given.
        String reply = new PunchCipher(HexConverter.hexToBytes(KEY), iv).buildPacket(184, new byte[]{1, 21, 22, 23, 24, 25, 26, 27, 28});
        // A second cipher takes a copy of the connector's nonce so it can compute the answer the
        // connector should write.
        PunchCipher expected = new PunchCipher(HexConverter.hexToBytes(KEY), iv);
        expected.nonce = punch.cipher.nonce.clone();
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The notification carries "length,payload" in one value, so the whole reply arrives at
        // once.
        notify.setValue(reply.length() + "," + reply);
        punch.gattCallback.onCharacteristicChanged(gatt, notify);
        idle(0);
        // The written answer must match; the link is then closed and exactly one toast reports the
        // punch.
        assertEquals(expected.authenticate("100245", reply), new String(shadowOf(gatt).getLatestWrittenBytes()));
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
