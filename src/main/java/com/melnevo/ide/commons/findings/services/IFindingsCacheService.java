/*
 * Declares a cache of findings keyed by branch and resource, with lookup, single-finding removal,
 * replacement and invalidation, and registration of IFindingsListener observers via
 * IEventListenable. Note that invalidate takes the resource before the branch, unlike the other
 * methods.
 */
package com.melnevo.ide.commons.findings.services;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.util.IEventListenable;

import java.util.List;

public interface IFindingsCacheService extends IPluginService, IEventListenable<IFindingsListener> {

    List<Finding> getFindings(String branch, ResourceReference resource);

    void removeFinding(String branch, ResourceReference resource, Finding finding);

    void updateFindings(String branch, ResourceReference resource, List<Finding> findings);

    void invalidateAll();

    void invalidate(ResourceReference resource, String branch);

}
