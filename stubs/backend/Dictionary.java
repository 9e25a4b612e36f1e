// Stand-in for the app's backend: the dictionary look-up behind Constants.CALMERA_CIBAURL, from dictionary.txt.
package backend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Dictionary {
	private static final String[] FORMS = { "pl", "third", "past", "done", "ing", "er", "est" };
	// word -> "word|ph_en|ph_am|form=a,b;form=c|part:mean,mean;part:mean"
	private final Map<String, String[]> words = new HashMap<String, String[]>();

	Dictionary(String text) {
		for (String line : text.split("\n")) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				String[] f = line.trim().split("\\|", -1);
				words.put(f[0], f);
			}
		}
	}

	JSONObject lookup(String w, String host) throws Exception {
		String[] f = w == null ? null : words.get(w.trim().toLowerCase());
		if (f == null) {
			return new JSONObject().put("word_name", "");
		}
		JSONObject exchange = new JSONObject();
		for (String form : FORMS) {
			exchange.put("word_" + form, "");
		}
		for (String pair : f[3].split(";")) {
			if (pair.contains("=")) {
				exchange.put("word_" + pair.substring(0, pair.indexOf('=')), list(pair.substring(pair.indexOf('=') + 1)));
			}
		}
		JSONArray parts = new JSONArray();
		for (String part : f[4].split(";")) {
			parts.put(new JSONObject().put("part", part.substring(0, part.indexOf(':')))
					.put("means", list(part.substring(part.indexOf(':') + 1))));
		}
		String mp3 = "http://" + host + "/audio/" + f[0];
		JSONObject symbol = new JSONObject().put("ph_en", f[1]).put("ph_am", f[2]).put("ph_en_mp3", mp3 + "_en.mp3")
				.put("ph_am_mp3", mp3 + "_am.mp3").put("parts", parts);
		return new JSONObject().put("word_name", f[0]).put("exchange", exchange).put("symbols", new JSONArray().put(symbol));
	}

	private static JSONArray list(String s) {
		JSONArray a = new JSONArray();
		for (String v : s.split(",")) {
			a.put(v);
		}
		return a;
	}
}
