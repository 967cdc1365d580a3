/*
 * Finds a version-control checkout for an IDE project by asking each supported checkout kind in
 * turn and returning the first that opens. The supported kinds come from a private enum whose
 * constants both list the kinds and carry their own opening logic. The only constant handles Git
 * by opening the project's root directory as a filesystem path. Debug logging traces the search
 * and its outcome.
 */
package com.melnevo.ide.commons.vcs.services.impl;

import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.vcs.ICheckout;
import com.melnevo.ide.commons.vcs.git.GitCheckout;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;
import com.melnevo.ide.commons.vcs.services.ISupportedCheckout;

import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.RepositoryException;

public class GenericCheckoutFactory implements ICheckoutFactory {

	private static final Logger LOGGER = LogManager.getLogger(GenericCheckoutFactory.class);

	@Override
	public Optional<ICheckout> openCheckout(IIDEProject project) throws RepositoryException {
		LOGGER.debug("Searching checkout for {}.", project.getRootDirectory().toReference());

		// Enum order sets priority: the loop stops at the first kind that returns a checkout, and
		// later kinds are not tried.
		for (ISupportedCheckout supportedCheckout : getSupportedCheckouts()) {
			Optional<ICheckout> checkout = supportedCheckout.openCheckout(project);
			if (checkout.isPresent()) {
				return checkout;
			}
		}
		return Optional.empty();
	}

	@Override
	public ImmutableList<ISupportedCheckout> getSupportedCheckouts() {
		// A new immutable copy is built on each call, so callers cannot alter the list they get.
		return ImmutableList.copyOf(SupportedCheckouts.values());
	}

	private enum SupportedCheckouts implements ISupportedCheckout {

		GIT {
			@Override
			public String getDisplayName() {
				return "Git";
			}

			@Override
			public Optional<ICheckout> openCheckout(IIDEProject project) throws RepositoryException {
				ResourceReference projectReference = project.getRootDirectory().toReference();
				// A root with no filesystem path gets an empty result instead of a call to
				// GitCheckout.open.
				if (!projectReference.hasPath()) {
					return Optional.empty();
				}
				Optional<GitCheckout> gitCheckout = GitCheckout.open(projectReference.toPath());
				if (gitCheckout.isPresent()) {
					LOGGER.debug("Found {} checkout.", getDisplayName());
					return Optional.of(gitCheckout.get());
				}
				LOGGER.debug("Did not find {} checkout.", getDisplayName());
				return Optional.empty();
			}
		}

	}
}
