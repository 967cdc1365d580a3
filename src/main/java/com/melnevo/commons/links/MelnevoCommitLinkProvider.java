package com.melnevo.commons.links;

import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.service.shared.ServiceUtils;
import org.solmerio.engine.service.shared.client.ServiceClientUris;

/**
 * {@link MelnevoProjectLinkProvider} for a project at a specific commit.
 */
public class MelnevoCommitLinkProvider extends MelnevoProjectLinkProvider {

	private final CommitDescriptor commit;

	/**
	 * Constructor.
	 * 
	 * @param baseUrl
	 *            Base URL of the Melnevo instance
	 * @param projectAliasOrId
	 *            Alias or id of the project
	 * @param commit
	 *            Commit, may be null
	 */
	public MelnevoCommitLinkProvider(String baseUrl, String projectAliasOrId, CommitDescriptor commit) {
		super(baseUrl, projectAliasOrId);
		this.commit = commit;
	}

	/**
	 * Returns a link to the finding details for the given finding.
	 */
	public String createFindingsDetailLink(String findingId) {
		String uri = baseUrl + "findings.html#details/" + ServiceUtils.encodePathSegment(projectAliasOrId)
				+ createOptionString(findingId);
		return uri;
	}

	private String createOptionString(String findingId) {
		if (commit == null) {
			return ServiceClientUris.createOptionString("id", findingId);
		}
		return ServiceClientUris.createOptionString("id", findingId, "t", commit.toServiceCallFormat());
	}
}
