package com.melnevo.commons.links;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.MergeRequestIdentifier;

/** Tests the project and commit web links. */
class MelnevoProjectLinkProviderTest {

	/** The project links encode the project and carry commits, merge requests and issues. */
	@Test
	void createsProjectLinks() {
		MelnevoProjectLinkProvider links = new MelnevoProjectLinkProvider("https://melnevo.example/", "my shop");
		assertEquals("https://melnevo.example/delta.html#findings/my%20shop?from=main%3A100&to=main%3AHEAD"
				+ "&showMergeFindings=true", links.createDeltaPerspectiveLink(new CommitDescriptor("main", 100),
						CommitDescriptor.latestOnBranch("main"), true));
		assertEquals("https://melnevo.example/activity.html#merge-requests/my%20shop/org%2Fshop%2F42",
				links.createMergeRequestDetailsLink(MergeRequestIdentifier.fromString("org/shop/42")));
		assertEquals("https://melnevo.example/activity.html#issues/my%20shop/?action=view&id=ISSUE-7",
				links.createIssuePerspectiveLink("ISSUE-7", false));
	}

	/** The finding link carries the commit only if there is one. */
	@Test
	void createsFindingLinks() {
		assertEquals("https://melnevo.example/findings.html#details/shop?id=F1&t=main%3A100",
				new MelnevoCommitLinkProvider("https://melnevo.example", "shop", new CommitDescriptor("main", 100))
						.createFindingsDetailLink("F1"));
		assertEquals("https://melnevo.example/findings.html#details/shop?id=F1",
				new MelnevoCommitLinkProvider("https://melnevo.example", "shop", null).createFindingsDetailLink("F1"));
	}
}
