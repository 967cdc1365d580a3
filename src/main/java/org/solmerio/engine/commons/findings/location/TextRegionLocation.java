package org.solmerio.engine.commons.findings.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A region of text in an element, given by character offsets (0-based, end inclusive) and lines (1-based, end
 * inclusive) in the raw text of the file.
 */
public class TextRegionLocation extends ElementLocation {

	/** Version for serialization. */
	private static final long serialVersionUID = 1L;

	/** Offset of the first character. */
	@JsonProperty("rawStartOffset")
	private final int rawStartOffset;

	/** Offset of the last character. */
	@JsonProperty("rawEndOffset")
	private final int rawEndOffset;

	/** First line. */
	@JsonProperty("rawStartLine")
	private final int rawStartLine;

	/** Last line. */
	@JsonProperty("rawEndLine")
	private final int rawEndLine;

	/** Constructor. */
	@JsonCreator
	public TextRegionLocation(@JsonProperty("uniformPath") String uniformPath,
			@JsonProperty("rawStartOffset") int rawStartOffset, @JsonProperty("rawEndOffset") int rawEndOffset,
			@JsonProperty("rawStartLine") int rawStartLine, @JsonProperty("rawEndLine") int rawEndLine) {
		super(uniformPath);
		this.rawStartOffset = rawStartOffset;
		this.rawEndOffset = rawEndOffset;
		this.rawStartLine = rawStartLine;
		this.rawEndLine = rawEndLine;
	}

	/** Returns the offset of the first character. */
	public int getRawStartOffset() {
		return rawStartOffset;
	}

	/** Returns the offset of the last character. */
	public int getRawEndOffset() {
		return rawEndOffset;
	}

	/** Returns the first line (1-based). */
	public int getRawStartLine() {
		return rawStartLine;
	}

	/** Returns the last line (1-based). */
	public int getRawEndLine() {
		return rawEndLine;
	}

	/** Returns the uniform path with the line range. */
	@Override
	public String toString() {
		return super.toString() + ":" + rawStartLine + "-" + rawEndLine;
	}

	/** Equal if path, offsets and lines are equal. */
	@Override
	public boolean equals(Object other) {
		if (!super.equals(other)) {
			return false;
		}
		TextRegionLocation that = (TextRegionLocation) other;
		return rawStartOffset == that.rawStartOffset && rawEndOffset == that.rawEndOffset
				&& rawStartLine == that.rawStartLine && rawEndLine == that.rawEndLine;
	}

	/** Hash code of path, offsets and lines. */
	@Override
	public int hashCode() {
		return Objects.hash(getUniformPath(), rawStartOffset, rawEndOffset, rawStartLine, rawEndLine);
	}
}
