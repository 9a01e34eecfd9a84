package ui;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.LogoTextBinding;
import app.ui.listeners.NfcSettingsCallback;
import app.ui.listeners.SettingsDialogClickListener;
import app.util.PositiveButtonListener;
import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.activity.NavigationActivity;

/**
 * The home screen in NFC mode: the logo and a line telling the user to hold the phone to the
 * reader. When the phone's NFC is switched off, a dialog offers the NFC settings, or Bluetooth
 * instead of NFC.
 */
public class NfcHomeFragment extends Fragment {

    public Context hostContext;
    public LogoTextBinding binding;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_nfc_new, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(hostContext);
        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
            builder.setTitle("NFC is off");
            builder.setMessage("Turn on NFC to open doors with this phone.");
            builder.setPositiveButton("Settings", new SettingsDialogClickListener(1, this));
            builder.setNegativeButton("Use Bluetooth",
                    new PositiveButtonListener(new NfcSettingsCallback((NavigationActivity) getActivity()), 0));
            builder.create().show();
        }
    }
}
