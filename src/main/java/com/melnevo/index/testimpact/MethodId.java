package com.melnevo.index.testimpact;

import com.melnevo.commons.lang.ToStringHelpers;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An id for a method-sized chunk of code. Ordered by uniform path, then by id.
 */
public class MethodId implements Comparable<MethodId>, Serializable {

	private static final long serialVersionUID = 1L;

	/** Separator between the uniform path and the id in the index key. */
	public static final String KEY_SEPARATOR = "#!#";

	private final String uniformPath;
	private final long id;

	/**
	 * Creates a new {@link MethodId} for the given uniform path and ID of the chunk within the file at that path.
	 */
	public MethodId(String uniformPath, long id) {
		this.uniformPath = uniformPath;
		this.id = id;
	}

	/** Returns the uniform path. */
	public String getUniformPath() {
		return uniformPath;
	}

	/** Returns the chunk's ID. */
	public long getId() {
		return id;
	}

	@Override
	public int compareTo(MethodId other) {
		return Comparator.comparing(MethodId::getUniformPath)
				.thenComparingLong(MethodId::getId)
				.compare(this, other);
	}

	/** Returns the string that this object is indexed in the KV store by. */
	public String toIndexKey() {
		return uniformPath + KEY_SEPARATOR + id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MethodId methodId = (MethodId) o;
		return id == methodId.id && uniformPath.equals(methodId.uniformPath);
	}

	@Override
	public int hashCode() {
		return 31 * Long.hashCode(id) + uniformPath.hashCode();
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
