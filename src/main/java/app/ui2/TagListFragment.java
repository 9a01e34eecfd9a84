/*
 * Shows the user's tag status: it inflates the layout through data binding, applies a font from
 * the app's assets to the labels and values, and fills in the stored user id and a masked mobile
 * number.
 */
package app.ui2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.binding.TagStatusBinding;
import app.util.MobileAccessUtils;
import com.calvoria.mobileaccess.R;

public class TagListFragment extends Fragment {

    public FragmentActivity activity;
    public TagStatusBinding binding;

    /**
     * The binding is kept in a field because onViewCreated reaches every text view through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_tag_list, container, false);
        View view = binding.getRoot();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle("Tag List");
        activity = getActivity();
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "ErbosDraco.ttf");
        binding.tagActiveLabel.setTypeface(typeface);
        binding.idActiveLabel.setTypeface(typeface);
        binding.mobileActiveLabel.setTypeface(typeface);
        binding.tagIdActiveValue.setTypeface(typeface);

        binding.mobileActiveValue.setTypeface(typeface);
        binding.tagInactiveLabel.setTypeface(typeface);
        binding.idInactiveLabel.setTypeface(typeface);
        binding.mobileInactiveLabel.setTypeface(typeface);
        binding.tagIdInactiveValue.setTypeface(typeface);
        binding.mobileActiveValue.setTypeface(typeface);

        try {
            String id = MobileAccessUtils.loadUserData(activity).userId;
            String phoneNumber = MobileAccessUtils.loadUserData(activity).mobileNumber;

            binding.tagIdActiveValue.setText(id);
            // Only characters 5 to 9 of the number are shown, so 0123456789 appears as +91 XXXXX
            // 56789; a number shorter than ten characters throws, the exception is printed and the
            // id set just above stays.
            binding.mobileActiveValue.setText("+91 XXXXX " + phoneNumber.substring(5, 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
