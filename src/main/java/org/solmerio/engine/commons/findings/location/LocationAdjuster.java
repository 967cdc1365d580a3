package org.solmerio.engine.commons.findings.location;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;

/**
 * Moves locations from the server's text of a file to the local text of the same file. The two texts are compared line
 * by line (JGit's histogram diff); a line that is unchanged keeps its column, lines that were changed or deleted
 * vanish.
 */
public class LocationAdjuster {

	/** The differences from the server's text to the local text. */
	private final EditList edits;

	/** The offsets at which the lines of the server's text start. */
	private final List<Integer> serverLineStarts;

	/** The offsets at which the lines of the local text start. */
	private final List<Integer> localLineStarts;

	/** The length of the local text. */
	private final int localLength;

	/** Constructor. */
	public LocationAdjuster(String serverContent, String localContent) {
		edits = new HistogramDiff().diff(RawTextComparator.DEFAULT, toRawText(serverContent),
				toRawText(localContent));
		serverLineStarts = lineStarts(serverContent);
		localLineStarts = lineStarts(localContent);
		localLength = localContent.length();
	}

	/** Wraps a text for the diff. */
	private static RawText toRawText(String content) {
		return new RawText(content.getBytes(StandardCharsets.UTF_8));
	}

	/** Returns the offsets at which the lines of the text start. */
	private static List<Integer> lineStarts(String content) {
		List<Integer> starts = new ArrayList<>();
		starts.add(0);
		for (int i = 0; i < content.length(); i++) {
			if (content.charAt(i) == '\n') {
				starts.add(i + 1);
			}
		}
		return starts;
	}

	/**
	 * Returns the local line (1-based) of the given line of the server's text, or -1 if it was changed or deleted or
	 * is not in the server's text.
	 */
	public int adjustLine(int serverLine) {
		int line = serverLine - 1;
		if (line < 0 || line >= serverLineStarts.size()) {
			return -1;
		}
		int shift = 0;
		for (Edit edit : edits) {
			if (line < edit.getBeginA()) {
				break;
			}
			if (line < edit.getEndA()) {
				return -1;
			}
			shift += edit.getLengthB() - edit.getLengthA();
		}
		return line + shift + 1;
	}

	/**
	 * Returns the location moved to the local text, or null if all of its lines vanished. A text region keeps its
	 * surviving first and last lines; a whole-element location is returned as is.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ElementLocation> T adjustLocation(T location) {
		if (!(location instanceof TextRegionLocation)) {
			return location;
		}
		TextRegionLocation region = (TextRegionLocation) location;
		int startLine = region.getRawStartLine();
		while (startLine <= region.getRawEndLine() && adjustLine(startLine) < 0) {
			startLine++;
		}
		int endLine = region.getRawEndLine();
		while (endLine >= startLine && adjustLine(endLine) < 0) {
			endLine--;
		}
		if (startLine > endLine) {
			return null;
		}
		int startOffset = localLineStarts.get(adjustLine(startLine) - 1);
		if (startLine == region.getRawStartLine()) {
			startOffset += region.getRawStartOffset() - serverLineStarts.get(startLine - 1);
		}
		int endOffset;
		if (endLine == region.getRawEndLine()) {
			endOffset = localLineStarts.get(adjustLine(endLine) - 1) + region.getRawEndOffset()
					- serverLineStarts.get(endLine - 1);
		} else if (adjustLine(endLine) < localLineStarts.size()) {
			endOffset = localLineStarts.get(adjustLine(endLine)) - 1;
		} else {
			endOffset = localLength - 1;
		}
		return (T) new TextRegionLocation(region.getUniformPath(), startOffset, endOffset, adjustLine(startLine),
				adjustLine(endLine));
	}
}
