/*
 * Serves every connector request by running it on a per-server client and broadcasting the server
 * state that its outcome implies. Each public method wraps one client call in a lambda and hands
 * it to callAndBroadcastServerState. That method gets the client through
 * loadServiceClientFromCache, runs the call, and reports REACHABLE on success or a state deduced
 * from the exception's status code on failure, then rethrows. Clients are created lazily on first
 * use for each distinct URL, user name and password and kept in a Guava LoadingCache. Creation
 * tries the 6.x client first and falls back to the legacy one.
 */
package com.melnevo.ide.commons.client.services.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.client.IServiceCallBiFunction;
import com.melnevo.ide.commons.client.IServiceCallFunction;
import com.melnevo.ide.commons.client.impl.LegacyIdeServiceClient;
import com.melnevo.ide.commons.client.impl.Melnevo6xIdeServiceClient;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.client.services.MelnevoConnectorUtils;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.index.findings.calculation.FindingsWithCount;
import com.melnevo.service.testimpact.prioritization.PrioritizableTest;

import eu.galriro.check.framework.scanner.ELanguage;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.http.impl.client.CloseableHttpClient;
import org.solmerio.engine.index.shared.CommitDescriptor;
import org.solmerio.engine.index.shared.FindingDelta;
import org.solmerio.engine.index.shared.PreCommitUploadData;
import org.solmerio.engine.service.shared.client.ServerDetails;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.client.ServiceClientUtils;
import org.solmerio.engine.service.shared.data.FindingBlacklistInfo;
import org.solmerio.engine.service.shared.data.PreCommitServerLimits;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.engine.sourcecode.coverage.LineCoverageInfo;
import org.solmerio.lib.commons.uniformpath.UniformPath;

/** Default implementation for {@link IMelnevoConnectorService}. */
public class MelnevoConnectorService implements IMelnevoConnectorService {

    /**
     * Receives a state update after every call routed through callAndBroadcastServerState, whether
     * the call succeeds or fails.
     */
    private final IServerStateBroadcastService stateBroadcast;
    /**
     * Passed to each client creator so it can build its HTTP client from the server details.
     */
    private final IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor;

    public MelnevoConnectorService(IServerStateBroadcastService stateBroadcast) {
        // Uses ServiceClientUtils::getHttpClient as the production HTTP client factory.
        this(stateBroadcast, ServiceClientUtils::getHttpClient);
    }

    /**
     * Lets tests inject their own HTTP client factory in place of the library one.
     */
    @VisibleForTesting
    MelnevoConnectorService(IServerStateBroadcastService stateBroadcast,
                              IServiceCallFunction<ServerDetails, CloseableHttpClient> httpClientConstructor) {
        this.stateBroadcast = stateBroadcast;
        this.httpClientConstructor = httpClientConstructor;
    }

    /**
     * The cache key for the {@link #serviceClientCache}, which compares servers by URL, user name and password.
     */
    @VisibleForTesting
    static final class CacheKey {
        /**
         * Only the URL, user name and password of this object take part in hashCode and equals.
         * Two details that differ in any other field therefore map to the same cached client.
         */
        private final NamedServerDetails server;

        /** Create a caching key for the {@link NamedServerDetails server}. */
        CacheKey(NamedServerDetails server) {
            this.server = Objects.requireNonNull(server);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares. Their order here differs from
            // equals, which is harmless because both use the same set of fields.
            return Objects.hash(server.getUrl(), server.getPassword(), server.getUsername());
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof CacheKey)) {
                return false;
            }
            CacheKey that = (CacheKey) other;
            // Objects.equals lets any of the three fields be null on either side without throwing.
            if (Objects.equals(server.getUrl(), that.server.getUrl()) &&
                    Objects.equals(server.getUsername(), that.server.getUsername()) &&
                    Objects.equals(server.getPassword(), that.server.getPassword())) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return ToStringHelpers.toReflectiveStringHelper(this).toString();
        }
    }

    /** Tries the client implementations in turn and returns the first one that can be created. */
    @VisibleForTesting
    IIdeServiceClient createServiceClient(NamedServerDetails server)
            throws ServiceCallException {
        // Order matters: the first creator that returns without throwing wins, so the 6.x client
        // is preferred and the legacy client is only tried after it fails.
        ImmutableList<IServiceCallBiFunction<ServerDetails, IServiceCallFunction<ServerDetails, CloseableHttpClient>,
                IIdeServiceClient>> creators = ImmutableList.of(
                Melnevo6xIdeServiceClient::create,
                LegacyIdeServiceClient::create);
        // Stays null until the first failure that is not an authentication refusal.
        ServiceCallException exception = null;
        for (IServiceCallBiFunction<ServerDetails, IServiceCallFunction<ServerDetails, CloseableHttpClient>,
                IIdeServiceClient> creator : creators) {
            try {
                return creator.apply(server, httpClientConstructor);
            } catch (ServiceCallException e) {
                if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                        || e.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    // Refused credentials fail every client: keep the status code, which tells the server state
                    throw e;
                }
                // Created once on the first non-authentication failure. Every such failure is then
                // attached as suppressed, so if the 6.x client fails with 404 and the legacy
                // client with 500, one exception carries both causes.
                if (exception == null) {
                    exception = new ServiceCallException(String.format("Unable to establish a connection to <%s>",
                            server.getUrl()));
                }
                exception.addSuppressed(e);
            }
        }
        // Reached only when every creator threw a non-authentication error. Since the list is
        // non-empty, each such failure sets exception, so it is non-null here.
        throw exception;
    }

    /**
     * The builder sets no size limit or expiry, so a created client stays cached for the life of
     * this service. A load that throws is not stored by Guava, so the next call for that server
     * retries creation.
     */
    private final LoadingCache<CacheKey, IIdeServiceClient> serviceClientCache =
            CacheBuilder.newBuilder().build(new CacheLoader<CacheKey, IIdeServiceClient>() {
                @Override
                public IIdeServiceClient load(CacheKey key) throws ServiceCallException {
                    // Reads the private field of the nested key class, which is visible to the
                    // enclosing class.
                    return createServiceClient(key.server);
                }
            });

    private IIdeServiceClient loadServiceClientFromCache(NamedServerDetails server) throws ServiceCallException {
        try {
            // A new key is built per call; lookups hit the same entry because equality depends
            // only on URL, user name and password.
            return serviceClientCache.get(new CacheKey(server));
        } catch (ExecutionException e) {
            // Guava wraps checked exceptions from load in ExecutionException. The cast holds
            // because load can only throw ServiceCallException as a checked exception.
            ServiceCallException cause = (ServiceCallException) e.getCause();
            // A status code of 0 carries no HTTP status, so that cause is wrapped in a new
            // exception. A real code such as 401 or 403 is rethrown unchanged so that the caller
            // can deduce NOT_AUTHENTICATED from it.
            throw cause.getStatusCode() == 0 ? new ServiceCallException(e) : cause;
        }
    }

    @Override
    public boolean canConnect(NamedServerDetails server) throws ServiceCallException {
        // Besides answering the question, this refreshes the broadcast state like every other call
        // here.
        return callAndBroadcastServerState(server, IIdeServiceClient::canConnect);
    }

    @Override
    public FindingsWithCount getFindings(NamedServerDetails server, String melnevoProject, UniformPath uniformPath,
                                         CommitDescriptor commit, boolean includeSubpaths) throws ServiceCallException {
        // Selects the recursive lookup when subpaths are wanted. Both branches pass null and false
        // as their last two arguments.
        if (includeSubpaths) {
            return callAndBroadcastServerState(server, client -> client.getFindingsRecursive(melnevoProject,
                    uniformPath.toString(), commit, null, false));
        }
        return callAndBroadcastServerState(server, client -> client.getFindings(melnevoProject,
                uniformPath.toString(), commit, null, false));
    }

    @Override
    public List<ProjectMapping> getProjectMappings(NamedServerDetails server, String melnevoProject,
                                                   String branchName, List<String> relativePaths)
            throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.calculateProjectMappings(melnevoProject,
                relativePaths, branchName));
    }

    @Override
    public Set<ELanguage> getLanguagesForProject(NamedServerDetails server, String melnevoProject)
            throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.getLanguagesForProject(melnevoProject));
    }

    @Override
    public Set<String> getFileExtensionsForProject(NamedServerDetails server, String melnevoProject)
            throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.getFileExtensionsForProject(melnevoProject));
    }

    @Override
    public String addFindingBlacklistInfo(NamedServerDetails server, String melnevoProject, String branchName,
                                          FindingBlacklistInfo blacklistInfo) throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.addFindingBlacklistInfo(melnevoProject,
                blacklistInfo,
                branchName));
    }

    @Override
    public Set<String> getProjects(NamedServerDetails server) throws ServiceCallException {
        return callAndBroadcastServerState(server, IIdeServiceClient::getProjects);
    }

    @Override
    public Set<String> getBranches(NamedServerDetails server, String melnevoProject) throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.getActiveBranches(melnevoProject));
    }

    @Override
    public String getDefaultBranch(NamedServerDetails server, String melnevoProject) throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.getDefaultBranch(melnevoProject));
    }

    @Override
    public String getSourceCode(NamedServerDetails server, String melnevoProject, String uniformPath,
                                CommitDescriptor commit) throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.getSourceCode(melnevoProject, uniformPath,
                commit));
    }

    @Override
    public List<CommitDescriptor> mapRevisionToCommits(NamedServerDetails server, String melnevoProject,
                                                       String revision) throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.getCommitsForRevision(melnevoProject, revision));
    }

    @Override
    public PreCommitServerLimits getPreCommitServerLimits(NamedServerDetails server) throws ServiceCallException {
        return callAndBroadcastServerState(server, IIdeServiceClient::getPreCommitServerLimits);
    }

    @Override
    public String uploadPreCommitData(NamedServerDetails server, String melnevoProject, CommitDescriptor baseCommit,
                                      Map<UniformPath, String> updatedUniformPaths,
                                      Set<UniformPath> removedUniformPaths) throws ServiceCallException {

        // Built before the lambda, so the upload data is created once per call, outside the
        // state-reporting try block.
        PreCommitUploadData data = new PreCommitUploadData(updatedUniformPaths, removedUniformPaths);
        return callAndBroadcastServerState(server, client -> client.uploadPreCommitData(melnevoProject,
                baseCommit, data));
    }

    @Override
    public Optional<FindingDelta> fetchPreCommitResult(NamedServerDetails server, String melnevoProject)
            throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.getPreCommitResult(melnevoProject));
    }

    @Override
    public List<String> getBaselines(NamedServerDetails server, String melnevoProject) throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.getBaselines(melnevoProject));
    }

    @Override
    public List<PrioritizableTest> getTestsImpactedByCommit(NamedServerDetails server, String projectName,
                                                            CommitDescriptor commit, String... partitions) throws ServiceCallException {
        // The varargs partitions are forwarded to the client as an array.
        return callAndBroadcastServerState(server, client -> client.getTestsImpactedByCommit(projectName, commit,
                partitions));
    }

    @Override
    public LineCoverageInfo getTestCoverage(NamedServerDetails server, String melnevoProject, String uniformPath,
                                            CommitDescriptor commit) throws ServiceCallException {
        return callAndBroadcastServerState(server, client -> client.getTestCoverage(melnevoProject, uniformPath,
                commit));
    }

    /** Runs the call on the server's client and broadcasts the server state deduced from its outcome. */
    private <T> T callAndBroadcastServerState(NamedServerDetails server,
                                              IServiceCallFunction<IIdeServiceClient, T> serviceCall)
            throws ServiceCallException {
        try {
            // The client lookup sits inside the try, so failures while creating a client also
            // broadcast a state. For example, a 401 from both creators leads to NOT_AUTHENTICATED
            // being broadcast before the exception propagates.
            T result = serviceCall.apply(loadServiceClientFromCache(server));
            // Broadcast only after the call has returned, so a call that throws midway is never
            // reported as reachable.
            stateBroadcast.updateServerState(server, EMelnevoServerState.REACHABLE);
            return result;
        } catch (ServiceCallException e) {
            // deduceServerStateFromException requires a status code of 0 or at least 400. It maps
            // 401 and 403 to NOT_AUTHENTICATED, 500 to NOT_CONFIGURED, and any other code to
            // UNREACHABLE.
            stateBroadcast.updateServerState(server, MelnevoConnectorUtils.deduceServerStateFromException(e));
            // Rethrown after broadcasting so callers still see the failure while listeners learn
            // the new state.
            throw e;
        }
    }

}
