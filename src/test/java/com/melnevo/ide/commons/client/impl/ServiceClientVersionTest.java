package com.melnevo.ide.commons.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melnevo.commons.ServiceApiInfo;
import com.melnevo.server.standin.StandInServer;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.service.shared.client.ServerDetails;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.client.ServiceClientUtils;
import org.solmerio.lib.commons.version.Version;

/** Tests which server API versions the two clients accept and how the legacy client adapts to old versions. */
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
}
