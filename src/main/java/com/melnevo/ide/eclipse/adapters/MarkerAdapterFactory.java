/*
 * Lets the Eclipse adapter mechanism turn a workspace marker into the Melnevo finding stored with
 * it, read through FindingsMarkerUtils.
 */
package com.melnevo.ide.eclipse.adapters;

import com.melnevo.ide.commons.findings.Finding;
import com.melnevo.ide.findings.FindingsMarkerUtils;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts {@link IMarker}s to the Melnevo {@link Finding}s associated with
 * them.
 */
public class MarkerAdapterFactory implements IAdapterFactory {

    @SuppressWarnings("rawtypes")
	private static final Class<?>[] ADAPTABLE_TYPES = {IMarker.class};

	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
        if (!(adaptableObject instanceof IMarker)) {
            return null;
        }

        IMarker marker = (IMarker) adaptableObject;
        if (Finding.class.equals(adapterType)) {
            // A marker that carries no finding yields null. This is the same answer given for
            // objects that are not markers and for target types other than Finding.
            return FindingsMarkerUtils.getCommonsFindingFromMarker(marker).orElse(null);
        } else {
            return null;
        }
    }

	@Override
	public Class<?>[] getAdapterList() {
        return ADAPTABLE_TYPES;
    }

}
