// Stand-in for the app's backend: lesson and word zips built from the content folders, placeholder audio and icons.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class Content {
	private static final String[] WORD_KEYS = { "word_name", "word_pl", "word_past", "word_done", "word_ing", "word_third",
			"word_er", "word_est", "sentence", "ph_am", "ph_en", "meaning" };

	// The folder's files at the zip's top level, plus a placeholder for the audio that 1.JSON names.
	static byte[] lessonZip(File folder) throws Exception {
		Map<String, byte[]> entries = new TreeMap<String, byte[]>();
		add(entries, folder, "");
		JSONObject lesson = new JSONObject(new String(entries.get("1.JSON"), "UTF-8"));
		if (lesson.has("url") && !entries.containsKey(lesson.getString("url"))) {
			entries.put(lesson.getString("url"), audio());
		}
		return zip(entries);
	}

	// 1.JSON of the folder made for one book: Bookid, class ids, empty keys, voice paths filled in; one audio per word.
	static byte[] wordZip(File folder, String bookid, String host) throws Exception {
		Map<String, byte[]> entries = new TreeMap<String, byte[]>();
		JSONObject json = new JSONObject(BackendServer.read(new File(folder, "1.JSON")));
		json.put("Bookid", bookid);
		JSONArray classes = json.getJSONArray("Wordclass");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			c.put("classid", bookid + "0" + c.getString("classid"));
			JSONArray words = c.getJSONArray("word");
			for (int k = 0; k < words.length(); k++) {
				JSONObject w = words.getJSONObject(k);
				for (String key : WORD_KEYS) {
					w.put(key, w.optString(key));
				}
				String voice = "voice/" + w.getString("word_name") + ".mp3";
				w.put("local_voice", voice).put("voice", "http://" + host + "/words/" + voice);
				entries.put(voice, audio());
			}
		}
		entries.put("1.JSON", json.toString().getBytes("UTF-8"));
		return zip(entries);
	}

	private static void add(Map<String, byte[]> entries, File dir, String prefix) throws IOException {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				add(entries, f, prefix + f.getName() + "/");
			} else {
				entries.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
	}

	// Same bytes for the same content, so a resumed download fits the first part.
	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		String lastDir = "";
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			String name = e.getKey();
			String dir = name.substring(0, name.lastIndexOf('/') + 1);
			if (!dir.isEmpty() && !dir.equals(lastDir)) {
				put(zip, dir, new byte[0]);
				lastDir = dir;
			}
			put(zip, name, e.getValue());
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(1400000000000L);
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}

	// One second of silence: 8 kHz, 8-bit mono WAV.
	static byte[] audio() throws IOException {
		int n = 8000;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeBytes("RIFF");
		d.writeInt(Integer.reverseBytes(36 + n));
		d.writeBytes("WAVEfmt ");
		d.writeInt(Integer.reverseBytes(16));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeInt(Integer.reverseBytes(8000));
		d.writeInt(Integer.reverseBytes(8000));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeShort(Short.reverseBytes((short) 8));
		d.writeBytes("data");
		d.writeInt(Integer.reverseBytes(n));
		for (int i = 0; i < n; i++) {
			d.write(0x80);
		}
		return bytes.toByteArray();
	}

	// A 64x64 PNG of one colour taken from the path.
	static byte[] png(String path) throws IOException {
		int size = 64;
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int at = y * (1 + size * 3) + 1 + x * 3;
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		z.write(raw);
		z.close();
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", idat.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
