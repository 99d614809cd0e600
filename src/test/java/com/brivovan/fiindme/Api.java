package com.brivovan.fiindme;

import com.brivovan.fiindme.utils.AppSettings;
import com.brivovan.fiindme.utils.Constants;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Test helpers that talk to the stub server directly, to set up members before a screen opens. */
public class Api {

	private static final AtomicInteger counter = new AtomicInteger();

	/** Sends name/value pairs as one GET command; returns the reply's Data object. */
	public static JSONObject call(String... pairs) throws Exception {
		AppStart.server();
		StringBuilder url = new StringBuilder(Constants.BASE_URL);
		for (int i = 0; i < pairs.length; i += 2) {
			url.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1], "ISO-8859-1"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = connection.getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			return new JSONObject(body).getJSONObject("Response").getJSONObject("Data");
		}
	}

	/** A unique email for a new member. */
	public static String email(String name) {
		return name.toLowerCase() + counter.incrementAndGet() + "@example.com";
	}

	/** Registers a member (password "secret", born 1990-05-20); returns its id. */
	public static String register(String name, String email, String gender) throws Exception {
		return call("Command", "UserRegistration", "Name", name, "lastname", "Test", "UserName", name,
				"Age", "36", "Dob", "1990-05-20", "Email", email, "Password", "secret", "Country", "India",
				"Gender", gender, "IntrestedIn", "Both", "Devicetype", "A", "Deviceid", "").getString("MyID");
	}

	/** Stores the id as the signed-in member, as LoginActivity does. */
	public static void signIn(String id) {
		new AppSettings(RuntimeEnvironment.getApplication()).setCurrentUserIId(id);
	}
}
