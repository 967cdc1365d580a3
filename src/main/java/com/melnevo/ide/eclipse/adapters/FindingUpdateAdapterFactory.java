/*
 * Lets the Eclipse adapter mechanism turn a pre-commit finding update into the finding as it
 * stands after the update.
 */
package com.melnevo.ide.eclipse.adapters;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.commons.precommit.FindingUpdate;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts pre-commit {@link FindingUpdate FindingUpdates} to their updated
 * Melnevo {@link Finding}.
 */
public class FindingUpdateAdapterFactory implements IAdapterFactory {

    @SuppressWarnings("rawtypes")
	private static final Class<?>[] ADAPTABLE_TYPES = {FindingUpdate.class};

    @Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
        // Objects that are not FindingUpdates, and target types other than Finding, both yield
        // null. In the adapter framework, null means no adapter is available.
        if (!(adaptableObject instanceof FindingUpdate)) {
            return null;
        }

        FindingUpdate findingUpdate = (FindingUpdate) adaptableObject;
        if (Finding.class.equals(adapterType)) {
            return findingUpdate.getUpdatedFinding();
        } else {
            return null;
        }
    }

    @Override
	public Class<?>[] getAdapterList() {
        return ADAPTABLE_TYPES;
    }

}
