package net.lorronix.android.irplus;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.infrared.BaseIrService;
import net.lorronix.android.irplus.infrared.HttpIrService;
import net.lorronix.android.irplus.infrared.InfraredCodeConverter;
import net.lorronix.android.irplus.infrared.IrServiceFactory;
import net.lorronix.android.irplus.loader.DeviceStore;
import net.lorronix.android.irplus.userinterface.NamedCode;

/**
 * Turns a button into the codes the IR services send and sends them; the main screen's buttons,
 * the timer and the widget all send through here. A macro button's code lists its steps as
 * "delay|device|button", joined by ";": each step is the named device's button, sent after the
 * delay in ms.
 */
public class IrTransmitter {
    private final Context context;

    public IrTransmitter(Context context) {
        this.context = context;
    }

    public static String macroStep(int delay, String deviceName, String buttonLabel) {
        return delay + "|" + deviceName + "|" + buttonLabel;
    }

    /**
     * The button's codes at their devices' frequencies (which a Pronto code sets while it is
     * converted); the flags of each are the delay before it. Macro steps are looked up in devices.
     */
    public static List<NamedCode> toCodes(List<Device> devices, Device device, DButton button) {
        List<NamedCode> codes = new ArrayList<>();
        if (!button.isMacro) {
            codes.add(toCode(device, button, 0));
            return codes;
        }
        for (String step : button.infraredCode.split(";")) {
            String[] fields = step.split("\\|", 3);
            for (Device stepDevice : devices) {
                DButton stepButton = fields.length == 3 && stepDevice.deviceName.equals(fields[1])
                        ? stepDevice.getNonMacroButtonByLabel(fields[2]) : null;
                if (stepButton != null) {
                    codes.add(toCode(stepDevice, stepButton, Integer.parseInt(fields[0])));
                    break;
                }
            }
        }
        return codes;
    }

    private static NamedCode toCode(Device device, DButton button, int delay) {
        String code = InfraredCodeConverter.encodeButton(button, device);
        return new NamedCode(device.frequency, code, delay);
    }

    /**
     * Sends the codes in order and returns the errors. The HTTP service takes a code's delay as
     * its frame count, so for it the delay is waited here and one frame is sent;
     * an interrupt (the button released) stops the rest.
     */
    public static List<String> sendCodes(BaseIrService service, List<NamedCode> codes) {
        if (!(service instanceof HttpIrService)) {
            return new ArrayList<>(service.sendCommands(codes));
        }
        List<String> errors = new ArrayList<>();
        try {
            for (NamedCode code : codes) {
                Thread.sleep(code.delay);
                errors.addAll(service.sendCommands(Collections.singletonList(new NamedCode(code.frequency, code.code, 1))));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return errors;
    }

    public List<String> send(Device device, DButton button) {
        List<Device> devices = button.isMacro ? new DeviceStore(context).loadDevices() : null;
        return sendCodes(IrServiceFactory.getInstance().getService(context), toCodes(devices, device, button));
    }
}
