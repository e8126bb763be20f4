/*
 * Converts a button's stored infrared code into a Pronto hex string, choosing the encoding from
 * the device's format, and turns Pronto strings back into carrier frequency and microsecond
 * timings. encodeButton is the hub: most format branches build Pronto words directly, the RC6
 * branch builds a timing list and feeds it back through the raw branch, and several formats return
 * a tagged text string instead. encodeButtonTimings runs that encoding and then formatTimings to
 * get microseconds. Toggle-aware branches read the device's toggle state and then call
 * doToggleBit, so repeated calls with the same device alternate between two variants.
 */
package net.lorronix.android.irplus.infrared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.loader.RemoteSettings;
import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.irplus.util.BitStringUtils;

/**
 * All members are static and the class holds no instance state; the two numeric fields are shared
 * by encoding and parsing.
 */
public class InfraredCodeConverter {
    /**
     * Microseconds in a second; dividing it by a frequency in Hz gives the length of one carrier
     * cycle in microseconds.
     */
    private static double microsPerSecond = 1000000.0d;
    /**
     * Multiplier of the Pronto carrier divisor word: frequency = microsPerSecond / (divisor *
     * clockPeriod), so divisor 0x6D (109) gives about 38028 Hz.
     */
    private static double clockPeriod = 0.241246d;

    /**
     * Returns a Pronto hex string, a tagged string for the non-infrared formats, or an empty
     * string when the format is unknown or any step throws, such as a missing second field or an
     * unparsable number. The device is mutated: toggle state advances in toggle-aware branches,
     * and the Pronto branch overwrites device.frequency.
     */
    public static String encodeButton(DButton button, Device device) {
        try {
            String infraredCode = button.infraredCode.trim();
            IRCodeFormat format = device.format;
            if (format == IRCodeFormat.PRONTO_HEX) {
                // A '|' separates two alternative codes; the toggle state picks one, and
                // doToggleBit runs after the choice so that the next press gets the other.
                String[] split = infraredCode.split("\\|");
                String selectedCode;
                if (split.length > 1) {
                    if (device.toggleBitStatus == '0') {
                        device.doToggleBit();
                        selectedCode = split[0];
                    } else {
                        device.doToggleBit();
                        selectedCode = split[1];
                    }
                } else {
                    selectedCode = infraredCode;
                }
                int repeat = device.repeat;
                if (repeat > 1) {
                    String repeatedCode = selectedCode;
                    for (int i = 0; i < repeat - 1; i++) {
                        // repeat the burst pairs without the four preamble words
                        repeatedCode = repeatedCode + " " + selectedCode.substring(20);
                    }
                    selectedCode = repeatedCode;
                }
                // The frequency is read from the whole trimmed input, so it comes from the carrier
                // word of the first alternative even when the second was selected.
                device.frequency = frequencyFromCode(infraredCode);
                return selectedCode;
            }
            if (format == IRCodeFormat.YAMAHA_NEC_HEX) {
                String[] split = infraredCode.replace("-", " ").split(" ");
                int hex1bin;
                // A two-digit field is one byte expanded to that byte followed by its complement,
                // e.g. 7A gives 31365 = 0x7A85; a four-digit field is taken as is, and any other
                // length counts as 0.
                if (split[0].length() == 2) {
                    int no = Integer.decode("0x" + split[0]);
                    hex1bin = (no * 256) + (255 - no);
                } else {
                    hex1bin = split[0].length() == 4 ? Integer.decode("0x" + split[0]) : 0;
                }
                int hex2bin;
                if (split[1].length() == 2) {
                    int no = Integer.decode("0x" + split[1]);
                    hex2bin = (no * 256) + (255 - no);
                } else {
                    hex2bin = split[1].length() == 4 ? Integer.decode("0x" + split[1]) : 0;
                }
                // Multiplying the first 16-bit value by 65536 and adding the second gives 32 bits;
                // when the first is 0x8000 or more the int goes negative, and toBinaryString then
                // already returns exactly those 32 digits.
                String binaryData = Integer.toBinaryString((hex1bin * 65536) + hex2bin);
                if (binaryData.length() < 32) {
                    binaryData = "00000000000000000000000000000000".substring(0, 32 - binaryData.length()) + binaryData;
                }
                // Fixed lead words: raw marker, carrier divisor, 0x22 = 34 once-pairs (header
                // pair, 32 bit pairs, closing pair) and 2 repeat pairs, followed by the header
                // pair itself.
                String prontoCode = "0000 006D 0022 0002 0155 00AA ";
                for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                    String byteBits = binaryData.substring(byteIndex * 8, (byteIndex + 1) * 8);
                    // each byte is sent least significant bit first
                    for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
                        if (byteBits.charAt(7 - bitIndex) == '0') {
                            prontoCode = prontoCode + "0015 0015 ";
                        } else {
                            prontoCode = prontoCode + "0015 0040 ";
                        }
                    }
                }
                return (prontoCode + "0015 05ED 0155 0055 0015 0E47 ").trim();
            }
            if (format == IRCodeFormat.PWM_HEX) {
                String[] split = infraredCode.split(" ");
                String part1 = split[0];
                String part2 = split[1];
                // Pre bits are padded to PRE_BITS and data bits to BITS; longer values keep all
                // their digits, which lengthens both the frame and the pair count below.
                String binaryData = toBinaryPadded(part1, device.PRE_BITS) + toBinaryPadded(part2, device.BITS);
                // The once-pair count is the number of bits + 2 for the header and closing pairs,
                // e.g. 8 pre bits and 16 data bits give 26 = 001A. Bits become X/Y placeholders
                // first, so the inserted hex words, which contain the digits 0 and 1, are not
                // replaced again.
                return ("0000 006C " + padHex(Integer.toHexString(binaryData.length() + 2), 4) + " 0002 015B 00AD " + binaryData.replace("0", "X").replace("1", "Y").replace("X", "0016 0016 ").replace("Y", "0016 0041 ") + "0016 05F7 015B 0057 0016 0E6C ").trim();
            }
            if (format == IRCodeFormat.WINLIRC_NEC1) {
                String[] split = infraredCode.split(" ");
                // 0x22 = 34 pairs covers the header, 32 bits and the closing pair; with only one
                // field it drops to 0x12 = 18 for 16 bits.
                String lengthHex = " 0022 ";
                String part1 = toBinaryPadded(split[0], 16);
                String part2;
                if (split.length > 1) {
                    part2 = toBinaryPadded(split[1], 16);
                } else {
                    lengthHex = " 0012 ";
                    part2 = "";
                }
                String binaryData = (part1 + part2).replace("0", "X").replace("1", "Y").replace("X", "0016 0016 ").replace("Y", "0016 0041 ");
                String repeatCode = "015B 0057 0016 0E6C";
                int repeat = device.repeat;
                // The two-pair repeat block appears max(device.repeat, button.repeat) times in
                // total, e.g. 3 gives three copies.
                if (repeat > 1 || button.repeat > 1) {
                    int max = Math.max(repeat, button.repeat);
                    for (int i = 0; i < max - 1; i++) {
                        repeatCode = repeatCode + " 015B 0057 0016 0E6C";
                    }
                }
                return ("0000 006C" + lengthHex + "0002 015B 00AD " + binaryData + "0016 05F7 " + repeatCode).trim();
            }
            if (format == IRCodeFormat.WINLIRC_NECx1) {
                String[] split = infraredCode.split(" ");
                String part1 = split[0];
                String part2 = split[1];
                // Both fields are padded to 16 bits; the prefix declares 34 once-pairs and the
                // three repeat pairs at the end.
                String binaryData = (toBinaryPadded(part1, 16) + toBinaryPadded(part2, 16)).replace("0", "X").replace("1", "Y").replace("X", "0016 0016 ").replace("Y", "0016 0041 ");
                return ("0000 006d 0022 0003 00A9 00A8 " + binaryData + "0015 0702 00A9 00A8 0015 0015 0015 0E6E ").trim();
            }
            if (format == IRCodeFormat.WINLIRC_RC5) {
                // Length of one 36 kHz carrier cycle in microseconds, about 27.78; it is used only
                // to convert repeatgap.
                double tickFactor = microsPerSecond * (1.0d / 36000d);
                String[] split = infraredCode.trim().split(" ");
                int preBits = device.PRE_BITS;
                int bits = device.BITS;
                // With one field it carries all BITS; with two, the first holds PRE_BITS and the
                // second BITS. The '1' put in front means toggleBitPosition counts that bit as
                // index 0.
                int firstBits = split.length < 2 ? bits : preBits;
                char[] code = ("1" + toBinaryPadded(split[0], firstBits)).toCharArray();
                if (split.length == 2) {
                    code = ArrayUtils.concatChars(code, toBinaryPadded(split[1], bits).toCharArray());
                }
                int toggleBitPosition = device.toggleBitPosition;
                if (toggleBitPosition != -1) {
                    // The current toggle character is written into the bit array before
                    // doToggleBit advances it; a position past the array end throws, and the
                    // method returns an empty string.
                    code[toggleBitPosition] = device.toggleBitStatus;
                    device.doToggleBit();
                }
                // Manchester coding: '#' marks a pulse half-bit, '_' a space half-bit
                String halfBits = "";
                for (char character : code) {
                    if (character == '0') {
                        halfBits = halfBits + "#_";
                    }
                    if (character == '1') {
                        halfBits = halfBits + "_#";
                    }
                }
                // Leading space half-bits are dropped so that the timing list opens with a pulse.
                while (halfBits.startsWith("_")) {
                    halfBits = halfBits.substring(1);
                }
                String rc5Code = "";
                int spaceTicks = 0;
                int pulseTicks = 0;
                // Equal half-bits merge into runs of 20 per half-bit; a pair is emitted when a
                // pulse follows a space, so each pair is one pulse run plus the space run after
                // it.
                for (char currentBit : halfBits.toCharArray()) {
                    if (spaceTicks != 0 && currentBit == '#') {
                        // The counts go through Integer.toString rather than a hex conversion, so
                        // one half-bit appears as the word 0020 and two as 0040.
                        rc5Code = rc5Code + " " + padHex(Integer.toString(pulseTicks), 4) + " " + padHex(Integer.toString(spaceTicks), 4);
                        spaceTicks = 0;
                        pulseTicks = 0;
                    }
                    if (currentBit == '#') {
                        pulseTicks += 20;
                    }
                    if (currentBit == '_') {
                        spaceTicks += 20;
                    }
                }
                // The last pulse run closes the frame with a fixed space word.
                rc5Code = rc5Code + " " + padHex(Integer.toString(pulseTicks), 4) + " 0CE0";
                String repeatCode = "";
                if (device.repeat > 1) {
                    // Converts the gap from microseconds to cycles, e.g. 100000 / 27.78 = 3600 =
                    // 0E10.
                    String repeatGapHex = padHex(Long.toHexString(Math.round(device.repeatgap / tickFactor)), 4);
                    for (int i = 0; i < device.repeat - 1; i++) {
                        // Each repeat inserts a 0001 pulse with the gap as its space, then the
                        // whole frame again.
                        repeatCode = repeatCode + " 0001 " + repeatGapHex + " " + rc5Code.trim();
                    }
                }
                // The header declares zero once-pairs and zero repeat-pairs, however many words
                // follow.
                return ("0000 0073 0000 0000" + rc5Code + " " + repeatCode.trim()).trim();
            }
            if (format == IRCodeFormat.WINLIRC_RC6) {
                String[] split = infraredCode.split(" ");
                // Bits are padded as in RC5 and then inverted, 1 to 0 and 0 to 1, again through a
                // placeholder so that the two swaps do not collide.
                String binaryData = (split.length == 2 ? toBinaryPadded(split[0], device.PRE_BITS) + toBinaryPadded(split[1], device.BITS) : toBinaryPadded(split[0], device.BITS)).replace("1", "X").replace("0", "1").replace("X", "0");
                int toggleBitPosition = device.toggleBitPosition;
                if (toggleBitPosition != -1) {
                    // The toggle bit is replaced by a two-character marker, T0 or T1, which
                    // lengthens the string by one, so every later position shifts right.
                    binaryData = BitStringUtils.replaceCharAt(binaryData, toggleBitPosition, "T" + device.toggleBitStatus);
                    device.doToggleBit();
                }
                int gap = device.GAP_SPACE;
                if (gap == 0) {
                    gap = 2663;
                }
                String toggleZero = "__##";
                String toggleOne = "##__";
                String toggleBitType = device.toggleBitType;
                // In mce mode the bit at index 4 gets a double-width pattern chosen by its
                // character ('0' gives __##, anything else ##__), and the toggle marker falls back
                // to single width.
                if (toggleBitType != null && toggleBitType.equals("mce")) {
                    if (binaryData.charAt(4) != '0') {
                        toggleZero = "##__";
                    }
                    binaryData = BitStringUtils.replaceCharAt(binaryData, 4, "4").replace("4", toggleZero);
                    toggleZero = "_#";
                    toggleOne = "#_";
                }
                // T0 and T1 are expanded before the plain digits; otherwise the digit inside each
                // marker would be replaced on its own and leave a stray T.
                String halfBits = binaryData.replace("T0", toggleZero).replace("T1", toggleOne).replace("0", "_#").replace("1", "#_");
                List<Integer> frame = new ArrayList<>();
                // The frame opens with a 2663 pulse and an 888 space; the half-bit runs follow as
                // alternating entries.
                frame.add(2663);
                frame.add(888);
                char character = halfBits.charAt(0);
                int position = 0;
                // Runs of equal half-bits become durations of 444 per half-bit, e.g. _##_ yields
                // 444, 888, 444. The first run starts at 0 and gets its first 444 from its own
                // character, matching later runs that start at 444.
                for (char c : halfBits.toCharArray()) {
                    if (c != character) {
                        frame.add(position);
                        character = c;
                        position = 444;
                    } else {
                        position += 444;
                    }
                }
                // The last run is never added inside the loop, so it is appended here.
                if (position != 0) {
                    frame.add(position);
                }
                // An odd count means the list ends on a pulse, so the gap becomes a new trailing
                // space; an even count ends on a space, which is lengthened by the gap.
                if (frame.size() % 2 != 0) {
                    frame.add(gap);
                } else {
                    int lastitempos = frame.size() - 1;
                    frame.set(lastitempos, frame.get(lastitempos) + gap);
                }
                List<Integer> repeatFrameTicks = new ArrayList<>();
                // Repeats reuse everything after the two header entries, gap included;
                // repeatheader puts the header back in front of each copy.
                repeatFrameTicks.addAll(frame.subList(2, frame.size()));
                if (device.repeat > 1) {
                    for (int no = 0; no < device.repeat - 1; no++) {
                        if (device.repeatheader) {
                            frame.add(2663);
                            frame.add(888);
                        }
                        frame.addAll(repeatFrameTicks);
                    }
                }
                // the timings are encoded again as a raw code
                Device rawDevice = new Device();
                DButton rawButton = new DButton();
                // The fresh device gets only the raw format and the carrier frequency, and the raw
                // branch converts each number with that frequency.
                rawButton.infraredCode = BitStringUtils.join(frame, " ");
                rawButton.repeat = button.repeat;
                rawDevice.format = IRCodeFormat.WINLIRC_RAW;
                rawDevice.frequency = device.frequency;
                return encodeButton(rawButton, rawDevice);
            }
            if (format == IRCodeFormat.WINLIRC_RAW) {
                String[] split = infraredCode.trim().split(" ");
                // Microseconds per carrier cycle, e.g. 38000 Hz gives 26.32, so a timing of 9000
                // becomes 342 = 0156.
                double unitM = (1.0d / device.frequency) * microsPerSecond;
                if (device.repeat > 1) {
                    // Each repeat appends repeatgap as one entry and then the timings, without
                    // their first two entries unless repeatheader is set.
                    String[] repeatParts = !device.repeatheader ? ArrayUtils.skipFirst(split, 2) : split;
                    for (int i = 0; i < device.repeat - 1; i++) {
                        split = ArrayUtils.concat(split, new String[]{Integer.toString(device.repeatgap)}, repeatParts);
                    }
                }
                String prontoCode = "";
                int count = 0;
                for (String timing : split) {
                    prontoCode = prontoCode + padHex(Long.toHexString(Math.round(Double.parseDouble(timing) / unitM)), 4) + " ";
                    count++;
                }
                // An odd entry count is padded with a zero word so the pairs are complete; the
                // fourth header word is the pair count, e.g. 67 entries become 68 and 0022.
                if (count % 2 != 0) {
                    prontoCode = prontoCode + "0000 ";
                    count++;
                }
                // The result keeps a trailing space and always carries the 006C carrier word,
                // whatever device.frequency was used above.
                return "0000 006C 0000 " + padHex(Integer.toHexString(count / 2), 4) + " " + prontoCode;
            }
            if (format == IRCodeFormat.WINLIRC_RAW_T) {
                String[] split = infraredCode.split("\\|");
                String[] dataParts = null;
                // A toggle state other than '0' or '1' leaves dataParts null, so the loop throws
                // and the method returns an empty string; a code without '|' fails the same way
                // when the state is '1'.
                if (device.toggleBitStatus == '0') {
                    dataParts = split[0].trim().split(" ");
                }
                if (device.toggleBitStatus == '1') {
                    dataParts = split[1].trim().split(" ");
                }
                device.doToggleBit();
                // Timings are converted with a fixed 36 kHz cycle length, not with
                // device.frequency.
                double tickFactor = microsPerSecond * (1.0d / 36000d);
                String prontoCode = "";
                int count = 0;
                for (String timing : dataParts) {
                    prontoCode = prontoCode + padHex(Long.toHexString(Math.round(Double.parseDouble(timing) / tickFactor)), 4) + " ";
                    count++;
                }
                if (count % 2 != 0) {
                    prontoCode = prontoCode + "0000 ";
                    count++;
                }
                return "0000 006C 0000 " + padHex(Integer.toHexString(count / 2), 4) + " " + prontoCode;
            }
            // Each format except the space-encoded one is handled in this chain; WINLIRC_SPACEENC
            // falls through to the bit encoder below.
            if (format != IRCodeFormat.WINLIRC_SPACEENC) {
                if (format == IRCodeFormat.DENON_BINARY) {
                    String[] split = infraredCode.split(" ");
                    // The second frame repeats the first field with the two later fields plus 00
                    // inverted; each field is a string of binary digits.
                    String subCode = split[1] + split[2] + "00";
                    String inverseSubCode = subCode.replace("1", "A").replace("0", "1").replace("A", "0");
                    return "0000 006D 0000 0020 " + (split[0] + subCode).replace("1", "X").replace("0", "Y").replace("X", "000A 0046 ").replace("Y", "000A 001E ") + "000A 0677 " + (split[0] + inverseSubCode).replace("1", "X").replace("0", "Y").replace("X", "000A 0046 ").replace("Y", "000A 001E ") + "000A 0677 ";
                } else if (format == IRCodeFormat.DENON_K_BINARY) {
                    // Spaces are removed so the code reads as one run of binary digits; the
                    // declared 0x32 = 50 pairs match a header pair, 48 bits and the closing pair.
                    return "0000 0070 0000 0032 0080 0040 " + infraredCode.trim().replace(" ", "").replace("0", "X").replace("1", "Y").replace("X", "0010 0010 ").replace("Y", "0010 0030 ") + "0010 0ACE";
                } else if (format == IRCodeFormat.UEI_LG_LEARNED) {
                    // These formats are not converted: the code, and for the last three also
                    // device.metadata, is passed through behind a format tag.
                    return "UEI_LG_LEARNED:" + infraredCode;
                } else if (format == IRCodeFormat.HTTP_GET) {
                    return IRCodeFormat.HTTP_GET.name() + infraredCode;
                } else if (format == IRCodeFormat.WEBSOCKET) {
                    return IRCodeFormat.WEBSOCKET.name() + ";" + infraredCode + ";" + device.metadata;
                } else if (format == IRCodeFormat.ADB_EVENT) {
                    return IRCodeFormat.ADB_EVENT.name() + ";" + infraredCode + ";" + device.metadata;
                } else if (format == IRCodeFormat.ADB_SENDEVENT) {
                    return IRCodeFormat.ADB_SENDEVENT.name() + ";" + infraredCode + ";" + device.metadata;
                } else {
                    return "";
                }
            }
            // Two '|'-separated variants are chosen by toggle state, as in the Pronto branch.
            String[] toggleParts = infraredCode.split("\\|");
            if (toggleParts.length > 1) {
                if (device.toggleBitStatus == '0') {
                    device.doToggleBit();
                    infraredCode = toggleParts[0];
                } else {
                    device.doToggleBit();
                    infraredCode = toggleParts[1];
                }
            }
            String[] split = infraredCode.trim().split(" ");
            // The first field always fills PRE_BITS; with no second field, data stays empty.
            String preData = toBinaryPadded(split[0], device.PRE_BITS);
            String data;
            if (split.length == 2) {
                data = toBinaryPadded(split[1], device.BITS);
            } else {
                data = "";
            }
            // Every duration field of the device is converted to carrier cycles with this, e.g.
            // 560 at 38000 Hz gives 21 = 0015.
            double unitM = (1.0d / device.frequency) * microsPerSecond;
            String headerPulseHex;
            if (device.HEADER_PULSE > 0) {
                headerPulseHex = padHex(Long.toHexString(Math.round(device.HEADER_PULSE / unitM)), 4);
            } else {
                headerPulseHex = "";
            }
            String headerSpaceHex;
            if (device.HEADER_SPACE > 0) {
                // The leading space parts it from a header pulse; without one it would double up.
                headerSpaceHex = (headerPulseHex.isEmpty() ? "" : " ") + padHex(Long.toHexString(Math.round(device.HEADER_SPACE / unitM)), 4) + " ";
            } else {
                headerSpaceHex = "";
            }
            String gapPauseHex;
            if (device.GAP_PULSE > 0) {
                gapPauseHex = padHex(Long.toHexString(Math.round(device.GAP_PULSE / unitM)), 4);
                // A gap pulse that rounds to zero is raised to one cycle, so the word is still a
                // non-zero pulse.
                if (gapPauseHex.equals("0000")) {
                    gapPauseHex = "0001";
                }
            } else {
                gapPauseHex = "";
            }
            String gapSpaceHex;
            if (device.GAP_SPACE > 0) {
                gapSpaceHex = (gapPauseHex.isEmpty() ? "" : " ") + padHex(Long.toHexString(Math.round(device.GAP_SPACE / unitM)), 4) + " ";
            } else {
                gapSpaceHex = "";
            }
            // Each bit expands to a pulse word and a space word, each followed by a space.
            String oneHex = padHex(Long.toHexString(Math.round(device.ONE_PULSE / unitM)), 4) + " " + padHex(Long.toHexString(Math.round(device.ONE_SPACE / unitM)), 4) + " ";
            String zeroHex = padHex(Long.toHexString(Math.round(device.ZERO_PULSE / unitM)), 4) + " " + padHex(Long.toHexString(Math.round(device.ZERO_SPACE / unitM)), 4) + " ";
            String bitsCodeLengthHex = Integer.toHexString(device.BITS);
            if (headerPulseHex.isEmpty() && headerSpaceHex.isEmpty()) {
                bitsCodeLengthHex = Integer.toHexString(device.BITS + 1);
            }
            bitsCodeLengthHex = padHex(bitsCodeLengthHex, 4);
            if (!data.isEmpty()) {
                data = data.replace("0", "X").replace("1", "Y").replace("X", zeroHex).replace("Y", oneHex);
            }
            // Pre bits come first, then the data pairs; the X/Y placeholders keep the inserted hex
            // words from being rewritten.
            String frameCode = preData.replace("0", "X").replace("1", "Y").replace("X", zeroHex).replace("Y", oneHex) + data;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(frameCode);
            if (device.repeat > 1) {
                for (int i = 0; i < device.repeat - 1; i++) {
                    stringBuilder.append(gapPauseHex);
                    stringBuilder.append(gapSpaceHex);
                    if (device.repeatheader) {
                        stringBuilder.append(headerPulseHex);
                        stringBuilder.append(headerSpaceHex);
                    }
                    String repeatmask = device.repeatmask;
                    // every other repetition sends the first part masked with the repeat mask
                    if (repeatmask != null && !repeatmask.isEmpty() && i % 2 == 0) {
                        // The first field is XORed with the mask and the result is padded to BITS
                        // rather than PRE_BITS; Integer.decode needs both to be valid int literals
                        // such as 0x1A.
                        stringBuilder.append(toBinaryPadded("0x" + Integer.toHexString(Integer.decode(split[0]) ^ Integer.decode(device.repeatmask)), device.BITS).replace("0", "X").replace("1", "Y").replace("X", zeroHex).replace("Y", oneHex) + data);
                    } else {
                        stringBuilder.append(frameCode);
                    }
                }
            }
            // Fixed raw, carrier and zero once-count words, then the declared length, the header,
            // the frame and its repeats, and the closing gap.
            return "0000 006C 0000 " + bitsCodeLengthHex + " " + headerPulseHex + headerSpaceHex + stringBuilder.toString() + gapPauseHex + gapSpaceHex;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Gives microsecond timings as space-separated decimals. Formats other than PRONTO_HEX and
     * WINLIRC_RAW are encoded first, which advances toggle state just as encodeButton does; if
     * that yields an empty string, the trimmed input is returned unchanged. Pronto codes use only
     * their first '|' variant, and raw codes are returned as stored.
     */
    public static String encodeButtonTimings(DButton button, Device device) {
        IRCodeFormat format = device.format;
        String burstCode = button.infraredCode.trim();
        if (format != IRCodeFormat.PRONTO_HEX && format != IRCodeFormat.WINLIRC_RAW) {
            String framedCode = encodeButton(button, device);
            if (!framedCode.isEmpty()) {
                return formatTimings(framedCode, " ", false, true);
            }
        }
        if (format == IRCodeFormat.PRONTO_HEX && !burstCode.isEmpty()) {
            String[] burstCodes = burstCode.split("\\|");
            if (burstCodes.length > 1) {
                return formatTimings(burstCodes[0], " ", false, true);
            }
            return formatTimings(burstCode, " ", false, true);
        }
        return burstCode;
    }

    /**
     * Multiplies each entry in place by the whole number of microseconds per cycle, e.g. 38000
     * gives 26, so the fraction is lost; the same array is returned, and a freq of 0 throws.
     */
    public static int[] scaleTimings(int freq, int[] timings) {
        for (int i = 0; i < timings.length; i++) {
            timings[i] = timings[i] * (((int) microsPerSecond) / freq);
        }
        return timings;
    }

    /**
     * Long.decode accepts 0x and # for hex and reads a leading 0 as octal, so 010 gives 1000. The
     * result is left-padded to bits but never cut, and negative values give 64 digits.
     */
    private static String toBinaryPadded(String code, int bits) {
        String binaryData = Long.toBinaryString(Long.decode(code).longValue());
        if (binaryData.length() < bits) {
            int diff = bits - binaryData.length();
            for (int i = 0; i < diff; i++) {
                binaryData = "0" + binaryData;
            }
        }
        return binaryData;
    }

    /**
     * Left-pads with zeros and upper-cases, e.g. 1a gives 001A; longer input is kept whole.
     */
    public static String padHex(String code, int length) {
        while (code.length() < length) {
            code = "0" + code;
        }
        return code.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Counts from the most significant padded digit, e.g. 0x10 with 8 bits gives 00010000 and
     * index 3.
     */
    public static int indexOfOneBit(String code, int bits) {
        // The result is -1 when no bit is set.
        return toBinaryPadded(code, bits).indexOf('1');
    }

    /**
     * Reads the second Pronto word, characters 5 to 8, as the carrier divisor, e.g. 006D gives
     * 38028 Hz. A string shorter than nine characters or a non-hex word falls back to 38000.
     */
    public static int frequencyFromCode(String prontoHex) {
        try {
            return (int) (microsPerSecond / (Integer.decode("0x" + prontoHex.substring(5, 9)) * clockPeriod));
        } catch (Exception e) {
            return 38000;
        }
    }

    /**
     * Takes the frequency from the first button with a non-empty code, reading that code as
     * Pronto; with none, it falls back to the FREQUENCY setting.
     */
    public static int frequencyOfDevice(Device device) {
        for (DButton button : device.buttons) {
            if (!button.infraredCode.trim().isEmpty()) {
                return frequencyFromCode(button.infraredCode);
            }
        }
        return (Integer) RemoteSettings.Setting.FREQUENCY.value();
    }

    /**
     * Returns the carrier frequency followed by the raw cycle counts, unconverted.
     */
    public static int[] parseRawTimings(String code) {
        return parseTimingsScaled(code, true, false);
    }

    /**
     * The first four words are taken as raw marker, carrier divisor and two counts; only the
     * divisor is kept, and each later word is parsed as a hex count. Index 0 of the result holds
     * the frequency.
     */
    public static int[] parseTimingsScaled(String timingsStr, boolean expandBurst, boolean noUnits) {
        List<String> timingsStringList = new ArrayList<>(Arrays.asList(timingsStr.split(" ")));
        timingsStringList.remove(0);
        int carrierDivisor = Integer.parseInt(timingsStringList.remove(0), 16);
        timingsStringList.remove(0);
        timingsStringList.remove(0);
        List<Integer> decodedTimings = new ArrayList<>();
        for (int i = 0; i < timingsStringList.size(); i++) {
            decodedTimings.add(i, Integer.parseInt(timingsStringList.get(i), 16));
        }
        int frequency = (int) (microsPerSecond / (carrierDivisor * clockPeriod));
        decodedTimings.add(0, frequency);
        int len = decodedTimings.size();
        int[] timingsInt = new int[len];
        for (int i = 0; i < len; i++) {
            timingsInt[i] = decodedTimings.get(i);
        }
        // noUnits turns counts into microseconds with the whole-number cycle length, e.g. divisor
        // 006D gives 38028 Hz, factor 26, and 0156 becomes 8892; with expandBurst false, the
        // frequency at index 0 is scaled too.
        if (noUnits) {
            for (int i = 0; i < len; i++) {
                if (!expandBurst || i != 0) {
                    timingsInt[i] = timingsInt[i] * (1000000 / frequency);
                }
            }
        }
        return timingsInt;
    }

    /**
     * Decodes a Pronto string into decimal counts joined by separator. round puts the frequency in
     * front; stripUnit multiplies counts by the truncated cycle length in microseconds and skips
     * the frequency entry when round is set.
     */
    public static String formatTimings(String prontoCode, String separator, boolean round, boolean stripUnit) {
        List<String> timingsStringList = new ArrayList<>(Arrays.asList(prontoCode.split(" ")));
        timingsStringList.remove(0);
        int carrierDivisor = Integer.parseInt(timingsStringList.remove(0), 16);
        timingsStringList.remove(0);
        timingsStringList.remove(0);
        for (int i = 0; i < timingsStringList.size(); i++) {
            // String.split drops trailing empty strings, so a trailing space like the one the raw
            // branch leaves does no harm, but a double space inside gives an empty word and
            // throws.
            timingsStringList.set(i, Integer.toString(Integer.parseInt(timingsStringList.get(i), 16)));
        }
        int frequency = (int) (microsPerSecond / (carrierDivisor * clockPeriod));
        if (round) {
            timingsStringList.add(0, Integer.toString(frequency));
        }
        if (stripUnit) {
            for (int i = 0; i < timingsStringList.size(); i++) {
                if (!round || i != 0) {
                    timingsStringList.set(i, Integer.toString(Integer.parseInt(timingsStringList.get(i)) * ((int) (microsPerSecond / frequency))));
                }
            }
        }
        String timings = "";
        for (String timing : timingsStringList) {
            timings = timings + timing + separator;
        }
        // Drops one character, which removes the whole trailing separator only when it is one
        // character long; input with no burst words and round unset leaves an empty string, and
        // this line throws.
        return timings.substring(0, timings.length() - 1);
    }
}
