/*
 * Tests HostCardEmulatorService's APDU handling by sending hex commands to processCommandApdu and
 * reading the hex replies; null stands for no answer at all. firstCommand and apduSession are
 * static and so outlive a single call or test, which is why setUp resets firstCommand and builds a
 * fresh service. The last test checks that MobileAccessUtils switches the emulator component off
 * and on.
 */
package com.calvoria.mobileaccess.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.nfc.cardemulation.HostApduService;
import android.provider.Settings;

import app.hex.HexConverter;
import app.prefs.AppPreferences;
import app.util.MobileAccessUtils;
import model.AuthToken;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostCardEmulatorServiceTest {

    // SELECT by AID; the AID's last byte (the command's second-to-last) picks the credential kind.
    private static final String SELECT_WITH_SECRET = "00A4040007F001020304050200";
    private static final String SELECT = "00A4040007F001020304050100";
    private static final String READ = "00CA000000";
    private static final String SECRET = "AAB6CE1845CBB73E7EA45D84247B5A1D";

    private Application app;
    private HostCardEmulatorService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set for every test so the device id read by the service matches the deviceId saved with
        // the user.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        HostCardEmulatorService.firstCommand = true;
        service = Robolectric.setupService(HostCardEmulatorService.class);
    }

    private String send(String command) {
        // The Bundle argument is passed as null; a null response stays null rather than becoming
        // an empty string.
        byte[] response = service.processCommandApdu(HexConverter.hexToBytes(command), null);
        return response == null ? null : HexConverter.bytesToHex(response);
    }

    @Test
    public void firstCommandOpensSessionThatAnswersWithTheCredential() {
        AuthToken user = new AuthToken();
        user.userId = "100245"; // 0x18795
        user.mobileNumber = "9876543210";
        user.secretKey = SECRET;
        user.deviceId = "a1b2c3d4e5f60718";
        user.token = "tok";
        MobileAccessUtils.saveUserData(app, user);

        assertEquals("9000", send(SELECT_WITH_SECRET));
        // The answer is the user id as three big-endian bytes, 100245 = 0x018795 giving 018795,
        // then the secret key, then status 9000.
        assertEquals("018795" + SECRET + "9000", send(READ));

        // Deactivation lets the next SELECT open a new session; with AID last byte 01 the READ
        // then returns only the id and status.
        service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        assertEquals("9000", send(SELECT));
        assertEquals("0187959000", send(READ));
    }

    @Test
    public void noUserGetsNoSessionAndNfcOffGetsNoAnswer() {
        // SELECT still answers 9000 when no user is saved, but no session is made, so READ gets
        // 6A80.
        assertEquals("9000", send(SELECT_WITH_SECRET));
        assertNull(HostCardEmulatorService.apduSession);
        assertEquals("6A80", send(READ));

        // With the NFC preference off, the service gives no reply at all, not even a status word.
        new AppPreferences(app).putBoolean("pref_nfc", false);
        assertNull(send(SELECT_WITH_SECRET));
    }

    @Test
    public void cardEmulatorIsSwitchedOnAndOff() {
        ComponentName component = new ComponentName(app, HostCardEmulatorService.class);
        PackageManager pm = app.getPackageManager();
        // Disable is called first so the later ENABLED state can only come from
        // enableCardEmulator.
        MobileAccessUtils.disableCardEmulator(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(component));
        MobileAccessUtils.enableCardEmulator(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(component));
    }
}
