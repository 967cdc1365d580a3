/*
 * Adds two Subversion checkout kinds, chosen by the Eclipse team provider registered on a project,
 * to the generic checkout factory. Each enum constant tests the project for its own provider id
 * and, on a match, builds the matching checkout object. openCheckout unwraps the Eclipse project,
 * delegates to the constant's doOpen and logs at debug level whether a checkout was found.
 * getSupportedCheckouts lists both constants ahead of the inherited entries.
 */
package com.melnevo.ide.eclipse.vcs.services;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.vcs.ICheckout;
import com.melnevo.ide.commons.vcs.services.ISupportedCheckout;
import com.melnevo.ide.commons.vcs.services.impl.GenericCheckoutFactory;
import com.melnevo.ide.eclipse.model.EclipseProject;
import com.melnevo.ide.eclipse.util.team.RepositoryProviderUtils;
import com.melnevo.ide.eclipse.vcs.subclipse.SubclipseCheckout;
import com.melnevo.ide.eclipse.vcs.subversive.SubversiveCheckout;

import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.RepositoryException;
import org.eclipse.core.resources.IProject;

/** A more enhanced implementation. */
public class EclipseCheckoutFactory extends GenericCheckoutFactory {

	private static final Logger LOGGER = LogManager.getLogger();

	/** Support for different Eclipse checkout plugins. */
	private enum MoreSupportedCheckouts implements ISupportedCheckout {
		/** Subclipse. */
		SUBCLIPSE {
			// Provider id that must be registered on the project for a Subclipse checkout to be
			// opened.
			private static final String TEAM_PROVIDER_ID = "org.tigris.subversion.subclipse.core.svnnature";

			@Override
			public String getDisplayName() {
				return "SVN (using Subclipse)";
			}

			@Override
			protected Optional<ICheckout> doOpen(IProject eclipseProject) throws RepositoryException {
				// A project carrying a different or no team provider gets an empty result instead
				// of an exception.
				if (RepositoryProviderUtils.hasRepositoryProvider(eclipseProject, TEAM_PROVIDER_ID)) {
					return Optional.of(new SubclipseCheckout(eclipseProject));
				}
				return Optional.empty();
			}
		},

		/** Subversive. */
		SUBVERSIVE {
			@Override
			public String getDisplayName() {
				return "SVN (using Subversive)";
			}

			@Override
			protected Optional<ICheckout> doOpen(IProject eclipseProject) throws RepositoryException {
				// Same test as for Subclipse, but against the Subversive provider id.
				if (RepositoryProviderUtils.hasRepositoryProvider(eclipseProject, "org.eclipse.team.svn.core.svnnature")) {
					return Optional.of(new SubversiveCheckout(eclipseProject));
				}
				return Optional.empty();
			}
		};

		@Override
		public Optional<ICheckout> openCheckout(IIDEProject project) throws RepositoryException {
			// The cast means the project must be an EclipseProject; any other IIDEProject makes it
			// throw ClassCastException.
			IProject eclipseProject = ((EclipseProject) project).getProject();
			Optional<ICheckout> checkout = doOpen(eclipseProject);
			if (checkout.isPresent()) {
				LOGGER.debug("Found {} checkout.", getDisplayName());
				return checkout;
			} else {
				LOGGER.debug("Did not find {} checkout.", getDisplayName());
				return Optional.empty();
			}
		}

		/** Actually opens the checkout. Returns an empty optional if no checkout could be found. */
		protected abstract Optional<ICheckout> doOpen(IProject eclipseProject) throws RepositoryException;
	}

	@Override
	public ImmutableList<ISupportedCheckout> getSupportedCheckouts() {
		// The two SVN constants come first, in declaration order (Subclipse, then Subversive),
		// followed by whatever the superclass supports.
		return ImmutableList.<ISupportedCheckout>builder()
				.add(MoreSupportedCheckouts.values())
				.addAll(super.getSupportedCheckouts())
				.build();
	}
}
