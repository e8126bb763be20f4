/*
 * Picks one IR service for the device and caches it in a singleton, so every getService call after
 * the first returns the same object until reset clears it. The choice runs in a fixed order: app
 * flavor from the app_name resource, then listed LG models, then manufacturer checks before
 * KitKat, then ConsumerIrService variants tuned by manufacturer, build display and release
 * version. Settings are read only while choosing, so a changed setting takes effect only after
 * reset.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.settings.SettingsStore;
import net.lorronix.android.irpluslan.R;

/**
 * Creation helper for all types of IRServices
 */

public class IrServiceFactory {

    /**
     * The static IRServiceCreator
     */
    private static IrServiceFactory instance = new IrServiceFactory();

    /**
     * A cached IRService that has been created before
     */
    private BaseIrService cachedService;

    private IrServiceFactory() {

    }

    /**
     * Singleton method of the IRService creator
     *
     * @return instance of the IRService Creator
     */
    public static IrServiceFactory getInstance() {
        return instance;
    }

    /**
     * Returns an instance of an IRService matching the needs for the device
     *
     * @param context the current context
     * @return an instance of an IRService matching the needs for the device
     */
    public BaseIrService getService(Context context) {
        if (cachedService != null)
            return cachedService;

        int sdkLevel = Build.VERSION.SDK_INT;

        // build properties used for very specific devices!
        String buildVersion = Build.VERSION.RELEASE;
        // Build.DISPLAY is later matched against custom ROM prefixes and against listed firmware
        // identifiers.
        String buildNumber = Build.DISPLAY;

        String device = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
        String model = Build.MODEL.toUpperCase(Locale.ENGLISH);

        if (context.getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_AUDIO)) {
            cachedService = new AudioInfraredService(context);
            return cachedService;
        }

        if (context.getResources().getString(R.string.app_name).equals(AppFlavor.APP_NAME_NETWORK)) {
            // Bluetooth is chosen only when the stored address differs from the default returned
            // when the setting is absent; otherwise HTTP is used.
            String bluetoothAddress = (String)SettingsStore.getInstance(context).getValue("BLUETOOTH_IR_BD_ADDR", "00:00:00:00:00:00");

            if(!bluetoothAddress.equals("00:00:00:00:00:00")) {
                Log.d("IRServiceCreator", "BluetoothIRService initialized");
                cachedService = new BluetoothInfraredService(context);
            } else {
                Log.d("IRServiceCreator", "HTTPIRService initialized");
                cachedService = new HttpIrService(context);
            }

            return cachedService;
        }

        if (device.equalsIgnoreCase("LGE")) {
            for (String s : LgIrService.getLgModels()) {
                // Substring match: a model such as LG-D855 contains D855 and selects LgIrService,
                // on any SDK level.
                if (model.toUpperCase().contains(s)) {
                    cachedService = new LgIrService(context);
                    return cachedService;
                }
            }
        }

        // use Audio4 Infrared if Android version is less than 4.4
        if (sdkLevel < Build.VERSION_CODES.KITKAT) {
            cachedService = new AudioInfraredService(context);

            // Each later match replaces the earlier pick, and any other manufacturer keeps the
            // audio service.
            if (device.contains("SAMSUNG"))
                cachedService = new IrdaReflectionService(context);

            if (device.contains("HTC"))
                cachedService = new HTCIRService(context);

            if(device.contains("SONY"))
                cachedService = new NoEmitterIrService(context);

            return cachedService;
        }

        // try to create a ConsumerIrService
        boolean legacyMode = (Boolean)SettingsStore.getInstance(context).getValue("FORCE_PULSE_IR_MODE", false);
        try {
            // On Lollipop and later, HTC devices use HtcLearningIrService unless the build display
            // starts with cm_ or lineage_, Samsung devices get trailer compensation, and every
            // other device gets a plain ConsumerIrService.
            if (sdkLevel >= Build.VERSION_CODES.LOLLIPOP) {

                if (device.contains("HTC")) {
                    //If CyanogenMod(cm_) or LineageOS(lineage_), use ConsumerIrService
                    if (buildNumber.startsWith("cm_") || buildNumber.startsWith("lineage_")) {
                        cachedService = new ConsumerIrService(context, !legacyMode);
                        return cachedService;
                    } else { //Otherwise use HtcLearningIrService
                        cachedService = new HtcLearningIrService(context);
                        return cachedService;
                    }
                }

                if (device.contains("SAMSUNG")) {
                    cachedService = new ConsumerIrService(context, !legacyMode, true);
                    return cachedService;
                }

                cachedService = new ConsumerIrService(context, !legacyMode);
                return cachedService;
            }

            // parse the amendment digit of the release version
            boolean amendmentVersionCodeBad = true;
            Character amendmentVersionCode;
            int amendmentCode = 0;
            boolean broken442 = false;

            // Takes the single character after the last dot: 4.4.2 gives 2, 4.4.10 gives 1, and a
            // release with no dot reads its first character. A non-digit or a trailing dot throws
            // and reaches the fallback below.
            amendmentCode = buildVersion.lastIndexOf(".");
            amendmentVersionCode = buildVersion.charAt(amendmentCode + 1);
            amendmentCode = Integer.parseInt(String.valueOf(amendmentVersionCode));

            List<String> misbehavingFirmwaresList = new ArrayList<>();
            misbehavingFirmwaresList.add("G900FXXU1");
            misbehavingFirmwaresList.add("I9195XXUC");
            String[] misbehavingFirmwares = new String[misbehavingFirmwaresList.size()];
            misbehavingFirmwares = misbehavingFirmwaresList.toArray(misbehavingFirmwares);
            // A display containing a listed firmware identifier turns off the trailer compensation
            // passed below.
            for (String s : misbehavingFirmwares) {
                if (Build.DISPLAY.contains(s))
                    amendmentVersionCodeBad = false;
            }

            broken442 = (device.contains("TCT") && amendmentCode < 3);
            if (broken442) {
                cachedService = new ConsumerIrService(context, !legacyMode);
                return cachedService;
            }

            if (device.contains("LENOVO")) {
                cachedService = new ConsumerIrService(context, !legacyMode);
                return cachedService;
            }

            // Example: release 4.4.2 on a device that is neither TCT nor Lenovo, with legacy mode
            // off, gives scaleToMicros false and compensation on unless a listed firmware matched.
            if (amendmentCode < 3)
                cachedService = new ConsumerIrService(context, legacyMode, amendmentVersionCodeBad);
            else
                cachedService = new ConsumerIrService(context, !legacyMode, amendmentVersionCodeBad);
        } catch (Exception ex) {
            // fall back to a default ConsumerIrService
            cachedService = new ConsumerIrService(context, !legacyMode);
        }
        return cachedService;
    }

    /**
     * The next getService call repeats the whole selection and reads the settings again.
     */
    public void reset() {
        cachedService = null;
    }
}
