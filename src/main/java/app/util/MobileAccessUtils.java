/*
 * Static helpers for the app's activities and services: alert and progress dialogs, toggling the
 * host card emulator service component, network and Bluetooth checks, random strings, activity
 * launching, and persisting the user's token. saveUserData packs AuthToken fields between random
 * filler into one fixed-offset string, encrypts it with SecurityHelper and stores it in
 * AppPreferences. loadUserData reverses this by slicing at the same offsets, so the two layouts
 * must change together. The progress dialog lives in a static field that showProgressDialog and
 * dismissProgressDialog share.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calvoria.mobileaccess.activity.SplashActivity;

import app.ui.dialog.DialogCallback;

import model.AuthToken;

import app.prefs.AppPreferences;

import java.security.SecureRandom;
import java.util.Random;

public final class MobileAccessUtils {

    public static void showAlertDialog(
                Context context,
                String title,
                String content,
                String buttonText,
                String negativeButtonText,
                DialogCallback callback,
                int buttonId) {
        // Builds a non-cancelable dialog whose buttons route through listeners carrying buttonId,
        // so one callback can tell several dialogs apart.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setCancelable(false);
        var btnClickListener = new PositiveButtonListener(callback, buttonId);
        builder.setPositiveButton(buttonText, btnClickListener);
        // The positive button is always added; the negative one only when its label is non-null.
        if (negativeButtonText != null) {
            var negativeClickListener = new NegativeButtonListener(callback, buttonId);
            builder.setNegativeButton(negativeButtonText, negativeClickListener);
        }
        final Dialog dialog = builder.create();
        // context must be an Activity or this cast throws ClassCastException; an activity that is
        // finishing gets no dialog shown.
        Activity activity = (Activity) context;
        if (activity.isFinishing() == false)
            dialog.show();
    }

//-------------------------------------------------------------------------------------------------
    public static void showAlert(
                Context context,
                String message) {
        // With a null callback the OK button only dismisses the dialog, and buttonId 0 is never
        // read.
        showAlertDialog(
            context,
            "Alert",
            message,
            "OK",
        null,
                null,
                0);
    }

//-------------------------------------------------------------------------------------------------
    public static void enableCardEmulator(Context context) {
        // Enables the manifest component by class name under this app's package; DONT_KILL_APP
        // keeps the running process alive while the setting changes.
        ComponentName componentName = new ComponentName(
                context,
                "com.calvoria.mobileaccess.service.HostCardEmulatorService");

        final var pm = context.getPackageManager();
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

//-------------------------------------------------------------------------------------------------
    public static void disableCardEmulator(Context context) {
        // Counterpart of enableCardEmulator; once disabled, the system cannot start the service
        // until it is enabled again.
        ComponentName componentName = new ComponentName(
                context,
                "com.calvoria.mobileaccess.service.HostCardEmulatorService");

        final var pm = context.getPackageManager();
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

//-------------------------------------------------------------------------------------------------
    public static boolean isNetworkAvailable(Context context, boolean alert) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // A network that is still connecting counts as available; with no active network the
        // result is false, and a long toast appears only when alert is set.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            connected = true;
        } else {
            if (alert) {
                Toast.makeText(context, "No Active internet connection", Toast.LENGTH_LONG).show();
            }
        }
        return connected;
    }

    public static boolean isBluetoothEnabled() {
        // Stays true only when an adapter exists and its radio is on.
        boolean result = true;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) { // Device does not support Bluetooth
            result = false;
        } else if (!bluetoothAdapter.isEnabled()) {
            result = false;
        }
        return result;
    }

    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return;

        try {
            // enable or disable is called only when the adapter is not already in the requested
            // state; a SecurityException is printed and swallowed, so callers get no signal of
            // failure.
            if (!enabled && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
            } else if (enabled && !bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

//-------------------------------------------------------------------------------------------------
    public static ProgressDialog progressDialog = null;

    public static void showProgressDialog(Context context) {
        // Any exception while building or showing the dialog is printed and ignored.
        try {
            // Each call creates a new dialog and overwrites the shared field, so
            // dismissProgressDialog reaches only the latest one.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            if (!progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//-------------------------------------------------------------------------------------------------
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        } finally {
            // Cleared in finally, even when dismiss throws, so the next show starts from null.
            progressDialog = null;
        }
    }

    public static String getDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Right-pads with '0' to at least 16 characters, the width loadUserData slices for
        // deviceId; e.g. "abc123" becomes "abc1230000000000", and longer ids are unchanged.
        while (android_id.length() < 16) {
            android_id = android_id + "0";
        }
        return android_id;
    }
//-------------------------------------------------------------------------------------------------


    public static String capitalize(String s) {
        // Null and empty both give ""; otherwise only the first character is upper-cased, so
        // "hello" becomes "Hello" and the rest keeps its case.
        if (s == null || s.length() == 0)
            return "";
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
            return s;
        else
            return Character.toUpperCase(first) + s.substring(1);
    }

    static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String randomHex(int length) {
        Random random = new Random();
        StringBuffer randomHEX = new StringBuffer();
        // Integer.toHexString yields 1 to 8 lowercase digits without leading zeros, so chunk
        // lengths vary; the loop appends until long enough and the result is cut to exactly
        // length, e.g. 12 taken from two 8-digit chunks.
        while (randomHEX.length() < length) {
            String gentest = Integer.toHexString(random.nextInt());
            randomHEX.append(gentest);
        }
        return randomHEX.toString().substring(0, length);
    }

    public static String randomAlphanumeric(int length) {
        StringBuilder sb = null;
        try {
            // SecureRandom picks each of the length characters uniformly from the 62 digits and
            // letters in AB.
            Random rand = new SecureRandom();
            final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            sb = new StringBuilder(length);
            for (int i = 0; i < length; i++)
                sb.append(AB.charAt(rand.nextInt(AB.length())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    public static void launchActivity(Activity currentActivity, Class nextActivityClass, boolean finishCurrent, boolean clearStack) {
        Intent intent = new Intent(currentActivity, nextActivityClass);
        if (clearStack) {
            // With clearStack the target becomes the only activity in a fresh task, so Back cannot
            // return to earlier screens; finishCurrent then finishes the caller after
            // startActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        currentActivity.startActivity(intent);
        if (finishCurrent)
            currentActivity.finish();
    }

    /**
     * On failure, the splash screen is relaunched when context is an Activity (services call this
     * too), and an empty AuthToken is returned.
     */
    public static AuthToken loadUserData(Context context) {
        AppPreferences mAppPref = new AppPreferences(context);

        String userData;
        try {
            // A decrypt failure is treated like missing data and leads to the reset path below.
            userData = SecurityHelper.decrypt(context, mAppPref.getString("USER_DATA_ENC", ""));
        } catch (Exception e) {
            e.printStackTrace();
            userData = "";
        }
        AuthToken obj = new AuthToken();
        if (userData != null && !userData.isEmpty()) {
            try {
                // Fields sit at fixed offsets of the layout written by saveUserData.
                obj.userId = userData.substring(0, 20).replaceAll("X", "");
                // Offsets: userId 0-20, filler 20-26, mobile 26-36, filler 36-66, secretKey 66-98,
                // filler 98-122, deviceId 122-138, filler 138-154, token from 154 up to the last 8
                // filler characters.
                obj.mobileNumber = userData.substring(26, 36);
                obj.secretKey = userData.substring(66, 98);
                obj.deviceId = userData.substring(122, 138);
                obj.token = userData.substring(154, userData.length() - 8);
                // Only a complete parse returns here; data too short for any slice throws
                // StringIndexOutOfBoundsException and falls through to the reset, with any fields
                // already assigned left on obj.
                return obj;
            } catch (Exception e) {
            }
        }
        // Missing or unreadable data: reset verification and go back to the splash screen.
        // Clearing MOBILE_VERIFIED before relaunching keeps the app from reaching verified screens
        // without data.
        new AppPreferences(context).putBoolean("MOBILE_VERIFIED", false);
        try {
            launchActivity((Activity) context, SplashActivity.class, true, true);
        } catch (Exception e) {
        }
        return obj;
    }

    public static void saveUserData(Context context, AuthToken tokenData) {
        try {
            AppPreferences mAppPref = new AppPreferences(context);
            // Widths appended here must match loadUserData's offsets: mobileNumber 10, secretKey
            // 32 and deviceId 16 characters, userId at most 20.
            StringBuffer buffer=new StringBuffer("");
            Random ra = new Random();
            // %20s right-aligns userId in 20 characters and the leading spaces become X, so "42"
            // is stored as 18 X followed by "42"; loadUserData strips the X characters.
            buffer.append(String.format("%20s", tokenData.userId).replace(' ', 'X'));
            // nextInt(900000) + 100000 always has six digits, 100000 to 999999, keeping later
            // offsets fixed.
            buffer.append(ra.nextInt(900000) + 100000);
            buffer.append(tokenData.mobileNumber);
            buffer.append(ra.nextInt(900000) + 100000);
            // The 6 digits plus 24 hex characters after the mobile number put secretKey at offset
            // 66 (36 + 6 + 24).
            buffer.append(randomHex(24).toUpperCase());
            buffer.append(tokenData.secretKey);
            // 12 hex plus 12 alphanumeric filler characters put deviceId at 122 (98 + 24).
            buffer.append(randomHex(12).toUpperCase());
            buffer.append(randomAlphanumeric(12).toUpperCase());
            buffer.append(tokenData.deviceId);
            // 16 filler characters put token at 154 (138 + 16); the 8 trailing ones let
            // loadUserData find where the token ends.
            buffer.append(randomAlphanumeric(8).toUpperCase());
            buffer.append(randomAlphanumeric(8));
            buffer.append(tokenData.token);
            buffer.append(randomAlphanumeric(8));
            // Stored under USER_DATA_ENC, the key loadUserData reads; any exception along the way
            // is printed and nothing is written.
            mAppPref.putString("USER_DATA_ENC", SecurityHelper.encrypt(context,
                    buffer.toString()
            ));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPlayStore(AppCompatActivity activity) {
        final String appPackageName = activity.getPackageName();
        try {
            // Tries the Play Store app's market: scheme first; when no activity handles it, opens
            // the same listing on the web.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
           activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
