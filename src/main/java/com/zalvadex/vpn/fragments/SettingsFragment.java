/*
 * Settings screen for two custom DNS servers, plus a shortcut to the system VPN settings. The
 * fields start from the stored preferences. Saving requires both values to pass
 * DeviceUtils.isValidIP and writes them together, and reset removes both keys and clears the
 * fields. V2rayVPNService reads the same two keys and uses them only when both exist, so a change
 * applies when the tunnel is next built.
 */
package com.zalvadex.vpn.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalvadex.vpn.R;
import com.zalvadex.vpn.interfaces.ChangeFragmentListener;
import com.zalvadex.vpn.utils.DeviceUtils;
import com.zalvadex.vpn.utils.PreferencesUtils;

public class SettingsFragment extends Fragment {

    /**
     * These keys are shared with V2rayVPNService.startService. Renaming one here alone would make
     * the service fall back to its default DNS.
     */
    private static final String DNS_1 = "custom_dns_1";
    private static final String DNS_2 = "custom_dns_2";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        EditText firstDns = view.findViewById(R.id.fs_et_fist_custom_dns);
        EditText secondDns = view.findViewById(R.id.fs_et_seconds_custom_dns);
        firstDns.setText(PreferencesUtils.isExistPref(DNS_1) ? PreferencesUtils.getStringSinglePrefs(DNS_1, "") : "");
        secondDns.setText(PreferencesUtils.isExistPref(DNS_2) ? PreferencesUtils.getStringSinglePrefs(DNS_2, "") : "");

        view.findViewById(R.id.arrow_back).setOnClickListener(v -> ((ChangeFragmentListener) requireActivity()).backFragment());

        view.findViewById(R.id.fs_save_dns_btn).setOnClickListener(v -> {
            String dns1 = firstDns.getText().toString().trim();
            String dns2 = secondDns.getText().toString().trim();
            // Both values must be valid or neither is saved, which keeps the pair complete for the
            // service.
            if (!DeviceUtils.isValidIP(dns1) || !DeviceUtils.isValidIP(dns2)) {
                Toast.makeText(requireContext(), "Please enter two valid DNS addresses.", Toast.LENGTH_SHORT).show();
                return;
            }
            PreferencesUtils.setStringSinglePref(DNS_1, dns1);
            PreferencesUtils.setStringSinglePref(DNS_2, dns2);
            Toast.makeText(requireContext(), "Custom DNS saved.", Toast.LENGTH_SHORT).show();
        });

        view.findViewById(R.id.reset_dns).setOnClickListener(v -> {
            PreferencesUtils.removeSinglePref(DNS_1);
            PreferencesUtils.removeSinglePref(DNS_2);
            firstDns.setText("");
            secondDns.setText("");
        });

        view.findViewById(R.id.fs_kill_switch).setOnClickListener(v -> {
            try {
                // Some devices have no activity for this action, so that failure shows a toast
                // instead of crashing.
                startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(requireContext(), "Can`t open VPN settings.", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
