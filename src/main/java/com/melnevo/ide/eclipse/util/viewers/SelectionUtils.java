package com.melnevo.ide.eclipse.util.viewers;

import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.e4.core.services.adapter.Adapter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/** Utility methods related to viewer selections. */
public final class SelectionUtils {

	/** Returns the singular element contained in the given selection. */
	public static Optional<Object> getSingleElement(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return Optional.empty();
		}

		IStructuredSelection structuredSelection = (IStructuredSelection) selection;

		if (structuredSelection.size() != 1) {
			return Optional.empty();
		}

		return Optional.of(structuredSelection.getFirstElement());
	}

	/** Returns the adapted singular element contained in the given selection. */
	public static <T> Optional<T> getSingleAdaptedElement(ISelection selection, Adapter adapter, Class<T> adapterType) {
		return getSingleElement(selection).map(source -> adapter.adapt(source, adapterType));
	}

	/** Returns an array of objects representing all contained elements. */
	public static Object[] getElements(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return ArrayUtils.EMPTY_OBJECT_ARRAY;
		}

		IStructuredSelection structuredSelection = (IStructuredSelection) selection;

		return structuredSelection.toArray();
	}
}
