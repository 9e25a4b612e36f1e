// Stand-in for the app's backend: packages, books, units and lessons from catalogue.json.
package backend;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

class Catalogue {
	final JSONObject data;
	final JSONArray packages;

	Catalogue(JSONObject data) throws Exception {
		this.data = data;
		this.packages = data.getJSONArray("packages");
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("Status", "Success");
	}

	static JSONObject fail(String message) throws Exception {
		return new JSONObject().put("Status", "Fail").put("Message", message);
	}

	JSONObject pack(String packageid) throws Exception {
		for (int i = 0; i < packages.length(); i++) {
			if (packages.getJSONObject(i).getString("packageid").equals(packageid)) {
				return packages.getJSONObject(i);
			}
		}
		return null;
	}

	JSONObject book(String bookid) throws Exception {
		for (int i = 0; i < packages.length(); i++) {
			JSONArray books = packages.getJSONObject(i).getJSONArray("book");
			for (int j = 0; j < books.length(); j++) {
				if (books.getJSONObject(j).getString("bookid").equals(bookid)) {
					return books.getJSONObject(j);
				}
			}
		}
		return null;
	}

	static String wordurl(JSONObject book) throws Exception {
		return "words/" + book.getString("bookid") + ".zip";
	}

	static JSONObject copy(JSONObject from, String... keys) throws Exception {
		JSONObject to = new JSONObject();
		for (String k : keys) {
			to.put(k, from.get(k));
		}
		return to;
	}

	// The login's "Bookinfo".
	JSONObject loginBook(JSONObject book) throws Exception {
		return copy(book, "bookname", "press", "bookicon", "publishtime", "description", "wordsize", "changetime", "unit")
				.put("wordurl", wordurl(book));
	}

	JSONObject packageList(Collection<String> owned) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < packages.length(); i++) {
			JSONObject p = packages.getJSONObject(i);
			list.put(copy(p, "packageid", "packagename", "price", "description", "packageicon")
					.put("finish", 0).put("appinit", owned.contains(p.getString("packageid")) ? 1 : 0));
		}
		return ok().put("Package", list);
	}

	JSONObject packageInfo(String packageid) throws Exception {
		JSONObject p = pack(packageid);
		if (p == null) {
			return fail("套餐不存在");
		}
		JSONArray books = new JSONArray();
		for (int j = 0; j < p.getJSONArray("book").length(); j++) {
			books.put(copy(p.getJSONArray("book").getJSONObject(j),
					"bookid", "bookname", "description", "bookicon", "ISBN", "publishtime", "changetime"));
		}
		return ok().put("packageid", packageid).put("changetime", p.getInt("changetime")).put("book", books);
	}

	JSONObject packageUpdate(String packageid, String changetime) throws Exception {
		JSONObject p = pack(packageid);
		if (p == null) {
			return fail("套餐不存在");
		}
		boolean old = changetime == null || Integer.parseInt(changetime) < p.getInt("changetime");
		return ok().put("Version", old ? "OLD" : "NEW");
	}

	JSONObject bookInfo(String bookid) throws Exception {
		JSONObject b = book(bookid);
		if (b == null) {
			return fail("教材不存在");
		}
		return ok().put("Bookid", bookid).put("Press", b.getString("press")).put("Wordsize", b.getString("wordsize"))
				.put("Wordurl", wordurl(b)).put("Unit", b.getJSONArray("unit"));
	}

	static String kind(String type) {
		return "1".equals(type) ? "read" : "2".equals(type) ? "listen" : "3".equals(type) ? "speak" : null;
	}

	static boolean hasLessons(JSONObject book, String kind) throws Exception {
		JSONArray units = book.getJSONArray("unit");
		for (int i = 0; i < units.length(); i++) {
			if (kind == null || units.getJSONObject(i).getJSONArray(kind).length() > 0) {
				return true;
			}
		}
		return false;
	}

	// E_getbooklist (owned=true: books of the user's packages) and E_getaddlist (the others).
	JSONObject bookList(Collection<String> userPackages, String type, boolean owned) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < packages.length(); i++) {
			JSONObject p = packages.getJSONObject(i);
			if (userPackages.contains(p.getString("packageid")) != owned) {
				continue;
			}
			for (int j = 0; j < p.getJSONArray("book").length(); j++) {
				JSONObject b = p.getJSONArray("book").getJSONObject(j);
				if (hasLessons(b, kind(type))) {
					list.put(copy(b, "bookicon", "bookname", "bookid", "description", "publishtime"));
				}
			}
		}
		return ok().put("List", list);
	}

	JSONObject classList(String bookid, String type) throws Exception {
		JSONObject b = book(bookid);
		if (b == null || kind(type) == null) {
			return fail("此书内容还未组织完毕");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < b.getJSONArray("unit").length(); i++) {
			JSONArray lessons = b.getJSONArray("unit").getJSONObject(i).getJSONArray(kind(type));
			for (int j = 0; j < lessons.length(); j++) {
				JSONObject c = lessons.getJSONObject(j);
				list.put(new JSONObject().put("classid", c.getString("classid")).put("classicon", "icons/c" + c.getString("classid") + ".png")
						.put("classurl", c.getString("resurl")).put("description", c.getString("description"))
						.put("classname", c.getString("title")));
			}
		}
		return ok().put("list", list);
	}
}
