/*
 * Robolectric tests that run the app's two network tasks against the server AppStart provides,
 * plus two checks of HttpHelper. Each task test goes through get or upload, which start the task
 * and pump Robolectric until the Reply records a callback, then checks the data or message it
 * kept. The last case in each task test repoints Constants.BASE_URL, so it must stay after the
 * successful and refused calls. HttpHelper.read is fed bytes from memory, and doGet is pointed at
 * a local server that sends the raw query string back as the body.
 */
package com.brivovan.fiindme.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.brivovan.fiindme.Api;
import com.brivovan.fiindme.AppStart;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {

	/**
	 * Built fresh in setUp and handed to every task as its activity.
	 */
	private Activity activity;

	/**
	 * Keeps what the task's last callback passed; done turns true on either callback and is what
	 * get and upload wait for.
	 */
	static class Reply implements APIResponseListener {
		Object data;
		String error;
		boolean done;

		@Override
		public void onSuccess(Object data) {
			this.data = data;
			done = true;
		}

		@Override
		public void onError(String message) {
			error = message;
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppStart.server();
		AppStart.grantPermissions();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		AppStart.server();
	}

	/**
	 * Reads the arguments as name, value, name, value; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	private static List<NameValuePair> pairs(String... nameValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValues.length; i += 2) {
			list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		}
		return list;
	}

	private Reply get(String... nameValues) {
		Reply reply = new Reply();
		new APICallTask(activity, reply, pairs(nameValues), true).execute();
		// Fails the test if idleUntil reports that the condition never came true, that is, the
		// task made no callback.
		assertTrue(AppStart.idleUntil(() -> reply.done));
		return reply;
	}

	private Reply upload(String... nameValues) {
		Reply reply = new Reply();
		new APICallTaskMultipleImageUpload(activity, reply, pairs(nameValues), null).execute();
		assertTrue(AppStart.idleUntil(() -> reply.done));
		return reply;
	}

	@Test
	public void apiCallTaskRoutesRepliesBySuccess() throws Exception {
		String email = Api.email("Ida");
		String id = Api.register("Ida", email, "Female");

		Reply ok = get("Command", "UserLogin", "Email", email, "Password", "secret");
		assertEquals(id, ((JSONObject) ok.data).getString("MyID"));
		assertNull(ok.error);

		// Same account with a wrong password: the server's failure message must reach onError, and
		// no data may be set.
		Reply refused = get("Command", "UserLogin", "Email", email, "Password", "wrong");
		assertNull(refused.data);
		assertEquals("Invalid email or password.", refused.error);

		// Moving the base URL away from the command script makes the call fail; the task must
		// still end the wait, yet leave both data and error null.
		Constants.BASE_URL = Constants.FILE_BASE_URL + "missing?";
		Reply none = get("Command", "UserLogin", "Email", email, "Password", "secret");
		assertNull(none.data);
		assertNull(none.error);
	}

	@Test
	public void uploadTaskRoutesRepliesBySuccess() throws Exception {
		String email = Api.email("Jon");
		String[] registration = { "Command", "UserRegistration", "Name", "Jon", "lastname", "Roe", "UserName", "jon",
				"Email", email, "Password", "secret", "Dob", "1990-05-20", "Gender", "Male" };

		Reply ok = upload(registration);
		assertEquals(AppStart.server().member(email).get("ID"), ((JSONObject) ok.data).getString("MyID"));
		assertNull(ok.error);

		// Registering the same email a second time is refused, so the upload task must pass the
		// server's message to onError.
		Reply refused = upload(registration);
		assertNull(refused.data);
		assertEquals("Email is already registered.", refused.error);

		Constants.BASE_URL = Constants.FILE_BASE_URL + "missing?";
		Reply none = upload(registration);
		assertNull(none.data);
		assertNull(none.error);
	}

	@Test
	public void readKeepsACharacterSplitAcrossTwoReads() throws Exception {
		// The leading x puts each é's two UTF-8 bytes at odd offsets 1 to 1200 of 1201, so any
		// even-sized read boundary, 1024 for example, cuts a character in two.
		String body = "x" + "\u00e9".repeat(600);
		assertEquals(body, HttpHelper.read(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void doGetBuildsTheQuery() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below with getAddress.
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			// Sends back the raw query, so the assertions see exactly what doGet put after the
			// question mark.
			byte[] body = exchange.getRequestURI().getRawQuery().getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		echo.start();
		try {
			String base = "http://127.0.0.1:" + echo.getAddress().getPort() + "/ReceiveUploads.php";
			Bundle one = new Bundle();
			one.putString("Command", "UserList");
			assertEquals("Command=UserList", HttpHelper.doGet(base + "?", one));
			// Both bases must give the same query, so doGet neither drops nor doubles the question
			// mark.
			assertEquals("Command=UserList", HttpHelper.doGet(base, one));

			Bundle many = new Bundle();
			many.putString("Command", "Chat");
			// The é must go out as %E9, its ISO-8859-1 byte; spaces become +, and &, = and ? are
			// percent-encoded.
			many.putString("Message", "Caf\u00e9 at 5 & 6 = 11?");
			many.putString("MyID", "7");
			// Compared as sets because the order in which a Bundle gives its keys is not fixed.
			assertEquals(new HashSet<String>(Arrays.asList("Command=Chat", "MyID=7",
					"Message=Caf%E9+at+5+%26+6+%3D+11%3F")),
					new HashSet<String>(Arrays.asList(HttpHelper.doGet(base + "?", many).split("&"))));
		} finally {
			echo.stop(0);
		}
	}
}
