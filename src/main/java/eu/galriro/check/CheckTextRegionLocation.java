package eu.galriro.check;

import java.io.Serializable;
import java.util.Objects;

/** Describes a location in the source text. */
public class CheckTextRegionLocation implements Serializable {

	/** Version for serialization */
	private static final long serialVersionUID = 1L;

	/** The uniform path of the finding. */
	public final String uniformPath;

	/** The start token offset of this textRegion. */
	public final int rawStartOffset;

	/** The end offset of this textRegion. */
	public final int rawEndOffset;

	/** The start line of this textRegion. */
	public final int rawStartLine;

	/** The end line of this textRegion. */
	public final int rawEndLine;

	/** Constructs a new location. */
	public CheckTextRegionLocation(String uniformPath, int rawStartOffset, int rawEndOffset, int rawStartLine,
			int rawEndLine) {
		this.uniformPath = uniformPath;
		this.rawStartOffset = rawStartOffset;
		this.rawEndOffset = rawEndOffset;
		this.rawStartLine = rawStartLine;
		this.rawEndLine = rawEndLine;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return uniformPath + " tokens " + rawStartOffset + "--" + rawEndOffset + " lines " + rawStartLine + "--"
				+ rawEndLine;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return Objects.hash(uniformPath, rawStartOffset, rawEndOffset, rawStartLine, rawEndLine);
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CheckTextRegionLocation other = (CheckTextRegionLocation) obj;
		return Objects.equals(uniformPath, other.uniformPath) && rawStartOffset == other.rawStartOffset
				&& rawEndOffset == other.rawEndOffset && rawStartLine == other.rawStartLine
				&& rawEndLine == other.rawEndLine;
	}

}
