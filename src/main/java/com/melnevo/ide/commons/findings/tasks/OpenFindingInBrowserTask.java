/*
 * Builds the address of a finding's detail page on the Melnevo server that holds it, for the base
 * class to open in the web browser. The constructor fetches the server manager from the registry.
 * createUri looks up the finding's server by id and, if it is found, builds the link from the
 * server URL, the finding's project and branch, and the finding id.
 */
package com.melnevo.ide.commons.findings.tasks;

import com.melnevo.commons.links.MelnevoCommitLinkProvider;
import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.tasks.OpenInBrowserTaskBase;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.solmerio.engine.index.shared.CommitDescriptor;

/** Opens the detail page of a finding in the browser. */
public class OpenFindingInBrowserTask extends OpenInBrowserTaskBase {

	/** The finding to show. */
	private final Finding finding;

	/** Knows the server of the finding. */
	private final IMelnevoServerManager serverManager;

	/** Constructor. */
	public OpenFindingInBrowserTask(IServiceRegistry serviceRegistry, Finding finding) {
		super(serviceRegistry, "Opening finding in browser");
		this.finding = Objects.requireNonNull(finding);
		this.serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
	}

	@Override
	protected Optional<URI> createUri() {
		RemoteResourceReference remoteResource = finding.getRemoteResource();
		NamedServerDetails server = serverManager.getServer(remoteResource.getServerId());
		// An unknown server id gives an empty result after the user is told, so the base class
		// opens nothing.
		if (server == null) {
			notificationService.showServerIdNotFoundError(remoteResource.getServerId());
			return Optional.empty();
		}
		// Without a branch, null is passed to the link provider as the commit.
		CommitDescriptor commit = remoteResource.getBranch().map(CommitDescriptor::latestOnBranch).orElse(null);
		return Optional.of(URI.create(new MelnevoCommitLinkProvider(server.getUrl(),
				remoteResource.getMelnevoProject(), commit).createFindingsDetailLink(finding.getId())));
	}
}
