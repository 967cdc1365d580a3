package com.melnevo.ide.commons.vcs.services;

import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.vcs.ICheckout;

import java.util.Optional;

import org.solmerio.engine.index.shared.RepositoryException;

/** A version-control system that checkouts can be opened for. */
public interface ISupportedCheckout {

	/** Returns the name shown to the user. */
	String getDisplayName();

	/** Opens the checkout that contains the project, if the project lies in one of this system. */
	Optional<ICheckout> openCheckout(IIDEProject project) throws RepositoryException;
}
