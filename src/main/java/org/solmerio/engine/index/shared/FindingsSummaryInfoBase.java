package org.solmerio.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** Base of findings summaries: the number of findings and of red findings. */
public abstract class FindingsSummaryInfoBase implements Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The number of findings. */
	@JsonProperty("count")
	protected int count;

	/** The number of red findings. */
	@JsonProperty("countRed")
	protected int countRed;
}
