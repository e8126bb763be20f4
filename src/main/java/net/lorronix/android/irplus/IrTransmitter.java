package net.lorronix.android.irplus;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.infrared.InfraredCodeConverter;
import net.lorronix.android.irplus.infrared.IrServiceFactory;
import net.lorronix.android.irplus.userinterface.NamedCode;

/**
 * Sends a device's button through the IR service, for callers without a screen; the main
 * screen's buttons convert their codes here too.
 */
public class IrTransmitter {
    private final Context context;

    public IrTransmitter(Context context) {
        this.context = context;
    }

    /**
     * The button's code in the form the services send, at the device's frequency (which a Pronto
     * code sets while it is converted).
     */
    public static List<NamedCode> toCodes(Device device, DButton button) {
        String code = InfraredCodeConverter.encodeButton(button, device);
        List<NamedCode> codes = new ArrayList<>();
        codes.add(new NamedCode(device.frequency, code, 0));
        return codes;
    }

    /**
     * Returns the errors the service met.
     */
    public List<String> send(Device device, DButton button) {
        return new ArrayList<>(IrServiceFactory.getInstance().getService(context).sendCommands(toCodes(device, button)));
    }
}
