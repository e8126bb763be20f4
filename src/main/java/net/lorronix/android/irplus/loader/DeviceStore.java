/*
 * Loads infrared remote definitions and stores the app's own state as serialized Java objects.
 * Device XML from the "ircodes" assets, from a single file or from a folder (XML plus WinLirc
 * files) goes through parseDeviceXml, a pull-parser loop that builds a Device and its ordered
 * DButton list; an ircode tag sends parsing to another asset with a label replacement map. The
 * other methods read and write objects in the app's private files; readers return null or false on
 * any failure, and writers ignore errors. loadDevices retries irplus.db with
 * LegacyObjectInputStream when the standard read fails, and listBrands caches its result in
 * deviceBrands.
 */
package net.lorronix.android.irplus.loader;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.infrared.InfraredCodeConverter;
import net.lorronix.android.irplus.loader.RemoteSettings.AttributeReader;
import net.lorronix.android.irplus.loader.RemoteSettings.ButtonTags;
import net.lorronix.android.irplus.loader.RemoteSettings.DeviceTags;
import net.lorronix.android.irplus.loader.RemoteSettings.GroupTags;
import net.lorronix.android.irplus.loader.RemoteSettings.IrcodeTags;
import net.lorronix.android.irplus.constants.AppFlavor;
import net.lorronix.android.irplus.crypto.AesDecryptor;
import net.lorronix.android.irplus.util.LegacyObjectInputStream;
import net.lorronix.android.irplus.util.ObjectSerializer;
import net.lorronix.android.irplus.userinterface.ViewUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeviceStore {

	/**
	 * Filled by listBrands; the TreeSet keeps brands sorted and drops duplicates. If the listing
	 * fails or is empty, the set stays empty and the next call lists again.
	 */
	private Set<String> deviceBrands = new TreeSet<String>();
	private Context context;
	private AssetManager assets;

	public DeviceStore(Context context) {
		this.context = context;
		this.assets = context.getAssets();
	}

	/**
	 * Only loadDevices calls this, after the standard stream failed on the same file; exceptions
	 * go back to that caller.
	 */
	private Object readLegacyDevices() throws IOException,
			ClassNotFoundException {
		FileInputStream fis = context.openFileInput("irplus.db");
		ObjectInputStream o = new LegacyObjectInputStream(fis);
		Object readObject = o.readObject();
		o.close();
		return readObject;
	}

	/**
	 * Returns null if opening or closing the asset throws IOException; otherwise returns
	 * parseDeviceXml's result, which can also be null.
	 */
	private Device parseAssetDevice(final String file,
			Map<String, String> replaceMap) {
		Device d = null;
		try (InputStream stream = assets.open(file)) {
			d = parseDeviceXml(stream, replaceMap);
		} catch (IOException e) {
			return null;
		}
		return d;
	}

	/**
	 * The device start tag creates the Device, so the tags that fill it must come after it;
	 * otherwise device is null, the NullPointerException is caught below and null is returned.
	 * Group and button tags append to device.buttons in document order, so the list order is the
	 * layout order. replaceMap must not be null, because the button branch calls isEmpty on it.
	 */
	private Device parseDeviceXml(final InputStream stream,
			Map<String, String> replaceMap) {
		Device device = null;
		XmlPullParserFactory pullParserFactory;
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(stream, null);
			int eventType = parser.getEventType();
			DButton currentButton = null;
			boolean done = false;
			// done is set right before a return, so the loop ends by returning or by reaching
			// END_DOCUMENT, which returns the device as built so far (possibly null).
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase(AppFlavor.DEVICE_TAG)) {
						device = new Device();
					} else if (name.equalsIgnoreCase(IrcodeTags.tagName())) {
						// An ircode tag drops the rest of this document; the result is the parse
						// of "ircodes/" plus the asset. Only the newly built map is passed on, not
						// the replaceMap this call received.
						String asset = AttributeReader.read(parser,
								IrcodeTags.ASSET);
						String replaces = parser.getAttributeValue(null,
								"replaces");
						Map<String, String> replacementMap = new HashMap<String, String>();
						if (replaces != null) {
							// "old|new" label pairs separated by ';'
							String[] rawReplacements = replaces.split(";");
							// Example: replaces="Power|On;Vol+|Up" gives {Power=On, Vol+=Up}. A
							// pair with no '|' makes the index-1 lookup throw, and the outer catch
							// turns that into a null result.
							for (String rawReplacement : rawReplacements) {
								String[] buttonReplacement = rawReplacement
										.split("\\|");
								replacementMap.put(buttonReplacement[0],
										buttonReplacement[1]);
							}
						}
						return parseAssetDevice("ircodes/" + asset,
								replacementMap);
					} else if (name.equalsIgnoreCase(DeviceTags.tagName())) {
						// Name is "Acme - RM1" when the manufacturer is non-empty, else just
						// "RM1". A null manufacturer throws here and the whole parse returns null.
						String manufacturer = AttributeReader.read(parser,
								DeviceTags.MANUFACTURER);
						String model = AttributeReader.read(parser,
								DeviceTags.MODEL);
						device.deviceName = model;
						if (!manufacturer.isEmpty()) {
							device.deviceName = manufacturer + " - " + model;
						}
						device.format = AttributeReader.read(parser,
								DeviceTags.FORMAT);
						device.metadata = AttributeReader.read(parser,
								DeviceTags.METADATA);
						device.columns = AttributeReader.read(parser,
								DeviceTags.COLUMNS);
						device.frequency = AttributeReader.read(parser,
								DeviceTags.FREQUENCY);
						device.PRE_BITS = AttributeReader.read(parser,
								DeviceTags.PRE_BITS);
						device.BITS = AttributeReader.read(parser,
								DeviceTags.BITS);
						device.ONE_PULSE = AttributeReader.read(parser,
								DeviceTags.ONE_PULSE);
						device.ONE_SPACE = AttributeReader.read(parser,
								DeviceTags.ONE_SPACE);
						device.ZERO_PULSE = AttributeReader.read(parser,
								DeviceTags.ZERO_PULSE);
						device.ZERO_SPACE = AttributeReader.read(parser,
								DeviceTags.ZERO_SPACE);
						device.HEADER_PULSE = AttributeReader.read(parser,
								DeviceTags.HEADER_PULSE);
						device.HEADER_SPACE = AttributeReader.read(parser,
								DeviceTags.HEADER_SPACE);
						device.GAP_PULSE = AttributeReader.read(parser,
								DeviceTags.GAP_PULSE);
						device.GAP_SPACE = AttributeReader.read(parser,
								DeviceTags.GAP_SPACE);
						device.repeat = AttributeReader.read(parser,
								DeviceTags.REPEAT);
						device.repeatgap = AttributeReader.read(parser,
								DeviceTags.REPEATGAP);
						device.repeatheader = AttributeReader.read(parser,
								DeviceTags.REPEATHEADER);
						device.repeatmask = AttributeReader.read(parser,
								DeviceTags.REPEATMASK);
						device.rowSplit = AttributeReader.read(parser,
								DeviceTags.ROW_SPLIT);
						device.scaleRatio = AttributeReader.read(parser,
								DeviceTags.SCALE_RATIO);
						// A toggle bit mask takes precedence over an explicit position. It is
						// converted with device.BITS, so BITS has to be read before this line.
						String mask = AttributeReader.read(parser,
								DeviceTags.TOGGLE_BIT_MASK);
						if (mask != null) {
							device.toggleBitPosition = InfraredCodeConverter
									.indexOfOneBit(mask, device.BITS);
						} else {
							device.toggleBitPosition = AttributeReader.read(parser,
									DeviceTags.TOGGLE_BIT_POSITION);
						}
						device.toggleBitType = AttributeReader.read(parser,
								DeviceTags.TOGGLE_BIT_TYPE);
					} else if (name.equalsIgnoreCase(GroupTags.tagName())) {
						// An absent label size reads as -1, which marks the row as a spacer for
						// DeviceXmlExporter. If reading either attribute throws, size 12 and span 1
						// are kept.
						float labelSize = 12f;
						int multiple = 1;
						try {
							labelSize = AttributeReader.read(parser,
									ButtonTags.LABEL_SIZE);
							multiple = AttributeReader.read(parser,
									GroupTags.MULTIPLE);
						} catch (Exception ex) {
							// missing attributes keep the defaults
						}
						// A group row has an empty label and code and zero colors. Its span comes
						// from the group's multiple attribute.
						currentButton = new DButton();
						currentButton.buttonLabel = "";
						currentButton.infraredCode = "";
						currentButton.backgroundColor = 0;
						currentButton.labelColor = 0;
						currentButton.labelSize = labelSize;
						currentButton.span = multiple;
						device.buttons.add(currentButton);
					} else if (name.equalsIgnoreCase(ButtonTags.tagName())) {
						String label = AttributeReader.read(parser,
								ButtonTags.LABEL);
						// A missing label gets a random UUID, so each unlabeled button has a label
						// that is distinct within the parse.
						if (label == null) {
							label = UUID.randomUUID().toString();
						}
						// A label is renamed only when the map holds a non-null value for it;
						// unmatched labels stay as written.
						if (!replaceMap.isEmpty()
								&& replaceMap.get(label) != null) {
							label = replaceMap.get(label);
						}
						currentButton = new DButton();
						currentButton.buttonLabel = label;
						currentButton.labelColor = AttributeReader.read(parser,
								ButtonTags.LABEL_COLOR);
						currentButton.backgroundColor = AttributeReader.read(
								parser, ButtonTags.BG_COLOR);
						int fillColor = AttributeReader.read(parser,
								ButtonTags.FILL_COLOR);
						// Zero means no fill. A non-zero fill color, for example 0xFF00FF00, sets
						// both label and background to that color, overriding the two values read
						// above.
						if (fillColor != 0) {
							currentButton.labelColor = fillColor;
							currentButton.backgroundColor = fillColor;
						}

						float labelSize = AttributeReader.read(parser,
								ButtonTags.LABEL_SIZE);
						// -1 means the size is computed from the label by
						// ViewUtils.getIconTextSize, using the label after replacement.
						if (labelSize == -1) {
							currentButton.labelSize = ViewUtils.getIconTextSize(label);
						} else {
							currentButton.labelSize = labelSize;
						}

						currentButton.repeat = AttributeReader.read(parser,
								ButtonTags.REPEAT);
						currentButton.span = AttributeReader.read(parser,
								ButtonTags.SPAN);
						currentButton.isMacro = AttributeReader.read(parser,
								ButtonTags.MACRO);
						currentButton.padding = AttributeReader.read(parser,
								ButtonTags.PADDING);
						currentButton.bitmap = AttributeReader.read(parser,
								ButtonTags.BITMAP);
						currentButton.bitmapHeight = AttributeReader.read(
								parser, ButtonTags.BITMAP_HEIGHT);
						// Steps once past the start tag to read the code text. If the next event
						// is not TEXT, as with an empty element, infraredCode is not set by this
						// branch. The loop's own next() below then moves on from here.
						eventType = parser.next();
						if (eventType == XmlPullParser.TEXT) {
							// Whitespace runs collapse to single spaces and the ends are trimmed,
							// so "\n  0000 006D\n  0022 " becomes "0000 006D 0022".
							currentButton.infraredCode = parser.getText()
									.replaceAll("\\s+", " ").trim()
									.replaceAll("(\\r|\\n|\\t)", "");
						}
						device.buttons.add(currentButton);
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase(AppFlavor.DEVICE_TAG)) {
						done = true;
						return device;
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any exception from the parser, a null dereference or a bad index ends up here: the
			// message is shown as a toast and the result is null.
			if (context != null) {
				ViewUtils.showToast(context, e.getLocalizedMessage());
			}
			return null;
		}

		return device;
	}

	public void deleteFile(String fileName) {
		context.deleteFile(fileName);
	}

	/**
	 * Two brand names are mapped to other asset folders before the listing. The result holds the
	 * file names with ".xml" removed, sorted. An IOException gives an empty set.
	 */
	public Set<String> listCodesForBrand(String brand) {
		Set<String> codes = new TreeSet<String>();
		try {
			if (brand.equals("ICAN"))
				brand = "ADB";
			if (brand.equals("EASYONE"))
				brand = "SETONE";
			String[] devices = assets.list("ircodes/" + brand);
			for (String code : Arrays.asList(devices)) {
				codes.add(code.replace(".xml", ""));
			}
		} catch (IOException e) {
		}
		return codes;
	}

	/**
	 * Returns the cached set itself, not a copy, so every caller shares it.
	 */
	public Set<String> listBrands() {
		if (deviceBrands.isEmpty()) {
			try {
				String[] names = assets.list("ircodes");
				// Some asset managers (Robolectric's) list the files below the brand folders by
				// their paths, so the brand is the part before the first '/'.
				for (String name : names) {
					deviceBrands.add(name.split("/")[0]);
				}
			} catch (IOException e) {
			}
		}
		return deviceBrands;
	}

	/**
	 * Returns null on any failure, including a missing file or stored content that is not an
	 * Object[].
	 */
	public Object[] loadNoAds() {
		try {
			FileInputStream fis = context.openFileInput("noads.db");
			ObjectInputStream o = new ObjectInputStream(fis);
			return (Object[]) o.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Tries a standard read first. On any failure, including a missing file, it retries with the
	 * legacy reader and returns null if that fails too. The cast is unchecked, so element types
	 * are not verified here.
	 */
	@SuppressWarnings("unchecked")
	public List<Device> loadDevices() {
		try (FileInputStream fis = context.openFileInput("irplus.db")) {
			ObjectInputStream o = new ObjectInputStream(fis);
			Object readObject = o.readObject();
			o.close();
			return (List<Device>) readObject;
		} catch (Exception e) {
			try {
				return (List<Device>) readLegacyDevices();
			} catch (Exception inner) {
				return null;
			}
		}

	}

	/**
	 * Returns null when settings.db is missing or cannot be read.
	 */
	public Object loadSettings() {
		Object settings = null;
		try {
			FileInputStream fis = context.openFileInput("settings.db");
			ObjectInputStream o = new ObjectInputStream(fis);
			settings = o.readObject();
			o.close();
		} catch (Exception e) {
			return null;
		}
		return settings;
	}

	/**
	 * The buffer size comes from available() and is filled by a single read call. Null is returned
	 * if anything throws.
	 */
	public byte[] readAssetBytes(String name) {
		try {
			InputStream inputStream = assets.open(name);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			return buffer;
		} catch (Exception exception) {
			return null;
		}

	}

	/**
	 * The asset holds one serialized byte array. It is decrypted by AesDecryptor, which receives
	 * the reversed literal as its first argument, and the result is deserialized with
	 * ObjectSerializer. Any failure returns null.
	 */
	public Object loadEncryptedCache() {
		Object cache = null;
		try {
			InputStream inputStream = assets.open("internal/cache.db");
			ObjectInputStream o = new ObjectInputStream(inputStream);
			byte[] data = (byte[]) o.readObject();
			byte[] secretState = AesDecryptor.decrypt(
					new StringBuffer("AES/ECB/PKCS5Padding").reverse()
							.toString(), data);
			cache = ObjectSerializer.deserialize(secretState);
		} catch (Exception e) {
			return null;
		}
		return cache;
	}

	/**
	 * Opens "ircodes/<brand>/<name>.xml" and parses it with no label replacements.
	 */
	public Device loadDevice(String brand, String name) {
		String file = "ircodes/" + brand + "/" + name + ".xml";
		try (InputStream stream = assets.open(file)) {
			// parseDevice returns null when the file can't be parsed, and so does this method.
			Device deviceFile = parseDevice(stream);
			if (deviceFile == null) {
				return null;
			}
			// Overrides whatever name the XML set. Parenthesized parts and one following space are
			// removed, so brand "LG" with name "TV (old) 1" becomes "LG - TV 1".
			deviceFile.deviceName = (brand + " - " + name).replaceAll(
					"\\(.*?\\) ?", "");
			return deviceFile;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Uses an empty replacement map, so labels stay as written unless an ircode tag brings its own
	 * map.
	 */
	public Device parseDevice(InputStream stream) {
		return parseDeviceXml(stream, new HashMap<String, String>());
	}

	/**
	 * Returns null if opening or closing the file throws. A failed parse also returns null,
	 * through parseDevice.
	 */
	public Device loadDeviceFile(File file) {
		try {
			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(file));
			Device parseDeviceFile = parseDevice(bis);
			bis.close();
			return parseDeviceFile;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Devices parsed from XML files come first, then WinLirc devices, each group in listFiles
	 * order. A file that matches both filters is parsed by both parsers.
	 */
	public List<Device> loadDevicesFromDir(String path) {
		List<Device> devices = new ArrayList<Device>();
		List<File> files = new ArrayList<File>();
		List<File> winLircFiles = new ArrayList<File>();
		File directory = new File(path);
		File[] listOfFiles = directory.listFiles();
		// listFiles returns null for a missing path or one that is not a directory, which gives an
		// empty result.
		if (listOfFiles != null && listOfFiles.length > 0) {
			for (File file : listOfFiles) {
				if (FileFilters.isXmlFile(file)) {
					files.add(file);
				}

				if (FileFilters.isWinLircFile(file)) {
					winLircFiles.add(file);
				}
			}
		}

		for (File file : files) {
			if (file != null) {
				Device loadDeviceFile = loadDeviceFile(file);
				if (loadDeviceFile != null) {
					devices.add(loadDeviceFile);
				}
			}
		}

		for (File file : winLircFiles) {
			if (file != null) {
				Device loadDeviceFile = WinLircParser.parseFile(file);
				if (loadDeviceFile != null) {
					devices.add(loadDeviceFile);
				}
			}
		}

		return devices;
	}

	/**
	 * Unboxes the stored Boolean. A missing file or any read error counts as not accepted.
	 */
	public boolean isDisclaimerAccepted() {
		try {
			FileInputStream fis = context.openFileInput("disclaimer.db");
			ObjectInputStream o = new ObjectInputStream(fis);
			Boolean disclaimer = (Boolean) o.readObject();
			o.close();
			return disclaimer;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads one object from a named private file, such as those written by writeObjectFile or
	 * writeObjectArrayFile. Returns null on any failure.
	 */
	public Object readObjectFile(String name) {
		try {
			FileInputStream fis = context.openFileInput(name);
			ObjectInputStream o = new ObjectInputStream(fis);
			Object readObject = o.readObject();
			o.close();
			return readObject;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null when timers.db is missing or cannot be read.
	 */
	public Object loadTimers() {
		Object timers = null;
		try {
			FileInputStream fis = context.openFileInput("timers.db");
			ObjectInputStream o = new ObjectInputStream(fis);
			timers = o.readObject();
			o.close();
		} catch (Exception e) {
			return null;
		}
		return timers;
	}

	/**
	 * MODE_PRIVATE replaces any existing irplus.db, which loadDevices reads back. Write errors are
	 * dropped, so a failed save goes unnoticed.
	 */
	public void saveDevices(Object object) {
		try {
			FileOutputStream fos = context.openFileOutput("irplus.db",
					Context.MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(object);
			o.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces settings.db, which loadSettings reads back. Write errors are ignored.
	 */
	public void saveSettings(Object object) {
		try {
			FileOutputStream fos = context.openFileOutput("settings.db",
					Context.MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(object);
			o.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes one serialized object under the given name, replacing any earlier file. Errors are
	 * ignored.
	 */
	public void writeObjectFile(Object object, String name) {
		try {
			FileOutputStream fos = context.openFileOutput(name,
					Context.MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(object);
			o.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Same format as writeObjectFile. An array written under "noads.db" can be read back by
	 * loadNoAds.
	 */
	public void writeObjectArrayFile(Object[] object, String name) {
		try {
			FileOutputStream fos = context.openFileOutput(name,
					Context.MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(object);
			o.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Overwrites the file using the platform default charset. Unlike the other writers, it lets
	 * IOException reach the caller.
	 */
	public void writeTextFile(String content, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(content.getBytes());
		fos.close();
	}

	/**
	 * Replaces timers.db, which loadTimers reads back. Errors are ignored.
	 */
	public void saveTimers(Object object) {
		try {
			FileOutputStream fos = context.openFileOutput("timers.db",
					Context.MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(object);
			o.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The boolean is autoboxed to a Boolean, which is the type isDisclaimerAccepted casts to.
	 */
	public void saveDisclaimerAccepted(boolean accepted) {
		try {
			FileOutputStream fos = context.openFileOutput("disclaimer.db",
					Context.MODE_PRIVATE);
			ObjectOutputStream o = new ObjectOutputStream(fos);
			o.writeObject(accepted);
			o.close();
		} catch (Exception e) {
		}
	}

}
