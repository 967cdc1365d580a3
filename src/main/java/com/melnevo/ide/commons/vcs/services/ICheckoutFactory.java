package com.melnevo.ide.commons.vcs.services;

import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.vcs.ICheckout;

import java.util.List;
import java.util.Optional;

import org.solmerio.engine.index.shared.RepositoryException;

public interface ICheckoutFactory extends IPluginService {

	List<ISupportedCheckout> getSupportedCheckouts();

	/** Opens a checkout of the first supported VCS found for the given project, if any. */
	Optional<ICheckout> openCheckout(IIDEProject project) throws RepositoryException;
}
