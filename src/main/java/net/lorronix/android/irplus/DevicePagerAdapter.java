/*
 * Supplies one DeviceTabFragment page per device in the given list, titled with the device name.
 * With a null or empty list it supplies a single page titled with the app name, and that page's
 * fragment gets a null device.
 */
package net.lorronix.android.irplus;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irpluslan.R;

public class DevicePagerAdapter extends FragmentStatePagerAdapter {
    private List<Device> devices = null;
    private Context context;

    /**
     * Keeps the caller's list itself rather than a copy, so getDevices returns that same list.
     */
    public DevicePagerAdapter(final Context context, FragmentManager fm, List<Device> devices) {
        super(fm);
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // Never returns 0, so the pager always has at least the placeholder page.
        if (devices ==null || devices.isEmpty()) {
            return 1;
        } else {
            return devices.size();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Position none: pages are always recreated
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (devices==null || devices.isEmpty()) {
            return context.getResources().getString(R.string.app_name);
        } else {
            return devices.get(position).deviceName;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Device device = null;
        if (devices != null	&& ! devices.isEmpty()) {
            device = this.devices.get(position);
        }
        return DeviceTabFragment.newInstance(device);
    }

    public List<Device> getDevices() {
        return devices;
    }
}
