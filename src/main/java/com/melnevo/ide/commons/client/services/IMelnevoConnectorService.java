package com.melnevo.ide.commons.client.services;

import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.index.findings.calculation.FindingsWithCount;
import com.melnevo.service.testimpact.prioritization.PrioritizableTest;

import eu.galriro.check.framework.scanner.ELanguage;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.FindingDelta;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.data.FindingBlacklistInfo;
import org.solmerio.engine.service.shared.data.PreCommitServerLimits;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;
import org.solmerio.lib.commons.uniformpath.UniformPath;

/**
 * Service for accessing Melnevo servers, which keeps the reported server state up to date with the outcome of each
 * call.
 */
public interface IMelnevoConnectorService extends IPluginService {

	boolean canConnect(NamedServerDetails server) throws ServiceCallException;

	FindingsWithCount getFindings(NamedServerDetails server, String melnevoProject,
			UniformPath uniformPath, CommitDescriptor commit, boolean includeSubpaths) throws ServiceCallException;

	List<ProjectMapping> getProjectMappings(NamedServerDetails server, String melnevoProject, String branchName,
			List<String> relativePaths) throws ServiceCallException;

	Set<ELanguage> getLanguagesForProject(NamedServerDetails server, String melnevoProject)
			throws ServiceCallException;

	Set<String> getFileExtensionsForProject(NamedServerDetails server, String melnevoProject)
			throws ServiceCallException;

	String addFindingBlacklistInfo(NamedServerDetails server, String melnevoProject, String branchName,
			FindingBlacklistInfo blacklistInfo) throws ServiceCallException;

	Set<String> getProjects(NamedServerDetails server) throws ServiceCallException;

	Set<String> getBranches(NamedServerDetails server, String melnevoProject) throws ServiceCallException;

	String getDefaultBranch(NamedServerDetails server, String melnevoProject) throws ServiceCallException;

	String getSourceCode(NamedServerDetails server, String melnevoProject, String uniformPath,
			CommitDescriptor commit) throws ServiceCallException;

	/**
	 * The given branch (which may be {@code null}), may not exist in the given project. In this case, we fall back to the
	 * default branch.
	 * 
	 * @implNote This always performs a service call to fetch the branches of the project.
	 */
	default String getValidatedBranch(NamedServerDetails server, String melnevoProject, @Nullable String branch)
			throws ServiceCallException {
		Set<String> branches = getBranches(server, melnevoProject);
		if (branches.contains(branch)) {
			return branch;
		}
		return getDefaultBranch(server, melnevoProject);
	}

	List<CommitDescriptor> mapRevisionToCommits(NamedServerDetails server, String melnevoProject, String revision)
			throws ServiceCallException;

	PreCommitServerLimits getPreCommitServerLimits(NamedServerDetails server) throws ServiceCallException;

	String uploadPreCommitData(NamedServerDetails server, String melnevoProject, CommitDescriptor baseCommit,
			Map<UniformPath, String> updatedUniformPaths, Set<UniformPath> removedUniformPaths)
			throws ServiceCallException;

	Optional<FindingDelta> fetchPreCommitResult(NamedServerDetails server, String melnevoProject)
			throws ServiceCallException;

	List<String> getBaselines(NamedServerDetails server, String melnevoProject) throws ServiceCallException;

	/** Get the tests impacted by any changes since the given commit. */
	List<PrioritizableTest> getTestsImpactedByCommit(NamedServerDetails server, String projectName,
			CommitDescriptor commit, String... partitions) throws ServiceCallException;

	/** Get test coverage information for the given path at the given commit. */
	LineCoverageInfo getTestCoverage(NamedServerDetails server, String melnevoProject, String uniformPath,
			CommitDescriptor commit) throws ServiceCallException;
}
