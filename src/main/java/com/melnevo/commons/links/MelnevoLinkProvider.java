package com.melnevo.commons.links;

import org.solmerio.lib.commons.string.StringUtils;

/**
 * Creates generic links to a Melnevo instance.
 */
public class MelnevoLinkProvider {

	protected final String baseUrl;

	/**
	 * Constructor.
	 * 
	 * @param baseUrl
	 *            Base URL of the Melnevo instance
	 */
	public MelnevoLinkProvider(String baseUrl) {
		if (StringUtils.isEmpty(baseUrl)) {
			baseUrl = "https://no-melnevo-base-url-configured-in-melnevo-server-options.com";
		}
		this.baseUrl = StringUtils.ensureEndsWith(baseUrl, "/");
	}

	/**
	 * Provides link to service providing static finding badges.
	 */
	public String createStaticFindingsBadgeUrl(int addedFindings, int inChangedCodeFindings, int removedFindings) {
		String badgeServiceUrl = "api/badges/findings/static";
		return baseUrl + badgeServiceUrl + "?added=" + addedFindings + "&changed=" + inChangedCodeFindings + "&removed="
				+ removedFindings;
	}
}
