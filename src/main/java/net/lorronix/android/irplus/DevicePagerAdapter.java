package net.lorronix.android.irplus;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i;
import androidx.fragment.app.n;

import java.util.List;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irpluslan.R;

/**
 * Pager adapter that creates one tab per device.
 */
public class DevicePagerAdapter extends n {
    private List<Device> devices = null;
    private Context context;

    public DevicePagerAdapter(final Context context, i fm, List<Device> devices) {
        super(fm);
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int c() {
        if (devices ==null || devices.isEmpty()) {
            return 1;
        } else {
            return devices.size();
        }
    }

    @Override
    public int d(Object object) {
        // Position none: pages are always recreated
        return -2;
    }

    @Override
    public CharSequence e(int position) {
        if (devices==null || devices.isEmpty()) {
            return context.getResources().getString(R.string.app_name);
        } else {
            return devices.get(position).deviceName;
        }
    }

    @Override
    public Fragment q(int position) {
        Device device = null;
        // A null device leads the fragment to show the no-device screen, which it picks from the
        // activity's device list.
        if (devices != null	&& ! devices.isEmpty()) {
            device = this.devices.get(position);
        }
        return DeviceTabFragment.newInstance(device);
    }

    public List<Device> getDevices() {
        return devices;
    }
}
