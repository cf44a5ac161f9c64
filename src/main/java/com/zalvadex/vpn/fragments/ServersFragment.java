/*
 * Server picker: lists the free servers from AppConfigs in a RecyclerView and narrows the list as
 * the user types. Choosing a server makes it the selected one in memory, saves it to preferences,
 * notifies the static ChangeServerListener if one is set, and goes back. The search box filters on
 * every keystroke, and the search icon hides the keyboard and filters again. When the view is
 * destroyed the adapter is told to stop pinging.
 */
package com.zalvadex.vpn.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvadex.vpn.R;
import com.zalvadex.vpn.adapters.ServersRvAdapter;
import com.zalvadex.vpn.interfaces.ChangeFragmentListener;
import com.zalvadex.vpn.utils.AppConfigs;
import com.zalvadex.vpn.utils.DeviceUtils;
import com.zalvadex.vpn.utils.PreferencesUtils;
import com.zalvadex.vpn.utils.ServersUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersFragment extends Fragment {

    public interface ChangeServerListener {
        void onServerChanged();
    }

    /**
     * The listener is static, so one registered before this fragment exists still hears changes.
     * It holds whatever was set last.
     */
    private static ChangeServerListener changeServerListener;
    private ServersRvAdapter adapter;
    private EditText etSearch;

    public static void setChangeServerListener(ChangeServerListener listener) {
        changeServerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servers, container, false);
        etSearch = view.findViewById(R.id.servers_et_search);
        RecyclerView recyclerView = view.findViewById(R.id.server_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter starts with the full list, and filter later replaces its data set.
        adapter = new ServersRvAdapter(requireContext(), requireActivity(), AppConfigs.FREE_SERVERS_LIST, (position, server) -> {
            ServersUtils.SELECTED_SERVER = server;
            PreferencesUtils.saveServer(server);
            if (changeServerListener != null) {
                changeServerListener.onServerChanged();
            }
            ((ChangeFragmentListener) requireActivity()).backFragment();
        });
        recyclerView.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view.findViewById(R.id.servers_iv_search).setOnClickListener(v -> {
            DeviceUtils.hideKeyboard(requireActivity());
            filter(etSearch.getText().toString());
        });
        view.findViewById(R.id.servers_iv_back).setOnClickListener(v -> ((ChangeFragmentListener) requireActivity()).backFragment());
        return view;
    }

    /// keeps the servers whose title contains the text, ignoring case ///
    private void filter(String text) {
        // Locale.ROOT keeps lowercasing independent of the device language. Example: " DE "
        // becomes "de", which matches titles such as "Denmark" and "Sweden".
        String query = text.trim().toLowerCase(Locale.ROOT);
        JSONArray filtered = new JSONArray();
        for (int i = 0; i < AppConfigs.FREE_SERVERS_LIST.length(); i++) {
            // Entries that are not JSON objects are skipped.
            JSONObject server = AppConfigs.FREE_SERVERS_LIST.optJSONObject(i);
            if (server != null && server.optString("vpn_server_en_title").toLowerCase(Locale.ROOT).contains(query)) {
                filtered.put(server);
            }
        }
        // Each filter starts from the full list, so deleting characters widens the results again.
        adapter.changeDataSet(filtered);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Stops the pinging once the list's view is gone.
            adapter.stopPinging();
        }
        super.onDestroyView();
    }
}
