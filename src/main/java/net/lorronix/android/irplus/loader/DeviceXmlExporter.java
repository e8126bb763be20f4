/*
 * Turns a Device into an XML string: an outer flavor tag wraps a device element whose attributes
 * hold manufacturer, model, columns, code format and any timing values that differ from their
 * defaults, followed by one child per button. Spacer buttons become group elements carrying only a
 * span count. Other buttons become button elements with label, size, optional layout attributes
 * and colors, and their infrared code as text. When winlirc is true the format is forced to
 * WINLIRC_RAW and each non-empty code is rebuilt from the button and device timings. Any exception
 * makes the result null.
 */
package net.lorronix.android.irplus.loader;

import android.graphics.Color;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.InfraredCodeConverter;
import net.lorronix.android.irplus.userinterface.ColorFormatter;
import net.lorronix.android.irplus.constants.AppFlavor;

import org.xmlpull.v1.XmlSerializer;

public class DeviceXmlExporter {
	/**
	 * Used as the namespace of every tag and attribute, and as the replacement when "0x" is
	 * stripped from colors.
	 */
	private static String EMPTY = "";

	/**
	 * Attribute names come from each tag constant's toString(), so what a constant prints is the
	 * name written to the XML.
	 */
	private static String stringOf(Object value) {
		return value.toString();
	}
	/**
	 * Joins the values with commas and no spaces, so {4, 0, 4, 0} gives "4,0,4,0" and an empty
	 * array gives "".
	 */
	private static String joinInts(final int[] values) {
		List<String> stringValues = new ArrayList<>();
		for (int i: values) {
			stringValues.add(Integer.toString(i));
		}
		Iterator<String> it = stringValues.iterator();
		if (!it.hasNext()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (;;) {
			String e = it.next();
			sb.append(e);
			if (!it.hasNext()) {
				return sb.toString();
			}
			sb.append(",");
		}
	}
	/**
	 * A button counts as a spacer only when both colors are transparent and the label size is -1;
	 * such entries are exported as group elements instead of buttons.
	 */
	private static boolean isSpacer(DButton btn) {
		return btn.labelColor == Color.TRANSPARENT && btn.backgroundColor == Color.TRANSPARENT && btn.labelSize == -1.0f;
	}
	/**
	 * Skips the attribute when the value equals the default through equals() on the boxed value,
	 * so a default of a different boxed type never matches.
	 */
	private static void writeIfChanged(XmlSerializer s, RemoteSettings.AttrInfo attr, Object v) throws IOException {
		if (!v.equals(attr.defaultValue())) {
			s.attribute(EMPTY, stringOf(attr), stringOf(v));
		}
	}
	/**
	 * Colors are compared as hex text without "0x". Equal label and background colors give a
	 * single fill attribute; otherwise label color FFFFFFFF and background FF444444 are left out.
	 */
	private static void writeColors(XmlSerializer s, DButton btn) throws IOException {
		String tc = ColorFormatter.toHexColor(btn.labelColor).replace("0x", EMPTY);
		String bc = ColorFormatter.toHexColor(btn.backgroundColor).replace("0x", EMPTY);
		if (tc.equals(bc)) {
			s.attribute(EMPTY, stringOf(RemoteSettings.ButtonTags.FILL_COLOR), bc);
		} else {
			if (!tc.equals("FFFFFFFF"))
				s.attribute(EMPTY,
					stringOf(RemoteSettings.ButtonTags.LABEL_COLOR), tc);
			
			if (!bc.equals("FF444444"))
				s.attribute(EMPTY,
					stringOf(RemoteSettings.ButtonTags.BG_COLOR), bc);
		}
	}
	public static String toXml(Device d, boolean winlirc) {
		try {
			XmlSerializer s = Xml.newSerializer();
			StringWriter sw = new StringWriter();
			s.setOutput(sw);
			s.startTag(EMPTY, AppFlavor.DEVICE_TAG);
			s.startTag(EMPTY, RemoteSettings.DeviceTags.tagName());
			
			// A name such as "Acme - TV100" splits into manufacturer "Acme" and model "TV100";
			// with no separator, or more than one, the manufacturer stays empty and the whole name
			// is the model.
			String manu = EMPTY;
			String model = d.deviceName;
			String[] mm = model.split(" - ");
			if (mm.length == 2) {
				manu = mm[0];
				model = mm[1];
			}
			IRCodeFormat f =
				winlirc ? IRCodeFormat.WINLIRC_RAW : d.format;
			s.attribute(EMPTY, 
					stringOf(RemoteSettings.DeviceTags.MANUFACTURER), 
					manu);
			s.attribute(EMPTY, 
					stringOf(RemoteSettings.DeviceTags.MODEL), 
					model);
			s.attribute(EMPTY, 
					stringOf(RemoteSettings.DeviceTags.COLUMNS),
					stringOf(d.columns));
			s.attribute(EMPTY, 
					stringOf(RemoteSettings.DeviceTags.FORMAT),
					stringOf(f));
		
			writeIfChanged(s, RemoteSettings.DeviceTags.TOGGLE_BIT_POSITION, 
					d.toggleBitPosition);
			writeIfChanged(s, RemoteSettings.DeviceTags.ONE_PULSE, 
					d.ONE_PULSE);
			writeIfChanged(s, RemoteSettings.DeviceTags.ONE_SPACE, 
					d.ONE_SPACE);
			writeIfChanged(s, RemoteSettings.DeviceTags.ZERO_PULSE, 
					d.ZERO_PULSE);
			writeIfChanged(s, RemoteSettings.DeviceTags.ZERO_SPACE, 
					d.ZERO_SPACE);
			writeIfChanged(s, RemoteSettings.DeviceTags.HEADER_PULSE, 
					d.HEADER_PULSE);
			writeIfChanged(s, RemoteSettings.DeviceTags.HEADER_SPACE, 
					d.HEADER_SPACE);
			writeIfChanged(s, RemoteSettings.DeviceTags.GAP_SPACE, 
					d.GAP_SPACE);
			writeIfChanged(s, RemoteSettings.DeviceTags.GAP_PULSE, 
					d.GAP_PULSE);
			writeIfChanged(s, RemoteSettings.DeviceTags.BITS, 
					d.BITS);
			writeIfChanged(s, RemoteSettings.DeviceTags.PRE_BITS, 
					d.PRE_BITS);
			writeIfChanged(s, RemoteSettings.DeviceTags.REPEAT, 
					d.repeat);
			writeIfChanged(s, RemoteSettings.DeviceTags.REPEATGAP, 
					d.repeatgap);
			writeIfChanged(s, RemoteSettings.DeviceTags.REPEATHEADER, 
					d.repeatheader);
			writeIfChanged(s, RemoteSettings.DeviceTags.FREQUENCY, 
					d.frequency);
			writeIfChanged(s, RemoteSettings.DeviceTags.ROW_SPLIT, 
					d.rowSplit);
			writeIfChanged(s, RemoteSettings.DeviceTags.SCALE_RATIO, 
					d.scaleRatio);
			// The null check is needed because writeIfChanged calls equals() on the value.
			String metadata = d.metadata;
			if (metadata != null) {
				writeIfChanged(s, RemoteSettings.DeviceTags.METADATA, metadata);
			}
			
			for (DButton btn : d.buttons) {
				if (isSpacer(btn)) {
					s.startTag(EMPTY, RemoteSettings.GroupTags.tagName());
					s.attribute(EMPTY, 
							stringOf(RemoteSettings.GroupTags.MULTIPLE), 
							stringOf(btn.span));
					s.endTag(EMPTY, RemoteSettings.GroupTags.tagName());
				} else {
				s.startTag(EMPTY, RemoteSettings.ButtonTags.tagName());
				
				String buttonLabel = btn.buttonLabel;
				
				char[] buttonLabelChars = buttonLabel.toCharArray();
				String encodedLabel = "";
				// A high surrogate is combined with the next char into a code point and wrapped as
				// "#&#<code point>;". For example, U+1F600 becomes "#&#128512;". The label is copied
				// with each such placeholder in place of its pair.
				for(int i = 0; i < buttonLabelChars.length; i++){
					if(Character.isHighSurrogate(buttonLabelChars[i])) {
						encodedLabel += ("#&#" + Integer.toString(Character.toCodePoint(buttonLabelChars[i], buttonLabelChars[i+1])) + ";");
						i++;
					} else {
						encodedLabel += buttonLabelChars[i];
					}
				}
				
				// The encoded label is empty only when the label itself is empty, so both branches
				// write the same text.
				if (encodedLabel.isEmpty()) {
					s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.LABEL),
						buttonLabel);
				} else {
					s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.LABEL),
						encodedLabel);
				}
				
				// Label size is always written, even the default; 14.0f is written as "14.0".
				String ls = Float.toString(btn.labelSize);
				s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.LABEL_SIZE),
						ls);
				// A span of 1 or less is left out.
				int span = btn.span;
				if (span > 1) {
					s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.SPAN),
						stringOf(span));
				}
				if (btn.isMacro) {
					s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.MACRO),
						stringOf(true));
				}
				if (btn.padding != null) {
					s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.PADDING),
						joinInts(btn.padding));
				}
				if (btn.voiceCommand != null) {
					s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.VOICE_COMMAND), 
						stringOf(btn.voiceCommand));
				}
				if (btn.bitmap != null) {
					s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.BITMAP), 
						stringOf(btn.bitmap));
				}
				// A height of 0 is left out.
				if (btn.bitmapHeight != 0) {
					s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.BITMAP_HEIGHT), 
						stringOf(btn.bitmapHeight));
				}
				if (btn.repeat > 0) {
					s.attribute(EMPTY, 
						stringOf(RemoteSettings.ButtonTags.REPEAT), 
						stringOf(btn.repeat));
				}
				
				writeColors(s, btn);
				
				// A missing code is treated as empty, and surrounding whitespace is trimmed before
				// the checks below.
				String ircode = btn.infraredCode;
				if (ircode == null) {
					ircode = EMPTY;
				} else {
					ircode = ircode.trim();
				}
				
				// Only buttons that already have a code are converted to WinLIRC timings; empty
				// ones stay empty.
				if (winlirc && !ircode.isEmpty()) {
					ircode = InfraredCodeConverter.encodeButtonTimings(btn, d);
				}
				// An empty code is written as one space so the button element always has text
				// content.
				if (ircode.isEmpty()) {
					ircode = " ";
				}
				s.text(ircode);
				s.endTag(EMPTY, RemoteSettings.ButtonTags.tagName());
				}
			}
			
			s.endTag(EMPTY, RemoteSettings.DeviceTags.tagName());
			s.endTag(EMPTY, AppFlavor.DEVICE_TAG);
			
			// endDocument() flushes the serializer into the StringWriter before it is read.
			s.endDocument();
			// Puts each tag on its own line. The serializer escapes the label placeholder to
			// "#&amp;#128512;", and this replacement turns it into the numeric reference
			// "&#128512;".
			return sw.toString().replace("><", ">\n<").replace("#&amp;#", "&#");
		} catch (Exception ex) {
		}
		// Reached only when an exception was caught above.
		return null;
	}
}
