// Stands in for the app's server script (ReceiveUploads.php), which is not to be had here: keeps members, pictures, follows, blocks, reports and chats in memory on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Commands come as GET to .../ReceiveUploads.php with the pairs in the query, or as a multipart
 * POST to the same path with the pairs in the query and the files as parts. Stored files are served
 * by GET at the relative path the member fields hold, e.g. /images/&lt;name&gt;.jpg.
 */
public class StubServer implements HttpHandler {

	/** The member's text fields, in the order they are written. */
	private static final String[] FIELDS = { "ID", "Name", "LastName", "UserName", "Email", "Gender", "Age", "Dob",
			"Country", "City", "Address", "Zodiac", "PersonalInfo", "Personality", "DefaultPercent", "IntrestedIn",
			"AgeGroup", "LocationOnOff", "Lati", "Long", "CheckInLat", "CheckInLong", "ProfilePic", "ProfilePic1",
			"ProfilePic2", "ProfilePic3", "ProfilePic4", "CoverPic", "CoverPic1", "CoverPic2", "CoverPic3",
			"CoverPic4", "DefaultProfile", "DefaultCover", "ProfileVideo" };
	private static final List<String> SLOTS = Arrays.asList(FIELDS).subList(22, 32);
	/** In this order, index % 4 is the element: fire, earth, air, water. */
	private static final List<String> SIGNS = Arrays.asList("aries", "taurus", "gemini", "cancer", "leo", "virgo",
			"libra", "scorpio", "sagittarius", "capricorn", "aquarius", "pisces");

	private final HttpServer server;
	private final Map<String, Map<String, String>> members = new LinkedHashMap<String, Map<String, String>>();
	/** "a>b": a follows b, or a has blocked b. */
	private final Set<String> follows = new HashSet<String>(), blocks = new HashSet<String>();
	private final List<String[]> messages = new ArrayList<String[]>(), reports = new ArrayList<String[]>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int lastId;

	private StubServer(HttpServer server) {
		this.server = server;
	}

	/** Port 0 takes any free port. */
	public static StubServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StubServer stub = new StubServer(http);
		http.createContext("/", stub);
		http.start();
		return stub;
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = start(Integer.parseInt(args[0]));
		System.out.println("BASE_URL      http://127.0.0.1:" + stub.port() + "/ReceiveUploads.php?");
		System.out.println("FILE_BASE_URL http://127.0.0.1:" + stub.port() + "/");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A copy of the member's fields with Password and first_login, or null. */
	public synchronized Map<String, String> member(String email) {
		Map<String, String> m = byEmail(email);
		return m == null ? null : new HashMap<String, String>(m);
	}

	/** Each is {MyID, OppID, Message, DateTime}, oldest first. */
	public synchronized List<String[]> messages() {
		return new ArrayList<String[]>(messages);
	}

	/** Each is {MyID, OppID} of a Spam report. */
	public synchronized List<String[]> reports() {
		return new ArrayList<String[]>(reports);
	}

	public synchronized boolean follows(String id, String otherId) {
		return follows.contains(id + ">" + otherId);
	}

	public synchronized boolean blocks(String id, String otherId) {
		return blocks.contains(id + ">" + otherId);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body;
		String type = "application/json; charset=UTF-8";
		if (path.endsWith("ReceiveUploads.php")) {
			boolean post = "POST".equals(exchange.getRequestMethod());
			// The plain calls encode values as ISO-8859-1, the uploads as UTF-8.
			Map<String, String> params = query(exchange.getRequestURI().getRawQuery(), post ? "UTF-8" : "ISO-8859-1");
			Map<String, String> uploads = new HashMap<String, String>();
			Map<String, byte[]> data = new HashMap<String, byte[]>();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (post && contentType != null && contentType.contains("boundary=")) {
				multipart(readAll(exchange.getRequestBody()), contentType.substring(contentType.indexOf("boundary=") + 9)
						.replace("\"", ""), params, uploads, data);
			}
			body = ("{\"Response\":{\"Data\":{" + command(params, uploads, data) + "}}}").getBytes(StandardCharsets.UTF_8);
		} else {
			body = files.get(path);
			type = "application/octet-stream";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private String command(Map<String, String> p, Map<String, String> uploads, Map<String, byte[]> data) {
		String cmd = value(p, "Command");
		Map<String, String> me = members.get(value(p, "MyID"));
		Map<String, String> opp = members.get(value(p, "OppID"));
		Map<String, String> user = members.get(value(p, "ID"));
		Map<String, String> m;
		StringBuilder list = new StringBuilder();
		switch (cmd) {
		case "UserRegistration":
		case "FbRegistration":
			if (byEmail(p.get("Email")) != null)
				return fail("Email is already registered.");
			m = new HashMap<String, String>();
			for (String field : FIELDS)
				m.put(field, "");
			m.put("ID", String.valueOf(++lastId));
			m.put("DefaultPercent", "0");
			m.put("LocationOnOff", "1");
			m.put("Password", "");
			m.put("first_login", "0");
			copy(p, m, "Name", "Name", "lastname", "LastName", "UserName", "UserName", "Email", "Email", "Password",
					"Password", "Country", "Country", "City", "City", "Gender", "Gender", "Dob", "Dob", "Age", "Age",
					"IntrestedIn", "IntrestedIn", "Lati", "Lati", "Long", "Long");
			setAge(m);
			members.put(m.get("ID"), m);
			storeFiles(m, uploads, data);
			return ok("Registration successful.", login(m));
		case "UserLogin":
			m = byEmail(p.get("Email"));
			if (m == null || !m.get("Password").equals(p.get("Password")))
				return fail("Invalid email or password.");
			return ok("Login successful.", login(m));
		case "FbCheckUser":
			m = byEmail(p.get("Email"));
			if (m == null)
				return fail("User does not exist.");
			return ok("User exists.", login(m));
		case "ForgotPassword":
			m = byEmail(p.get("email"));
			if (m == null)
				return fail("Email is not registered.");
			// No mail is sent here: the new 8-character password replaces the old one at once, and
			// the mail's text is only printed to standard output, though the reply says it went to
			// the member's email.
			m.put("Password", UUID.randomUUID().toString().substring(0, 8));
			System.out.println("To: " + m.get("Email") + "\nSubject: Your temporary password\n\nYour temporary password is "
					+ m.get("Password") + ". Sign in with it or reset it to a new one.\n");
			return ok("A temporary password has been sent to your email.", "");
		case "SetNewPassword":
			for (Map<String, String> each : members.values()) {
				if (!value(p, "Password").isEmpty() && each.get("Password").equals(p.get("Password"))) {
					each.put("Password", value(p, "PasswordNew"));
					return ok("Password changed.", "");
				}
			}
			return fail("Wrong password.");
		case "UpdateFirstLoginMessage":
			if (user == null)
				return notFound();
			user.put("first_login", "1");
			return ok("First login updated.", "");
		case "ProfileView":
			if (opp == null)
				return notFound();
			return ok("", ",\"Members\":" + json(opp, me));
		case "UserList":
		case "Chathistory":
		case "FollowersList":
		case "FollowingList":
			if (me == null)
				return notFound();
			String myId = me.get("ID");
			Set<String> ids = new LinkedHashSet<String>();
			if (cmd.equals("Chathistory")) {
				// Most recent conversation first.
				for (int i = messages.size() - 1; i >= 0; i--) {
					String[] message = messages.get(i);
					if (message[0].equals(myId) || message[1].equals(myId))
						ids.add(message[0].equals(myId) ? message[1] : message[0]);
				}
			} else {
				for (String id : members.keySet()) {
					if (cmd.equals("UserList") ? !id.equals(myId) : cmd.equals("FollowersList")
							? follows.contains(id + ">" + myId) : follows.contains(myId + ">" + id))
						ids.add(id);
				}
			}
			for (String id : ids) {
				if (members.containsKey(id))
					list.append(list.length() == 0 ? "" : ",").append(json(members.get(id), me));
			}
			return ok("", ",\"Members\":[" + list + "]");
		case "Follow":
		case "UnFollow":
			m = members.get(value(p, "FollowingId"));
			if (me == null || m == null)
				return notFound();
			if (cmd.equals("Follow")) {
				follows.add(me.get("ID") + ">" + m.get("ID"));
				return ok("Followed.", "");
			}
			follows.remove(me.get("ID") + ">" + m.get("ID"));
			return ok("Unfollowed.", "");
		case "LocationPrivacy":
			m = members.get(value(p, "id"));
			if (m == null)
				return notFound();
			m.put("LocationOnOff", value(p, "locationOnOff"));
			return ok("Location privacy updated.", "");
		case "UpdateCheckInPosition":
		case "UpdatePosition":
			if (user == null)
				return notFound();
			boolean checkIn = cmd.equals("UpdateCheckInPosition");
			user.put(checkIn ? "CheckInLat" : "Lati", value(p, "Lati"));
			user.put(checkIn ? "CheckInLong" : "Long", value(p, "Long"));
			return ok(!checkIn ? "Position updated." : value(p, "Lati").isEmpty() ? "Checked out." : "Checked in.", "");
		case "UpdatePersonality":
			if (user == null)
				return notFound();
			copy(p, user, "Personality", "Personality", "last5Ans", "last5Ans");
			return ok("Personality updated.", "");
		case "UpdateProfile":
			if (user == null)
				return notFound();
			if (!value(p, "Password").isEmpty()) {
				if (!user.get("Password").equals(p.get("Password")))
					return fail("Old password is wrong.");
				user.put("Password", value(p, "PasswordNew"));
			}
			copy(p, user, "Name", "Name", "lastname", "LastName", "Age", "Age", "Country", "Country", "Zodiac", "Zodiac",
					"Persoinfo", "PersonalInfo", "Defaultper", "DefaultPercent", "city", "City", "address", "Address",
					"Gender", "Gender", "Dob", "Dob", "IntrestedIn", "IntrestedIn", "AgeGroup", "AgeGroup");
			setAge(user);
			// Slots 1 to 5 are CoverPic to CoverPic4, 6 the video.
			for (String slot : value(p, "delete").split(",")) {
				if (slot.matches("[1-6]"))
					clear(user, slot.equals("6") ? "ProfileVideo" : slot.equals("1") ? "CoverPic" : "CoverPic"
							+ (Integer.parseInt(slot) - 1));
			}
			storeFiles(user, uploads, data);
			return ok("Profile updated successfully.", "");
		case "DefProfile":
		case "DefCover":
			if (me == null)
				return notFound();
			boolean profile = cmd.equals("DefProfile");
			for (String slot : SLOTS) {
				String stored = me.get(slot);
				// DefProfile names just the file, DefCover "images/" and the file.
				if (slot.startsWith(profile ? "ProfilePic" : "CoverPic") && !stored.isEmpty()
						&& (profile ? stored.endsWith("/" + p.get(cmd)) : stored.equals(p.get(cmd)))) {
					me.put(profile ? "DefaultProfile" : "DefaultCover", stored);
					return ok("Default picture set.", "");
				}
			}
			return fail("Picture not found.");
		case "Chat":
			if (me == null || opp == null)
				return notFound();
			messages.add(new String[] { me.get("ID"), opp.get("ID"), value(p, "Message"), value(p, "DateTime") });
			return ok("Message sent.", "");
		case "BlockUser":
		case "Reply":
			if (me == null || opp == null)
				return notFound();
			if (cmd.equals("BlockUser") && value(p, "isblock").equals("1")) {
				blocks.add(me.get("ID") + ">" + opp.get("ID"));
				return ok("User blocked.", "");
			}
			blocks.remove(me.get("ID") + ">" + opp.get("ID"));
			return ok(cmd.equals("Reply") ? "You can reply now." : "User unblocked.", "");
		case "Spam":
			if (me == null || opp == null)
				return notFound();
			reports.add(new String[] { me.get("ID"), opp.get("ID") });
			return ok("User reported.", "");
		case "SignOut":
			return ok("Signed out.", "");
		default:
			return fail("Unknown command: " + cmd);
		}
	}

	private static String ok(String message, String more) {
		return "\"Success\":\"True\",\"Message\":" + quote(message) + more;
	}

	private static String fail(String message) {
		return "\"Success\":\"False\",\"Message\":" + quote(message);
	}

	private static String notFound() {
		return fail("User not found.");
	}

	private static String login(Map<String, String> m) {
		return ",\"MyID\":" + quote(m.get("ID")) + ",\"first_login\":" + quote(m.get("first_login"));
	}

	/** The member as the viewer sees it: isFollow, Block and the zodiac points depend on the viewer. */
	private String json(Map<String, String> m, Map<String, String> viewer) {
		String id = m.get("ID"), viewerId = viewer == null ? "" : viewer.get("ID");
		int followers = 0, following = 0;
		for (String pair : follows) {
			if (pair.endsWith(">" + id))
				followers++;
			if (pair.startsWith(id + ">"))
				following++;
		}
		StringBuilder b = new StringBuilder("{");
		for (String field : FIELDS)
			b.append(quote(field)).append(':').append(quote(m.get(field))).append(',');
		b.append("\"Followers\":").append(followers).append(",\"Following\":").append(following);
		b.append(",\"isFollow\":").append(follows.contains(viewerId + ">" + id));
		b.append(",\"Block\":").append(blocks.contains(viewerId + ">" + id) ? 1 : 0);
		b.append(",\"ZpointToDisplay\":").append(quote(viewer == null ? "" : zodiacPoints(viewer.get("Zodiac"), m.get("Zodiac"))));
		return b.append('}').toString();
	}

	/** 100 for signs of one element, 75 for fire and air or earth and water, else 50; "" for an unknown sign. */
	private static String zodiacPoints(String a, String b) {
		int i = SIGNS.indexOf(a.toLowerCase()), j = SIGNS.indexOf(b.toLowerCase());
		if (i < 0 || j < 0)
			return "";
		return (i - j) % 4 == 0 ? "100" : (i - j) % 2 == 0 ? "75" : "50";
	}

	private Map<String, String> byEmail(String email) {
		for (Map<String, String> m : members.values()) {
			if (m.get("Email").equalsIgnoreCase(email))
				return m;
		}
		return null;
	}

	/** Pairs of parameter name and field name; only parameters that were sent are copied. */
	private static void copy(Map<String, String> p, Map<String, String> m, String... names) {
		for (int i = 0; i < names.length; i += 2) {
			if (p.containsKey(names[i]))
				m.put(names[i + 1], p.get(names[i]));
		}
	}

	private static void setAge(Map<String, String> m) {
		try {
			if (!m.get("Dob").isEmpty())
				m.put("Age", String.valueOf(Period.between(LocalDate.parse(m.get("Dob")), LocalDate.now()).getYears()));
		} catch (DateTimeParseException e) {
			// a date that does not parse leaves the Age that was sent
		}
	}

	/** A new picture becomes the default when the member has none yet. */
	private void storeFiles(Map<String, String> m, Map<String, String> uploads, Map<String, byte[]> data) {
		for (String slot : uploads.keySet()) {
			if (SLOTS.contains(slot) || slot.equals("ProfileVideo")) {
				clear(m, slot);
				m.put(slot, uploads.get(slot));
				files.put(uploads.get(slot), data.get(uploads.get(slot)));
				String def = slot.startsWith("ProfilePic") ? "DefaultProfile" : slot.startsWith("CoverPic") ? "DefaultCover" : null;
				if (def != null && m.get(def).isEmpty())
					m.put(def, uploads.get(slot));
			}
		}
	}

	private void clear(Map<String, String> m, String slot) {
		files.remove(m.get(slot));
		if (m.get("DefaultProfile").equals(m.get(slot)))
			m.put("DefaultProfile", "");
		if (m.get("DefaultCover").equals(m.get(slot)))
			m.put("DefaultCover", "");
		m.put(slot, "");
	}

	private static String value(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static Map<String, String> query(String raw, String charset) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (raw == null)
			return p;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return p;
	}

	/**
	 * File parts get a unique name under images/ (covers), profilePic/ or video/, put in uploads by
	 * part name and in data by that path; parts without a file name are parameters.
	 */
	private static void multipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, String> uploads, Map<String, byte[]> data) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (pos >= 0) {
			int start = pos + delimiter.length - 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, start);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
			if (name != null && fileName == null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			} else if (name != null) {
				int dot = fileName.lastIndexOf('.');
				String folder = name.startsWith("CoverPic") ? "images/" : name.startsWith("ProfilePic") ? "profilePic/" : "video/";
				String path = folder + UUID.randomUUID() + (dot >= 0 ? fileName.substring(dot) : "");
				uploads.put(name, path);
				data.put(path, content);
			}
			pos = next + 2;
		}
	}

	private static String attribute(String headers, String key) {
		String marker = " " + key + "=\"";
		if (headers.indexOf(marker) < 0)
			marker = ";" + key + "=\"";
		int i = headers.indexOf(marker);
		return i < 0 ? null : headers.substring(i + marker.length(), headers.indexOf('"', i + marker.length()));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** Non-ASCII goes out as \\u escapes, so the reply is plain ASCII whatever charset the reader uses. */
	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}
}
