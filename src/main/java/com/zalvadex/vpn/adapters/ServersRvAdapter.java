/*
 * Binds a JSON array of server objects into RecyclerView rows. Each row shows a title, a flag
 * image loaded with Glide, a signal icon, a radio mark for the currently selected server and a
 * ping result. Row clicks go to a callback supplied by the caller, with the position and the
 * server object. While V2ray is not connected, each bind queues a PingRunnable on AsyncTask's
 * serial executor. Only the newest task is remembered, for stopPinging to cancel.
 */
package com.zalvadex.vpn.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvadex.lib.v2ray.V2rayController;
import com.zalvadex.lib.v2ray.utils.AppConfigs;
import com.zalvadex.vpn.R;
import com.zalvadex.vpn.ping.PingRunnable;
import com.zalvadex.vpn.utils.ServersUtils;
import com.bumptech.glide.Glide;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersRvAdapter extends RecyclerView.Adapter<ServersRvAdapter.ServersViewHolder> {

    private final Context context;
    private final Activity activity;
    private JSONArray serverList;
    private final ServerAdapterCallbacks callbacks;
    /**
     * Overwritten on every bind that pings, so it refers only to the most recently created task.
     */
    private PingRunnable mPingRunnable;


    public ServersRvAdapter(final Context context, final Activity activity, final JSONArray serverList, final ServerAdapterCallbacks callbacks) {
        this.context = context;
        this.activity = activity;
        this.serverList = serverList;
        this.callbacks = callbacks;
    }

    public interface ServerAdapterCallbacks {
        void onServerClicked(final int position, final JSONObject server);
    }

    @NonNull
    @Override
    public ServersViewHolder onCreateViewHolder(@NonNull ViewGroup parentViewGroup, int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_server, parentViewGroup, false);
        return new ServersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServersViewHolder holder, final int i) {
        try {
            // A row is checked when its vpn_server_id equals that of ServersUtils.SELECTED_SERVER.
            // A missing key or a null selection throws, and the outer catch swallows it, so the
            // remaining steps for that row are skipped.
            if (serverList.getJSONObject(i).getString("vpn_server_id").equals(ServersUtils.SELECTED_SERVER.getString("vpn_server_id")))
                holder.serverDesc.setChecked(true);
            else
                holder.serverDesc.setChecked(false);
            holder.serverTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            holder.serverTitle.setText(serverList.getJSONObject(i).getString("vpn_server_en_title"));
            // Signal code "a" maps to signal_1 and "b" to signal_2. Every other value, including
            // an unknown code, maps to signal_3.
            switch (serverList.getJSONObject(i).getString("vpn_server_signal")) {
                case "a":
                    holder.signalIcon.setImageResource(R.drawable.signal_1);
                    break;
                case "b":
                    holder.signalIcon.setImageResource(R.drawable.signal_2);
                    break;
                default:
                    holder.signalIcon.setImageResource(R.drawable.signal_3);
                    break;
            }
            // The listener captures the index i from bind time and reads serverList when clicked,
            // so after changeDataSet it reports whatever object is at that index in the new array.
            holder.serverItemLayout.setOnClickListener(e -> {
                try {
                    callbacks.onServerClicked(i, serverList.getJSONObject(i));
                } catch (Exception ignored) {
                }
            });

            Glide.with(activity).load(serverList.getJSONObject(i).getString("vpn_server_flag")).centerCrop().into(holder.serverIcon);

            // A ping is started only when the state is not V2RAY_CONNECTED. Otherwise the row
            // shows "N/A" instead.
            if (V2rayController.getConnectionState() != AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
                mPingRunnable = new PingRunnable(serverList.getJSONObject(i).getString("vpn_server_ip"), holder.serverPing, InetAddress.class, activity, context);
                // SERIAL_EXECUTOR runs tasks one at a time in submission order, so each rebind
                // adds another ping behind the ones already queued.
                AsyncTask.SERIAL_EXECUTOR.execute(mPingRunnable);
            } else {
                holder.serverPing.setText("N/A");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the task held in mPingRunnable is cancelled here. Earlier queued tasks are not
     * referenced.
     */
    public void stopPinging() {
        if (mPingRunnable != null)
            mPingRunnable.cancel();
    }

    @Override
    public int getItemCount() {
        return serverList.length();
    }

    /**
     * Stores the given array reference itself. notifyDataSetChanged then rebinds the visible rows,
     * which starts fresh pings.
     */
    public void changeDataSet(JSONArray array) {
        serverList = array;
        notifyDataSetChanged();
    }

    /**
     * Looks up the views of one inflated item_server layout once, so binding can reuse them.
     * serverDesc is the radio mark for the selected server.
     */
    public static class ServersViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout serverItemLayout;
        final ImageView serverIcon;
        final ImageView signalIcon;
        final RadioButton serverDesc;
        final TextView serverTitle;
        final TextView serverPing;

        public ServersViewHolder(@NonNull View itemView) {
            super(itemView);

            serverItemLayout = itemView.findViewById(R.id.is_server_holder);
            serverIcon = itemView.findViewById(R.id.is_server_image);
            signalIcon = itemView.findViewById(R.id.is_server_signal);
            serverTitle = itemView.findViewById(R.id.is_server_name);
            serverDesc = itemView.findViewById(R.id.is_server_desc);
            serverPing = itemView.findViewById(R.id.is_server_ping);

        }
    }
}
