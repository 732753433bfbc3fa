/*
 * Lists Device entries, each with a description and a type label. Devices that are not portable
 * are drawn at half opacity. setObject replaces the backing list without notifying observers.
 */
package com.pelvatix.ams.tesla.msv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.msv.data.Device;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private static final String CLASSTAG = DeviceListAdapter.class.getSimpleName();
    private static final String LogPrefix = " " + CLASSTAG + ".";

    private final Context m_context;
    private List<Device> m_deviceList;
    /**
     * From 0.5 to 0.5 with zero duration and fill-after, this holds a view at half opacity at
     * once. One instance is shared by every dimmed row.
     */
    private AlphaAnimation anim;

    public DeviceListAdapter(Context context, final List<Device> deviceList) {
        super();
        m_context = context;
        m_deviceList = deviceList;
        anim = new AlphaAnimation(0.5f, 0.5f);
        anim.setDuration(0);
        anim.setFillAfter(true);

        // The device list must be non-null, since its size is read here.
        MsvLog.v("MSV", LogPrefix + " contents size - " + m_deviceList.size());
    }

    @Override
    public int getCount() {
        return m_deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The object is cast unchecked to List<Device>, so a wrong type fails only later, when an
     * element is read.
     */
    public void setObject(Object object) {
        m_deviceList = (List<Device>) object;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Device currDevice = m_deviceList.get(position);
        // A new row is inflated on every call and convertView is not reused, so no row carries
        // state from another device.
        convertView = LayoutInflater.from(m_context).inflate(R.layout.msv_device_list_item, null);

        TextView txtDesc = (TextView) convertView.findViewById(R.id.device_desc);
        txtDesc.setText(currDevice.getDescription());

        TextView txtDetails = (TextView) convertView.findViewById(R.id.device_details);
        // CommonUtils.getDeviceDescription maps the device type to a string resource id, which is
        // resolved to text here.
        txtDetails.setText(m_context.getResources().getString(CommonUtils.getDeviceDescription(currDevice.getType())));

        if (!currDevice.getPortable()) {
            convertView.setAnimation(anim);
        }

        return convertView;
    }
}
