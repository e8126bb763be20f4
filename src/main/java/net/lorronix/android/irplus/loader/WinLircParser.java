/*
 * Builds a Device from the text of a WinLirc remote definition. parseFile and parseReader only
 * gather lines and pass them to parseLines, which walks them once as a small state machine.
 * Settings read before begin codes fill local timing, bit and flag values. The codes and raw_codes
 * sections each turn entries into buttons, and at the end the buttons are padded to full rows and
 * everything is copied onto a new Device. All three entry points return null instead of throwing
 * when something fails.
 */
package net.lorronix.android.irplus.loader;

import android.graphics.Color;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.InfraredCodeConverter;
import net.lorronix.android.irplus.util.BitStringUtils;
import net.lorronix.android.irplus.util.LabelUtils;

public class WinLircParser {

	/**
	 * Every line is read before parsing starts, and any read failure yields null.
	 */
	public static Device parseReader(BufferedReader reader, String fileName) {
		try {
			List<String> lines = LabelUtils.readLines(reader);
			return parseLines(lines, fileName);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The file's name becomes the device name used when no name line appears.
	 */
	public static Device parseFile(File file) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			return parseReader(reader, file.getName());
		} catch (Exception e) {
			return null;
		}
	}

	public static Device parseLines(List<String> lines, String fallbackName) {
		try {
			String deviceName = fallbackName;
			List<DButton> buttons = new ArrayList<>();
			List<Integer> rawCodes = new ArrayList<>();
			IRCodeFormat format = IRCodeFormat.WINLIRC_NEC1;
			String preData = "";
			int preBits = 0;
			int bits = 0;
			int onePulse = 0;
			int oneSpace = 0;
			int zeroPulse = 0;
			int zeroSpace = 0;
			int headerPulse = 0;
			int headerSpace = 0;
			int gapPulse = 0;
			int gapSpace = 0;
			boolean inCodes = false;
			boolean inRawCodes = false;
			boolean inRemote = false;
			int toggleBitPosition = -1;
			String repeatMask = "";
			String currentRawButtonName = "";
			boolean repeatHeader = true;
			for (String line : lines) {
				// Tabs become spaces so that the space-based splits and containsWord also work on
				// tab-separated files.
				line = line.replace("\t", " ");
				// Nothing before the first begin remote is read, and end remote is not handled, so
				// a second remote in the same text adds to or overwrites the first one's values.
				if (line.contains("begin remote")) {
					inRemote = true;
					continue;
				}
				if (!inRemote) {
					continue;
				}
				if (line.startsWith("#")) {
					continue;
				}
				// Outside the code sections, the text after "name" becomes the device name, so
				// "name Samsung_TV" gives "Samsung_TV"; a later name line overwrites an earlier
				// one.
				if (line.toLowerCase().contains("name") && !inCodes && !inRawCodes) {
					try {
						line = line.trim();
						int off = line.indexOf("name") + 4;
						deviceName = line.substring(off, line.length()).trim();
					} catch (Exception e) {
					}
				}
				// This matches bits but not pre_data_bits or post_data_bits, and the values add
				// up, so two bits lines of 16 give 32; toggle_bit_mask reads this running total,
				// so it has to come after.
				if (line.toLowerCase().contains("bits") && !line.toLowerCase().contains("_bits") && !inCodes && !inRawCodes) {
					String bitsString = line.replaceAll(" +", " ").trim();
					String[] bitsArray = bitsString.split(" ");
					bits += Integer.parseInt(bitsArray[1]);
				} else if (line.toLowerCase().contains("flags") && !inCodes) {
					String flagsString = line.replace("flags", "");
					if (flagsString.contains("RC5")) {
						format = IRCodeFormat.WINLIRC_RC5;
					}
					if (flagsString.contains("RC6")) {
						format = IRCodeFormat.WINLIRC_RC6;
					}
					if (flagsString.contains("RAW_CODES")) {
						format = IRCodeFormat.WINLIRC_RAW;
					}
					if (flagsString.contains("SPACE_ENC") && !flagsString.contains("|")) {
						format = IRCodeFormat.WINLIRC_SPACEENC;
					}
					if (flagsString.trim().equals("SHIFT_ENC")) {
						format = IRCodeFormat.WINLIRC_RC5;
					}
					if (flagsString.contains("NO_HEAD_REP")) {
						repeatHeader = false;
					}
				} else {
					// Header is a separate if, so a header line still falls through the chain
					// below; its second and third words are pulse and space, as in "header 9000
					// 4500".
					if (containsWord(line, "header") && !inCodes) {
						String headerString = line.replaceAll(" +", " ").trim();
						String[] headerArray = headerString.split(" ");
						headerPulse = Integer.parseInt(headerArray[1]);
						headerSpace = Integer.parseInt(headerArray[2]);
					}
					// containsWord needs whole words, so "one" does not match inside a word such
					// as "done".
					if (containsWord(line, "one") && !inCodes) {
						String oneString = line.replaceAll(" +", " ").trim();
						String[] oneArray = oneString.split(" ");
						onePulse = Integer.parseInt(oneArray[1]);
						oneSpace = Integer.parseInt(oneArray[2]);
					} else if (containsWord(line, "zero") && !inCodes) {
						String zeroString = line.replaceAll(" +", " ").trim();
						String[] zeroArray = zeroString.split(" ");
						zeroPulse = Integer.parseInt(zeroArray[1]);
						zeroSpace = Integer.parseInt(zeroArray[2]);
					} else if (containsWord(line, "ptrail") && !inCodes) {
						String gapString = line.replaceAll(" +", " ").trim();
						String[] gapArray = gapString.split(" ");
						gapPulse = Integer.parseInt(gapArray[1]);
					} else if (containsWord(line, "gap") && !inCodes) {
						String gapString = line.replaceAll(" +", " ").trim();
						String[] gapArray = gapString.split(" ");
						gapSpace = Integer.parseInt(gapArray[1]);
					} else if (line.toLowerCase().contains("toggle_bit_mask") && !inCodes) {
						toggleBitPosition = InfraredCodeConverter.indexOfOneBit("0x" + line.trim().split(" 0x")[1], bits);
					} else if (line.toLowerCase().contains("repeat_mask") && !inCodes) {
						String line2 = line.replaceAll(" +", " ").trim();
						String[] lineArray = line2.split(" ");
						repeatMask = lineArray[1];
					} else if (line.toLowerCase().contains("pre_data") && !line.toLowerCase().contains("pre_data_bits") && !inCodes) {
						// Only a 0x-prefixed value is kept, with a trailing space so it can prefix
						// each code: "pre_data 0x20DF" gives "0x20DF ".
						String[] preDataArray = line.trim().split(" 0x");
						if (preDataArray.length == 2) {
							preData = "0x" + preDataArray[1] + " ";
						}
					} else if (line.toLowerCase().contains("pre_data_bits") && !inCodes) {
						String[] preBitsArray = line.replaceAll(" +", " ").trim().split(" ");
						preBits += Integer.parseInt(preBitsArray[1]);
					} else if (line.toLowerCase().contains("begin codes")) {
						// A default NEC1 remote stays NEC1 only when bits and pre_data_bits total
						// 32, as with 16 + 16, while 12 + 0 switches it to SPACEENC; a format set
						// by flags is left alone.
						if (format == IRCodeFormat.WINLIRC_NEC1 && bits + preBits != 32) {
							format = IRCodeFormat.WINLIRC_SPACEENC;
						}
						inCodes = true;
						continue;
					} else if (line.toLowerCase().contains("begin raw_codes")) {
						inRawCodes = true;
						continue;
					} else if (line.toLowerCase().contains("name") && inRawCodes && !inCodes) {
						try {
							if (!rawCodes.isEmpty()) {
								DButton btn = new DButton();
								btn.buttonLabel = currentRawButtonName;
								btn.labelSize = 12;
								btn.infraredCode = BitStringUtils.join(rawCodes, " ");
								btn.backgroundColor = Color.DKGRAY;
								btn.labelColor = Color.WHITE;
								buttons.add(btn);
								rawCodes.clear();
							}
							String[] lineArray = line.trim().split(" ");
							currentRawButtonName = lineArray[1];
						} catch (Exception e) {

						}
					} else {
						if (inCodes) {
							String line2 = line.trim();
							String handwritten = "";
							// a trailing "#  Was:" comment holds the original label
							int inx = line2.indexOf("#  Was:");
							if (inx != -1) {
								handwritten = line2.substring(inx + 7, line2.length()).trim();
								line2 = line2.substring(0, inx);
							}
							// A code line becomes a button only when it splits into exactly two
							// parts on " 0x": "KEY_POWER 0x10EF" with pre_data "0x20DF " gives the
							// code "0x20DF 0x10EF".
							String[] lineArray = line2.split(" 0x");
							if (lineArray.length == 2) {
								DButton btn = new DButton();
								if (handwritten.isEmpty()) {
									btn.buttonLabel = lineArray[0].trim();
								} else {
									btn.buttonLabel = handwritten;
								}
								btn.labelSize = 12;
								btn.infraredCode = (preData + "0x" + lineArray[1]).trim();
								btn.backgroundColor = Color.DKGRAY;
								btn.labelColor = Color.WHITE;
								buttons.add(btn);
							}
						}
						if (inRawCodes) {
							line = line.trim();
							// Splits on runs of spaces (tabs are spaces by now); chunks that are
							// not integers are dropped individually.
							String[] elements = line.split(" +");
							if (elements.length >= 1) {
								for (String element : elements) {
									try {
										rawCodes.add(Integer.parseInt(element.trim()));
									} catch (Exception e) {
									}
								}
							}
						}
						if (line.toLowerCase().contains("end codes")) {
							inCodes = false;
							continue;
						} else if (line.toLowerCase().contains("end raw_codes")) {
							// The name-triggered flush only closes earlier buttons, so the last
							// raw button is added here.
							if (!rawCodes.isEmpty()) {
								DButton btn = new DButton();
								btn.buttonLabel = currentRawButtonName;
								btn.labelSize = 12;
								btn.infraredCode = BitStringUtils.join(rawCodes, " ");
								btn.backgroundColor = Color.DKGRAY;
								btn.labelColor = Color.WHITE;
								buttons.add(btn);
								rawCodes.clear();
							}
							inRawCodes = false;
						}
					}
				}
			}
			int buttonsNumberPerRow;
			// The column count is decided before padding: 31 or more buttons use 4 columns,
			// otherwise 3.
			if (buttons.size() > 30) {
				buttonsNumberPerRow = 4;
			} else {
				buttonsNumberPerRow = 3;
			}
			// fill the last row with empty buttons
			int i = buttonsNumberPerRow - buttons.size() % buttonsNumberPerRow;
			// With 10 buttons in 3 columns, i = 3 - 1 = 2, so two blanks make 12; with 9 or 0
			// buttons, i equals 3 and nothing is added.
			if (i != buttonsNumberPerRow) {
				for (int j = 0; j < i; j++) {
					DButton emptytButton = new DButton();
					emptytButton.buttonLabel = "";
					emptytButton.labelSize = 12;
					emptytButton.infraredCode = "";
					emptytButton.backgroundColor = Color.DKGRAY;
					emptytButton.labelColor = Color.WHITE;
					buttons.add(emptytButton);
				}
			}
			Device device = new Device();
			device.deviceName = deviceName;
			device.buttons = buttons;
			device.columns = buttonsNumberPerRow;
			device.format = format;
			device.PRE_BITS = preBits;
			device.BITS = bits;
			device.ONE_PULSE = onePulse;
			device.ONE_SPACE = oneSpace;
			device.ZERO_PULSE = zeroPulse;
			device.ZERO_SPACE = zeroSpace;
			device.HEADER_PULSE = headerPulse;
			device.HEADER_SPACE = headerSpace;
			device.GAP_PULSE = gapPulse;
			device.GAP_SPACE = gapSpace;
			device.toggleBitPosition = toggleBitPosition;
			device.repeatheader = repeatHeader;
			device.repeatmask = repeatMask;
			// A 37-bit RC6 remote gets the mce toggle type at position 21, which replaces any
			// position taken from toggle_bit_mask.
			if (format == IRCodeFormat.WINLIRC_RC6 && bits == 37) {
				device.toggleBitType = "mce";
				device.toggleBitPosition = 21;
			}
			return device;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Both sides are lowercased with the English locale, and the keyword matches at the line start
	 * or between spaces; a keyword that is the last word with nothing after it does not match.
	 */
	private static boolean containsWord(String line, String keyword) {
		Locale englishLocale = Locale.ENGLISH;
		line = line.toLowerCase(englishLocale);
		keyword = keyword.toLowerCase(englishLocale);
		return line.startsWith(keyword + " ") || line.contains(" " + keyword + " ");
	}
}
