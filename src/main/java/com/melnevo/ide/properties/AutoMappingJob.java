package com.melnevo.ide.properties;

import com.melnevo.ide.EclipseUtils;
import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.client.NamedServerDetails;
import com.melnevo.ide.client.MelnevoConnectionRegistry;
import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.model.PrefixMapping;
import com.melnevo.ide.eclipse.plugin.EclipseServiceRegistry;
import com.melnevo.ide.eclipse.util.LegacyConversionUtils;

import eu.galriro.check.framework.scanner.ELanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.solmerio.engine.service.shared.client.ServiceCallException;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.ide.commons.ui.jface.DialogUtils;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.progress.UIJob;

/**
 * A job that tries to find a mapping (either with or without path information).
 */
public class AutoMappingJob extends UIJob {

	/**
	 * The number of files sent to the melnevo-server for autodetection of the
	 * project.
	 */
	private static final int NUMBER_OF_FILES_FOR_AUTODETECT = 5;

	/** The handler for the found project mappings. */
	private final AutoMappingResultHandler handler;

	/**
	 * The list of file paths for auto mapping. If there are no paths specified,
	 * the job tries to find some matching files.
	 */
	private final List<String> paths = new ArrayList<>();

	/** The servername selected by the user. */
	private String servername;

	/** The project to map. */
	private final IProject project;

	/** The melnevo project that should be used by the service. */
	private final String melnevoProject;

	/** The connection service. */
	private final IMelnevoConnectorService connectorService;

	/** Constructor */
	public AutoMappingJob(String servername, IProject project, String path,
			AutoMappingResultHandler handler, String melnevoProject) {
		super("Calculating project mappings...");
		this.handler = handler;
		if (path != null) {
			this.paths.add(path);
		}
		this.servername = servername;
		this.project = project;
		this.melnevoProject = melnevoProject;
		connectorService = EclipseServiceRegistry.getInstance()
				.getService(IMelnevoConnectorService.class);
	}

	/**
	 * Returns the first source file it finds in given folder
	 *
	 * @param parent
	 *            the folder as parent
	 * @return the relative path of the file, or null if no file was found
	 */
	private static String getFileFromFolder(IFolder parent)
			throws CoreException {
		Queue<IResource> projectMembers = new LinkedList<>();
		projectMembers.addAll(Arrays.asList(parent.members()));
		while (projectMembers.size() > 0) {
			IResource resource = projectMembers.poll();
			if (resource instanceof IFile
					&& isSourceFile(resource.getFileExtension())) {
				return resource.getProjectRelativePath().toString();
			} else if (resource instanceof IFolder) {
				IFolder folder = (IFolder) resource;
				projectMembers.addAll(Arrays.asList(folder.members()));
			}
		}
		return null;
	}

	/**
	 * Returns the file paths of some files (either from the root or from a
	 * folder) of the given project
	 * 
	 * @param project
	 *            the selected project
	 * @param maxFilesCount
	 *            the maximum number of files this method should return
	 * @return the list of file paths
	 */
	public static List<String> getFilesFromProject(IProject project,
			int maxFilesCount) {
		List<String> filePaths = new ArrayList<>();
		try {
			Queue<IResource> folders = new LinkedList<>();
			folders.addAll(Arrays.asList(project.members(IProject.INCLUDE_TEAM_PRIVATE_MEMBERS)));

			while (folders.size() > 0 && filePaths.size() < maxFilesCount) {
				IResource resource = folders.poll();
				if (resource instanceof IFolder) {
					IFolder folder = (IFolder) resource;
					String path = getFileFromFolder(folder);
					if (path != null && !filePaths.contains(path)) {
						filePaths.add(path);
					}
					folders.addAll(Arrays.asList(folder.members(IProject.INCLUDE_TEAM_PRIVATE_MEMBERS)));
				} else if (resource instanceof IFile && isSourceFile(resource.getFileExtension())
						&& !filePaths.contains(resource.getProjectRelativePath().toString())) {
					filePaths.add(resource.getProjectRelativePath().toString());
				}
			}
		} catch (CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}
		return filePaths;
	}

	/**
	 * Checks if the given file extension is a supported file type
	 * 
	 * @param extension
	 *            the file extension (e.g. *.java = java)
	 * @return true if it is a supported file, false otherwise
	 */
	public static boolean isSourceFile(String extension) {
		ELanguage language = ELanguage.fromFileExtension(extension);
		return EnumSet.of(ELanguage.JAVA, ELanguage.CPP, ELanguage.CS,
				ELanguage.PYTHON).contains(language);
	}

	/** {@inheritDoc} */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		monitor.beginTask("Calculating project mappings...",
				IProgressMonitor.UNKNOWN);
		Set<PrefixMapping> mappings = new HashSet<>();

		try {
			servername = getServerName();
			if (servername == null) {
				monitor.done();
				return Status.CANCEL_STATUS;
			}
			if (paths.isEmpty()) {
				paths.addAll(getFilesFromProject(project, NUMBER_OF_FILES_FOR_AUTODETECT));
			}
			if (paths.isEmpty()) {
				handler.handleMapping(CollectionUtils.emptySet(), servername);
				monitor.done();
				return Status.CANCEL_STATUS;
			}

			NamedServerDetails serverDetails = MelnevoConnectionRegistry.getInstance()
					.getServer(servername);
			if (serverDetails == null) {
				monitor.done();
				return Status.CANCEL_STATUS;
			}
			List<ProjectMapping> result = connectorService.getProjectMappings(
					LegacyConversionUtils.toCommonsNamedServerDetails(serverDetails),
					melnevoProject, "", paths);

			for (ProjectMapping mapping : result) {
				mappings.add(new PrefixMapping(mapping));
			}
		} catch (ServiceCallException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}

		handler.handleMapping(mappings, servername);

		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Gets the server name to use for auto mapping. If the current server is
	 * not found in list, it opens a selection dialog.
	 */
	private String getServerName() {
		if (!getEnabledServerList().contains(servername)) {
			servername = null;
		}
		if (servername == null || servername.isEmpty()) {
			Collection<String> serverlist = getEnabledServerList();
			if (!serverlist.isEmpty()) {
				if (serverlist.size() == 1) {
					return (String) serverlist.toArray()[0];
				}

				return DialogUtils.<String> showListDialog(
						new ArrayList<>(serverlist),
						"Select a server to search for the project.",
						"Select the Melnevo server for this project",
						new LabelProvider());
			} else {
				NamedServerDetails server = EclipseUtils
						.openServerDetailsDialog("Add new Melnevo Server",
								false);
				if (server != null) {
					MelnevoConnectionRegistry.getInstance()
							.putServer(server.getSymbolicName(), server);
					return server.getSymbolicName();
				}
			}
		}

		return servername;
	}

	/**
	 * Returns only the names of enabled and valid server specification.
	 */
	private static Collection<String> getEnabledServerList() {
		return MelnevoConnectionRegistry.getInstance().getEnabledServerNames();
	}

}
