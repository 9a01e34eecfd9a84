package ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.AboutBinding;
import app.util.MobileAccessUtils;
import com.calvoria.mobileaccess.R;

/**
 * Shows the app's version with an update button, then the developer, disclaimer, privacy policy
 * and terms sections.
 */
public class AboutFragment extends Fragment {

    public AboutBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_about, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            String versionName = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
            binding.tvVersion.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The update button opens the store listing, as the update prompt does.
        binding.rplUpdate.setOnClickListener(v -> MobileAccessUtils.openPlayStore((AppCompatActivity) getActivity()));
    }
}
