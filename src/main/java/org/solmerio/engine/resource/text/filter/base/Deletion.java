package org.solmerio.engine.resource.text.filter.base;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** A range of text that a filter deletes: from the start offset (inclusive) to the end offset (exclusive). */
public class Deletion implements Comparable<Deletion>, Serializable {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** The first deleted offset. */
	@JsonProperty("startOffset")
	private final int startOffset;

	/** The offset after the last deleted one. */
	@JsonProperty("endOffset")
	private final int endOffset;

	/** Constructor. */
	@JsonCreator
	public Deletion(@JsonProperty("startOffset") int startOffset, @JsonProperty("endOffset") int endOffset) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	/** Returns the first deleted offset. */
	public int getStartOffset() {
		return startOffset;
	}

	/** Returns the offset after the last deleted one. */
	public int getEndOffset() {
		return endOffset;
	}

	/** Orders by start offset, then by end offset. */
	@Override
	public int compareTo(Deletion other) {
		if (startOffset != other.startOffset) {
			return Integer.compare(startOffset, other.startOffset);
		}
		return Integer.compare(endOffset, other.endOffset);
	}
}
