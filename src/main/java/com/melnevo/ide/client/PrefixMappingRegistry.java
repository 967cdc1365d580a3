package com.melnevo.ide.client;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.melnevo.ide.MelnevoIDEActivator;
import com.melnevo.ide.commons.model.PrefixMapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.solmerio.engine.resource.util.UniformPathUtils;
import org.solmerio.engine.service.shared.XmlSerializationUtils;
import org.solmerio.engine.service.shared.client.ServerDetails;
import org.solmerio.ide.commons.ui.logging.LoggingUtils;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.string.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The registry for prefix mapping configurations. One instance exists per
 * project, stored as a session property of the project.
 */
public class PrefixMappingRegistry {

	/** Key for Melnevo enabled settings. */
	private static final String MELNEVO_ENABLED_KEY = "melnevoEnabled";

	/** Key for Melnevo server settings. */
	private static final String MELNEVO_SERVER_KEY = "melnevoServer";

	/** Key for Melnevo project settings. */
	private static final String MELNEVO_PROJECT_KEY = "melnevoProject";

	/** Key for Melnevo prefix mappings. */
	private static final String PREFIX_MAPPINGS_KEY = "prefixMappings";

	/** Key for Melnevo branch setting. */
	private static final String BRANCH_KEY = "branch";

	/** Whether Melnevo integration is enabled. */
	private boolean melnevoEnabled;

	/** The Melnevo server to connect to. */
	private String melnevoServer;

	/** The Melnevo project to address. */
	private String melnevoProject;

	/** The Melnevo branch to use. */
	private String branch = "main";

	/** The shared local to Melnevo mappings. */
	private final List<PrefixMapping> mappings = new ArrayList<>();

	/** The project. */
	private final IProject project;

	/** The preferences of the registry. */
	private final IEclipsePreferences preferences;

	/**
	 * Returns the prefix mapping registry instance for the given project.
	 */
	public static synchronized PrefixMappingRegistry getInstance(IProject project) {
		Preconditions.checkArgument(project.isAccessible(), "Project %s is not accessible", project.getName());
		QualifiedName qualifiedName = new QualifiedName("com.melnevo.ide", PREFIX_MAPPINGS_KEY);
		PrefixMappingRegistry registry = null;
		try {
			registry = (PrefixMappingRegistry) project.getSessionProperty(qualifiedName);
			if (registry == null) {
				registry = new PrefixMappingRegistry(project);
				project.setSessionProperty(qualifiedName, registry);
			}
		} catch (CoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}

		return registry;
	}

	/** Creates a new instance. */
	private PrefixMappingRegistry(IProject project) {
		this.project = project;
		preferences = new ProjectScope(project).getNode("com.melnevo.ide");
		restore();
	}

	/** Refreshes this registry by restoring the persisted objects. */
	public synchronized void restore() {
		melnevoEnabled = preferences.getBoolean(MELNEVO_ENABLED_KEY, false);
		melnevoServer = preferences.get(MELNEVO_SERVER_KEY, null);
		melnevoProject = preferences.get(MELNEVO_PROJECT_KEY, null);
		branch = preferences.get(BRANCH_KEY, null);
		if (branch == null) {
			loadDefaultBranch();
		}
		mappings.clear();
		mappings.addAll(loadMappings(preferences));
	}

	/** Schedules loading the default branch from the server, if the server is known. */
	private void loadDefaultBranch() {
		NamedServerDetails serverDetails = MelnevoConnectionRegistry.getInstance().getServer(melnevoServer);
		if (serverDetails == null) {
			return;
		}
		new LoadDefaultBranchIfMissingJob(serverDetails, this).schedule();
	}

	/** Reads the persisted mappings. */
	private static Collection<PrefixMapping> loadMappings(IEclipsePreferences preferences) {
		String mappingsXml = preferences.get(PREFIX_MAPPINGS_KEY, null);
		if (mappingsXml != null) {
			try {
				// It could be that an old version of the plugin was installed
				// so we make sure to convert the older version of PrefixMappings
				mappingsXml = mappingsXml.replace("com.melnevo.ide.client.PrefixMapping",
						"com.melnevo.ide.commons.model.PrefixMapping");
				return (List<PrefixMapping>) XmlSerializationUtils.deserializeFromXML(mappingsXml, List.class);
			} catch (IOException e) {
				LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
			}
		}
		return CollectionUtils.emptyList();
	}

	/**
	 * @return whether Melnevo integration is enabled.
	 */
	public boolean isMelnevoEnabled() {
		return melnevoEnabled;
	}

	/** Sets whether Melnevo integration is enabled. */
	public void setMelnevoEnabled(boolean melnevoEnabled) {
		this.melnevoEnabled = melnevoEnabled;
	}

	/** Returns the symbolic name of the Melnevo server. */
	public String getMelnevoServer() {
		return melnevoServer;
	}

	/** Sets the symbolic name of the Melnevo server. */
	public void setMelnevoServer(String melnevoServer) {
		this.melnevoServer = melnevoServer;
	}

	/** Returns the Melnevo project name. */
	public String getMelnevoProject() {
		return melnevoProject;
	}

	/** Sets the Melnevo project name. */
	public void setMelnevoProject(String melnevoProject) {
		this.melnevoProject = melnevoProject;
	}

	/** Returns the current active branch. */
	public String getBranch() {
		return branch;
	}

	/** Sets the current active branch. */
	public void setBranch(String branch) {
		this.branch = branch;
	}

	/**
	 * Adds mapping.
	 */
	public synchronized void addMapping(PrefixMapping mapping) {
		Preconditions.checkArgument(!localPrefixExists(mapping.getLocalPrefix()), "Duplicate local mapping: %s",
				mapping);
		mappings.add(mapping);
	}

	/**
	 * Removes all mappings.
	 */
	public synchronized void removeAll() {
		mappings.clear();
	}

	/**
	 * Removes a mapping.
	 */
	public synchronized void removeMapping(PrefixMapping mapping) {
		mappings.remove(mapping);
	}

	/**
	 * @return the mappings.
	 */
	public synchronized List<PrefixMapping> getMappings() {
		return Ordering.from(Comparator.comparing(PrefixMapping::getLocalPrefix)).sortedCopy(mappings);
	}

	/** Persists the current state of the registry. */
	public synchronized void persist() {
		preferences.putBoolean(MELNEVO_ENABLED_KEY, melnevoEnabled);
		putOrRemove(MELNEVO_SERVER_KEY, melnevoServer);
		putOrRemove(MELNEVO_PROJECT_KEY, melnevoProject);
		preferences.put(PREFIX_MAPPINGS_KEY, XmlSerializationUtils.serializeToXML(getMappings()));
		putOrRemove(BRANCH_KEY, branch);

		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			LoggingUtils.error(MelnevoIDEActivator.getDefault(), e);
		}
	}

	/** Stores the value under the key, or removes the key if the value is unset, as the preferences take no null. */
	private void putOrRemove(String key, String value) {
		if (value == null) {
			preferences.remove(key);
		} else {
			preferences.put(key, value);
		}
	}

	/** Check whether a local mapping already exists. */
	public boolean localPrefixExists(String localPrefix) {
		return Iterables.tryFind(mappings, input -> localPrefix.equals(input.getLocalPrefix())).isPresent();
	}

	/** Returns the corresponding file to the given uniform path. */
	/* package */ IFile uniformPathToFile(String melnevoPath) {
		IResource resource = uniformPathToResource(melnevoPath);
		if (resource instanceof IFile) {
			return (IFile) resource;
		}
		return null;
	}

	/** Returns the corresponding resource to the given uniform path. */
	private IResource uniformPathToResource(String melnevoPath) {
		PrefixMapping mapping = findLocalPrefixMappingForMelnevoPath(melnevoPath);
		if (mapping == null) {
			return null;
		}
		return project.findMember(makeResourcePath(melnevoPath, mapping));
	}

	/** Returns the local prefix mapping for the given uniform path. */
	private PrefixMapping findLocalPrefixMappingForMelnevoPath(String melnevoPath) {
		if (mappings.isEmpty()) {
			return getEmptyDefaultMapping();
		}
		String[] splitUp = UniformPathUtils.splitPath(melnevoPath);

		for (int i = 0; i <= splitUp.length; i++) {
			String current = UniformPathUtils.removeLastSegments(melnevoPath, i);
			Optional<PrefixMapping> match = Iterables.tryFind(mappings,
					input -> current.equals(input.getMelnevoPrefix()));
			if (match.isPresent()) {
				return match.get();
			}
		}

		return null;
	}

	/** Creates the resource path of the given uniform path and mapping. */
	private static IPath makeResourcePath(String uniformPath, PrefixMapping mapping) {
		String commonPart = StringUtils.stripPrefix(uniformPath, mapping.getMelnevoPrefix());
		return new Path(mapping.getLocalPrefix()).append(commonPart);
	}

	/**
	 * Searches for an existing mapping based on the members of an enclosing container reference.
	 */
	private PrefixMapping searchMappingForMembers(IResource enclosingContainerReference) throws ResourceMapperException {
		try {
			Queue<IResource> children = new LinkedList<>();
			children.add(enclosingContainerReference);

			while (!children.isEmpty()) {
				IResource child = children.poll();

				if (child instanceof IContainer) {
					children.addAll(Arrays.asList(((IContainer) child).members()));
				}

				PrefixMapping mapping = findMelnevoPrefixMappingForLocalResource(child.getProjectRelativePath());

				if (mapping != null) {
					return mapping;
				}
			}
		} catch (CoreException e) {
			// falls through to the exception below
		}

		throw new ResourceMapperException("No mapping found for resource " + enclosingContainerReference.getFullPath());
	}

	/**
	 * Returns the Melnevo-resource object for the given code element.
	 */
	/* package */ MappedResource localToMelnevoResource(IResource localResource) throws ResourceMapperException {
		PrefixMapping prefix = findMelnevoPrefixMappingForLocalResource(localResource.getProjectRelativePath());
		if (prefix == null) {
			prefix = searchMappingForMembers(localResource);
		}
		ServerDetails serverDetails = MelnevoConnectionRegistry.getInstance().getServer(melnevoServer);
		if (serverDetails == null) {
			throw new ResourceMapperException("Server '" + melnevoServer + "' could not be resolved");
		}
		return new MappedResource(makeUniformPath(localResource, prefix), melnevoProject, branch, melnevoServer);
	}

	/** Returns the Melnevo-resource file object for the given code element. Returns null if no mapping defined. */
	/* package */ MappedResource localToMelnevoResource(String projectRelativeLocalPath) throws ResourceMapperException {
		PrefixMapping prefix = findMelnevoPrefixMappingForLocalResource(projectRelativeLocalPath);
		if (prefix == null) {
			return null;
		}
		ServerDetails serverDetails = MelnevoConnectionRegistry.getInstance().getServer(melnevoServer);
		if (serverDetails == null) {
			throw new ResourceMapperException("Server '" + melnevoServer + "' could not be resolved");
		}
		return new MappedResource(makeUniformPath(projectRelativeLocalPath, prefix), melnevoProject,
				branch, melnevoServer);
	}

	/**
	 * @return the Melnevo mapping for a local resource.
	 */
	private PrefixMapping findMelnevoPrefixMappingForLocalResource(IPath projectRelativePath) {
		if (mappings.isEmpty()) {
			return null;
		}
		for (int i = 0; i <= projectRelativePath.segmentCount(); i++) {
			String current = projectRelativePath.removeLastSegments(i).toString();
			Optional<PrefixMapping> match = Iterables.tryFind(mappings,
					input -> current.equals(input.getLocalPrefix()));
			if (match.isPresent()) {
				return match.get();
			}
		}
		return null;
	}

	/**
	 * @return the Melnevo mapping for a local resource. Returns null, iff there is
	 * no local mapping.
	 */
	private PrefixMapping findMelnevoPrefixMappingForLocalResource(String relativeLocalResourcePath) {
		if (mappings.isEmpty()) {
			return null;
		}
		String[] parts = UniformPathUtils.splitPath(relativeLocalResourcePath);
		for (int i = 0; i <= parts.length; i++) {
			String[] subParts = Arrays.copyOfRange(parts, 0, parts.length - i);
			String current = UniformPathUtils.concatenate(subParts);
			Optional<PrefixMapping> match = Iterables.tryFind(mappings,
					input -> current.equals(input.getLocalPrefix()));
			if (match.isPresent()) {
				return match.get();
			}
		}
		return null;
	}

	/** Returns the empty default mapping. */
	private static PrefixMapping getEmptyDefaultMapping() {
		return PrefixMapping.EMPTY_PREFIX_MAPPING;
	}

	/** Returns the uniform path for the local resource object. */
	private static String makeUniformPath(IResource localResource, PrefixMapping prefixMapping) {
		IPath localPrefixPath = new Path(prefixMapping.getLocalPrefix());
		IPath commonLocalPart = localResource.getProjectRelativePath().removeFirstSegments(localPrefixPath
				.segmentCount());
		return UniformPathUtils.concatenate(prefixMapping.getMelnevoPrefix(),
				UniformPathUtils.concatenate(commonLocalPart.segments()));
	}

	/** Returns the uniform path for the local resource path. */
	private static String makeUniformPath(String localResourcePath, PrefixMapping prefixMapping) {
		IPath localPrefixPath = new Path(prefixMapping.getLocalPrefix());
		String[] parts = UniformPathUtils.splitPath(localResourcePath);
		String[] commonPart = Arrays.copyOfRange(parts, localPrefixPath.segmentCount(), parts.length);
		return UniformPathUtils.concatenate(prefixMapping.getMelnevoPrefix(), UniformPathUtils.concatenate
				(commonPart));
	}
}
