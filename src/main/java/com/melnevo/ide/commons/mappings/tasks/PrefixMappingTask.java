/*
 * Computes prefix mappings between an IDE project's source files and a Melnevo project on one
 * server, and reports the outcome only through the callback. run asks the server which languages
 * the project uses and collects the IDE source files in those languages. retrieveMappings then
 * sends their project-relative paths with a server-validated branch and turns the returned
 * ProjectMapping entries into PrefixMapping values. An empty file list or an empty mapping list
 * ends in callback.error with a MelnevoMappingException. A ServiceCallException also shows a
 * connection error notification, and a cancel request returns without calling the callback.
 */
package com.melnevo.ide.commons.mappings.tasks;

import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.mappings.services.IPrefixMappingService;
import com.melnevo.ide.commons.model.IIDEProject;
import com.melnevo.ide.commons.model.IPhysicalResource;
import com.melnevo.ide.commons.model.PrefixMapping;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.services.INotificationService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.plugin.services.ITaskCallback;
import com.melnevo.ide.commons.plugin.services.TaskBase;
import com.melnevo.ide.commons.servers.NamedServerDetails;
import com.melnevo.ide.commons.servers.services.IMelnevoServerManager;
import com.melnevo.ide.commons.vcs.CheckoutUtils;
import com.melnevo.ide.commons.vcs.services.ICheckoutFactory;

import eu.galriro.check.framework.scanner.ELanguage;

import java.net.URI;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.data.ProjectMapping;

/**
 * Wrapper task around prefix mapping computation.
 */
public class PrefixMappingTask extends TaskBase {

	private static final Logger LOGGER = LogManager.getLogger(PrefixMappingTask.class);

	private final NamedServerDetails serverDetails;

	private final String melnevoProject;

	private final IIDEProject ideProject;

	private final ITaskCallback<List<PrefixMapping>> callback;

	private final IMelnevoConnectorService connectorService;

	private final ICheckoutFactory checkoutFactory;

	private final INotificationService notificationService;

	private final IPrefixMappingService prefixMappingService;

	public PrefixMappingTask(IServiceRegistry serviceRegistry, IIDEProject ideProject, String serverName,
			String melnevoProject, ITaskCallback<List<PrefixMapping>> callback) {
		// The project root path is what this task passes to TaskBase.
		super(ideProject.getRootDirectory().getPath(), "Calculating prefix mappings");

		this.connectorService = serviceRegistry.getService(IMelnevoConnectorService.class);
		this.checkoutFactory = serviceRegistry.getService(ICheckoutFactory.class);
		this.notificationService = serviceRegistry.getService(INotificationService.class);
		this.prefixMappingService = serviceRegistry.getService(IPrefixMappingService.class);

		IMelnevoServerManager serverManager = serviceRegistry.getService(IMelnevoServerManager.class);
		// The server is resolved by name once, here, and run and retrieveMappings use this same
		// object for every server call.
		this.serverDetails = serverManager.getServer(serverName);
		this.ideProject = ideProject;
		this.melnevoProject = melnevoProject;
		this.callback = callback;
	}

	@Override
	protected void run() {
		try {

			Set<ELanguage> languages = connectorService.getLanguagesForProject(serverDetails, melnevoProject);
			List<IPhysicalResource> ideSourceFiles = prefixMappingService.getIDESourceFiles(ideProject, languages);

			// This check runs before anything is sent to the server, and it also guarantees that
			// retrieveMappings has a first element to read the branch from.
			if (ideSourceFiles.isEmpty()) {
				MelnevoMappingException warning = new MelnevoMappingException("No source files found for IDE project");
				LOGGER.warn(warning);
				callback.error(warning);
				return;
			}

			// Cancellation is checked only here, between the local file scan and the mapping
			// request, and a cancelled task calls neither success nor error.
			if (isCancelRequested()) {
				return;
			}

			List<PrefixMapping> mappings = retrieveMappings(ideSourceFiles);

			// An empty list is treated as a server failure, not as a valid result with no
			// mappings.
			if (mappings.isEmpty()) {
				MelnevoMappingException error = new MelnevoMappingException("Server failed to compute mappings.");
				LOGGER.error(error);
				callback.error(error);
				return;
			}

			callback.success(mappings);
		} catch (ServiceCallException e) {
			// The exception is logged, the user is notified, and the callback still receives the
			// same exception.
			LOGGER.catching(e);
			notificationService.showConnectionError(
					MessageFormat.format("Failed to retrieve mappings from ''{0}'' for ''{1}''",
							serverDetails.getSymbolicName(), melnevoProject));
			callback.error(e);
		}
	}

	/**
	 * Contacts the server to retrieve the mappings.
	 */
	private List<PrefixMapping> retrieveMappings(List<IPhysicalResource> ideSourceFiles) throws ServiceCallException {
		// Only the first source file's checkout is consulted. Its primary branch, or null if it
		// has none, is handed to the server, and the validated branch that comes back is the one
		// sent with the mapping request.
		String branchName = connectorService.getValidatedBranch(serverDetails, melnevoProject,
				CheckoutUtils.getPrimaryBranch(this.checkoutFactory, ideSourceFiles.get(0)).orElse(null));

		ResourceReference projectReference = ideProject.getRootDirectory().toReference();
		Stream<ResourceReference> sourceFileReferences = ideSourceFiles.stream().map(IPhysicalResource::toReference);
		// Each file URI is made relative to the project root URI. For example, root file:/ws/proj/
		// and file file:/ws/proj/src/a/B.java give src/a/B.java, while a URI not under the root is
		// returned unchanged by URI.relativize, so its full path is sent.
		Stream<URI> relativeUris = sourceFileReferences
				.map(sourceFileReference -> projectReference.toUri().relativize(sourceFileReference.toUri()));
		List<String> relativeFilePaths = relativeUris.map(URI::getPath).collect(Collectors.toList());

		LOGGER.info("Computed relative file paths as follows: " + relativeFilePaths);

		List<ProjectMapping> mappings = connectorService.getProjectMappings(serverDetails, melnevoProject, branchName,
				relativeFilePaths);
		// distinct compares with PrefixMapping's equals and keeps the order of first occurrence,
		// so server entries that convert to equal mappings appear only once.
		return mappings.stream().map(PrefixMapping::new).distinct().collect(Collectors.toList());
	}

}
