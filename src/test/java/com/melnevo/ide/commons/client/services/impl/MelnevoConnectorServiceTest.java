package com.melnevo.ide.commons.client.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ide.commons.client.impl.LegacyIdeServiceClient;
import com.melnevo.ide.commons.client.impl.Melnevo6xIdeServiceClient;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.impl.ServerStateBroadcastService;
import com.melnevo.server.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import eu.galriro.check.framework.scanner.ELanguage;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.solmerio.engine.commons.findings.location.TextRegionLocation;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.FindingDelta;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.data.EFindingBlacklistType;
import org.solmerio.engine.service.shared.data.FindingBlacklistInfo;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/**
 * Runs the calls of both server clients through {@link MelnevoConnectorService} against the stand-in server on a
 * loopback port, and the rule that picks the client by the server's API version.
 */
class MelnevoConnectorServiceTest {

	/** A file of the stand-in's example project. */
	private static final String CART = "shop-core/src/main/java/com/example/shop/Cart.java";

	/** The head of the main branch. */
	private static final CommitDescriptor MAIN = CommitDescriptor.latestOnBranch("main");

	/** The running stand-in server. */
	private StandInServer standIn;

	/** Stops the stand-in server. */
	@AfterEach
	void stopServer() {
		if (standIn != null) {
			standIn.stop();
		}
	}

	/** Starts the stand-in (legacy API version, 0 for 6.x) and returns the details of a user on it. */
	private NamedServerDetails startServer(int legacyApiVersion) throws Exception {
		standIn = new StandInServer(StandInServer.DEFAULT_DATA, legacyApiVersion);
		int port = standIn.start(0);
		return new NamedServerDetails("stand-in", "http://127.0.0.1:" + port, "alice", "alice-token");
	}

	/** The 6.x client is picked for a 6.x server and makes every call of its API. */
	@Test
	void sixXClientMakesEveryCall() throws Exception {
		NamedServerDetails server = startServer(0);
		ServerStateBroadcastService states = new ServerStateBroadcastService();
		MelnevoConnectorService connector = new MelnevoConnectorService(states);
		assertInstanceOf(Melnevo6xIdeServiceClient.class, connector.createServiceClient(server));

		assertCommonCalls(connector, server, EFindingBlacklistType.FALSE_POSITIVE);
		assertEquals(EMelnevoServerState.REACHABLE, states.getServerState(server));
		assertEquals(Set.of("java"), connector.getFileExtensionsForProject(server, "shop"));
		assertEquals("unit",
				connector.getTestsImpactedByCommit(server, "shop", MAIN, "unit").get(0).getPartition());
		assertEquals(1_000_000, connector.getPreCommitServerLimits(server).getFileSizeLimitInBytes());
	}

	/** The legacy client is picked for a legacy server and makes every call of its API. */
	@Test
	void legacyClientMakesEveryCall() throws Exception {
		NamedServerDetails server = startServer(7);
		MelnevoConnectorService connector = new MelnevoConnectorService(new ServerStateBroadcastService());
		assertInstanceOf(LegacyIdeServiceClient.class, connector.createServiceClient(server));

		assertCommonCalls(connector, server, EFindingBlacklistType.TOLERATION);
		assertEquals(100, connector.getPreCommitServerLimits(server).getFileCountLimit());
	}

	/** A server whose API neither client accepts gives one exception with both failures. */
	@Test
	void refusesServerThatNeitherClientSpeaks() throws Exception {
		NamedServerDetails server = startServer(4);
		ServiceCallException exception = assertThrows(ServiceCallException.class,
				() -> new MelnevoConnectorService(new ServerStateBroadcastService()).createServiceClient(server));
		assertEquals(2, exception.getSuppressed().length);
	}

	/** A server that refuses the credentials from the first call on is broadcast as not authenticated. */
	@Test
	void refusedCredentialsReadAsNotAuthenticated() throws Exception {
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		refusing.start();
		try {
			NamedServerDetails server = new NamedServerDetails("refusing",
					"http://127.0.0.1:" + refusing.getAddress().getPort(), "alice", "wrong");
			ServerStateBroadcastService states = new ServerStateBroadcastService();
			assertThrows(ServiceCallException.class, () -> new MelnevoConnectorService(states).canConnect(server));
			assertEquals(EMelnevoServerState.NOT_AUTHENTICATED, states.getServerState(server));
		} finally {
			refusing.stop(0);
		}
	}

	/** Makes the calls that both clients offer and checks the answers from the stand-in's data. */
	private static void assertCommonCalls(MelnevoConnectorService connector, NamedServerDetails server,
			EFindingBlacklistType flag) throws Exception {
		assertTrue(connector.canConnect(server));
		assertEquals(Set.of("shop"), connector.getProjects(server));
		assertTrue(connector.getBranches(server, "shop").containsAll(Set.of("main", "feature-discounts")));
		assertEquals("main", connector.getDefaultBranch(server, "shop"));
		assertTrue(connector.getSourceCode(server, "shop", CART, MAIN).contains("class Cart"));

		UniformPath cart = UniformPathCompatibilityUtil.convert(CART);
		TrackedFinding clone = findingIds(connector, server, cart).get("clone-cart");
		assertEquals(16, ((TextRegionLocation) clone.getLocation()).getRawStartLine());
		assertTrue(clone.hasSiblings());
		assertEquals("success", connector.addFindingBlacklistInfo(server, "shop", "main",
				new FindingBlacklistInfo("console-cart", 1L, "alice", "demo output", flag)));
		assertFalse(findingIds(connector, server, cart).containsKey("console-cart"));

		List<ProjectMapping> mappings = connector.getProjectMappings(server, "shop", "main",
				List.of("core/src/main/java/com/example/shop/Cart.java"));
		assertEquals("shop-core", mappings.get(0).to.replaceAll("/$", ""));
		assertEquals(Set.of(ELanguage.JAVA), connector.getLanguagesForProject(server, "shop"));
		assertEquals(List.of(new CommitDescriptor("main", 1765000000000L)), connector.mapRevisionToCommits(server,
				"shop", "13ad16bc4a51c164b06017a84519dcecce92f4ec"));
		assertEquals(List.of("release-1.0"), connector.getBaselines(server, "shop"));
		assertEquals(List.of(27), connector.getTestCoverage(server, "shop", CART, MAIN).getUncoveredLines());

		connector.uploadPreCommitData(server, "shop", MAIN,
				Map.of(cart, "public class Cart {\n\tvoid add() {\n\t\tSystem.out.println(1);\n\t}\n}\n"), Set.of());
		assertEquals(Optional.empty(), connector.fetchPreCommitResult(server, "shop"));
		FindingDelta delta = connector.fetchPreCommitResult(server, "shop").orElseThrow();
		assertFalse(delta.getRemovedFindings().isEmpty());
	}

	/** Returns the findings below the path on the main branch by id. */
	private static Map<String, TrackedFinding> findingIds(MelnevoConnectorService connector,
			NamedServerDetails server, UniformPath path) throws ServiceCallException {
		return connector.getFindings(server, "shop", path, MAIN, true).getFindings().stream()
				.collect(Collectors.toMap(TrackedFinding::getId, finding -> finding));
	}
}
