/*
 * Runs a JDK HttpServer on a loopback port and points the app's service URL at it. LoginRequests
 * are queued through RequestManager, and the tests check the order they reach the server and which
 * listener callback each one gets. The user name in the request body steers the reply: hold waits
 * for the release latch, moved gets a 302, statusNNN gets that code, garbage gets unparsable JSON,
 * and any other name gets a successful login for Ann. Callbacks add user:outcome strings to a
 * blocking queue that next polls.
 */
package com.zenvelin.inpractice.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenvelin.inpractice.AppUtils;
import com.zenvelin.inpractice.data.objects.ResponseObject;
import com.zenvelin.inpractice.data.requests.LoginRequest;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.StatusLine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request queue's rules, against a loopback server this test runs. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
	static final String LOGIN_OK = "{\"InpMobile_LoginResult\":{\"Status\":{\"Code\":\"IP000\"},\"FirstName\":\"Ann\"}}";

	HttpServer server;
	/**
	 * User names in arrival order. The server's handler threads add to it under a lock on the
	 * list.
	 */
	final List<String> served = new ArrayList<>();
	final CountDownLatch release = new CountDownLatch(1);
	final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		AppUtils.initialize(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Pulls the userName value out of the JSON body with a regex. ISO-8859-1 maps each
			// byte to one character, so decoding cannot fail.
			String user = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).replaceAll(".*\"userName\":\"([^\"]*)\".*", "$1");
			synchronized (served) {
				served.add(user);
			}
			try {
				if (user.equals("hold"))
					release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			int code = 200;
			String body = LOGIN_OK;
			if (user.equals("moved")) {
				code = 302;
				exchange.getResponseHeaders().add("Location", LOGIN_OK);
				body = "";
			} else if (user.startsWith("status")) {
				// The code is the text after the six-letter prefix, so status404 gives 404.
				code = Integer.parseInt(user.substring(6));
			} else if (user.equals("garbage")) {
				body = "{not json";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer that there is no body, which covers the empty 302
			// reply.
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.setProperty("inpractice.service.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/mobileservice/");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	LoginRequest request(String user, int priority) {
		LoginRequest request = new LoginRequest(new RequestListener() {
			@Override
			public void onStatus(StatusLine status) {
				results.add(user + ":status " + status.getStatusCode());
			}

			@Override
			public void onResponse(ResponseObject obj) {
				results.add(user + ":response " + ((LoginRequest.LoginResponseObject) obj).FirstName);
			}

			@Override
			public void onError(Exception error) {
				results.add(user + ":error " + error.getClass().getSimpleName());
			}
		}, user, "pw");
		// The queue runs lower priority values first, as the first test checks.
		request.setPriority(priority);
		return request;
	}

	String next() throws InterruptedException {
		// Returns null if nothing arrives within 20 seconds, so a missing callback fails the
		// following assertion instead of hanging the test.
		return results.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void queuedRequestsRunLowestPriorityFirst() throws Exception {
		RequestManager.getInstance().enqueue(request("hold", 0));
		// Waiting until hold reaches the server means it is already being served and blocked, so
		// the three requests that follow are all queued before it returns.
		while (served.isEmpty())
			Thread.sleep(10);
		RequestManager.getInstance().enqueue(request("late", 2));
		RequestManager.getInstance().enqueue(request("toc", 1));
		RequestManager.getInstance().enqueue(request("first", 0));
		release.countDown();
		// Each request yields exactly one callback, so four polls wait for all of them before
		// served is compared.
		for (int i = 0; i < 4; i++)
			next();
		assertEquals(List.of("hold", "first", "toc", "late"), served);
	}

	@Test
	public void outcomesReachTheirCallbacks() throws Exception {
		// The latch is opened first, so no request blocks in this test.
		release.countDown();
		RequestManager.getInstance().enqueue(request("moved", 0));
		// A redirect is not followed: its Location is parsed as the body.
		assertEquals("moved:response Ann", next());
		RequestManager.getInstance().enqueue(request("status404", 0));
		assertEquals("status404:status 404", next());
		RequestManager.getInstance().enqueue(request("status500", 0));
		assertEquals("status500:status 500", next());
		RequestManager.getInstance().enqueue(request("garbage", 0));
		assertTrue(next().startsWith("garbage:error"));
		RequestManager.getInstance().enqueue(request("ok", 0));
		assertEquals("ok:response Ann", next());
	}
}
