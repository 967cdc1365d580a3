package com.melnevo.commons.links;

import com.google.common.base.Preconditions;

import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.MergeRequestIdentifier;
import org.solmerio.engine.service.shared.ServiceUtils;
import org.solmerio.engine.service.shared.client.ServiceClientUris;

/**
 * @see MelnevoLinkProvider
 */
public class MelnevoProjectLinkProvider extends MelnevoLinkProvider {

	protected final String projectAliasOrId;

	/**
	 * Constructor.
	 * 
	 * @param baseUrl
	 *            Base URL of the Melnevo instance
	 * @param projectAliasOrId
	 *            Alias or id of the project
	 */
	public MelnevoProjectLinkProvider(String baseUrl, String projectAliasOrId) {
		super(baseUrl);
		Preconditions.checkNotNull(projectAliasOrId, "Project alias or id can't be null.");
		this.projectAliasOrId = projectAliasOrId;
	}

	/**
	 * Returns a link to the delta perspective for the project between the two
	 * given commits.
	 */
	public String createDeltaPerspectiveLink(CommitDescriptor firstCommit, CommitDescriptor lastCommit,
			boolean mergeRequestMode) {
		String result = baseUrl + "delta.html#findings/" + ServiceUtils.encodePathSegment(projectAliasOrId)
				+ ServiceClientUris.createOptionString("from", firstCommit.toServiceCallFormat(), "to",
						lastCommit.toServiceCallFormat());
		if (mergeRequestMode) {
			result += "&showMergeFindings=true";
		}
		return result;
	}

	/**
	 * Returns a link to the details for the given merge request.
	 */
	public String createMergeRequestDetailsLink(MergeRequestIdentifier mergeRequestId) {
		return baseUrl + "activity.html#merge-requests/" + ServiceUtils.encodePathSegment(projectAliasOrId) + "/"
				+ ServiceUtils.encodePathSegment(mergeRequestId.toString());
	}

	/**
	 * Provides link to the issue perspective for the given issue.
	 */
	public String createIssuePerspectiveLink(String issueId, boolean hideResolvedFindingsInLink) {
		String link = baseUrl + "activity.html#issues/" + ServiceUtils.encodePathSegment(projectAliasOrId)
				+ "/?action=view&id=" + ServiceUtils.encodeQueryParameter(issueId);
		if (hideResolvedFindingsInLink) {
			link += "&hideResolvedFindings=true";
		}
		return link;
	}
}
