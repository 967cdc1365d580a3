package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableMap;
import org.solmerio.lib.commons.collections.UnmodifiableSet;
import org.solmerio.lib.commons.uniformpath.UniformPath;

/**
 * JSON object containing a set of updated text files and deleted uniform paths.
 * <p>
 * Used to describe working copy state uploads.
 */
public class PreCommitUploadData implements Serializable {

	/** Class version for {@link Serializable} */
	private static final long serialVersionUID = 1L;

	/** Stringified uniform paths mapped to updated file contents. */
	@JsonProperty("uniformPathToContentMap")
	private final HashMap<String, String> uniformPathToContentMap = new HashMap<>();

	/** Stringified uniform paths of deleted files. */
	@JsonProperty("deletedUniformPaths")
	private final HashSet<String> deletedUniformPaths = new HashSet<>();

	/** Constructor for JSON deserialization */
	@JsonCreator
	public PreCommitUploadData() {

	}

	/**
	 * Constructor for building {@link PreCommitUploadData} objects.
	 *
	 * @param uniformPathToContentMap {@link UniformPath}s of updated files mapped to
	 *                                their new contents.
	 * @param deletedUniformPaths     {@link UniformPath}s which should be deleted.
	 */
	public PreCommitUploadData(Map<UniformPath, String> uniformPathToContentMap,
			Collection<UniformPath> deletedUniformPaths) {
		for (Map.Entry<UniformPath, String> entry : uniformPathToContentMap.entrySet()) {
			UniformPath uniformPath = entry.getKey();
			String content = entry.getValue();
			this.uniformPathToContentMap.put(uniformPath.toString(), content);
		}

		for (UniformPath uniformPath : deletedUniformPaths) {
			this.deletedUniformPaths.add(uniformPath.toString());
		}
	}

	/** See {@link #uniformPathToContentMap} */
	public UnmodifiableMap<String, String> getUniformPathToContentMap() {
		return CollectionUtils.asUnmodifiable(uniformPathToContentMap);
	}

	/** See {@link #deletedUniformPaths} */
	public UnmodifiableSet<String> getDeletedUniformPaths() {
		return CollectionUtils.asUnmodifiable(deletedUniformPaths);
	}

	/** Checks if the object was correctly deserialized. */
	public boolean isValid() {
		return deletedUniformPaths != null && uniformPathToContentMap != null;
	}

	/** @return True if no paths were deleted and no file contents updated. */
	public boolean isEmpty() {
		return deletedUniformPaths.isEmpty() && uniformPathToContentMap.isEmpty();
	}
}
