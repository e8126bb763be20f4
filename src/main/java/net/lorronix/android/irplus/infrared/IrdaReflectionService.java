/*
 * Sends IR codes through the device's "irda" system service. Its write_irsend(String) method is
 * looked up once by reflection in the constructor and invoked for each code. If the service or the
 * method is missing, ready stays false and each send reports the missing emitter.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import java.lang.reflect.Method;

import net.lorronix.android.irpluslan.R;

public class IrdaReflectionService extends BaseIrService {

    private Object irdaService;

    private Method writeMethod;

    private boolean ready = false;

    public IrdaReflectionService(Context context) {
        this.context = context;
        this.irdaService = context.getSystemService("irda");

        if (irdaService != null) {
            Class<?> irdaServiceClass = irdaService.getClass();
            Class<?>[] params = new Class[1];
            params[0] = String.class;

            try {
                writeMethod = irdaServiceClass.getMethod("write_irsend", params);
                ready = true;
            } catch (NoSuchMethodException e) {
                errors.add(e.getMessage());
            }
        }
        else
        {
            errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
        }
    }

    @Override
    protected boolean sendCode(int frequency, String command, int frameCount) {
        // The null check must come before super.sendCode, which calls startsWith on the command; a
        // null command is ignored without an error.
        if (command != null) {
            try {
                if (super.sendCode(frequency, command, frameCount)) {
                    return true;
                }

                if (ready) {
                    // Failures inside the invoked method arrive wrapped in an exception and are
                    // reported as a bad code.
                    writeMethod.invoke(irdaService, InfraredCodeConverter.formatTimings(command, ",", true, false));
                } else {
                    errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
                }
            } catch (Exception e) {
                errors.add(context.getResources().getString(R.string.error_bad_ir_code));
            }
        }

        return true;
    }

}
