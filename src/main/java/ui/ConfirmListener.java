package ui;

import android.app.Dialog;
import android.view.View;

import com.calvoria.mobileaccess.fragment.BleListFragment;

import app.ble.scan.DeviceRecord;
import app.ble.scan.GattProcess2;
import app.hex.HexConverter;
import app.util.MobileAccessUtils;
import app.util.SecurityHelper;

/**
 * Yes in the door-open dialog: closes it and punches the chosen reader, with the key chosen as in
 * the fragment's poll (two zero manufacturer bytes select the fixed key, otherwise the user's).
 */
public final class ConfirmListener implements View.OnClickListener {
    public final BleListFragment fragment;
    public final Dialog dialog;
    public final DeviceRecord device;

    public ConfirmListener(BleListFragment fragment, Dialog dialog, DeviceRecord device) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.device = device;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        fragment.dialogShown = false;
        byte[] data = device.manufacturerData;
        if (data[0] == 0 && data[1] == 0) {
            fragment.key = SecurityHelper.DEFAULT_READER_KEY;
        } else {
            fragment.key = HexConverter.hexToBytes(MobileAccessUtils.loadUserData(fragment.getActivity()).secretKey);
        }
        fragment.connector = new GattProcess2(fragment.getActivity(), device, fragment.userId, fragment.key, fragment);
        fragment.connector.connect();
    }
}
