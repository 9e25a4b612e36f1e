// Stand-in for the app's backend: accounts kept in memory, SMS codes stored instead of sent, activation codes, feedback.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {
	private final Catalogue catalogue;
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> paidCodes = new HashMap<String, String>();
	final List<String[]> feedback = Collections.synchronizedList(new ArrayList<String[]>());
	private final Random random = new Random();
	private int nextId = 100001;

	Accounts(Catalogue catalogue) throws Exception {
		this.catalogue = catalogue;
		JSONArray seed = catalogue.data.getJSONArray("users");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject u = seed.getJSONObject(i).put("packages", new JSONObject());
			users.add(u);
			nextId = Math.max(nextId, Integer.parseInt(u.getString("userid")) + 1);
		}
	}

	// A user by user id, phone, e-mail or user name.
	synchronized JSONObject find(String account) {
		for (JSONObject u : users) {
			if (account != null && (account.equals(u.optString("userid")) || account.equals(u.optString("phone"))
					|| account.equals(u.optString("email")) || account.equals(u.optString("username")))) {
				return u;
			}
		}
		return null;
	}

	private JSONObject find(String key, String value) {
		for (JSONObject u : users) {
			if (value != null && value.equals(u.optString(key))) {
				return u;
			}
		}
		return null;
	}

	synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	synchronized void addPaidCode(String code, String packageid) {
		paidCodes.put(code, packageid);
	}

	synchronized void givePackage(String account, String packageid) throws Exception {
		String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		find(account).getJSONObject("packages").put(packageid, end);
	}

	synchronized List<String> owned(String userid) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONObject u = find("userid", userid);
		if (u != null) {
			Iterator<String> it = u.getJSONObject("packages").keys();
			while (it.hasNext()) {
				ids.add(it.next());
			}
		}
		return ids;
	}

	// The user's packages as the app keeps them: the text of a JSON array, "" for none.
	private String packagelist(JSONObject u) throws Exception {
		JSONArray list = new JSONArray();
		JSONObject owned = u.getJSONObject("packages");
		for (String id : owned(u.getString("userid"))) {
			list.put(Catalogue.copy(catalogue.pack(id), "packageid", "packagename", "packageicon", "description")
					.put("endtime", owned.getString(id)));
		}
		return list.length() == 0 ? "" : list.toString();
	}

	synchronized JSONObject login(String type, String account, String password) throws Exception {
		JSONObject u = find("email".equals(type) ? "email" : "phone", account);
		if (u == null || !u.getString("password").equals(password)) {
			return Catalogue.fail("账号或密码错误");
		}
		long now = System.currentTimeMillis();
		u.put("ticket", Long.toHexString(random.nextLong()));
		JSONObject r = Catalogue.ok().put("UserID", u.getString("userid")).put("UserName", u.getString("username"))
				.put("NikiName", u.getString("nikiname")).put("Ticket", u.getString("ticket"))
				.put("TicketTime", String.valueOf(now / 1000)).put("Phone", u.getString("phone"))
				.put("Email", u.getString("email")).put("Location", u.getString("location"))
				.put("School", u.getString("school")).put("Grade", u.getString("grade"))
				.put("Viplist", "").put("Packagelist", packagelist(u));
		// The latest package the user holds; without one, the first package is shown (the app hides it while Packagelist is "").
		List<String> owned = owned(u.getString("userid"));
		JSONObject p = catalogue.pack(owned.isEmpty() ? catalogue.packages.getJSONObject(0).getString("packageid")
				: owned.get(owned.size() - 1));
		JSONObject book = p.getJSONArray("book").getJSONObject(0);
		return r.put("Packageid", p.getString("packageid")).put("Packagename", p.getString("packagename"))
				.put("Bookid", book.getString("bookid")).put("Bookinfo", catalogue.loginBook(book));
	}

	synchronized JSONObject sendCode(String phone) throws Exception {
		smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return Catalogue.ok();
	}

	synchronized JSONObject checkCode(String phone, String code) throws Exception {
		return code != null && code.equals(smsCodes.get(phone)) ? Catalogue.ok() : Catalogue.fail("验证码错误");
	}

	synchronized JSONObject register(String phone, String code, String password) throws Exception {
		if (find("phone", phone) != null) {
			return Catalogue.fail("该手机号已注册");
		}
		if (code == null || !code.equals(smsCodes.get(phone))) {
			return Catalogue.fail("验证码错误");
		}
		smsCodes.remove(phone);
		String id = String.valueOf(nextId++);
		users.add(new JSONObject().put("userid", id).put("username", phone).put("nikiname", phone).put("phone", phone)
				.put("email", "").put("password", password).put("location", "").put("school", "").put("grade", "0")
				.put("packages", new JSONObject()));
		return Catalogue.ok().put("UserID", id);
	}

	synchronized JSONObject setPassword(String phone, String code, String password) throws Exception {
		JSONObject u = find("phone", phone);
		if (u == null) {
			return Catalogue.fail("该手机号未注册");
		}
		if (code == null || !code.equals(smsCodes.get(phone))) {
			return Catalogue.fail("验证码错误");
		}
		smsCodes.remove(phone);
		u.put("password", password);
		return Catalogue.ok();
	}

	// E_userupdate: either field + value (username, nikiname, email) or the profile form (nikiname, grade, school, location).
	synchronized JSONObject update(Map<String, String> p) throws Exception {
		JSONObject u = find("userid", p.get("userid"));
		if (u == null) {
			return Catalogue.fail("用户不存在");
		}
		String field = p.get("field");
		if (field == null) {
			for (String k : new String[] { "nikiname", "grade", "school", "location" }) {
				if (p.containsKey(k)) {
					u.put(k, p.get(k));
				}
			}
			return Catalogue.ok();
		}
		if (!field.equals("username") && !field.equals("nikiname") && !field.equals("email")) {
			return Catalogue.fail("无法修改该项");
		}
		JSONObject other = find(field, p.get("value"));
		if (!field.equals("nikiname") && other != null && other != u) {
			return Catalogue.fail(field.equals("email") ? "该邮箱已被使用" : "该用户名已被使用");
		}
		u.put(field, p.get("value"));
		return Catalogue.ok();
	}

	synchronized JSONObject changePassword(String userid, String old, String password) throws Exception {
		JSONObject u = find("userid", userid);
		if (u == null || !u.getString("password").equals(old)) {
			return Catalogue.fail("原密码错误");
		}
		u.put("password", password);
		return Catalogue.ok();
	}

	JSONObject feedback(String userid, String content) throws Exception {
		feedback.add(new String[] { userid, content });
		return Catalogue.ok();
	}

	// Only codes a test registered with addPaidCode are valid; each is used once.
	synchronized JSONObject activate(String userid, String code) throws Exception {
		JSONObject u = find("userid", userid);
		String packageid = paidCodes.get(code);
		if (u == null) {
			return Catalogue.fail("用户不存在");
		}
		if (packageid == null) {
			return Catalogue.fail("激活码无效");
		}
		if (u.getJSONObject("packages").has(packageid)) {
			return Catalogue.fail("Error_User_Acted");
		}
		paidCodes.remove(code);
		givePackage(userid, packageid);
		return Catalogue.ok().put("UserID", userid).put("Viplist", "").put("Packagelist", packagelist(u));
	}
}
