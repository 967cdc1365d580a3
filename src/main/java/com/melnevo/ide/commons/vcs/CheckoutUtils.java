package com.melnevo.ide.commons.vcs;

import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import java.io.IOException;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.index.shared.RepositoryException;

/** Helpers for {@link ICheckout}s. */
public class CheckoutUtils {

	private static final Logger LOGGER = LogManager.getLogger(CheckoutUtils.class);

	/**
	 * Returns the branch of the checkout that contains the project of the resource; empty if there is no such
	 * checkout, it is on no branch or it cannot be read.
	 */
	public static Optional<String> getPrimaryBranch(ICheckoutFactory checkoutFactory, IPhysicalResource resource) {
		Optional<IIDEProject> project = resource.getIDEProject();
		if (!project.isPresent()) {
			return Optional.empty();
		}
		try {
			Optional<ICheckout> checkout = checkoutFactory.openCheckout(project.get());
			if (!checkout.isPresent()) {
				return Optional.empty();
			}
			try (ICheckout openCheckout = checkout.get()) {
				return openCheckout.getPrimaryBranch();
			}
		} catch (RepositoryException | IOException e) {
			LOGGER.warn("Could not read the branch of {}", resource.getPath(), e);
			return Optional.empty();
		}
	}
}
