/*
 * Feeds a ListView of Bluetooth devices from a shared list of SparseArrays, where key 0 holds the
 * name and key 1 the address. Rows use Android's built-in two-line layout and reuse recycled views
 * through a ViewHolder kept in the view's tag. Tapping a row calls openLeaderboard on the
 * platform, then starts a ConnectThread to that device's address and stores it in
 * activity.bluetoothTask.
 */
package com.ixrolio.connectfourplus.bluetooth;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrolio.connectfourplus.AndroidLauncher;
import com.ixrolio.connectfourplus.AndroidPlatform;

import java.util.ArrayList;

// Simple data adapter for device list
public final class DeviceListAdapter extends BaseAdapter {

    private ArrayList<SparseArray<String>> devices;
    private LayoutInflater inflater;
    private AndroidPlatform activity;

    public DeviceListAdapter(AndroidLauncher launcher, AndroidPlatform activity,
                             ArrayList<SparseArray<String>> devices) {
        this.activity = activity;
        this.devices = devices;
        inflater = (LayoutInflater) launcher
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return devices.size();
    }

    @Override
    public final Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Items have no ids of their own, so the row position serves as the id.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, viewGroup, false);
            viewHolder = new ViewHolder((TextView) view.findViewById(android.R.id.text1),
                    (TextView) view.findViewById(android.R.id.text2));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SparseArray<String> device = devices.get(i);
        // Keys 0 and 1 are read; an entry without them gives null text.
        final String deviceName = device.get(0);
        final String deviceAddress = device.get(1);

        viewHolder.titleView.setText(deviceName);
        viewHolder.detailView.setText(deviceAddress);
        // The listener is replaced on every bind, so a recycled row connects to the device it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Connect to this device
                activity.openLeaderboard();
                // ConnectThread's constructor builds the socket here on the UI thread; the
                // blocking connect runs in the new thread that start() launches.
                activity.bluetoothTask = new ConnectThread(activity, activity.bluetoothAdapter, deviceAddress);
                activity.bluetoothTask.start();
            }
        });


        return view;
    }

    private static final class ViewHolder {
        TextView titleView, detailView;

        private ViewHolder(TextView titleView, TextView detailView) {
            this.titleView = titleView;
            this.detailView = detailView;
        }
    }

}
