package com.melnevo.commons.links;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Tests the generic web links of {@link MelnevoLinkProvider}. */
class MelnevoLinkProviderTest {

	/** The badge link goes below the base URL and carries the three counts. */
	@Test
	void createsBadgeLinkBelowBaseUrl() {
		assertEquals("https://melnevo.example/api/badges/findings/static?added=3&changed=1&removed=0",
				new MelnevoLinkProvider("https://melnevo.example").createStaticFindingsBadgeUrl(3, 1, 0));
	}
}
