/*
 * Contact form screen: five checkboxes name the problem areas, and both a description and an email
 * are required before sending. The send button posts the choices through
 * ApiMethods.setUserContact. On success it thanks the user and goes back; otherwise it shows an
 * error with the raw response. Back navigation goes through the hosting activity, which must
 * implement ChangeFragmentListener.
 */
package com.zalvadex.vpn.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalvadex.vpn.R;
import com.zalvadex.vpn.api.ApiMethods;
import com.zalvadex.vpn.interfaces.ChangeFragmentListener;
import com.zalvadex.vpn.network.NetworkUtils;

public class ContactUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        CheckBox speed = view.findViewById(R.id.fcu_ch_speed);
        CheckBox connection = view.findViewById(R.id.fcu_ch_connection);
        CheckBox ads = view.findViewById(R.id.fcu_ch_ads);
        CheckBox servers = view.findViewById(R.id.fcu_ch_servers);
        CheckBox crash = view.findViewById(R.id.fcu_ch_crash);
        EditText suggestion = view.findViewById(R.id.fcu_et_suggestion);
        EditText email = view.findViewById(R.id.fcu_et_email);

        view.findViewById(R.id.arrow_back).setOnClickListener(v -> ((ChangeFragmentListener) requireActivity()).backFragment());

        view.findViewById(R.id.fcu_btn_send).setOnClickListener(v -> {
            String description = suggestion.getText().toString().trim();
            String mail = email.getText().toString().trim();
            // Both fields are trimmed first, so input with only whitespace counts as missing. The
            // email is checked only for presence.
            if (description.isEmpty()) {
                Toast.makeText(requireContext(), "Please write a description.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mail.isEmpty()) {
                Toast.makeText(requireContext(), "Please enter your email.", Toast.LENGTH_SHORT).show();
                return;
            }
            ApiMethods.setUserContact(requireActivity(), speed.isChecked(), connection.isChecked(), ads.isChecked(),
                    servers.isChecked(), crash.isChecked(), description, mail, httpResponseWrapper -> {
                        // The response can arrive after the user has left the screen. Without this
                        // check, requireContext and requireActivity would throw on a detached
                        // fragment.
                        if (!isAdded()) return;
                        boolean sent = false;
                        try {
                            // Sent only when the wrapper reports HTTP 200 with a JSON object whose
                            // status is "success". A missing status key throws and counts as
                            // failure.
                            sent = httpResponseWrapper.isAPIResponseSuccess()
                                    && httpResponseWrapper.getJSONResponse().getString("status").equals("success");
                        } catch (Exception ignored) {
                        }
                        if (sent) {
                            Toast.makeText(requireContext(), "Your message has been sent, thank you.", Toast.LENGTH_SHORT).show();
                            ((ChangeFragmentListener) requireActivity()).backFragment();
                        } else {
                            // The error toast includes getHTTPResponse, which holds the body or
                            // the exception text.
                            NetworkUtils.showToastError(requireActivity(), "Can`t send your message, please retry.", httpResponseWrapper.getHTTPResponse());
                        }
                    });
        });
        return view;
    }
}
