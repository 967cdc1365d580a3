package com.melnevo.ide.commons.mappings;

import com.google.common.base.Strings;
import com.melnevo.commons.lang.ToStringHelpers;
import com.melnevo.ide.commons.model.PrefixMapping;
import com.melnevo.ide.commons.plugin.services.MelnevoPersistenceException;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.resource.util.UniformPathUtils;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableList;

/**
 * A configuration object for a given project and the Melnevo settings.
 */
public class IDEProjectSettings {

	private static final Logger LOGGER = LogManager.getLogger(IDEProjectSettings.class);

	private boolean melnevoEnabled = false;

	@Nullable
	private String melnevoServer;

	@Nullable
	private String melnevoProject;

	/**
	 * Similar to the {@link #localToMelnevoMap} this is only used to quickly map any Melnevo uniform-path strings to
	 * its representation in the environment, identified by the {@link PrefixMapping#getMelnevoPrefix()} value.
	 */
	private final Map<String, PrefixMapping> melnevoToLocalMap = new HashMap<>();

	/**
	 * Only used internally for performing the mapping of a local path from the IDE to a Melnevo uniform path,
	 * identified by the {@link PrefixMapping#getLocalPrefix()} value.
	 */
	private final Map<String, PrefixMapping> localToMelnevoMap = new HashMap<>();

	/** Whether the Melnevo features should be enabled for the current project. */
	public boolean isMelnevoEnabled() {
		return melnevoEnabled;
	}

	/** Whether the Melnevo features should be enabled for the current project. */
	public void setMelnevoEnabled(boolean enabled) {
		melnevoEnabled = enabled;
	}

	/** The server name containing the details about the Melnevo server */
	public Optional<String> getMelnevoServer() {
		return Optional.ofNullable(Strings.emptyToNull(melnevoServer));
	}

	/**
	 * @see #getMelnevoServer()
	 */
	public void setMelnevoServer(String melnevoServer) {
		this.melnevoServer = melnevoServer;
	}

	public Optional<String> getMelnevoProject() {
		return Optional.ofNullable(Strings.emptyToNull(melnevoProject));
	}

	public void setMelnevoProject(String melnevoProject) {
		this.melnevoProject = melnevoProject;
	}

	/** Returns <code>true</code> if both a server and a project are configured. */
	public static boolean isConfigured(IDEProjectSettings configuration) {
		if (configuration == null || !configuration.getMelnevoServer().isPresent()
				|| !configuration.getMelnevoProject().isPresent()) {
			return false;
		}
		return true;
	}

	/** Returns <code>true</code> if there are any mapping rules configured. */
	public boolean hasMappings() {
		return !localToMelnevoMap.isEmpty();
	}

	/** Returns the mapping rules configured for this project. */
	public UnmodifiableList<PrefixMapping> getMappings() {
		return new UnmodifiableList<>(
				CollectionUtils.sort(localToMelnevoMap.values(), Comparator.comparing(PrefixMapping::getLocalPrefix)));
	}

	/** Replaces the mapping rules with the provided ones. */
	public void setMappings(Collection<PrefixMapping> mappings) {
		localToMelnevoMap.clear();
		melnevoToLocalMap.clear();

		for (PrefixMapping prefixMapping : mappings) {
			localToMelnevoMap.put(prefixMapping.getLocalPrefix(), prefixMapping);
			melnevoToLocalMap.put(prefixMapping.getMelnevoPrefix(), prefixMapping);
		}
	}

	/** Adds one mapping rule to the already set ones. */
	public void addMapping(PrefixMapping mapping) {
		PrefixMapping existingMapping = localToMelnevoMap.get(mapping.getLocalPrefix());
		if (existingMapping != null && existingMapping.equals(mapping)) {
			LOGGER.warn("Mapping already exists: {}", mapping);
			return;
		}

		localToMelnevoMap.put(mapping.getLocalPrefix(), mapping);
		melnevoToLocalMap.put(mapping.getMelnevoPrefix(), mapping);
	}

	/**
	 * Finds a prefix mapping rule by the relative path of a resource in a local project. This allows to fetch the
	 * matching uniform path of the resource.
	 * <p>
	 * If no mapping is defined, no result can be found.
	 */
	public PrefixMapping findMelnevoPrefixMapping(String relativePath) {
		return findMapping(localToMelnevoMap, relativePath);
	}

	/**
	 * Finds a prefix mapping rule by the uniform path of a local project resource. This allows for mapping a Melnevo
	 * uniform path to a local one. <br>
	 * This will only work if a mapping for the uniform path exists.
	 *
	 * @return the {@link PrefixMapping} entity containing either the uniform-path prefix from Melnevo with the
	 * corresponding relative path to the root or NULL if nothing could be found.
	 */
	public PrefixMapping findLocalPrefixMapping(String uniformPath) {
		return findMapping(melnevoToLocalMap, uniformPath);
	}

	/**
	 * This methods uses a simple heuristic to find a suitable mapping entry for a given path. In most cases this should
	 * be sufficient if a matching mapping entry exists. <br>
	 *
	 * The methods does not check if one of the mappings "match", for a general implementation of a matcher of two
	 * Uniform Paths, see
	 * {@link org.solmerio.lib.commons.assessment.resourcepath.UniformPathMatcher#matchesPath(org.solmerio.lib.commons.uniformpath.UniformPath, org.solmerio.lib.commons.uniformpath.UniformPath)}
	 * <p>
	 * A typical case would be having a mapping like {@code .`src/main/java` src/main/java} set and then providing the
	 * method with the path {@code .`src/main/java`/org/solmerio`. This method will find this entry in the mappings because
	 * it will remove suffixes separated by {@code /} from the path until a match is found, in this case
	 * {@code .`src/main/java`}.
	 */
	private static PrefixMapping findMapping(Map<String, PrefixMapping> mapping, String relativePath) {
		if (mapping.isEmpty()) {
			return null;
		}

		if (mapping.containsKey(relativePath)) {
			return mapping.get(relativePath);
		}

		String path = relativePath;
		do {
			path = UniformPathUtils.removeLastSegments(path, 1);
			if (mapping.containsKey(path)) {
				return mapping.get(path);
			}
		} while (!path.isEmpty());

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

	/** Whether neither a project, a server nor any mappings are configured. */
	public boolean isEmpty() {
		if (getMelnevoProject().isPresent() || getMelnevoServer().isPresent() || hasMappings()) {
			return false;
		}
		return true;
	}

	/**
	 * Loads a list of mappings from a serialized XML representation
	 *
	 * @param mappingsXml serialized XML that represents a list of prefix mappings
	 * @return the list of mappings. If mappingsXml is NULL then an empty list will be returned
	 */
	public static List<PrefixMapping> loadMappingsFromXml(String mappingsXml) throws MelnevoPersistenceException {
		List<PrefixMapping> mappingList = CollectionUtils.emptyList();
		if (mappingsXml != null) {
			try {
				mappingList = PrefixMapping.deserialize(mappingsXml);
			} catch (IOException e) {
				throw new MelnevoPersistenceException("Could not load mappings. Store could be malformed", e);
			}
		}
		return mappingList;
	}
}
