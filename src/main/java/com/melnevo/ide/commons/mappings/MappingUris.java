/*
 * Builds a link into the Melnevo web app for a remote reference. It first checks that the
 * reference belongs to the given server, then appends the metrics page, a fragment with the
 * encoded project and uniform path, and a branch query when a branch is set.
 */
package com.melnevo.ide.commons.mappings;

import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.servers.NamedServerDetails;

import java.net.URI;
import java.util.Optional;

import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.service.shared.ServiceUtils;

/**
 * Logic for creating links to Melnevo.
 */
public class MappingUris {

	/**
	 * Creates a URI that points to the Melnevo application with the given remote reference.
	 */
	public static URI createUri(RemoteResourceReference reference, NamedServerDetails melnevoServer) {
		// A mismatched server ID throws IllegalArgumentException instead of building a link to the
		// wrong server.
		if (!reference.getServerId().equals(melnevoServer.getSymbolicName())) {
			throw new IllegalArgumentException(
					String.format("Server ID mismatch: %s vs. %s", reference.getServerId(),
							melnevoServer.getSymbolicName()));
		}

		String serverUrl = melnevoServer.getUrl();
		StringBuilder uri = new StringBuilder(melnevoServer.getUrl());
		// Adds the slash only when missing, so server URLs with or without a trailing slash yield
		// the same link.
		if (!serverUrl.endsWith("/")) {
			uri.append('/');
		}
		uri.append("metrics.html").append('#');
		// Project and path are encoded separately and sit after '#', in the fragment.
		uri.append('/').append(ServiceUtils.encodePathSegment(reference.getMelnevoProject()));
		uri.append('/').append(ServiceUtils.encodeUniformPath(reference.getUniformPath().toString()));

		Optional<String> branch = reference.getBranch();
		// Without a branch, no query part is appended.
		if (branch.isPresent()) {
			CommitDescriptor commitDescriptor = CommitDescriptor.latestOnBranch(branch.get());
			uri.append('?').append("t=").append(commitDescriptor.toEncodedQueryParam());
		}

		return URI.create(uri.toString());
	}

}
