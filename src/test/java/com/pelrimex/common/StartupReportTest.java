package com.pelrimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.utils.DataUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartupReportTest {
	private static final String KEY = "pelrimex.StartupStatisticKey";
	private HttpServer server;
	private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// 统计服务器由测试在本机启动，JVM的代理设置把固定的统计地址指向它。
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			requests.add(exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void start() {
		AppContext.startupReported = false;
		Robolectric.buildActivity(TestActivity.class).setup();
	}

	@Test
	public void offlineStartsCountUpAndOnlineStartSendsAndResets() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		start();
		assertEquals(2L, DataUtils.getPreference(KEY, -1L));
		assertNull(requests.poll());

		shadowOf(cm).setActiveNetworkInfo(online);
		start();
		String request = requests.poll(10, TimeUnit.SECONDS);
		assertEquals(0L, DataUtils.getPreference(KEY, -1L));
		assertEquals("/apps/statistics/startreport.html", request.substring(0, request.indexOf('?')));
		assertEquals(new HashSet<String>(Arrays.asList("from=com.pelrimex.common", "type=startUp", "count=3", "deviceid=860000000000001")),
				new HashSet<String>(Arrays.asList(request.substring(request.indexOf('?') + 1).split("&"))));

		// 同一进程中只报告一次：之后的离线启动不再计数。
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(TestActivity.class).setup();
		assertEquals(0L, DataUtils.getPreference(KEY, -1L));
	}
}
