/*
 * Backs a list view of devices: setDeviceList copies the given list and refreshes, getView builds
 * or reuses a padded TextView per row, and subclasses change a row's text by overriding
 * getRowText.
 */
package com.velrevel.ffk.connectdevice.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvatro.dlna.device.Device;
import com.velrevel.ffk.R;
import com.velrevel.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of devices, one text row each showing the device's name.
 */
abstract class DeviceListAdapter extends BaseAdapter {
    protected final Context mContext;
    /**
     * setDeviceList replaces this list with a copy, so later changes to the caller's list do not
     * change the rows, while subclasses may still edit this copy in place.
     */
    protected List<Device> mDeviceList = new ArrayList<>();

    DeviceListAdapter(Context context) {
        mContext = context;
    }

    public List<Device> getDeviceList() {
        return mDeviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        mDeviceList = new ArrayList<>(deviceList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id does not follow its device when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row was made by this method, so the cast holds and only its text needs
        // resetting.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            int padding = UIUtils.dip2px(mContext, 14);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(mContext.getResources().getColor(R.color.text_dark));
        }
        row.setText(getRowText(mDeviceList.get(position)));
        return row;
    }

    protected String getRowText(Device device) {
        return device.getName();
    }
}
