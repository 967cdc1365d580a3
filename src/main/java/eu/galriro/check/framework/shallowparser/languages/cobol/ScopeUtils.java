package eu.galriro.check.framework.shallowparser.languages.cobol;

import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * COBOL-specific class for scope handling.
 *
 */
public class ScopeUtils {

	private static final ETokenType[] SCOPE_VERBS = new ETokenType[] { ETokenType.ADD, ETokenType.CALL, ETokenType.COMPUTE,
			ETokenType.DELETE, ETokenType.DISPLAY, ETokenType.DIVIDE, ETokenType.DOLLAR_IF, ETokenType.EVALUATE,
			ETokenType.IF, ETokenType.ELSE, ETokenType.INVOKE, ETokenType.JSON, ETokenType.MULTIPLY, ETokenType.PERFORM,
			ETokenType.READ, ETokenType.RETURN, ETokenType.REWRITE, ETokenType.SEARCH, ETokenType.START,
			ETokenType.STRING, ETokenType.SUBTRACT, ETokenType.TRY, ETokenType.UNSTRING, ETokenType.WAIT,
			ETokenType.WRITE, ETokenType.XML };

	private static final EnumSet<ETokenType> SCOPE_CLOSE_VERBS = EnumSet.of(ETokenType.DOLLAR_END, ETokenType.END_ADD,
			ETokenType.END_CALL, ETokenType.END_COMPUTE, ETokenType.END_DELETE, ETokenType.END_DIVIDE,
			ETokenType.END_DISPLAY, ETokenType.END_EVALUATE, ETokenType.END_IF, ETokenType.END_INVOKE,
			ETokenType.END_JSON, ETokenType.END_MULTIPLY, ETokenType.END_PERFORM, ETokenType.END_READ,
			ETokenType.END_RETURN, ETokenType.END_REWRITE, ETokenType.END_SEARCH, ETokenType.END_START,
			ETokenType.END_STRING, ETokenType.END_SUBTRACT, ETokenType.END_TRY, ETokenType.END_UNSTRING,
			ETokenType.END_WAIT, ETokenType.END_WRITE, ETokenType.END_XML);

	/**
	 * Checks if specified token is in scope of an open verb.
	 *
	 * @param tokens
	 *            List of tokens
	 * @param startOffset
	 *            Target offset
	 * @return If token is in open scope. Returns false if scope is closed or no
	 *         scope is open.
	 */
	public static boolean currentlyInScope(List<IToken> tokens, int startOffset) {

		int openTokenBeforeOffsetIndex = TokenStreamUtils.lastTokenOfType(tokens, 0, startOffset, SCOPE_VERBS);
		if (openTokenBeforeOffsetIndex != -1) {

			IToken openToken = tokens.get(openTokenBeforeOffsetIndex);
			ETokenType closeTokenType = getCloseTokenType(openToken);

			int closeTokenBeforeOffsetIndex = TokenStreamUtils.lastTokenOfType(tokens, openTokenBeforeOffsetIndex,
					startOffset, closeTokenType);

			if (closeTokenBeforeOffsetIndex == -1 && (periodEndsScope(tokens, startOffset)
					|| countOfOpenVerbsAtLeastCloseVerbs(tokens, closeTokenType, startOffset))) {
				return true;
			}
		}

		return false;
	}

	private static ETokenType getCloseTokenType(IToken openToken) {
		ETokenType openTokenType = openToken.getType();
		ETokenType closeTokenType;
		if (EnumSet.of(ETokenType.IF, ETokenType.ELSE).contains(openTokenType)) {
			closeTokenType = ETokenType.END_IF;
		} else if (ETokenType.DOLLAR_IF == openTokenType) {
			closeTokenType = ETokenType.DOLLAR_END;
		} else {
			closeTokenType = ETokenType.valueOf("END_" + openToken.getText().toUpperCase());
		}
		return closeTokenType;
	}

	private static boolean periodEndsScope(List<IToken> tokens, int startOffset) {
		if (startOffset + 1 < tokens.size()) {
			if (tokens.get(startOffset + 1).getType() == ETokenType.DOT) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Evaluates number of open verbs to number of closing verbs. If number of opens
	 * is less than number of closings for specified verb, then the verb has ended
	 * its scope.
	 *
	 * @param tokens
	 *            List of tokens
	 * @param closeTokenType
	 *            Token type of closing verb
	 * @param startOffset
	 *            Target offset
	 * @return If the number of open verbs is at least the number of closing verbs
	 */
	private static boolean countOfOpenVerbsAtLeastCloseVerbs(List<IToken> tokens, ETokenType closeTokenType,
			int startOffset) {

		// find next dot or close token if any
		int indexCloseToken = TokenStreamUtils.firstTokenOfType(tokens, startOffset,
				closeTokenType, ETokenType.DOT);

		if (indexCloseToken != -1) {
			int countOpenVerbs = TokenStreamUtils.findAll(tokens, startOffset, indexCloseToken,
					EnumSet.copyOf(Arrays.asList(SCOPE_VERBS))).size();
			int countCloseVerbs = TokenStreamUtils.findAll(tokens, startOffset, indexCloseToken, SCOPE_CLOSE_VERBS)
					.size();

			if (countOpenVerbs >= countCloseVerbs) {
				return true;
			}
		}

		return false;
	}
}
