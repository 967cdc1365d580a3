/*
 * Implements the IDE service client against the server's legacy REST endpoints. Each public method
 * builds a global or project-scoped URI with ServiceClientUris.Legacy, pairs it with a
 * serialization format in an HttpRequest, and runs it through an HTTP client obtained from the
 * injected constructor function. The server's API version is fetched once during construction, and
 * versions below 5 are rejected. The stored version then decides request shapes: below version 7,
 * blacklist types are cleared and project mappings go over a length-capped GET instead of a POST.
 * Null responses become empty collections, null, an empty Optional or NO_LIMITS, depending on the
 * method.
 */
package com.melnevo.ide.commons.client.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.client.IServiceCallFunction;
import com.melnevo.index.findings.calculation.FindingsWithCount;
import com.melnevo.service.testimpact.prioritization.PrioritizableTest;

import eu.galriro.check.framework.scanner.ELanguage;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.http.impl.client.CloseableHttpClient;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.FindingDelta;
import org.solmerio.engine.index.shared.PreCommitUploadData;
import org.solmerio.engine.index.shared.TrackedFinding;
import org.solmerio.engine.service.shared.client.EServiceApiVersion;
import org.solmerio.engine.service.shared.client.HttpRequest;
import org.solmerio.engine.service.shared.client.IDeserializationFormat;
import org.solmerio.engine.service.shared.client.ISerializationFormat;
import org.solmerio.engine.service.shared.client.ServerDetails;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.client.ServiceClientUris;
import org.solmerio.engine.service.shared.client.ServiceClientUtils;
import org.solmerio.engine.service.shared.data.BranchesInfo;
import org.solmerio.engine.service.shared.data.FindingBlacklistInfo;
import org.solmerio.engine.service.shared.data.PreCommitServerLimits;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.engine.service.shared.data.ServiceApiInfo;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;
import org.solmerio.lib.commons.collections.Pair;

/**
 * An {@link IIdeServiceClient} implementation using the legacy API, starting with API version 5.
 */
public class LegacyIdeServiceClient implements IIdeServiceClient {

	/**
	 * If we create an overly long project mapping GET request URL, we simply cut off
	 * the parameter string, which gets us most parameters.
	 */
	private static final int MAPPINGS_GET_REQUEST_PATH_CUTOFF_LENGTH = 6000;

	/**
	 * Applied to the server details on every request, so no HTTP client is stored in a field;
	 * getFindings applies it to a copy of the server with a longer timeout instead.
	 */
	private final IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor;
	/**
	 * Base for every request URI, and the source of the timeout that getFindings scales.
	 */
	private final ServerDetails server;
	/**
	 * At least 5, because the constructor rejects anything lower; it is compared against version 7
	 * to choose request shapes.
	 */
	private final int apiVersion;

	/**
	 * Creates a new {@link LegacyIdeServiceClient}.
	 */
	public static IIdeServiceClient create(ServerDetails server,
			IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor) throws ServiceCallException {
		// Construction already contacts the server, so this throws ServiceCallException when the
		// server is unreachable or its API version is below 5.
		return new LegacyIdeServiceClient(server, httpClientConstructor);
	}

	private LegacyIdeServiceClient(ServerDetails server,
			IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor) throws ServiceCallException {
		// The API version is fetched before delegating, so building the client costs one network
		// round trip.
		this(server, httpClientConstructor, determineApiVersion(server, httpClientConstructor));
	}

	/** Allows providing a different API version. Nobody should call this except for tests. */
	@VisibleForTesting
	LegacyIdeServiceClient(ServerDetails server,
			IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor,
			int apiVersion) throws ServiceCallException {
		// The check runs before any field is assigned, so no instance ever holds an incompatible
		// version; tests can pass a version directly and skip the network call.
		if (apiVersion < 5) {
			throw new ServiceCallException(
					String.format("API Version %d is not compatible with legacy service client.", apiVersion));
		}
		this.server = server;
		this.httpClientConstructor = httpClientConstructor;
		this.apiVersion = apiVersion;
	}

	private static int determineApiVersion(ServerDetails server,
			IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor) throws ServiceCallException {
		// Uses its own client built from the constructor function, because the instance's
		// getHttpClient does not exist yet at this point.
		ServiceApiInfo serviceApiInfo = HttpRequest.withHttpClient(
				httpClientConstructor.apply(server),
				HttpRequest.get(IDeserializationFormat.fromXml(ServiceApiInfo.class),
						ServiceClientUris.Legacy.getGlobal("service-api-info", server)));
		// A null response is reported as a connection failure rather than being treated as version
		// 0.
		if (serviceApiInfo == null) {
			throw new ServiceCallException("Could not connect to Melnevo server!");
		}
		return serviceApiInfo.getApiVersion();
	}

	private CloseableHttpClient getHttpClient() throws ServiceCallException {
		return httpClientConstructor.apply(server);
	}

	@Override
	public boolean canConnect() throws ServiceCallException {
		// Any non-null project set counts as reachable, including an empty one; exceptions thrown
		// by getProjects propagate instead of producing false.
		if (getProjects() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Set<String> getProjects() throws ServiceCallException {
		return ServiceClientUtils.arrayToSet(HttpRequest.withHttpClient(
				getHttpClient(),
				HttpRequest.get(IDeserializationFormat.fromXml(String[].class),
						ServiceClientUris.Legacy.getGlobal("projects", server))));
	}

	@Override
	public Set<String> getActiveBranches(String projectIdOrAlias) throws ServiceCallException {
		// Each of getActiveBranches and getDefaultBranch issues its own branches request; nothing
		// is cached between them.
		BranchesInfo branchesInfo = getBranchesInfo(projectIdOrAlias);
		if (branchesInfo == null) {
			return Collections.emptySet();
		}
		// Copies the names into an immutable set, so callers cannot modify the result.
		return ImmutableSet.copyOf(branchesInfo.getActiveBranchNames());
	}

	@Override
	public String getDefaultBranch(String projectIdOrAlias) throws ServiceCallException {
		BranchesInfo branchesInfo = getBranchesInfo(projectIdOrAlias);
		if (branchesInfo == null) {
			return null;
		}
		return branchesInfo.getDefaultBranchName();
	}

	private BranchesInfo getBranchesInfo(String projectIdOrAlias) throws ServiceCallException {
		return HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.get(IDeserializationFormat.fromXml(BranchesInfo.class),
						ServiceClientUris.Legacy.getProject("branches", server, projectIdOrAlias)));
	}

	@Override
	public String getSourceCode(String projectIdOrAlias, String uniformPath, CommitDescriptor commitDescriptor)
			throws ServiceCallException {
		// Passes expectFileUnknown=true as a query option along with the commit option; the body
		// is returned as plain text.
		return HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.get(IDeserializationFormat.asUnspecifiedPlainText(),
						ServiceClientUris.Legacy.getProject("source-code-download", server, projectIdOrAlias,
								uniformPath, ServiceClientUris.createCommitDescriptorOption(commitDescriptor),
								Pair.createPair("expectFileUnknown", "true"))));
	}

	@Override
	public FindingsWithCount getFindings(String projectIdOrAlias, String uniformPath,
			CommitDescriptor commitDescriptor, String baseline, boolean includeChangedCodeFindings)
			throws ServiceCallException {
		// The private overload takes uniformPath before projectIdOrAlias. The single-path variant
		// sends recursive=false and all=true, while getFindingsRecursive sends recursive=true and
		// all=false.
		return getFindings(uniformPath, projectIdOrAlias, baseline, commitDescriptor, includeChangedCodeFindings, false,
				true);
	}

	@Override
	public FindingsWithCount getFindingsRecursive(String projectIdOrAlias, String uniformPath,
			CommitDescriptor commitDescriptor, String baseline, boolean includeChangedCodeFindings)
			throws ServiceCallException {
		return getFindings(uniformPath, projectIdOrAlias, baseline, commitDescriptor, includeChangedCodeFindings, true,
				false);
	}

	private FindingsWithCount getFindings(String uniformPath, String projectIdOrAlias, String baseline,
			CommitDescriptor commitDescriptor, boolean includeChangedCodeFindings, boolean recursive, boolean fetchAll)
			throws ServiceCallException {
		// Doubles the configured timeout, so 30 seconds becomes 60. The same copy is used both for
		// the client and for building the URI.
		ServerDetails serverWithIncreasedTimeout = server.withTimeOut(
				server.getTimeoutSeconds() * GET_FINDINGS_TIMEOUT_FACTOR);
		// The response is deserialized with the raw List class and assigned as a list of
		// TrackedFinding elements.
		List<TrackedFinding> findings = HttpRequest.withHttpClient(httpClientConstructor.apply(serverWithIncreasedTimeout),
				HttpRequest.get(IDeserializationFormat.fromXml(List.class),
						ServiceClientUris.Legacy.getProject("findings", serverWithIncreasedTimeout, projectIdOrAlias,
								uniformPath,
								ServiceClientUris.createCommitDescriptorOption(commitDescriptor),
								Pair.createPair("baseline", baseline),
								Pair.createPair("include-changed-code-findings",
										Boolean.toString(includeChangedCodeFindings)),
								Pair.createPair("recursive", Boolean.toString(recursive)),
								Pair.createPair("all", Boolean.toString(fetchAll)))));
		if (findings != null) {
			// The total count is the list size, and both remaining counts are 0; for example, 12
			// findings yield counts 12, 0, 0.
			return new FindingsWithCount(findings, findings.size(), 0, 0);
		}
		// A null response propagates to the caller as null, not as an empty FindingsWithCount.
		return null;
	}

	@Override
	public String addFindingBlacklistInfo(String projectIdOrAlias, FindingBlacklistInfo findingBlacklistInfo,
			String branchName) throws ServiceCallException {
		// Servers before API version 7 get the info with its type replaced by null. The reassigned
		// instance is the one that is serialized and whose finding id goes into the URI.
		if (apiVersion < EServiceApiVersion.VERSION_7.getVersionNumber()) {
			// clear the type for servers before API version 7
			findingBlacklistInfo = findingBlacklistInfo.cloneWithNewType(null);
		}
		// Sends the info as XML in a PUT, targeting the latest commit on the given branch, and
		// returns the server's plain-text reply.
		return HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.put(ISerializationFormat.toXml(), findingBlacklistInfo,
						IDeserializationFormat.asPlainText(),
						ServiceClientUris.Legacy.getProject("finding-blacklist", server, projectIdOrAlias,
								findingBlacklistInfo.getFindingId(),
								ServiceClientUris.createCommitDescriptorOption(CommitDescriptor.latestOnBranch(branchName)))));
	}

	@Override
	public List<ProjectMapping> calculateProjectMappings(String projectIdOrAlias, List<String> paths, String branchName)
			throws ServiceCallException {
		// Version 7 and later receive the paths in a POST body, which avoids the URL length cap
		// applied on the GET path.
		if (apiVersion < EServiceApiVersion.VERSION_7.getVersionNumber()) {
			return calculateProjectMappingsViaGet(projectIdOrAlias, paths, branchName);
		}
		return calculateProjectMappingsViaPost(projectIdOrAlias, paths, branchName);
	}

	private List<ProjectMapping> calculateProjectMappingsViaGet(String projectIdOrAlias, List<String> paths,
			String branchName) throws ServiceCallException {
		String pathSeparator = ",";
		String joinedPaths = String.join(pathSeparator, paths);

		// When the joined list exceeds 6000 characters, it is cut at the last comma at or before
		// index 6000. For example, if that comma sits at index 5990, the first 5990 characters are
		// kept, which drops the path straddling the limit and every later path, so the server sees
		// only a prefix of the paths.
		if (joinedPaths.length() > MAPPINGS_GET_REQUEST_PATH_CUTOFF_LENGTH) {
			int lastCommaBeforeCutoff = joinedPaths.lastIndexOf(pathSeparator, MAPPINGS_GET_REQUEST_PATH_CUTOFF_LENGTH);
			joinedPaths = joinedPaths.substring(0, lastCommaBeforeCutoff);
		}

		return ServiceClientUtils.arrayToList(HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.get(IDeserializationFormat.fromXml(ProjectMapping[].class),
						ServiceClientUris.Legacy.getGlobal("project-mapping", server,
								Pair.createPair("project", projectIdOrAlias), Pair.createPair("branch", branchName),
								Pair.createPair("file", joinedPaths)))));
	}

	private List<ProjectMapping> calculateProjectMappingsViaPost(String projectIdOrAlias, List<String> paths,
			String branchName) throws ServiceCallException {
		// The comma-joined paths form a JSON request body, while the response is parsed as XML; no
		// length limit applies here.
		return ServiceClientUtils.arrayToList(HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.post(ISerializationFormat.toJson(), String.join(",", paths),
						IDeserializationFormat.fromXml(ProjectMapping[].class),
						ServiceClientUris.Legacy.getGlobal("project-mapping", server,
								Pair.createPair("project", projectIdOrAlias), Pair.createPair("branch", branchName)))));
	}

	@Override
	public Set<String> getFileExtensionsForProject(String projectIdOrAlias) {
		// Returns an empty set without any request, which the interface defines as the answer when
		// the server is too old to support this feature.
		return Collections.emptySet();
	}

	@Override
	public Set<ELanguage> getLanguagesForProject(String projectIdOrAlias) throws ServiceCallException {
		ELanguage[] languages = HttpRequest.withHttpClient(getHttpClient(), HttpRequest.get(
				IDeserializationFormat.fromXml(ELanguage[].class),
				ServiceClientUris.Legacy.getGlobal("project-languages", server,
						Pair.createPair("project", projectIdOrAlias))));
		// A null response becomes an immutable empty set; otherwise the languages are copied into
		// a new mutable HashSet.
		if (languages == null) {
			return Collections.emptySet();
		}

		return Sets.newHashSet(languages);
	}

	@Override
	public List<CommitDescriptor> getCommitsForRevision(String projectIdOrAlias, String revision)
			throws ServiceCallException {
		// The revision is appended as a path segment of the project URI.
		return ServiceClientUtils.arrayToList(HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.get(IDeserializationFormat.fromXml(CommitDescriptor[].class),
						ServiceClientUris.Legacy.getProject("repository-timestamp-by-revision", server,
								projectIdOrAlias, revision))));
	}

	@Override
	public PreCommitServerLimits getPreCommitServerLimits() throws ServiceCallException {
		PreCommitServerLimits preCommitServerLimits = HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.get(IDeserializationFormat.fromXml(PreCommitServerLimits.class),
						ServiceClientUris.Legacy.getGlobal("pre-commit-server-limits", server)));
		// A null response is mapped to PreCommitServerLimits.NO_LIMITS, so callers never receive
		// null from this method.
		if (preCommitServerLimits == null) {
			return PreCommitServerLimits.NO_LIMITS;
		}
		return preCommitServerLimits;
	}

	@Override
	public String uploadPreCommitData(String projectIdOrAlias, CommitDescriptor baseCommit, PreCommitUploadData data)
			throws ServiceCallException {
		// Serializes the data as JSON in a PUT, with the base commit in service-call format as the
		// path segment, and returns the plain-text execution id.
		return HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.put(ISerializationFormat.toJson(), data,
						IDeserializationFormat.asPlainText(),
						ServiceClientUris.Legacy.getProject("pre-commit", server, projectIdOrAlias,
								baseCommit.toServiceCallFormat())));
	}

	@Override
	public Optional<FindingDelta> getPreCommitResult(String projectIdOrAlias)
			throws ServiceCallException {
		// Reads the same pre-commit resource as the upload, but with HEAD as the path segment; a
		// null response becomes Optional.empty().
		return Optional.ofNullable(HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.get(IDeserializationFormat.fromXml(FindingDelta.class),
						ServiceClientUris.Legacy.getProject("pre-commit", server, projectIdOrAlias, "HEAD"))));
	}

	@Override
	public List<String> getBaselines(String projectIdOrAlias) throws ServiceCallException {
		String[] baselines = HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.get(IDeserializationFormat.fromXml(String[].class),
						ServiceClientUris.Legacy.getProject("baselines", server, projectIdOrAlias)));
		return ServiceClientUtils.arrayToList(baselines);
	}

	/**
	 * Returns an empty list without contacting the server, and the partition filter is ignored.
	 */
	@Override
	public List<PrioritizableTest> getTestsImpactedByCommit(String projectIdOrAlias, CommitDescriptor commit,
			String... partitions) {
		// Not supported by the legacy client
		return Collections.emptyList();
	}

	@Override
	public LineCoverageInfo getTestCoverage(String projectIdOrAlias, String uniformPath, CommitDescriptor commit)
			throws ServiceCallException {
		// Fetches the line coverage for one file at the given commit, using the same commit option
		// format as the source-code and findings requests.
		return HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.get(IDeserializationFormat.fromXml(LineCoverageInfo.class),
						ServiceClientUris.Legacy.getProject("test-coverage", server, projectIdOrAlias, uniformPath,
								ServiceClientUris.createCommitDescriptorOption(commit))));
	}
}
