/*
 * Tests of how ApiClient handles a 401 from /auth. With a refresh token and a user id saved, the
 * request is sent once more with both as headers, and the token from the successful reply is
 * stored. A second 401, or a missing saved token, ends with the 401 handed back. The handler at
 * /API/m/auth is added before each test and removed after it, and it records every request it
 * gets.
 */
package com.elmevia.android.io;

import android.content.Context;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.util.LastLocationProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ApiClient's one retry after a 401 with a stored refresh token. ApiClient keeps the base URL it
 * was loaded with, so the answering path is added to the running stand-in server for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientRetryTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds one "Refresh-Token/User-Id" entry per request, in order. A missing header shows as
	 * null.
	 */
	private final List<String> seen = new ArrayList<>();
	private HttpServer http;
	/**
	 * The number of requests, counted from the first, that are answered 401.
	 */
	private int unauthorized;
	/**
	 * The Cookie header of the most recent request.
	 */
	private String cookie;

	@Before
	public void addPath() throws Exception {
		// ApiServer offers no getter for its HttpServer, so the field is found by its type.
		// ApiServer declares one such field.
		for (Field field : ApiServer.class.getDeclaredFields()) {
			if (field.getType() == HttpServer.class) {
				field.setAccessible(true);
				http = (HttpServer) field.get(AppTestSupport.server());
			}
		}
		// Answers 401 to the first `unauthorized` requests, then 200 with a new token.
		http.createContext("/API/m/auth", ex -> {
			// Kept so the test can check that the retried request carried a cookie.
			cookie = ex.getRequestHeaders().getFirst("Cookie");
			seen.add(ex.getRequestHeaders().getFirst("Refresh-Token") + "/" + ex.getRequestHeaders().getFirst("User-Id"));
			// For example, with unauthorized = 1 the first request (size 1) is refused and the
			// second (size 2) gets 200.
			boolean refused = seen.size() <= unauthorized;
			if (!refused) {
				ex.getResponseHeaders().set("Refresh-Token", "new");
			}
			byte[] body = (refused ? "{}" : "{\"data\":{}}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(refused ? 401 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	@After
	public void removePath() {
		// The server outlives each test, and createContext refuses a path that is already bound,
		// so the next @Before needs the path removed.
		http.removeContext("/API/m/auth");
	}

	@Test
	public void unauthorizedIsRetriedOnceWithTheStoredToken() {
		LastLocationProvider.saveRefreshToken(context, "old");
		LastLocationProvider.saveUserId(context, 7);
		unauthorized = 1;
		// The first attempt goes out without token headers, even though a token is saved. Only the
		// retry after the 401 adds "old" and user id 7.
		ApiClient.ApiResponse response = ApiClient.request(context, 1, "/auth", null);
		assertEquals(200, response.statusCode);
		assertEquals("{\"data\":{}}", response.body);
		assertEquals("[null/null, old/7]", seen.toString());
		assertEquals("new", LastLocationProvider.getRefreshToken(context));
		assertTrue(cookie, cookie.contains("ltc="));

		seen.clear();
		// Both requests are now refused, so the one retry, sent with the token "new", also gets a
		// 401, and that 401 is returned.
		unauthorized = 2;
		assertEquals(401, ApiClient.request(context, 1, "/auth", null).statusCode);
		assertEquals("[null/null, new/7]", seen.toString());
	}

	@Test
	public void unauthorizedWithoutTokenIsNotRetried() {
		unauthorized = 1;
		// With no token saved, the 401 is returned after a single request.
		assertEquals(401, ApiClient.request(context, 2, "/auth", null).statusCode);
		assertEquals("[null/null]", seen.toString());
		LastLocationProvider.saveRefreshToken(context, "old");
		seen.clear();
		// With only the token saved in this test, the request is still not retried.
		assertEquals(401, ApiClient.request(context, 2, "/auth", null).statusCode);
		assertEquals("[null/null]", seen.toString());
	}
}
