package org.solmerio.engine.index.shared;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import org.solmerio.lib.commons.enums.EnumUtils;
import org.solmerio.lib.commons.net.UrlUtils;
import org.solmerio.lib.commons.string.StringUtils;

public enum EGitProtocol {

	/** Filesystem protocol */
	FILE("file://"),
	/** Plain HTTP protocol */
	HTTP("http://"),
	/** Plain HTTPS protocol */
	HTTPS("https://"),
	/** GIT SSH protocol */
	SSH("ssh://git@"),
	/** GIT native */
	GIT("git://");

	private final String prefix;

	private EGitProtocol(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Determines the git protocol of a git URL
	 */
	public static Optional<EGitProtocol> fromUrl(String gitUrl) {
		try {
			URI location = UrlUtils.convertUriFromUrl(gitUrl);
			return Optional.ofNullable(EnumUtils.valueOfIgnoreCase(EGitProtocol.class, location.getScheme()));
		} catch (URISyntaxException e) {
			return Optional.empty();
		}
	}

	public String getUrlPrefix() {
		return prefix;
	}
	
	public String stripUrlPrefix(String gitUrl) {
		return StringUtils.stripPrefix(gitUrl, getUrlPrefix());
	}
}
