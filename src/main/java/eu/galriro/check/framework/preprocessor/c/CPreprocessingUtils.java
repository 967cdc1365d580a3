package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;

import java.util.ArrayList;
import java.util.List;

import org.solmerio.engine.commons.findings.location.TextRegionLocation;

/** Helpers shared by the parts of the C preprocessor. */
public class CPreprocessingUtils {

	/**
	 * Returns a new, mutable token list in which the replacements (sorted by start index, not overlapping) stand in
	 * place of the original tokens they cover.
	 */
	public static List<IToken> applyReplacements(List<PreprocessorTokenReplacement> replacements,
			List<IToken> tokens) {
		List<IToken> result = new ArrayList<>(tokens.size());
		int next = 0;
		for (PreprocessorTokenReplacement replacement : replacements) {
			result.addAll(tokens.subList(next, replacement.originalTokensStartIndex));
			result.addAll(replacement.replacementTokens);
			next = replacement.originalTokensEndIndex;
		}
		result.addAll(tokens.subList(next, tokens.size()));
		return result;
	}

	/** Scans text from a directive or macro body as C/C++ tokens with the macro origin. */
	public static List<IToken> scanMacroContent(String content) {
		return ScannerUtils.getTokens(content, ELanguage.CPP, CPreprocessor.MACRO_ORIGIN);
	}

	/** Returns a new list holding the first tokens followed by the second ones. */
	public static List<IToken> concat(List<IToken> first, List<IToken> second) {
		List<IToken> result = new ArrayList<>(first.size() + second.size());
		result.addAll(first);
		result.addAll(second);
		return result;
	}

	/** Returns the spaces that pad the text to the given width, at least one. */
	public static String getFillerSpaces(String text, int width) {
		return " ".repeat(Math.max(1, width - text.length()));
	}

	/** Returns the location of the token in the file named by its origin (end offset exclusive). */
	public static TextRegionLocation locationFromToken(IToken token) {
		int endLine = token.getLineNumber() + (int) token.getText().chars().filter(c -> c == '\n').count();
		return new TextRegionLocation(token.getOriginId(), token.getOffset(), token.getEndOffset() + 1,
				token.getLineNumber(), endLine);
	}
}
