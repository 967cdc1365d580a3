/*
 * Talks to a code-analysis server over HTTP on behalf of an IDE: each public method builds a
 * service URI, sends a GET, POST or PUT through HttpRequest and turns the JSON or plain-text reply
 * into the interface's return type. The static factory first fetches the server's API version
 * range, and the constructor rejects servers whose range is not satisfied by version 6.0, so a
 * built instance has already passed that check. Every call shares only the immutable server
 * details and the client factory, and each call asks that factory for a fresh HTTP client.
 */
package com.melnevo.ide.commons.client.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.melnevo.commons.ServiceApiInfo;
import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.client.IServiceCallFunction;
import com.melnevo.index.findings.calculation.FindingsWithCount;
import com.melnevo.service.testimpact.prioritization.PrioritizableTest;

import eu.galriro.check.framework.scanner.ELanguage;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.impl.client.CloseableHttpClient;
import org.solmerio.engine.index.baseline.BaselineInfo;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.FindingDelta;
import org.solmerio.engine.index.shared.PreCommitUploadData;
import org.solmerio.engine.service.findings.FindingBlacklistRequestBody;
import org.solmerio.engine.service.shared.client.HttpRequest;
import org.solmerio.engine.service.shared.client.IDeserializationFormat;
import org.solmerio.engine.service.shared.client.ISerializationFormat;
import org.solmerio.engine.service.shared.client.ServerDetails;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.client.ServiceClientUris;
import org.solmerio.engine.service.shared.client.ServiceClientUtils;
import org.solmerio.engine.service.shared.data.BranchesInfo;
import org.solmerio.engine.service.shared.data.EFindingBlacklistType;
import org.solmerio.engine.service.shared.data.FindingBlacklistInfo;
import org.solmerio.engine.service.shared.data.PreCommitServerLimits;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;
import org.solmerio.lib.commons.collections.ListMap;
import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.version.Version;

/**
 * Implementation of a Melnevo client that is compatible with at least version 6.0 of
 * the Melnevo service.
 */
public class Melnevo6xIdeServiceClient implements IIdeServiceClient {

	/** Version of the API supported by this client. */
	private static final Version VERSION_6_0 = new Version(6, 0);

	/**
	 * Called once per request, with the stored server or a timeout-adjusted copy of it, to get the
	 * HTTP client that carries that request.
	 */
	private final IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor;

	/**
	 * Supplies host and timeout settings for every URI and HTTP client built here; getFindings
	 * derives a copy with a longer timeout but never replaces this value.
	 */
	private final ServerDetails server;

	/**
	 * Creates a client for the service at the given server.
	 *
	 * @throws ServiceCallException if the server could not be queried or is not compatible with this client.
	 */
	public static IIdeServiceClient create(ServerDetails server,
										   IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor) throws ServiceCallException {
		// The version lookup runs before construction, so a server that cannot report its API
		// range throws here and no instance is ever returned.
		return new Melnevo6xIdeServiceClient(server, httpClientConstructor, getServiceApiInfo(server, httpClientConstructor));
	}

	/**
	 * Package-visible so tests can pass a prepared ServiceApiInfo and check the version rule
	 * without any network request.
	 */
	@VisibleForTesting
	/* package */ Melnevo6xIdeServiceClient(ServerDetails server,
											  IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor,
											  ServiceApiInfo serviceApiInfo) throws ServiceCallException {
		Version minSupportedApiVersion = serviceApiInfo.getMinApiVersion();
		Version maxSupportedApiVersion = serviceApiInfo.getMaxApiVersion();

		// Compatibility is decided by whether 6.0 satisfies the server's reported maximum and
		// minimum API versions; if it does not, construction aborts and the message names only the
		// maximum.
		if (!VERSION_6_0.isSatisfied(maxSupportedApiVersion, minSupportedApiVersion)) {
			throw new ServiceCallException(
					String.format("Server version %s is not compatible with the v6.x service client",
							maxSupportedApiVersion));
		}

		this.httpClientConstructor = httpClientConstructor;
		this.server = server;
	}

	private static ServiceApiInfo getServiceApiInfo(ServerDetails server,
													IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor)
			throws ServiceCallException {
		// Queried through the unversioned global "version" URI, because the API version to use is
		// not known until this reply arrives.
		ServiceApiInfo serviceApiInfo =
				HttpRequest.withHttpClient(httpClientConstructor.apply(server),
						HttpRequest.get(IDeserializationFormat.fromJson(ServiceApiInfo.class),
								ServiceClientUris.getGlobal("version", server)));
		// An empty reply is treated as a server without the version service and becomes an
		// exception, so callers never see a null ServiceApiInfo.
		if (serviceApiInfo == null) {
			throw new ServiceCallException(
					"Melnevo Server Version is lower than 5.8; 'version' service not supported.");
		}
		return serviceApiInfo;
	}

	/**
	 * Builds a new client on each call instead of caching one, so each request gets its own client
	 * made from the current server details.
	 */
	private CloseableHttpClient getHttpClient() throws ServiceCallException {
		return httpClientConstructor.apply(server);
	}

	/**
	 * Returns the Melnevo API version that is used by this service client for its versioned service calls.
	 * <p>
	 * This allows service calls to be pinned to a specific API version instead of being upgraded automatically.
	 */
	protected Version getUsedApiVersion() {
		// Subclasses can override this to pin or change the version used in versioned URIs;
		// getFindings, getTestsImpactedByCommit and getTestCoverage never call it, so their URIs
		// carry no version argument.
		return VERSION_6_0;
	}

	@Override
	public boolean canConnect() throws ServiceCallException {
		// Connectivity is probed by listing project aliases: a null result gives false, while a
		// failed request surfaces as a ServiceCallException rather than false.
		if (getProjects() != null) {
			return true;
		}
		return false;
	}

	@Override
	public Set<String> getProjects()
			throws ServiceCallException {

		String[] projects =
				HttpRequest.withHttpClient(getHttpClient(),
						HttpRequest.get(IDeserializationFormat.fromJson(String[].class),
								ServiceClientUris.getGlobal("projects/aliases", server, getUsedApiVersion())));
		return ServiceClientUtils.arrayToSet(projects);
	}

	@Override
	public Set<String> getActiveBranches(String projectIdOrAlias)
			throws ServiceCallException {
		BranchesInfo branchesInfo = getBranchesInfo(projectIdOrAlias);
		// A null branch reply yields an empty set here and null from getDefaultBranch, so callers
		// must handle both forms of "no branch data".
		if (branchesInfo == null) {
			return Collections.emptySet();
		}
		// Copied into an immutable set, so duplicate branch names collapse and callers cannot
		// change the result.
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
				HttpRequest.get(IDeserializationFormat.fromJson(BranchesInfo.class),
						ServiceClientUris.getProject("branches", server,
								getUsedApiVersion(), projectIdOrAlias)));
	}

	@Override
	public String getSourceCode(String projectIdOrAlias, String uniformPath,
								CommitDescriptor commitDescriptor)
			throws ServiceCallException {
		// Returns the file text unparsed; the commit descriptor is turned into a URI option so the
		// source is read at that commit.
		return HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.get(IDeserializationFormat.asPlainText(),
						ServiceClientUris.getProject("source-code-download", server,
								getUsedApiVersion(), projectIdOrAlias, uniformPath,
								ServiceClientUris.createCommitDescriptorOption(commitDescriptor))));
	}

	@Override
	public FindingsWithCount getFindings(String projectIdOrAlias, String uniformPath,
										 CommitDescriptor commitDescriptor, String baseline,
										 boolean includeChangedCodeFindings)
			throws ServiceCallException {
		// A single-path query: recursive is off and the all flag is on.
		return getFindings(projectIdOrAlias, uniformPath, commitDescriptor, baseline, includeChangedCodeFindings,
				false, true);
	}

	@Override
	public FindingsWithCount getFindingsRecursive(String projectIdOrAlias, String uniformPath,
												  CommitDescriptor commitDescriptor, String baseline,
												  boolean includeChangedCodeFindings)
			throws ServiceCallException {
		// Covers the path and everything below it, with recursive on and the all flag off, the
		// reverse of the plain variant.
		return getFindings(projectIdOrAlias, uniformPath, commitDescriptor, baseline, includeChangedCodeFindings,
				true, false);
	}

	/**
	 * Shared by both findings variants; only the recursive and all flags differ between them, and
	 * every other parameter is passed through as a query option.
	 */
	private FindingsWithCount getFindings(String projectIdOrAlias, String uniformPath, CommitDescriptor commitDescriptor, String baseline, boolean includeChangedCodeFindings, boolean recursive, boolean fetchAll) throws ServiceCallException {

		// The findings query is sent with a doubled timeout
		ServerDetails serverWithIncreasedTimeout =
				server.withTimeOut(server.getTimeoutSeconds() * GET_FINDINGS_TIMEOUT_FACTOR);
		// The timeout-adjusted copy is used both for the HTTP client and for building the URI, so
		// the longer timeout applies to this request alone and the stored server keeps its
		// timeout.
		return HttpRequest.withHttpClient(httpClientConstructor.apply(serverWithIncreasedTimeout),
				HttpRequest.get(IDeserializationFormat.fromJson(FindingsWithCount.class),
						ServiceClientUris.getProject("findings/list/with-count", serverWithIncreasedTimeout,
								projectIdOrAlias,
								ServiceClientUris.createCommitDescriptorOption(commitDescriptor),
								Pair.createPair("uniform-path", uniformPath),
								Pair.createPair("baseline", baseline),
								Pair.createPair("include-changed-code-findings",
										Boolean.toString(includeChangedCodeFindings)),
								Pair.createPair("recursive",
										Boolean.toString(recursive)),
								Pair.createPair("all",
										Boolean.toString(fetchAll)))));
	}

	@Override
	public String addFindingBlacklistInfo(String projectIdOrAlias, FindingBlacklistInfo findingBlacklistInfo,
										  String branchName) throws ServiceCallException {
		// The body pairs the blacklist details with a one-element list of that finding's id, so
		// each call affects exactly one finding.
		FindingBlacklistRequestBody blacklistRequest = new FindingBlacklistRequestBody(findingBlacklistInfo,
				Collections.singletonList(findingBlacklistInfo.getFindingId()));
		// The reply text is discarded, and the change is applied at the latest commit on the given
		// branch with operation "add".
		HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest.put(ISerializationFormat.toJson(), blacklistRequest,
						IDeserializationFormat.asPlainText(),
						ServiceClientUris
								.getProject(buildNewFindingsBlacklistUri(findingBlacklistInfo), server,
										getUsedApiVersion(), projectIdOrAlias,
										ServiceClientUris.createCommitDescriptorOption(
												CommitDescriptor.latestOnBranch(branchName)),
										Pair.createPair("operation", "add"))));
		// The constant is returned whenever the request did not throw; errors reach the caller
		// only as ServiceCallException.
		return "success";
	}

	/**
	 * Picks the endpoint by blacklist type, for example FALSE_POSITIVE gives
	 * "findings/false-positive" and every other type gives "findings/tolerated".
	 */
	private static String buildNewFindingsBlacklistUri(FindingBlacklistInfo findingBlacklistInfo) {
		String uri = "findings/";
		if (findingBlacklistInfo.getType() == EFindingBlacklistType.FALSE_POSITIVE) {
			uri += "false-positive";
		} else {
			uri += "tolerated";
		}
		return uri;
	}

	@Override
	public List<ProjectMapping> calculateProjectMappings(String projectIdOrAlias, List<String> paths,
														 String branchName) throws ServiceCallException {
		// Sends the local paths as a JSON array in a POST body and gets back the server's
		// suggested mappings for the named branch.
		ProjectMapping[] projectMappings =
				HttpRequest.withHttpClient(getHttpClient(),
						HttpRequest.post(ISerializationFormat.toJson(), paths,
								IDeserializationFormat.fromJson(ProjectMapping[].class),
								ServiceClientUris.getProject("auto-prefix-mappings", server,
										getUsedApiVersion(),
										projectIdOrAlias,
										Pair.createPair("branch", branchName))));
		return ServiceClientUtils.arrayToList(projectMappings);
	}

	@Override
	public Set<String> getFileExtensionsForProject(String projectIdOrAlias) throws ServiceCallException {
		String[] fileExtensionsForProject =
				HttpRequest.withHttpClient(getHttpClient(),
						HttpRequest
								.get(IDeserializationFormat.fromJson(String[].class),
										ServiceClientUris.getProject("file-extensions", server,
												getUsedApiVersion(), projectIdOrAlias)));
		return ServiceClientUtils.arrayToSet(fileExtensionsForProject);
	}

	@Override
	public Set<ELanguage> getLanguagesForProject(String projectIdOrAlias) throws ServiceCallException {
		// The JSON is read straight into the language enum, so the reply must use names that exist
		// in ELanguage.
		ELanguage[] languagesForProject =
				HttpRequest.withHttpClient(getHttpClient(),
						HttpRequest
								.get(IDeserializationFormat.fromJson(ELanguage[].class),
										ServiceClientUris.getProject("languages", server, getUsedApiVersion(),
												projectIdOrAlias)));
		return ServiceClientUtils.arrayToSet(languagesForProject);
	}

	@Override
	public List<CommitDescriptor> getCommitsForRevision(String projectIdOrAlias, String revision)
			throws ServiceCallException {
		// The revision is put before "/commits" in the path, so revision "abc" asks for
		// "abc/commits" under the project's revision service.
		CommitDescriptor[] commitsForRevision =
				HttpRequest.withHttpClient(getHttpClient(),
						HttpRequest
								.get(IDeserializationFormat.fromJson(CommitDescriptor[].class),
										ServiceClientUris.getProject("revision", server, getUsedApiVersion(),
												projectIdOrAlias, revision + "/commits")));
		return ServiceClientUtils.arrayToList(commitsForRevision);
	}

	@Override
	public PreCommitServerLimits getPreCommitServerLimits() throws ServiceCallException {
		return HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest
						.get(IDeserializationFormat.fromJson(PreCommitServerLimits.class),
								ServiceClientUris.getGlobal("pre-commit/server-limits", server,
										getUsedApiVersion())));
	}

	@Override
	public String uploadPreCommitData(String projectIdOrAlias, CommitDescriptor baseCommit,
									  PreCommitUploadData data)
			throws ServiceCallException {
		// The base commit goes into the path in its service-call format, and the data is posted as
		// JSON; the raw reply text is returned to the caller.
		return HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest
						.post(ISerializationFormat.toJson(), data,
								IDeserializationFormat.asPlainText(),
								ServiceClientUris.getProject("pre-commit", server, getUsedApiVersion(),
										projectIdOrAlias, baseCommit.toServiceCallFormat())));
	}

	@Override
	public Optional<FindingDelta> getPreCommitResult(String projectIdOrAlias) throws ServiceCallException {
		// A null reply becomes an empty Optional, which lets callers tell that no result was
		// returned from a result that has content.
		return Optional.ofNullable(HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest
						.get(IDeserializationFormat.fromJson(FindingDelta.class),
								ServiceClientUris.getProject("pre-commit", server, getUsedApiVersion(),
										projectIdOrAlias))));
	}

	@Override
	public List<String> getBaselines(String projectIdOrAlias) throws ServiceCallException {
		BaselineInfo[] baselineInfos =
				HttpRequest.withHttpClient(getHttpClient(),
						HttpRequest
								.get(IDeserializationFormat.fromJson(BaselineInfo[].class),
										ServiceClientUris.getProject("baselines", server,
												getUsedApiVersion(),
												projectIdOrAlias)));
		// Only the baseline names are kept, in the order the server sent them.
		return ServiceClientUtils.arrayToList(baselineInfos).stream().map(BaselineInfo::getName)
				.collect(Collectors.toList());
	}

	@Override
	public List<PrioritizableTest> getTestsImpactedByCommit(String projectIdOrAlias,
														 CommitDescriptor commit, String... partitions)
			throws ServiceCallException {
		// Both the baseline and end options are derived from the same commit's service-call
		// format, and "ensure-processed" is always sent as false.
		ListMap<String, String> options = ListMap.fromNonEmptyPairs(
				Pair.createPair("baseline", commit.toServiceCallFormat() + "p1"),
				Pair.createPair("end", commit.toServiceCallFormat()),
				Pair.createPair("ensure-processed", "false")
		);
		// Each partition is added as a separate value under the same "partitions" key; with no
		// partitions given, that key is left out.
		for (String partition : partitions) {
			options.add("partitions", partition);
		}

		PrioritizableTest[] testsImpactedByCommit =
				HttpRequest.withHttpClient(getHttpClient(),
						HttpRequest
								.get(IDeserializationFormat.fromJson(PrioritizableTest[].class),
										ServiceClientUris.getProject("impacted-tests", server,
												projectIdOrAlias, options)));
		return ServiceClientUtils.arrayToList(testsImpactedByCommit);
	}

	@Override
	public LineCoverageInfo getTestCoverage(
			String projectIdOrAlias,
			String uniformPath,
			CommitDescriptor commit)
			throws ServiceCallException {
		// Asks for line coverage of one file at the given commit; the reply is passed back without
		// any further processing.
		return HttpRequest.withHttpClient(getHttpClient(),
				HttpRequest
						.get(IDeserializationFormat.fromJson(LineCoverageInfo.class),
								ServiceClientUris.getProject("test-coverage", server, projectIdOrAlias,
										uniformPath, ServiceClientUris.createCommitDescriptorOption(commit))));
	}

}
