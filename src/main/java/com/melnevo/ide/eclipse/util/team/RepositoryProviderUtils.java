package com.melnevo.ide.eclipse.util.team;

import org.eclipse.core.resources.IProject;
import org.eclipse.team.core.RepositoryProvider;

/** Helpers for the team providers of projects. */
public final class RepositoryProviderUtils {

	/** No instances. */
	private RepositoryProviderUtils() {
	}

	/** Returns whether the project is shared with the team provider of the given id. */
	public static boolean hasRepositoryProvider(IProject project, String providerId) {
		return RepositoryProvider.getProvider(project, providerId) != null;
	}
}
