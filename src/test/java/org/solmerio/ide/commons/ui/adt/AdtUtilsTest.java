package org.solmerio.ide.commons.ui.adt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.jupiter.api.Test;

/** SAP ADT projects are told apart by the ABAP nature. */
class AdtUtilsTest {

	/** A file of a project with the ABAP nature is an ADT resource; one of a Java project or none is not. */
	@Test
	void adtProjectsByNature() throws Exception {
		assertTrue(AdtUtils.isAdtResource(fileIn(project("org.eclipse.jdt.core.javanature", "com.sap.adt.abapnature"))));
		assertFalse(AdtUtils.isAdtResource(fileIn(project("org.eclipse.jdt.core.javanature"))));
		assertFalse(AdtUtils.isAdtResource(null));
	}

	/** Returns a project with the given natures. */
	private static IProject project(String... natureIds) {
		IProjectDescription description = proxy(IProjectDescription.class, natureIds);
		return proxy(IProject.class, description);
	}

	/** Returns a file of the project. */
	private static IFile fileIn(IProject project) {
		return proxy(IFile.class, project);
	}

	/** Returns an instance of the interface whose getters (getDescription, getNatureIds, getProject) return the value. */
	private static <T> T proxy(Class<T> type, Object value) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> value));
	}
}
