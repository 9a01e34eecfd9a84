/*
 * Tests BackgroundBluetoothService under Robolectric by starting it with buildService and
 * startCommand, feeding fake BLE advertisements into the scan callback it registered, and
 * advancing the paused main looper so its poll can run. Each test then checks what the service
 * kept and which GATT links the device shadows recorded, along with the static gattConnected and
 * punchConnection fields. Robolectric keeps statics between tests, so this state is shared across
 * the whole class: setUp clears gattConnected, and the WorkManager test resets that singleton
 * before using it. saveUser must run before a cycle that needs the user's key, or that cycle
 * fails.
 */
package com.calvoria.mobileaccess.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.ble.scan.DeviceRecord;
import app.ble.scan.GattProcess;
import app.ble.scan.PunchCipher;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;
import app.util.SecurityHelper;
import com.calvoria.mobileaccess.worker.BackgroundBluetoothWorker;
import model.AuthToken;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BackgroundBluetoothServiceTest {

    /**
     * Two reader addresses shared by several tests; when both advertise alike, the assertions
     * expect A, the one seen first, to get the link.
     */
    private static final String A = "AA:BB:CC:DD:EE:01", B = "AA:BB:CC:DD:EE:02";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before every test so the service's scanning, connecting and notification posting
        // pass Robolectric's permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        // A link left marked open by an earlier test would otherwise carry over into this one.
        BackgroundBluetoothService.gattConnected = false;
    }

    /**
     * Takes the first callback on the shadow LE scanner, so it works only after startCommand has
     * begun a scan; with no callback registered, next() throws NoSuchElementException.
     */
    private static ScanCallback scanCallback() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    /** One advertisement: the service UUID (or not) and manufacturer bytes 0, 0, 'N', category. */
    private static void advertise(BluetoothDevice device, int rssi, boolean withUuid, int category) {
        advertise(device, rssi, withUuid, 0, category);
    }

    /** As above, with the first manufacturer byte given (not 0: the user's key is needed). */
    private static void advertise(BluetoothDevice device, int rssi, boolean withUuid, int first, int category) {
        // Raw AD structures, each a length byte, a type byte and data: length 5 and type 0x05
        // carry a 4-byte 32-bit service UUID list whose first byte switches the UUID to match the
        // service or not; length 7 and type 0xFF carry manufacturer data, with the company id in
        // two little-endian bytes followed by first, 0, 'N' and category.
        byte[] bytes = {5, 0x05, (byte) (withUuid ? 0xED : 0xEE), 0x2B, 0x4E, 0x3A,
                7, (byte) 0xFF, 0x59, 0x00, (byte) first, 0, 'N', (byte) category};
        // Called on the test thread, so the service handles the result before this returns and the
        // effect can be asserted at once.
        scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi, 0));
    }

    private static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then; idle(0)
     * runs only what is due now, such as a broadcast just sent.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startsInForegroundAndKeepsNearReadersWithUuidAndAcceptedCategory() {
        BackgroundBluetoothService service = Robolectric.buildService(BackgroundBluetoothService.class)
                .create().startCommand(0, 0).get();
        // 123 is the notification id the service passes to startForeground; the same id is looked
        // up below.
        assertEquals(123, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Application.NOTIFICATION_SERVICE)).getNotification(123);
        assertEquals("Access Card is Running", notification.extras.getString(Notification.EXTRA_TITLE));

        // The results set the cut-off: -60 is kept and -61 dropped, category 4 and 0 are kept
        // while 2 is not, and a record without the service UUID is dropped whatever its strength.
        advertise(device(A), -60, true, 4);
        advertise(device(B), -61, true, 4);                   // too weak
        advertise(device("AA:BB:CC:DD:EE:03"), -50, true, 2);  // category not accepted
        advertise(device("AA:BB:CC:DD:EE:04"), -50, false, 0); // other service
        advertise(device("AA:BB:CC:DD:EE:05"), -40, true, 0);
        advertise(device(A), -50, true, 4);                   // known reader: refreshed, not added again
        List<String> kept = new ArrayList<>();
        // The expected list is ordered by first sighting, so punches must keep insertion order and
        // must update a repeated address rather than append it.
        for (DeviceRecord record : service.punches) kept.add(record.address);
        assertEquals(List.of(A, "AA:BB:CC:DD:EE:05"), kept);
    }

    private void saveUser() {
        // The secure ANDROID_ID is written with the same value as the saved deviceId before the
        // user is stored.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AuthToken user = new AuthToken();
        user.userId = "100245";
        user.mobileNumber = "9876543210";
        user.secretKey = "AAB6CE1845CBB73E7EA45D84247B5A1D";
        user.deviceId = "a1b2c3d4e5f60718";
        user.token = "tok";
        MobileAccessUtils.saveUserData(app, user);
    }

    /** A write characteristic, in a service, for the punch to write to. */
    private static BluetoothGattCharacteristic writable() {
        // Random UUIDs are enough because the test hands this characteristic to the punch directly
        // and nothing looks it up by UUID.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // addCharacteristic sets this service as the characteristic's parent, as on a discovered
        // one; the service object itself is not kept.
        new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(characteristic);
        return characteristic;
    }

    @Test
    public void pollConnectsToOneReaderAtATimeAndGattBroadcastsTrackTheLink() {
        saveUser();
        Robolectric.buildService(BackgroundBluetoothService.class).create().startCommand(0, 0);
        BluetoothDevice a = device(A), b = device(B);
        // Each reader is advertised three times, alternating, so both have the same sightings
        // before the poll runs.
        for (int i = 0; i < 3; i++) {
            advertise(a, -50, true, 4);
            advertise(b, -50, true, 4);
        }

        // A full poll interval: afterwards only A has a GATT object, which shows one link at a
        // time.
        idle(2000);
        assertEquals(a, BackgroundBluetoothService.punchConnection.device);
        assertEquals(1, shadowOf(a).getBluetoothGatts().size());
        assertEquals(0, shadowOf(b).getBluetoothGatts().size());
        assertTrue(BackgroundBluetoothService.gattConnected);

        // The reader drops the link: the disconnected broadcast frees the poll for the next reader.
        shadowOf(a).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        // Delivers the disconnect broadcast, which clears gattConnected.
        idle(0);
        assertFalse(BackgroundBluetoothService.gattConnected);
        // The next cycle connects to B; A's count stays at 1 because the shadow records every
        // connectGatt and A is not tried again in this interval.
        idle(2000);
        assertEquals(1, shadowOf(a).getBluetoothGatts().size());
        assertEquals(1, shadowOf(b).getBluetoothGatts().size());

        // Cleared first so that only the receiver below can set it to true.
        BackgroundBluetoothService.gattConnected = false;
        app.sendBroadcast(new Intent(app, BackgroundBluetoothService.GattBackgroundReceiver.class)
                .putExtra("BackgroundGattaction", "com.calvoria.mobileaccess.bluetooth.ACTION_GATT_CONNECTED"));
        idle(0);
        assertTrue(BackgroundBluetoothService.gattConnected);
    }

    /** How many times the task waits in the main looper's queue. */
    private static int queued(Runnable task) {
        // Walks the main MessageQueue's private linked list of pending messages through
        // reflection, from mMessages along next, and counts those whose callback is this Runnable;
        // in paused looper mode a posted poll waits there until the clock reaches it.
        int count = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() == task) count++;
        }
        return count;
    }

    @Test
    public void oneStartedPollLoopOutlivesAFailedCycle() {
        BackgroundBluetoothService service = Robolectric.buildService(BackgroundBluetoothService.class)
                .create().startCommand(0, 0).get();
        // Exactly one pending poll after start; the same count at the end shows that a failed
        // cycle reposts the loop once and does not double it.
        assertEquals(1, queued(service.pollTask));

        // No user data yet: the key for this reader cannot be made, and the cycle fails.
        for (int i = 0; i < 3; i++) advertise(device(A), -50, true, 1, 4);
        idle(2000);
        assertEquals(0, shadowOf(device(A)).getBluetoothGatts().size());
        saveUser();
        idle(2000);
        // The same advertisements, once a user exists, lead to a link on the next cycle without
        // new scans.
        assertEquals(1, shadowOf(device(A)).getBluetoothGatts().size());
        assertEquals(1, queued(service.pollTask));
    }

    @Test
    public void handshakeFromOneNotificationIsAnswered() throws Exception {
        saveUser();
        Robolectric.buildService(BackgroundBluetoothService.class).create().startCommand(0, 0);
        for (int i = 0; i < 3; i++) advertise(device(A), -50, true, 4);
        idle(2000);
        GattProcess punch = BackgroundBluetoothService.punchConnection;
        BluetoothGatt gatt = shadowOf(device(A)).getBluetoothGatts().get(0);
        // Set before the descriptor callback so the punch has a characteristic to write its answer
        // to.
        punch.writeCharacteristic = writable();
        // A successful descriptor write moves the punch on to wait for the reader's challenge.
        punch.gattCallback.onDescriptorWrite(gatt, null, BluetoothGatt.GATT_SUCCESS);

        // Zero manufacturer bytes: the fixed key, and a zero IV.
        String reply = new PunchCipher(SecurityHelper.DEFAULT_READER_KEY, new byte[16]).buildPacket(184, new byte[]{1, 21, 22, 23, 24, 25, 26, 27, 28});
        PunchCipher expected = new PunchCipher(SecurityHelper.DEFAULT_READER_KEY, new byte[16]);
        // The service's nonce is copied so the expected answer is built from the same challenge
        // state; it exists only after the descriptor step above.
        expected.nonce = punch.codec.nonce.clone();
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The notification carries the packet length, a comma, then the packet text.
        notify.setValue(reply.length() + "," + reply);
        punch.gattCallback.onCharacteristicChanged(gatt, notify);
        // The bytes last written must equal authenticate over the user id 100245 and the reply,
        // after which the link is closed.
        assertEquals(expected.authenticate("100245", reply), new String(shadowOf(gatt).getLatestWrittenBytes()));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void failedDiscoveryOrWriteEndsTheLinkAndFreesThePoll() {
        saveUser();
        Robolectric.buildService(BackgroundBluetoothService.class).create().startCommand(0, 0);
        for (int i = 0; i < 3; i++) {
            advertise(device(A), -50, true, 4);
            advertise(device(B), -50, true, 4);
        }
        idle(2000);
        // The service lookup fails (its UUIDs are empty).
        BluetoothGatt gattA = shadowOf(device(A)).getBluetoothGatts().get(0);
        // The shadow GATT has no discovered services, so looking up the punch's service fails even
        // though the status is success.
        BackgroundBluetoothService.punchConnection.gattCallback.onServicesDiscovered(gattA, BluetoothGatt.GATT_SUCCESS);
        idle(0);
        // Closing on that failure also clears gattConnected, which frees the poll for B in the
        // next interval.
        assertTrue(shadowOf(gattA).isClosed());
        assertFalse(BackgroundBluetoothService.gattConnected);

        idle(2000);
        BluetoothGatt gattB = shadowOf(device(B)).getBluetoothGatts().get(0);
        // A failed write status on B's link ends it the same way.
        BackgroundBluetoothService.punchConnection.gattCallback.onCharacteristicWrite(gattB, writable(), BluetoothGatt.GATT_FAILURE);
        idle(0);
        assertTrue(shadowOf(gattB).isClosed());
        assertFalse(BackgroundBluetoothService.gattConnected);
    }

    @Test
    public void backgroundModeOffStopsScanningAndCancelsNotification() {
        // With the background preference off, startCommand neither scans nor keeps notification
        // 123.
        new AppPreferences(app).putBoolean("pref_bluetooth_backgrnd", false);
        Robolectric.buildService(BackgroundBluetoothService.class).create().startCommand(0, 0);

        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(123));
    }

    /** Waits until `count` runs of BackgroundBluetoothWorker have succeeded; returns how many have. */
    private int awaitWorkers(int count) throws Exception {
        // Starting at -1 makes the loop run at least once even for a count of 0.
        int succeeded = -1;
        // Polls in real time, up to 100 times at 50 ms each, because WorkManager finishes work and
        // its futures off the test thread; after a timeout the lower count is returned and the
        // caller's assertEquals fails.
        for (int i = 0; i < 100 && succeeded < count; i++) {
            Thread.sleep(50);
            // Runs looper tasks that were posted while sleeping, so work scheduled from the main
            // thread can progress.
            idle(0);
            succeeded = 0;
            for (WorkInfo info : WorkManager.getInstance(app)
                    .getWorkInfosByTag(BackgroundBluetoothWorker.class.getName()).get()) {
                if (info.getState() == WorkInfo.State.SUCCEEDED) succeeded++;
            }
        }
        return succeeded;
    }

    @Test
    public void destroyedServiceIsStartedAgainByWorkerWhileBackgroundModeIsOn() throws Exception {
        // As the manifest's initializer would, for this test's application (Robolectric keeps statics between tests).
        WorkManagerImpl.setDelegate(null);
        // Runnable::run makes WorkManager run its tasks on the calling thread, and the process
        // name lets WorkManager run in this test process.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).setDefaultProcessName(app.getPackageName()).build());
        // A baseline, since runs that succeeded in earlier tests stay in the same WorkManager
        // database.
        int before = awaitWorkers(0);
        // Destroying the service schedules one worker run, as the next assertion shows.
        Robolectric.buildService(BackgroundBluetoothService.class).create().startCommand(0, 0).destroy();
        assertEquals(before + 1, awaitWorkers(before + 1));
        // getNextStartedService removes the intent it returns, so the check at the end sees only
        // services started after this point.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundBluetoothService.class.getName(), started.getComponent().getClassName());

        // Background mode off: the worker runs and starts nothing.
        new AppPreferences(app).putBoolean("pref_bluetooth_backgrnd", false);
        Robolectric.buildService(BackgroundBluetoothService.class).create().startCommand(0, 0).destroy();
        assertEquals(before + 2, awaitWorkers(before + 2));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
