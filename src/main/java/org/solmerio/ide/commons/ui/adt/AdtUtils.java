package org.solmerio.ide.commons.ui.adt;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** Provides basic helper methods to enable integration with SAP ADT */
public class AdtUtils {

	/** ID of the ABAP Nature used in SAP ADT projects */
	private static final String ABAP_NATURE = "com.sap.adt.abapnature";

	/** @see {@link #isAdtProject(IProject)} */
	public static boolean isAdtResource(IResource resource) throws CoreException {
		// A null resource counts as not belonging to an ADT project rather than causing an
		// exception.
		if (resource == null) {
			return false;
		}
		return isAdtProject(resource.getProject());
	}

	/** Returns whether the project is a SAP ADT project. */
	public static boolean isAdtProject(IProject project) throws CoreException {
		// getDescription throws CoreException for a project that does not exist or is closed, and
		// that exception reaches the caller.
		IProjectDescription description = project.getDescription();
		return Arrays.asList(description.getNatureIds()).contains(ABAP_NATURE);
	}
}
