/*
 * Keeps fetched findings in memory, keyed by resource and branch, and tells listeners about every
 * stored list and every explicit invalidation. Every public method locks the cache object, so a
 * read-modify-write such as removeFinding cannot interleave with another update. Listeners are
 * called while that lock is held. getFindings returns null for a missing or evicted entry, not an
 * empty list.
 */
package com.melnevo.ide.commons.findings.services.impl;

import com.google.common.base.Predicates;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.findings.services.IFindingsCacheService;
import com.melnevo.ide.commons.findings.services.IFindingsListener;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.commons.util.EventListenableBase;

import java.util.List;

public class FindingsCacheService extends EventListenableBase<IFindingsListener> implements IFindingsCacheService {

    /**
     * Caps the total number of cached findings rather than the number of entries, because the
     * weigher counts each list's size.
     */
    private static final int MAX_CACHED_FINDINGS = 1000;

    private final Cache<VcsResourceReference, ImmutableList<Finding>> cache;

    public FindingsCacheService() {
        // A single concurrency segment makes the weight limit apply to the whole cache. Eviction
        // on overflow calls no listener, so a later getFindings just returns null.
        cache = CacheBuilder.newBuilder().concurrencyLevel(1)
                .weigher((VcsResourceReference reference, ImmutableList<Finding> findings) -> findings.size())
                .maximumWeight(MAX_CACHED_FINDINGS).build();
    }

    @Override
    public void updateFindings(String branch, ResourceReference resource, List<Finding> findings) {
        synchronized (cache) {
            VcsResourceReference key = new VcsResourceReference(resource, branch);
            // The copy decouples the cached list from the caller's list, but listeners receive the
            // caller's list as passed.
            cache.put(key, ImmutableList.copyOf(findings));
            updateFindingsInListeners(resource, findings);
        }
    }

    @Override
    public ImmutableList<Finding> getFindings(String branch, ResourceReference resource) {
        synchronized (cache) {
            VcsResourceReference key = new VcsResourceReference(resource, branch);
            return cache.getIfPresent(key);
        }
    }

    @Override
    public void removeFinding(String branch, ResourceReference resource, Finding finding) {
        synchronized (cache) {
            ImmutableList<Finding> findings = getFindings(branch, resource);

            if (findings == null) {
                return;
            }

            // Drops every element equal to the finding, so duplicates go together: for example,
            // [a, b, a] minus a leaves [b]. Listeners are notified only when at least one element
            // was removed.
            ImmutableList<Finding> updatedFindings = findings.stream().filter(Predicates.not(finding::equals))
                    .collect(ImmutableList.toImmutableList());
            if (findings.size() != updatedFindings.size()) {
                updateFindings(branch, resource, updatedFindings);
            }
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (cache) {
            // Remember the keys before invalidating, so listeners can be told which entries were dropped
            ImmutableList<VcsResourceReference> invalidatedKeys = ImmutableList.copyOf(cache.asMap().keySet());
            cache.invalidateAll();
            // There is one onInvalidateFindings call per previously cached key, and a key without
            // a branch is reported with a null branch.
            for (VcsResourceReference resourceReference : invalidatedKeys) {
                notifyListeners(
                        findingsListener -> findingsListener.onInvalidateFindings(resourceReference.getResource(),
                                resourceReference.getBranch().orElse(null)));
            }
        }
    }

    @Override
    public void invalidate(ResourceReference resource, String branch) {
        synchronized (cache) {
            VcsResourceReference key = new VcsResourceReference(resource, branch);
            cache.invalidate(key);
            // Listeners are notified even when no entry existed for the key.
            notifyListeners(findingsListener -> findingsListener.onInvalidateFindings(resource, branch));
        }
    }

    private void updateFindingsInListeners(ResourceReference resource, List<Finding> findings) {
        notifyListeners(listener -> listener.onUpdateFindings(resource, findings));
    }

}
