package org.solmerio.engine.service.shared.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The branches of a project: the active ones and the default one. */
public class BranchesInfo implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The names of the active branches. */
	@JsonProperty("activeBranchNames")
	private final ArrayList<String> activeBranchNames;

	/** The name of the default branch. */
	@JsonProperty("defaultBranchName")
	private final String defaultBranchName;

	/** Constructor. */
	@JsonCreator
	public BranchesInfo(@JsonProperty("activeBranchNames") Collection<String> activeBranchNames,
			@JsonProperty("defaultBranchName") String defaultBranchName) {
		this.activeBranchNames = new ArrayList<>(activeBranchNames);
		this.defaultBranchName = defaultBranchName;
	}

	/** Returns the names of the active branches. */
	public List<String> getActiveBranchNames() {
		return activeBranchNames;
	}

	/** Returns the name of the default branch. */
	public String getDefaultBranchName() {
		return defaultBranchName;
	}
}
