/*
 * Describes each attribute of the device XML as an enum constant holding an Attr, which gives its
 * XML name, its Kind and its default. AttributeReader.read takes a parser on an element plus one
 * such constant, looks the attribute up by name with no namespace, and converts the text according
 * to the Kind. When the attribute is missing, read returns the default. The enums also give their
 * element names through static tagName methods, and toString returns the attribute name.
 */
package net.lorronix.android.irplus.loader;

import net.lorronix.android.irplus.entities.IRCodeFormat;

import org.xmlpull.v1.XmlPullParser;

/**
 * The tags and attributes of the device XML, read by DeviceStore and written by
 * DeviceXmlExporter. Each attribute knows its name (toString), its type and its default.
 */
public class RemoteSettings {

    /** How an attribute's text is turned into its value. */
    enum Kind {
        /**
         * FORMAT text goes through IRCodeFormat.valueOf, so it must match a constant name exactly;
         * INT_LIST turns comma-separated integers into an int[].
         */
        STRING, INT, HEX_COLOR, FLOAT, BOOLEAN, FORMAT, INT_LIST
    }

    /** An attribute's XML name, how its text is read, and its value when it is absent. */
    static final class Attr {
        final String name;
        final Kind kind;
        /**
         * May be null, in which case read returns null for a missing attribute.
         */
        final Object defaultValue;

        Attr(String name, Kind kind, Object defaultValue) {
            this.name = name;
            this.kind = kind;
            this.defaultValue = defaultValue;
        }
    }

    public interface AttrInfo {
        Attr attr();

        /**
         * Lets read fall back to the default without knowing which enum the constant belongs to.
         */
        default Object defaultValue() {
            return attr().defaultValue;
        }
    }

    public enum DeviceTags implements AttrInfo {
        /**
         * Each default is boxed as the type its Kind parses to (Integer, Float, Boolean), so a
         * caller's cast fits whether or not the attribute is present.
         */
        MANUFACTURER("manufacturer", Kind.STRING, ""),
        MODEL("model", Kind.STRING, ""),
        /**
         * No default format: a device without this attribute reads as null.
         */
        FORMAT("format", Kind.FORMAT, null),
        METADATA("metadata", Kind.STRING, null),
        COLUMNS("columns", Kind.INT, 0),
        /**
         * Same number as Setting.FREQUENCY.
         */
        FREQUENCY("frequency", Kind.INT, 38000),
        PRE_BITS("pre-bits", Kind.INT, 0),
        BITS("bits", Kind.INT, 0),
        ONE_PULSE("one-pulse", Kind.INT, 0),
        ONE_SPACE("one-space", Kind.INT, 0),
        ZERO_PULSE("zero-pulse", Kind.INT, 0),
        ZERO_SPACE("zero-space", Kind.INT, 0),
        HEADER_PULSE("header-pulse", Kind.INT, 0),
        HEADER_SPACE("header-space", Kind.INT, 0),
        GAP_PULSE("gap-pulse", Kind.INT, 0),
        GAP_SPACE("gap-space", Kind.INT, 0),
        REPEAT("repeat", Kind.INT, 1),
        REPEATGAP("repeat-gap", Kind.INT, 40000),
        REPEATHEADER("repeat-header", Kind.BOOLEAN, false),
        REPEATMASK("repeat-mask", Kind.STRING, null),
        ROW_SPLIT("row-split", Kind.INT, -1),
        /**
         * Given as 1.0f so the default is a Float, matching what FLOAT parsing returns.
         */
        SCALE_RATIO("scale-ratio", Kind.FLOAT, 1.0f),
        TOGGLE_BIT_MASK("toggle-bit-mask", Kind.STRING, null),
        TOGGLE_BIT_POSITION("toggle-bit-position", Kind.INT, -1),
        TOGGLE_BIT_TYPE("toggle-bit-type", Kind.STRING, "");

        private final Attr attr;

        DeviceTags(String name, Kind kind, Object defaultValue) {
            attr = new Attr(name, kind, defaultValue);
        }

        public static String tagName() {
            return "device";
        }

        @Override
        public Attr attr() {
            return attr;
        }

        @Override
        public String toString() {
            return attr.name;
        }
    }

    public enum ButtonTags implements AttrInfo {
        LABEL("label", Kind.STRING, null),
        /**
         * Colours are ARGB ints: 0xFFFFFFFF is opaque white, and the int literal is boxed as an
         * Integer like a parsed value.
         */
        LABEL_COLOR("labelcolor", Kind.HEX_COLOR, 0xFFFFFFFF),
        BG_COLOR("bgcolor", Kind.HEX_COLOR, 0xFF444444),
        /**
         * 0 has zero alpha, so by default there is no visible fill.
         */
        FILL_COLOR("fillcolor", Kind.HEX_COLOR, 0),
        LABEL_SIZE("labelsize", Kind.FLOAT, -1.0f),
        REPEAT("repeat", Kind.INT, 0),
        SPAN("span", Kind.INT, 1),
        MACRO("macro", Kind.BOOLEAN, false),
        /**
         * No default list: a button without padding reads as null, not an empty array.
         */
        PADDING("padding", Kind.INT_LIST, null),
        VOICE_COMMAND("voice", Kind.STRING, null),
        BITMAP("bitmap", Kind.STRING, null),
        BITMAP_HEIGHT("bitmapheight", Kind.INT, 0);

        private final Attr attr;

        ButtonTags(String name, Kind kind, Object defaultValue) {
            attr = new Attr(name, kind, defaultValue);
        }

        public static String tagName() {
            return "button";
        }

        @Override
        public Attr attr() {
            return attr;
        }

        @Override
        public String toString() {
            return attr.name;
        }
    }

    /** A row filler: an empty, invisible button of a given span. */
    public enum GroupTags implements AttrInfo {
        MULTIPLE;

        public static String tagName() {
            return "spacer";
        }

        /**
         * Builds a new Attr on each call, unlike the cached ones in DeviceTags and ButtonTags; the
         * values are the same every time.
         */
        @Override
        public Attr attr() {
            // A spacer's one attribute is its span, 1 when absent.
            return new Attr("span", Kind.INT, 1);
        }

        @Override
        public String toString() {
            return attr().name;
        }
    }

    /** A reference to another device file under the assets' ircodes folder. */
    public enum IrcodeTags implements AttrInfo {
        ASSET;

        public static String tagName() {
            return "ircode";
        }

        @Override
        public Attr attr() {
            return new Attr("asset", Kind.STRING, null);
        }

        @Override
        public String toString() {
            return attr().name;
        }
    }

    /** App-wide defaults. */
    public enum Setting {
        FREQUENCY(38000);

        private final Object value;

        Setting(Object value) {
            this.value = value;
        }

        public Object value() {
            return value;
        }
    }

    public static class AttributeReader {
        /**
         * Returns the attribute's typed value, or its default when the attribute is absent.
         * Colours are ARGB hex, with or without a "0x" or "#" prefix; a list is comma-separated.
         */
        @SuppressWarnings("unchecked")
        public static <T> T read(XmlPullParser parser, AttrInfo attr) {
            // The null namespace matches attributes written without a prefix.
            String text = parser.getAttributeValue(null, attr.attr().name);
            if (text == null) {
                return (T) attr.defaultValue();
            }
            // Trimmed for every kind, so a STRING value loses its surrounding spaces as well.
            text = text.trim();
            switch (attr.attr().kind) {
                case INT:
                    // Integer.valueOf throws NumberFormatException on text such as "38k", and read
                    // does not catch it.
                    return (T) Integer.valueOf(text);
                case HEX_COLOR:
                    // Parsed as a long first because eight-digit values such as "FF444444" exceed
                    // int's range; the cast keeps the low 32 bits, giving the negative int
                    // 0xFF444444. Only one leading prefix is stripped.
                    return (T) Integer.valueOf((int) Long.parseLong(text.replaceFirst("^(0x|0X|#)", ""), 16));
                case FLOAT:
                    return (T) Float.valueOf(text);
                case BOOLEAN:
                    // Only "true", in any letter case, gives true; "1" or "yes" read as false.
                    return (T) Boolean.valueOf(text);
                case FORMAT:
                    return (T) IRCodeFormat.valueOf(text);
                case INT_LIST:
                    // "4, 8,0" gives [4, 8, 0]; an empty field, as in "4,,8" or an empty
                    // attribute, makes parseInt throw.
                    String[] fields = text.split(",");
                    int[] values = new int[fields.length];
                    for (int i = 0; i < fields.length; i++) {
                        values[i] = Integer.parseInt(fields[i].trim());
                    }
                    return (T) values;
                default:
                    // STRING and anything else come back as the trimmed text.
                    return (T) text;
            }
        }
    }
}
