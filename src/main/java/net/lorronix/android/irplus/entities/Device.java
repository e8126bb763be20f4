/*
 * Serializable model of one remote. It holds the IR timing parameters, carrier frequency, repeat
 * settings and the list of DButtons, plus grid layout, hardware-key labels and room name.
 * readObject restores defaults for fields that older saved data lacks. doToggleBit flips the
 * toggle state between sends, and the two lookup helpers find buttons by label.
 */
package net.lorronix.android.irplus.entities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable {
    private static final long serialVersionUID = 7504798635491610063L;
    public int PRE_BITS = 0;
    public int BITS = 0;
    public int ONE_PULSE = 0;
    public int ONE_SPACE = 0;
    public int ZERO_PULSE = 0;
    public int ZERO_SPACE = 0;
    public int HEADER_PULSE = 0;
    public int HEADER_SPACE = 0;
    public int GAP_PULSE = 0;
    public int GAP_SPACE = 0;
    public int columns;
    public int toggleBitPosition = -1;
    public char toggleBitStatus = '0';
    public String toggleBitType = "";
    public String repeatmask;
    public int frequency = 38000;
    public int repeat = 1;
    public int repeatgap = 40000;
    public boolean repeatheader = false;
    public IRCodeFormat format;
    public List<DButton> buttons = new ArrayList<>();
    public int rowSplit = -1;
    public float scaleRatio = 1.0f;
    public String deviceName;
    public String metadata;
    public String hw_button_power_label = "";
    public String hw_button_volup_label = "";
    public String hw_button_voldown_label = "";
    public String roomName = "";

    /**
     * The value is saved with each object, so after deserialization it holds the value from the
     * stored data, not 304, and readObject compares that value.
     */
    private int versionCode = 304;

    //***** Serializer *****//
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Field initializers do not run during deserialization, so fields missing from older data
        // stay at 0 or null. For example, data saved with versionCode 216 leaves scaleRatio at 0,
        // and the block below resets it to 1.0.
        in.defaultReadObject();
        // Add fields not included in previous versions and set defaults
        if (versionCode < 217) {
            //define new properties
            Device tmp = new Device();
            scaleRatio = tmp.scaleRatio;
        }
        if(versionCode < 222){
            roomName = new Device().roomName;
        }
    }    //***** Serializer *****//

    //***** Toggle Bit Support *****//
    public void doToggleBit() {
        // Only '0' and '1' are flipped; any other status character is left unchanged.
        if (this.toggleBitStatus == '0') {
            this.toggleBitStatus = '1';
        } else if (this.toggleBitStatus == '1') {
            this.toggleBitStatus = '0';
        }
    }    //***** Toggle Bit Support *****//

    //***** Helpers *****//
    public DButton getButtonByLabel(String label) {
        // A null label gives null. Otherwise the first button in list order whose label matches
        // exactly, with case counting, is returned.
        if (label == null) return null;
        for (DButton b : this.buttons) {
            if (label.equals(b.buttonLabel)) {
                return b;
            }
        }
        return null;
    }

    public DButton getNonMacroButtonByLabel(String label) {
        for (DButton b : this.buttons) {
            // Matching ignores case and skips macro buttons, so a macro and a plain button with
            // the same label resolve to the plain one.
            if (label.toLowerCase().equals(b.buttonLabel.toLowerCase()) && !b.isMacro) {
                return b;
            }
        }
        return null;
    }//***** Helpers *****//
}
