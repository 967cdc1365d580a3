package com.melnevo.ide.commons.findings.services;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.List;

/** Is told when the findings of a resource change in the {@link IFindingsCacheService}. */
public interface IFindingsListener {

	/** Called with the new findings of the resource. */
	void onUpdateFindings(ResourceReference resource, List<Finding> findings);

	/** Called when the cached findings of the resource on the branch are dropped. */
	void onInvalidateFindings(ResourceReference resource, String branch);
}
