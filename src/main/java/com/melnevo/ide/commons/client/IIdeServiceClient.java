package com.melnevo.ide.commons.client;

import com.melnevo.index.findings.calculation.FindingsWithCount;
import com.melnevo.service.testimpact.prioritization.PrioritizableTest;

import eu.galriro.check.framework.scanner.ELanguage;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.FindingDelta;
import org.solmerio.engine.index.shared.PreCommitUploadData;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.data.FindingBlacklistInfo;
import org.solmerio.engine.service.shared.data.PreCommitServerLimits;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;

/**
 * Interface to abstract and permit different implementations for service
 * connections.
 */
public interface IIdeServiceClient {

    /** Factor by which the server timeout is multiplied for the get findings request. */
    int GET_FINDINGS_TIMEOUT_FACTOR = 2;

    /** Returns whether the server can be reached. */
    boolean canConnect() throws ServiceCallException;

    /** Returns the projects available on the server. */
    Set<String> getProjects() throws ServiceCallException;

    /** Returns the active branches of the given project. */
    Set<String> getActiveBranches(String projectIdOrAlias) throws ServiceCallException;

    /** Returns the default branch of the given project. */
    String getDefaultBranch(String projectIdOrAlias) throws ServiceCallException;

    /** Returns the source code of the given file at the given commit. */
    String getSourceCode(String projectIdOrAlias, String uniformPath, CommitDescriptor commitDescriptor)
            throws ServiceCallException;

    /** Returns the findings for the given path. */
    FindingsWithCount getFindings(String projectIdOrAlias, String uniformPath, CommitDescriptor commitDescriptor,
            String baseline, boolean includeChangedCodeFindings) throws ServiceCallException;

    /** Returns the findings for the given path and everything below it. */
    FindingsWithCount getFindingsRecursive(String projectIdOrAlias, String uniformPath,
            CommitDescriptor commitDescriptor, String baseline, boolean includeChangedCodeFindings)
            throws ServiceCallException;

    /** Adds the given blacklist info for a finding on the given branch. */
    String addFindingBlacklistInfo(String projectIdOrAlias, FindingBlacklistInfo findingBlacklistInfo,
            String branchName) throws ServiceCallException;

    /**
     * Compute project mappings for the localPaths
     */
    List<ProjectMapping> calculateProjectMappings(String projectIdOrAlias, List<String> localPaths, String branchName)
            throws ServiceCallException;

    /**
     * Returns the supported file extensions of the analysis profile of the
     * Melnevo project with the given {@code projectIdOrAlias} or an empty
     * set if the version of Melnevo is too low to support this feature.
     */
    Set<String> getFileExtensionsForProject(String projectIdOrAlias) throws ServiceCallException;

    /**
     * Returns the supported languages of the analysis profile of the Melnevo
     * project with the given {@code projectIdOrAlias} or an empty set if the
     * version of Melnevo is too low to support this feature.
     */
    Set<ELanguage> getLanguagesForProject(String projectIdOrAlias) throws ServiceCallException;

    /**
     * Returns a list of {@link CommitDescriptor}s for the given
     * melnevo-revision and projectId. If the version of Melnevo is too low
     * to support this feature, the list is empty.
     */
    List<CommitDescriptor> getCommitsForRevision(String projectIdOrAlias, String revision)
            throws ServiceCallException;

    /** Returns the limit on how much data may be uploaded to the Melnevo server. */
    PreCommitServerLimits getPreCommitServerLimits() throws ServiceCallException;

    /**
     * Uploads the data to the Melnevo server and returns the id of the pre-commit analysis execution. This call does
     * not block until the actual analysis has been carried out on Melnevo's side.
     */
    String uploadPreCommitData(String projectIdOrAlias, CommitDescriptor baseCommit, PreCommitUploadData data)
            throws ServiceCallException;

    /** Retrieves the computed pre-commit results from Melnevo. */
    Optional<FindingDelta> getPreCommitResult(String projectIdOrAlias) throws ServiceCallException;


    /** Returns the melnevo baselines for this project. */
    List<String> getBaselines(String projectIdOrAlias) throws ServiceCallException;

    /**
     * Get tests impacted by a given commit.
     */
    List<PrioritizableTest> getTestsImpactedByCommit(String projectIdOrAlias, CommitDescriptor commit,
                                                     String... partitionFilter) throws ServiceCallException;

    /**
     * Returns the {@link LineCoverageInfo} for the given project, path and commit descriptor
     */
    LineCoverageInfo getTestCoverage(String projectIdOrAlias, String uniformPath, CommitDescriptor commit) throws ServiceCallException;
}
