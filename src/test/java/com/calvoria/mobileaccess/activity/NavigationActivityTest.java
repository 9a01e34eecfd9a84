/*
 * Robolectric tests of NavigationActivity that check drawer and toolbar navigation, the exit
 * prompt and double-back exit, the blocked-tag and update prompts, location permission and
 * settings handling, and what the NFC home, tag list and about screens show. setUp seeds
 * preferences and NFC hardware before each test. launch then saves a verified user with a fetched
 * token and builds the activity, so it must run after setUp. The helpers read state only after
 * idling the main looper, because navigation, dialogs and started intents are posted rather than
 * applied at once.
 */
package com.calvoria.mobileaccess.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.fragment.BleListFragment;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.prefs.AppPreferences;
import app.ui.listeners.LocationSettingsResultCallback;
import app.ui2.SettingsHostFragment;
import app.ui2.TagListFragment;
import app.util.MobileAccessUtils;
import model.AuthToken;
import ui.AboutFragment;
import ui.NfcHomeFragment;
import vendorapi.VendorApiServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    private Application app;
    private AppPreferences prefs;
    /**
     * Kept in a field so a test can pause and resume the same activity around a permission result.
     */
    private ActivityController<NavigationActivity> controller;

    @Before
    public void setUp() {
        // Started before launch opens its token URL.
        VendorApiServer.start();
        app = RuntimeEnvironment.getApplication();
        // Matches the deviceId that launch saves for the user.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        prefs = new AppPreferences(app);
        // The blocked-tag test waits for this flag to turn false.
        prefs.putBoolean("MOBILE_VERIFIED", true);
        prefs.putString("client_id", "1");
        // The device reports NFC hardware, but the adapter stays off, which is why the "NFC is
        // off" dialog later appears.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** Saves a verified user, with a token the stand-in issued for its code, and starts the screen. */
    private NavigationActivity launch(String userId, String mobile, String code) throws Exception {
        // The stream is closed by try-with-resources; the body is parsed as JSON and only its
        // "token" field is kept.
        try (InputStream in = new URL("https://api.service.example/api/security/GetAccessToken?securitycode=" + code).openStream()) {
            AuthToken user = new AuthToken();
            user.userId = userId;
            user.mobileNumber = mobile;
            user.secretKey = "AAB6CE1845CBB73E7EA45D84247B5A1D";
            user.deviceId = "a1b2c3d4e5f60718";
            user.token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
            MobileAccessUtils.saveUserData(app, user);
        }
        // setup() drives the activity through create, start, resume and visible, so the home
        // fragment and startup requests already exist when it returns.
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        return controller.get();
    }

    /**
     * Searches from the newest dialog back, so with duplicate titles the latest one wins. Only
     * dialogs that have an alertTitle view can match, and the method returns null when none does.
     */
    private static AlertDialog dialogTitled(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView view = shown.get(i).findViewById(R.id.alertTitle);
            if (view != null && title.equals(view.getText().toString())) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Runs the action with System.exit turned into a SecurityException; true if it tried to exit. */
    private static boolean exits(Runnable action) {
        // A one-element array lets the anonymous manager set the flag from inside its method.
        boolean[] exited = {false};
        SecurityManager original = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other check passes; without it, even restoring the old manager
            // in finally could be denied.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                // Throwing aborts System.exit, so the JVM keeps running and the action stops at
                // the exit call.
                throw new SecurityException("exit");
            }
        });
        // The SecurityException is swallowed, and the old manager is restored even if the action
        // fails in another way.
        try {
            action.run();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(original);
        }
        return exited[0];
    }

    /** The next activity the screen started, past the permission requests. */
    private static Intent nextStarted(NavigationActivity a) {
        // Idles first so starts posted to the main looper are recorded.
        shadowOf(getMainLooper()).idle();
        Intent next;
        // Permission requests are recorded as started activities with that action, so they are
        // skipped. The result is null when nothing else was started.
        do {
            next = shadowOf(a).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /**
     * Idling commits pending fragment transactions before the container is read.
     */
    private static Fragment content(NavigationActivity a) {
        shadowOf(getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void drawerSwitchesContentTitleAndCheckedItem() throws Exception {
        NavigationActivity a = launch("100245", "9876543210", "INV7Q4K2M9");
        Menu menu = a.navigationView.getMenu();
        assertTrue(content(a) instanceof NfcHomeFragment);
        assertEquals("Home", a.getSupportActionBar().getTitle().toString());

        // The three arrays are parallel: entry i pairs a drawer item with its fragment class and
        // toolbar title.
        int[] items = {R.id.nav_settings, R.id.nav_tag_list, R.id.nav_about};
        Class<?>[] screens = {SettingsHostFragment.class, TagListFragment.class, AboutFragment.class};
        String[] titles = {"Settings", "Tag List", "About"};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertTrue(screens[i].isInstance(content(a)));
            assertEquals(titles[i], a.getSupportActionBar().getTitle().toString());
            assertTrue(menu.findItem(items[i]).isChecked());
            // Item 0 is home; it must lose its check whenever another screen is picked.
            assertFalse(menu.getItem(0).isChecked());
        }

        // action_home is an options-menu item, not a drawer item, yet it re-checks the drawer's
        // home entry.
        shadowOf(a).clickMenuItem(R.id.action_home);
        assertTrue(content(a) instanceof NfcHomeFragment);
        assertEquals("Home", a.getSupportActionBar().getTitle().toString());
        assertTrue(menu.getItem(0).isChecked());
        assertFalse(menu.findItem(R.id.nav_about).isChecked());

        // Without NFC mode, home is the BLE list.
        prefs.putBoolean("pref_nfc", false);
        // The mode is read at click time, so changing the preference after launch changes where
        // home leads.
        shadowOf(a).clickMenuItem(R.id.action_home);
        assertTrue(content(a) instanceof BleListFragment);
    }

    @Test
    public void exitAsksAndBackNeedsTwoPresses() throws Exception {
        NavigationActivity a = launch("100245", "9876543210", "INV7Q4K2M9");
        Menu menu = a.navigationView.getMenu();
        menu.performIdentifierAction(R.id.nav_exit, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to stop accessing doors and exit from app?",
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        // No only dismisses; the activity does not finish.
        dialog.findViewById(R.id.rplNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());

        menu.performIdentifierAction(R.id.nav_exit, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Yes reaches System.exit, which exits() intercepts, and the EXITED_FROM_APP flag is
        // already written by then.
        assertTrue(exits(() -> confirm.findViewById(R.id.rplYes).performClick()));
        assertTrue(prefs.getBoolean("EXITED_FROM_APP", false));
        assertFalse(confirm.isShowing());

        // Back: an open drawer only closes; then "Press back again", and a second press within 2 s exits.
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once for the next back press.
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        // With the drawer open, back only closes it and shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        drawer.closeDrawer(GravityCompat.START, false);
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the 2 s window, so the next press counts as a first press again and
        // shows a second toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // A press inside the window exits; isFinishing being true afterwards shows finish() ran
        // before System.exit was reached.
        assertTrue(exits(a::onBackPressed));
        assertTrue(a.isFinishing());
    }

    @Test
    public void blockedTagUnverifiesAndNewerVersionPromptsOnce() throws Exception {
        // A different user and security code; this user ends up with the Tag Blocked result.
        NavigationActivity a = launch("100399", "9812345678", "INV3B8X5T1");
        // The result arrives asynchronously, so the loop polls for up to 100 × 50 ms = 5 s. Each
        // pass sleeps in real time, then idles to run what was posted.
        for (int i = 0; i < 100 && prefs.getBoolean("MOBILE_VERIFIED", true); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(prefs.getBoolean("MOBILE_VERIFIED", true));
        AlertDialog blocked = dialogTitled("Tag Blocked");
        assertNotNull(blocked);

        String newer = "{\"isSuccess\":true,\"androidVersionUser\":80,\"title\":\"Update available\",\"updateMessage\":\"Please update\"}";
        // Counts dialogs before the two identical responses, so the assertion below proves the
        // update prompt shows only once.
        int shown = ShadowDialog.getShownDialogs().size();
        a.onResponse(newer, 6);
        a.onResponse(newer, 6);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertNotNull(dialogTitled("Update available"));

        // Confirming the block leads to VerifactionActivity.
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(VerifactionActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void locationPermissionAndSettingsCheck() throws Exception {
        NavigationActivity a = launch("100245", "9876543210", "INV7Q4K2M9");
        // At startup the activity asks for fine location only, with request code 3.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // Refused while the system's request stands over the screen; back on the screen, the alert shows.
        controller.pause();
        // The denial arrives while paused; the "Permission required" alert appears only after
        // resume.
        a.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        // Its positive button opens this app's details page in system settings.
        dialogTitled("Permission required").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = nextStarted(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());

        // With permission granted and GPS off, a fresh activity starts the location settings
        // check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        a = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertTrue(a.locationSetupRunning);
        // getBoolean defaults to true here, so false proves the key was written as false.
        assertFalse(prefs.getBoolean("LOCATION_ACCESS_DENIED", true));

        // The settings check's answer: a status with a resolution starts it, request code 1.
        PendingIntent resolution = PendingIntent.getActivity(app, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        // RESOLUTION_REQUIRED with a resolution makes the callback start it for a result with
        // request code 1.
        new LocationSettingsResultCallback(a).onResult(new LocationSettingsResult(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution), null));
        assertEquals(1, shadowOf(a).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void nfcHomeTagListAndAboutShowTheirContent() throws Exception {
        NavigationActivity a = launch("100245", "9876543210", "INV7Q4K2M9");
        assertTrue(a.findViewById(R.id.logo).isShown());
        assertEquals("Hold your phone near the reader to open the door",
                ((TextView) a.findViewById(R.id.text)).getText().toString());
        // NFC is off on the phone (Robolectric's default): the NFC settings are offered.
        dialogTitled("NFC is off").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("android.settings.NFC_SETTINGS", nextStarted(a).getAction());

        // content(a) is called only for its idle, which commits the fragment change before views
        // are looked up.
        a.navigationView.getMenu().performIdentifierAction(R.id.nav_tag_list, 0);
        content(a);
        TextView mobile = a.findViewById(R.id.tvMobileNoActive);
        assertEquals("100245", ((TextView) a.findViewById(R.id.tvTagIdActive)).getText().toString());
        // Of 9876543210 only the last five digits, 43210, stay visible, behind the +91 prefix.
        assertEquals("+91 XXXXX 43210", mobile.getText().toString());
        Typeface font = ((TextView) a.findViewById(R.id.lblTagActive)).getTypeface();
        // Labels use a custom font, and the same Typeface object is shared between views.
        assertNotEquals(Typeface.DEFAULT, font);
        assertSame(font, mobile.getTypeface());

        a.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        content(a);
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
        // Each label and block of the about screen must be laid out and visible.
        for (int id : new int[]{R.id.lblVersion, R.id.lblDeveloper, R.id.lblDisclaimer, R.id.lblPrivacyPolicy,
                R.id.lblTermsCondition, R.id.loTermsConditionContent}) {
            assertTrue(a.findViewById(id).isShown());
        }
    }
}
