/*
 * Backs a list of saved addresses in which each row shows one address, and tapping a row copies
 * that address into the given text field. Rows are reused between positions, so each call resets
 * the text, the tap action and the visibility.
 */
package com.ixrolio.connectfourplus.lan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrolio.connectfourplus.AndroidLauncher;

public final class AddressListAdapter extends BaseAdapter {
    private String[] addresses;
    private LayoutInflater inflater;
    private EditText addressInput;

    /**
     * Keeps the caller's array itself, not a copy, so later changes to it show up when the list
     * redraws.
     */
    public AddressListAdapter(AndroidLauncher activity, String[] addresses, EditText addressInput){
        this.addresses = addresses;
        this.addressInput = addressInput;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return addresses.length;
    }

    @Override
    public Object getItem(int i) {
        return addresses[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflate only when there is no recycled row to reuse.
        if (view == null){
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        final String address = addresses[i];
        TextView addressView = (TextView) view.findViewById(android.R.id.text1);
        addressView.setText(address);

        // Replaced on every call, because a recycled row would otherwise still fill in the address
        // it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressInput.setText(address);
            }
        });

        // Null entries still count in getCount but get hidden rows; setting VISIBLE again is
        // needed so that a reused hidden row shows a real address.
        if (address == null) view.setVisibility(View.GONE);
        else view.setVisibility(View.VISIBLE);

        return view;
    }
}
