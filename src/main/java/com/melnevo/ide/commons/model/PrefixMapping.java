package com.melnevo.ide.commons.model;

import com.melnevo.commons.lang.ToStringHelpers;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.solmerio.engine.resource.util.UniformPathUtils;
import org.solmerio.engine.service.shared.XmlSerializationUtils;
import org.solmerio.engine.service.shared.data.ProjectMapping;
import org.solmerio.lib.commons.string.StringUtils;
import org.solmerio.lib.commons.uniformpath.UniformPath;
import org.solmerio.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/**
 * Describes a mapping of a local prefix to a Melnevo prefix.
 */
public final class PrefixMapping {

	/** An empty {@link PrefixMapping}. */
	public static final PrefixMapping EMPTY_PREFIX_MAPPING = new PrefixMapping("", "", "");

	/** The project ID. */
	private final String projectId;

	/**
	 * The local prefix which will be replaced by the {@code melnevoPrefix}.
	 */
	private final String localPrefix;

	/**
	 * The (server side) prefix which will replace the {@code localPrefix}.
	 */
	private final String melnevoPrefix;

	public PrefixMapping(String localPrefix, String melnevoPrefix) {
		this.localPrefix = localPrefix.trim();
		this.melnevoPrefix = melnevoPrefix.trim();
		this.projectId = "";
	}

	public PrefixMapping(String localPrefix, String melnevoPrefix, String projectId) {
		this.localPrefix = localPrefix;
		this.melnevoPrefix = melnevoPrefix;
		this.projectId = projectId;
	}

	public PrefixMapping(ProjectMapping mapping) {
		this.localPrefix = StringUtils.stripSuffix(mapping.from, "/");
		this.melnevoPrefix = StringUtils.stripSuffix(mapping.to, "/");
		this.projectId = mapping.projectId;
	}

	/**
	 * @return the project ID
	 */
	@Deprecated
	public String getProjectId() {
		return projectId;
	}

	public String getLocalPrefix() {
		return localPrefix;
	}

	public String getMelnevoPrefix() {
		return melnevoPrefix;
	}

	/**
	 * Transforms a path from project relative to local prefix mapped to a uniform
	 * path.
	 */
	public UniformPath makeUniformPath(String relativePath) {
		String commonPath = StringUtils.stripPrefix(StringUtils.stripPrefix(relativePath, "/"), localPrefix);
		if (StringUtils.isEmpty(this.melnevoPrefix)) {
			return UniformPathCompatibilityUtil.convert(UniformPathUtils.normalizeAllSeparators(commonPath));
		}
		return UniformPathCompatibilityUtil
				.convert(UniformPathUtils.concatenate(this.melnevoPrefix, commonPath));
	}

	/**
	 * Serializes a list of {@link PrefixMapping}s.
	 */
	public static String serialize(List<PrefixMapping> projectMapping) {
		return XmlSerializationUtils.serializeToXML(projectMapping);
	}

	/**
	 * Deserializes a list of {@link PrefixMapping}s.
	 */
	public static List<PrefixMapping> deserialize(String mappings) throws IOException {
		return XmlSerializationUtils.deserializeFromXML(mappings, List.class);
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (getClass() != other.getClass())
			return false;
		PrefixMapping that = (PrefixMapping) other;
		if (!Objects.equals(localPrefix, that.localPrefix))
			return false;
		if (!Objects.equals(projectId, that.projectId))
			return false;
		if (!Objects.equals(melnevoPrefix, that.melnevoPrefix))
			return false;
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return Objects.hash(localPrefix, projectId, melnevoPrefix);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
