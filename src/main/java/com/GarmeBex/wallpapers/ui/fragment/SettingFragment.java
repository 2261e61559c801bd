package com.GarmeBex.wallpapers.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.util.SharedPref;

/**
 * Settings page with the dark mode switch; a change is saved and applied to the whole app at once.
 */
public class SettingFragment extends Fragment {

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);

        SharedPref sharedPref = new SharedPref(requireContext());
        SwitchCompat switchDarkMode = root.findViewById(R.id.switch_dark_mode);
        // Set before the listener, so showing the saved value does not count as a change.
        switchDarkMode.setChecked(sharedPref.isNightMode());
        switchDarkMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sharedPref.setNightMode(isChecked);
            AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        });
        return root;
    }
}
