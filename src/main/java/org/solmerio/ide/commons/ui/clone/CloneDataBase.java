package org.solmerio.ide.commons.ui.clone;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.List;

import org.solmerio.lib.commons.collections.UnmodifiableList;
import org.solmerio.lib.commons.string.LineOffsetConverter;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * Represents a clone together with its containing file. Used in
 * {@link CloneCompareIndicator} and {@link ClonePairScrollModel}.
 */
public abstract class CloneDataBase {

	/** Returns the uniform path of the containing element. */
	public abstract String getUniformPath();

	/** Returns the index of the start line of the clone. */
	public abstract int getStartLineInElement();

	/** Returns the length of the clone in lines. */
	public abstract int getLengthInElement();

	/** Returns the index of the last line in the clone. */
	public abstract int getLastLineInElement();

	/** Returns the gap positions, relative to the start of the clone. */
	public abstract UnmodifiableList<Integer> getGapPositions();

	/** Returns a list of tokens for this clone. */
	public abstract UnmodifiableList<IToken> getCloneTokens();

	/** Returns the content of the file. */
	public abstract String getFileContent();

	/** Returns whether this is a modified context. */
	public abstract boolean isModified();

	/** Returns a list of all tokens in the file (including differences). */
	public abstract UnmodifiableList<IToken> getFileTokens();

	/** Returns the language of the file */
	public abstract ELanguage getLanguage();

	/**
	 * Pads the end of the given string with newlines to reach the required
	 * number of lines.
	 */
	protected String padString(String fileContent, int lineNoOffset) {
		// Pads only up to the target. For example, 3 lines with lineNoOffset 5 gets 2 newlines,
		// and a target of 3 or less leaves the content unchanged.
		int numberOfLines = StringUtils.splitLinesAsList(fileContent).size();
		return fileContent + StringUtils.fillString(Math.max(0, lineNoOffset - numberOfLines), '\n');
	}

	/** Extracts a list of the clone tokens from all tokens. */
	protected List<IToken> extractCloneTokens(String fileContent, List<IToken> allTokens) {
		LineOffsetConverter converter = new LineOffsetConverter(fileContent);
		// Clone line indices are 0-based and the converter is called with 1-based line numbers,
		// hence the +1.
		int cloneStart = converter.getOffset(getStartLineInElement() + 1);
		// The offset of the line after the clone, minus one, is the last character of the last
		// clone line. For last index 9, this is converter line 11 minus one.
		int cloneEnd = converter.getOffset(getLastLineInElement() + 2) - 1;

		List<IToken> resultList = new ArrayList<IToken>();
		for (IToken token : allTokens) {
			// Only tokens lying wholly inside the clone are kept, so a token crossing either
			// boundary is dropped. Keep this in line with CloneStyleProvider.
			boolean inCloneBoundaries = token.getOffset() >= cloneStart && token.getOffset() + token.getText().length() <= cloneEnd;
			if (inCloneBoundaries) {
				resultList.add(token);
			}
		}
		return resultList;
	}
}
