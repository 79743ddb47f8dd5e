/*
 * Tests the start-up report made when an activity is created. Offline starts add to a stored
 * counter. The first online start posts the count, the package name and the device id to the
 * statistics service, then resets the counter. setUp starts a local HTTPS server and a one-shot
 * CONNECT proxy, and sets the JVM's https proxy properties so the fixed remote address reaches
 * that server. tearDown undoes these settings. Each received request is queued as its path, "?",
 * and the decoded form body.
 */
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
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class StartupReportTest {
	/**
	 * Preference key under which DataUtils keeps the count of starts not yet reported.
	 */
	private static final String KEY = "pelrimex.StartupStatisticKey";
	private HttpsServer server;
	private ServerSocket proxy;
	private SSLSocketFactory defaultFactory;
	private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// 统计服务器由测试在本机以HTTPS启动，证书由keytool生成，只有本测试信任它。
		File store = new File(temp.getRoot(), "stats.p12");
		char[] password = "changeit".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
				"-storetype", "PKCS12", "-storepass", "changeit", "-alias", "stats", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=stats.example", "-ext", "san=dns:stats.example", "-validity", "2").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// One keystore supplies both the server's key and the only trusted certificate, so a
		// client using this context accepts exactly this self-signed server.
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		// The previous default factory is kept for tearDown to restore; otherwise later tests in
		// the same JVM would trust only this certificate.
		defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			requests.add(exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// JVM的代理设置把固定的统计地址指向本机的代理：它读完CONNECT请求，再在两端之间转发字节。
		proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread tunnel = new Thread(() -> {
			// Only one connection is accepted, so each test can carry a single tunnelled request.
			try (Socket client = proxy.accept(); Socket target = new Socket("127.0.0.1", server.getAddress().getPort())) {
				InputStream in = client.getInputStream();
				// Shifts each byte into last until the four most recent bytes are CR LF CR LF, the
				// blank line that ends the CONNECT request's headers; end of stream also stops the
				// loop.
				for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) != -1;) {
					last = (last << 8) | c;
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
				Thread back = new Thread(() -> {
					try {
						target.getInputStream().transferTo(client.getOutputStream());
					} catch (IOException e) {
					}
				});
				back.start();
				in.transferTo(target.getOutputStream());
				// Half-closing the target tells the server the client is done, and join then waits
				// until the response has been copied back.
				target.shutdownOutput();
				back.join();
			} catch (Exception e) {
			}
		});
		// Daemon, so a tunnel still blocked in accept does not keep the JVM alive.
		tunnel.setDaemon(true);
		tunnel.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
	}

	@After
	public void tearDown() throws IOException {
		server.stop(0);
		proxy.close();
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	private void start() {
		// Host.reset marks the report as already done; clearing the flag makes this start count or
		// send.
		AppContext.startupReported = false;
		Robolectric.buildActivity(TestActivity.class).setup();
	}

	@Test
	public void offlineStartsCountUpAndOnlineStartSendsAndResets() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default active network is saved before it is cleared, so the test can go back online
		// later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		start();
		assertEquals(2L, DataUtils.getPreference(KEY, -1L));
		assertNull(requests.poll());

		shadowOf(cm).setActiveNetworkInfo(online);
		// The third start is online: the two stored starts plus this one give count=3, and the
		// counter drops to 0.
		start();
		String request = requests.poll(10, TimeUnit.SECONDS);
		assertEquals(0L, DataUtils.getPreference(KEY, -1L));
		assertEquals("/apps/statistics/startreport.html", request.substring(0, request.indexOf('?')));
		// Parameters are compared as sets, so their order in the body does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("from=com.pelrimex.common", "type=startUp", "count=3", "deviceid=860000000000001")),
				new HashSet<String>(Arrays.asList(request.substring(request.indexOf('?') + 1).split("&"))));

		// 同一进程中只报告一次：之后的离线启动不再计数。
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(TestActivity.class).setup();
		assertEquals(0L, DataUtils.getPreference(KEY, -1L));
	}
}
