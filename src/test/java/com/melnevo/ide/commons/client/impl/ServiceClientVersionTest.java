package com.melnevo.ide.commons.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melnevo.commons.ServiceApiInfo;
import com.melnevo.server.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.service.shared.client.ServerDetails;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.client.ServiceClientUtils;
import org.solmerio.lib.commons.version.Version;

/**
 * Tests which server API versions the two clients accept, how the legacy client adapts to old versions and how long
 * the clients wait for findings.
 */
class ServiceClientVersionTest {

	/** A server that is never called. */
	private static final ServerDetails SERVER = new ServerDetails("http://melnevo.example", "u", "p");

	/** The 6.x client needs 6.0 within the server's range of API versions. */
	@Test
	void sixXClientNeedsVersionSixInRange() throws ServiceCallException {
		new Melnevo6xIdeServiceClient(SERVER, ServiceClientUtils::getHttpClient,
				new ServiceApiInfo(new Version(6, 5), new Version(5, 8), null));
		assertThrows(ServiceCallException.class, () -> new Melnevo6xIdeServiceClient(SERVER,
				ServiceClientUtils::getHttpClient, new ServiceApiInfo(new Version(5, 9), new Version(5, 0), null)));
		assertThrows(ServiceCallException.class, () -> new Melnevo6xIdeServiceClient(SERVER,
				ServiceClientUtils::getHttpClient, new ServiceApiInfo(new Version(7, 0), new Version(6, 1), null)));
	}

	/** The legacy client refuses API versions below 5 and asks for project mappings by GET below version 7. */
	@Test
	void legacyClientAdaptsToOldVersions() throws Exception {
		assertThrows(ServiceCallException.class,
				() -> new LegacyIdeServiceClient(SERVER, ServiceClientUtils::getHttpClient, 4));

		StandInServer standIn = new StandInServer(StandInServer.DEFAULT_DATA, 6);
		try {
			ServerDetails server = new ServerDetails("http://127.0.0.1:" + standIn.start(0), "alice", "alice-token");
			LegacyIdeServiceClient client = new LegacyIdeServiceClient(server, ServiceClientUtils::getHttpClient, 6);
			assertEquals("shop-core", client.calculateProjectMappings("shop",
					List.of("core/src/main/java/com/example/shop/Cart.java"), "main").get(0).to.replaceAll("/$", ""));
		} finally {
			standIn.stop();
		}
	}

	/** Both clients wait for findings twice the server's timeout: an answer after 1.3 s comes within 2 s. */
	@Test
	void findingsAreAwaitedTwiceTheTimeout() throws Exception {
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", exchange -> {
			try {
				Thread.sleep(1300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		slow.start();
		try {
			ServerDetails server = new ServerDetails("http://127.0.0.1:" + slow.getAddress().getPort() + "/", "u",
					"p", 1);
			CommitDescriptor main = CommitDescriptor.latestOnBranch("main");
			assertNull(new Melnevo6xIdeServiceClient(server, ServiceClientUtils::getHttpClient,
					new ServiceApiInfo(new Version(6, 0), new Version(6, 0), null)).getFindings("shop", "A.java", main,
							null, false));
			assertNull(new LegacyIdeServiceClient(server, ServiceClientUtils::getHttpClient, 7)
					.getFindingsRecursive("shop", "src", main, null, false));
		} finally {
			slow.stop(0);
		}
	}
}
