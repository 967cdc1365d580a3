package com.melnevo.ide.client;

import com.melnevo.ide.commons.client.IServiceCallFunction;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.client.services.MelnevoConnectorUtils;
import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.findings.FindingUtils;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.eclipse.IUiPreferences;
import com.melnevo.ide.eclipse.model.EclipseResource;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;
import com.melnevo.ide.findings.view.FindingsMarkerView;
import com.melnevo.index.findings.calculation.FindingsWithCount;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Calls the Melnevo servers about workspace resources through the {@link IMelnevoConnectorService} of the service
 * registry: maps the resource by its project's settings, skips servers that are temporarily disabled, and keeps the
 * {@link MelnevoServerStatus} up to date with the outcome of each call.
 */
public class EclipseMelnevoConnectorServiceFacade {

	/**
	 * Returns the Melnevo resource of the given workspace resource, or null if Melnevo is off for its project or the
	 * resource cannot be mapped; the findings view then tells why.
	 */
	public static MappedResource getMappedResource(IResource resource) {
		PrefixMappingRegistry registry = PrefixMappingRegistry.getInstance(resource.getProject());
		if (!registry.isMelnevoEnabled()) {
			return null;
		}
		NamedServerDetails server = MelnevoConnectionRegistry.getInstance().getServer(registry.getMelnevoServer());
		if (server == null || registry.getMelnevoProject() == null) {
			FindingsMarkerView.displayErrorWithPropertyPageButton("No Melnevo server and project configured for "
					+ resource.getProject().getName() + ".", resource);
			return null;
		}
		EMelnevoServerStatus status = MelnevoServerStatus.getInstance().getStatus(server.getSymbolicName());
		if (status == EMelnevoServerStatus.DISABLED) {
			FindingsMarkerView.displayErrorWithPropertyPageButton(
					"Server '" + server.getSymbolicName() + "' is disabled.", resource);
			return null;
		}
		if (status == EMelnevoServerStatus.UNREACHABLE) {
			FindingsMarkerView.displayTemporarilyDisabledMessage(server.getSymbolicName());
			return null;
		}
		try {
			return ResourceMapper.localToMelnevoResource(resource);
		} catch (ResourceMapperException e) {
			FindingsMarkerView.displayNoMatchingFound(e.getMessage(), resource);
			return null;
		}
	}

	/** Returns the findings of the mapped resource, from the user's pre-commit branch if that is switched on. */
	public static FetchedFindings getFindings(IResource resource, MappedResource mappedResource)
			throws ServiceCallException {
		String baseBranch = mappedResource.getBranch();
		mappedResource.rewritePreCommitBranch(IUiPreferences.getInstance());
		String branch = mappedResource.getBranch();
		FindingsWithCount findings = call(mappedResource,
				(connector, server) -> connector.getFindings(server, mappedResource.getProjectName(),
						UniformPathCompatibilityUtil.convert(mappedResource.getUniformPath()),
						CommitDescriptor.latestOnBranch(branch), resource instanceof IContainer));

		Map<String, Finding> commonsFindingsById = new HashMap<>();
		for (TrackedFinding trackedFinding : findings.getFindings()) {
			String uniformPath = trackedFinding.getLocation().getUniformPath();
			Optional<IFile> file = mapToFile(resource, uniformPath);
			if (!file.isPresent()) {
				continue;
			}
			RemoteResourceReference remote = RemoteResourceReference.forFile(
					mappedResource.getServerDetails().getSymbolicName(), mappedResource.getProjectName(), branch,
					UniformPathCompatibilityUtil.convert(uniformPath));
			FindingUtils.extractFinding(trackedFinding, baseBranch, new EclipseResource(file.get()).toReference(),
					remote).ifPresent(finding -> commonsFindingsById.put(trackedFinding.getId(), finding));
		}
		return new FetchedFindings(findings, commonsFindingsById);
	}

	/** Returns the workspace file of a uniform path in the project of the resource. */
	private static Optional<IFile> mapToFile(IResource resource, String uniformPath) {
		try {
			return ResourceMapper.melnevoToLocalResourceInSameProjectAs(resource, uniformPath);
		} catch (ResourceMapperException e) {
			return Optional.empty();
		}
	}

	/** Returns the server's content of the file on its branch, or null if the file is not mapped. */
	public static String getSourceCode(IFile file) throws ServiceCallException {
		MappedResource mappedResource = mapQuietly(file);
		if (mappedResource == null) {
			return null;
		}
		mappedResource.rewritePreCommitBranch(IUiPreferences.getInstance());
		return getSourceCode(CommitDescriptor.latestOnBranch(mappedResource.getBranch()), mappedResource);
	}

	/** Returns the server's content of the resource at the given commit, or null if it is not mapped. */
	public static String getSourceCode(CommitDescriptor commit, IResource resource) throws ServiceCallException {
		MappedResource mappedResource = mapQuietly(resource);
		if (mappedResource == null) {
			return null;
		}
		return getSourceCode(commit, mappedResource);
	}

	/** Returns the server's content of the mapped resource at the given commit. */
	private static String getSourceCode(CommitDescriptor commit, MappedResource mappedResource)
			throws ServiceCallException {
		return call(mappedResource, (connector, server) -> connector.getSourceCode(server,
				mappedResource.getProjectName(), mappedResource.getUniformPath(), commit));
	}

	/** Returns the line coverage of the resource on its branch, or null if it is not mapped. */
	public static LineCoverageInfo getTestCoverage(IResource resource) throws ServiceCallException {
		MappedResource mappedResource = mapQuietly(resource);
		if (mappedResource == null) {
			return null;
		}
		return call(mappedResource, (connector, server) -> connector.getTestCoverage(server,
				mappedResource.getProjectName(), mappedResource.getUniformPath(),
				CommitDescriptor.latestOnBranch(mappedResource.getBranch())));
	}

	/** Maps the resource if Melnevo is on for its project and its server can be called; null otherwise. */
	private static MappedResource mapQuietly(IResource resource) {
		PrefixMappingRegistry registry = PrefixMappingRegistry.getInstance(resource.getProject());
		if (!registry.isMelnevoEnabled() || MelnevoServerStatus.getInstance()
				.getStatus(registry.getMelnevoServer()) != EMelnevoServerStatus.REACHABLE) {
			return null;
		}
		try {
			return ResourceMapper.localToMelnevoResource(resource);
		} catch (ResourceMapperException e) {
			return null;
		}
	}

	/**
	 * Calls the server of the mapped resource and records whether it was reached; a server that cannot be reached is
	 * temporarily disabled.
	 */
	private static <T> T call(MappedResource mappedResource, IConnectorCall<T> call) throws ServiceCallException {
		NamedServerDetails server = mappedResource.getServerDetails();
		IMelnevoConnectorService connector = EclipseServiceRegistry.getInstance()
				.getService(IMelnevoConnectorService.class);
		try {
			T result = call.apply(connector, LegacyConversionUtils.toCommonsNamedServerDetails(server));
			MelnevoServerStatus.getInstance().setStatus(server.getSymbolicName(), EMelnevoServerStatus.REACHABLE);
			return result;
		} catch (ServiceCallException e) {
			if (MelnevoConnectorUtils.deduceServerStateFromException(e) == EMelnevoServerState.UNREACHABLE) {
				MelnevoServerStatus.getInstance().setStatus(server.getSymbolicName(),
						EMelnevoServerStatus.UNREACHABLE);
				FindingsMarkerView.displayTemporarilyDisabledMessage(server.getSymbolicName());
			}
			throw e;
		}
	}

	/** A call of the connector service for a server. */
	private interface IConnectorCall<T> {

		/** Makes the call. */
		T apply(IMelnevoConnectorService connector, com.melnevo.ide.commons.servers.NamedServerDetails server)
				throws ServiceCallException;
	}

	/** The findings of a resource as the server returned them, with the IDE-side findings by id. */
	public static class FetchedFindings {

		/** The findings with their counts. */
		private final FindingsWithCount findingsWithCount;

		/** The IDE-side findings by finding id, for the findings whose file is in the workspace. */
		private final Map<String, Finding> commonsFindingsById;

		/** Constructor. */
		public FetchedFindings(FindingsWithCount findingsWithCount, Map<String, Finding> commonsFindingsById) {
			this.findingsWithCount = findingsWithCount;
			this.commonsFindingsById = commonsFindingsById;
		}

		/** Returns the findings with their counts. */
		public FindingsWithCount getFindingsWithCount() {
			return findingsWithCount;
		}

		/** Returns the IDE-side findings by finding id. */
		public Map<String, Finding> getCommonsFindingsById() {
			return commonsFindingsById;
		}

		/** Returns the number of findings the server returned. */
		public int getReturnedFindingsCount() {
			return findingsWithCount.getFindings().size();
		}

		/** Returns the number of findings that match the query on the server. */
		public int getOverallFindingsCount() {
			return findingsWithCount.getTotalFindingsCount();
		}

		/**
		 * Returns the number of flagged findings among them: the server leaves flagged findings out of the list and
		 * its count.
		 */
		public int getFlaggedFindingsCount() {
			return 0;
		}
	}
}
