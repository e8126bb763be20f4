/*
 * Process-wide list of the loaded devices, reached through the singleton from getInstance. add
 * renames a device whose name is already present, so name lookups such as findDevice, which
 * AlarmScheduler uses to resolve stored timers, do not hit two devices added that way. Rooms are
 * not stored separately: a room exists only while some device carries its roomName. The empty room
 * string stands for no room and, in getDevicesInRoom, for all devices.
 */
package net.lorronix.android.irplus.userinterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.irplus.entities.Device;

public class DeviceRepository
{
    private List<Device> devices = new ArrayList<>();
    /**
     * Created by the first getInstance call.
     */
    public static DeviceRepository instance;

    private DeviceRepository()
    {

    }

    public static DeviceRepository getInstance()
    {
        if (DeviceRepository.instance == null)
        {
            instance = new DeviceRepository();
        }
        return instance;
    }

    public void add(Device device)
    {
        // on name clash rename
        if (hasDeviceName(device.deviceName))
        {
            // Mutates the passed device: a second "TV" is stored as "TV_" followed by that
            // object's hashCode.
            device.deviceName = device.deviceName + "_" + device.hashCode();
        }
        devices.add(device);
    }

    public void addAll(List<Device> list)
    {
        for (Device device : list)
        {
            add(device);
        }
    }

    public boolean hasDeviceName(String deviceName)
    {
        // Builds the full name list on every call, so each add costs a pass over all devices.
        return getDeviceNames().contains(deviceName);
    }

    public Device findDeviceIgnoreCase(String deviceName)
    {
        for (Device device : devices)
        {
            // Both sides are lowercased. A null deviceName argument throws.
            if (device.deviceName.toLowerCase().equals(deviceName.toLowerCase()))
            {
                return device;
            }
        }
        return null;
    }

    public Device findDevice(String deviceName)
    {
        for (Device device : devices)
        {
            if (device.deviceName.equals(deviceName))
            {
                return device;
            }
        }
        return null;
    }

    public List<String> getDeviceNames()
    {
        List<String> list = new ArrayList<>();
        for (Device device : devices)
        {
            list.add(device.deviceName);
        }
        return list;
    }

    public List<Device> getDevices()
    {
        // Returns the live list, so changes made through it change the repository.
        return devices;
    }


    public List<Device> getDevicesInRoom(String room)
    {
        // An empty room means no filter, and the live list itself is returned. Any other room gets
        // a new list.
        if (room.isEmpty())
        {
            return devices;
        }
        List<Device> result = new ArrayList<>();
        for (Device device : devices)
        {
            if (device.roomName.equals(room))
            {
                result.add(device);
            }
        }
        return result;
    }

    public List<String> getRoomNames()
    {
        List<String> result = new ArrayList<>();
        // The empty entry stays first after sorting, since "" orders before every other string.
        result.add("");
        for (Device device : devices)
        {
            // contains is case-sensitive, so "Kitchen" and "kitchen" both appear.
            if (!device.roomName.isEmpty() && !result.contains(device.roomName))
            {
                result.add(device.roomName);
            }
        }
        Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    public void setDeviceAt(int index, Device device)
    {
        devices.set(index, device);
    }

    public void clear()
    {
        devices.clear();
    }

    public void remove(Device device)
    {
        devices.remove(device);
    }

    public void clearRoom(String room)
    {
        for (Device device : devices)
        {
            if (room.equals(device.roomName))
            {
                device.roomName = "";
            }
        }
    }

    public void renameRoom(String room, String newRoomName)
    {
        for (Device device : devices)
        {
            if (room.equals(device.roomName))
            {
                device.roomName = newRoomName;
            }
        }
    }

    public void setDevices(List<Device> devices)
    {
        if (devices == null)
        {
            return;
        }
        // Adopts the caller's list as the live store, not a copy. Null is ignored and the current
        // list is kept.
        this.devices = devices;
    }

    public void addAtFront(Device device)
    {
        Device existingDevice = findDevice("\uF0D0");
        if (existingDevice != null)
        {
            devices.remove(existingDevice);
        }
        devices.add(0, device);
    }

    public void swapDevices(Device device1, Device device2)
    {
        // If either device is absent, indexOf returns -1 and Collections.swap throws
        // IndexOutOfBoundsException.
        int index1 = devices.indexOf(device1);
        int index2 = devices.indexOf(device2);
        Collections.swap(devices, index1, index2);
    }
}
