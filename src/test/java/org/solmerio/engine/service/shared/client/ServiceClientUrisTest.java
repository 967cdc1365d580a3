package org.solmerio.engine.service.shared.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melnevo.server.standin.StandInServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.lib.commons.collections.ListMap;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.version.Version;

/** Tests how {@link ServiceClientUris} builds the URLs of service calls and how {@link ServiceClientUtils} makes them. */
class ServiceClientUrisTest {

	/** A server whose URL lacks the trailing slash. */
	private static final ServerDetails SERVER = new ServerDetails("http://melnevo.example", "u", "p");

	/** Versioned project calls encode each path segment and the commit; empty options are left out. */
	@Test
	void buildsVersionedProjectUrl() {
		assertEquals("http://melnevo.example/api/v6.0/projects/shop/source-code-download/src/My%20File%23.java"
				+ "?t=main%3AHEAD",
				ServiceClientUris.getProject("source-code-download", SERVER, new Version(6, 0), "shop",
						"src/My File#.java",
						ServiceClientUris.createCommitDescriptorOption(CommitDescriptor.latestOnBranch("main")),
						Pair.createPair("baseline", null)));
	}

	/** Unversioned project calls end with a slash; a key with several values is repeated. */
	@Test
	void buildsProjectUrlWithRepeatedOption() {
		ListMap<String, String> options = ListMap.fromNonEmptyPairs(
				Pair.createPair("end", new CommitDescriptor("main", 1700000000000L).toServiceCallFormat()));
		options.add("partitions", "unit");
		options.add("partitions", "ui tests");
		assertEquals("http://melnevo.example/api/projects/shop/impacted-tests/?end=main%3A1700000000000"
				+ "&partitions=unit&partitions=ui%20tests",
				ServiceClientUris.getProject("impacted-tests", SERVER, "shop", options));
	}

	/** Legacy calls put the project under {@code p/} and end the service name with a slash. */
	@Test
	void buildsLegacyUrls() {
		assertEquals("http://melnevo.example/service-api-info/",
				ServiceClientUris.Legacy.getGlobal("service-api-info", SERVER));
		assertEquals("http://melnevo.example/p/shop/findings/src/A.java?recursive=true",
				ServiceClientUris.Legacy.getProject("findings", SERVER, "shop", "src/A.java",
						Pair.createPair("recursive", "true")));
	}

	/** Calls that find nothing give null and hand their connection back, so one client makes any number of them. */
	@Test
	void notFoundCallsReleaseTheirConnection() throws Exception {
		StandInServer standIn = new StandInServer(StandInServer.DEFAULT_DATA, 0);
		String url = "http://127.0.0.1:" + standIn.start(0) + "/";
		try (CloseableHttpClient client = ServiceClientUtils.getHttpClient(
				new ServerDetails(url, "alice", "alice-token", 1))) {
			for (int i = 0; i < 3; i++) {
				assertNull(HttpRequest.get(IDeserializationFormat.asPlainText(), url + "api/v6.0/projects/none/branches")
						.call(client));
			}
		} finally {
			standIn.stop();
		}
	}

	/** A server whose certificate the Java trust store does not hold is refused. */
	@Test
	void refusesServerWithUntrustedCertificate(@TempDir Path folder) throws Exception {
		String keyStore = folder.resolve("server.p12").toString();
		char[] password = "changeit".toCharArray();
		assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keystore", keyStore, "-storepass", "changeit", "-keyalg", "RSA", "-dname",
				"CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start().waitFor());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new File(keyStore), password), password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			ServerDetails details = new ServerDetails("https://127.0.0.1:" + server.getAddress().getPort() + "/",
					"alice", "alice-token");
			assertThrows(ServiceCallException.class, () -> HttpRequest.with(details,
					HttpRequest.get(IDeserializationFormat.asPlainText(), details.getUrl() + "api/version")));
		} finally {
			server.stop(0);
		}
	}
}
