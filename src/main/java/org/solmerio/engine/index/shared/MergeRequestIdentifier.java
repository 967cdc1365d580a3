package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import org.solmerio.lib.commons.collections.Pair;
import org.solmerio.lib.commons.js_export.ExportToTypeScript;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * Represents a reference to a merge request on a repo.
 */
@ExportToTypeScript
public class MergeRequestIdentifier implements Serializable {
	/** Class version for {@link Serializable} */
	private static final long serialVersionUID = 1L;
	/** Separator for parsing the merge request identifier */
	private static final char SEPARATOR = '/';

	/** Name of the repository the merge request belongs to. */
	@JsonProperty("repositoryName")
	public final String repositoryName;

	/** Id of the merge request. */
	@JsonProperty("id")
	public final long id;

	/** Constructor */
	public MergeRequestIdentifier(String repositoryName, long id) {
		this.repositoryName = repositoryName;
		this.id = id;
	}

	/**
	 * Create merge request identifier from it's string representation
	 */
	public static MergeRequestIdentifier fromString(String value) {
		Pair<String, String> splitAtLast = StringUtils.splitAtLast(value, SEPARATOR);
		Preconditions.checkNotNull(splitAtLast.getSecond(), "Merge request identifier has wrong format: %s", value);
		return new MergeRequestIdentifier(splitAtLast.getFirst(), Long.parseLong(splitAtLast.getSecond()));
	}

	@Override
	@JsonProperty("idWithRepository")
	public String toString() {
		return repositoryName + SEPARATOR + id;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		MergeRequestIdentifier identifier = (MergeRequestIdentifier) other;
		return this.id == identifier.id && this.repositoryName.equals(identifier.repositoryName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.repositoryName, this.id);
	}
}
