package org.solmerio.engine.service.shared.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.lib.commons.collections.ListMap;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.version.Version;

/** Tests how {@link ServiceClientUris} builds the URLs of service calls. */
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
}
