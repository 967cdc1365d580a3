package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.scanner.IToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.UnmodifiableList;

/** Class representing a token replacement */
public class PreprocessorTokenReplacement implements Serializable {

	/** Serial version ID for Java Serialization */
	private static final long serialVersionUID = 1L;

	/** The list of tokens which will be used in stead of the <u>macro</u> */
	final List<IToken> replacementTokens;

	/** The index of the first token of the macro in the <u>original token list</u> */
	public final int originalTokensStartIndex;

	/**
	 * To avoid the token stream from having to be explicitly transformed we remember the index of last macro token in
	 * the original token list.
	 */
	public final int originalTokensEndIndex;

	/** See {@link CPreprocessor.PreprocessorUsageInformation} */
	public final CPreprocessor.PreprocessorUsageInformation preprocessorUsageInformation;

	/**
	 * If this is not <b>null</b>, there was a parsing error during preprocessing, if <b>null</b>,
	 * <code>errorIncludeHierarchy</code> is <b>null</b> as well.
	 */
	public final String errorMessage;

	/**
	 * If this is not <b>null</b>, there was a parsing error during preprocessing, if <b>null</b>, <code>errorMessage</code>
	 * is <b>null</b> as well.
	 */

	public final UnmodifiableList<String> errorIncludeHierarchy;

	public PreprocessorTokenReplacement(List<IToken> replacementTokens, int originalTokensStartIndex,
			int originalTokensEndIndex, CPreprocessor.PreprocessorUsageInformation preprocessorUsageInformation) {
		this(replacementTokens, originalTokensStartIndex, originalTokensEndIndex, preprocessorUsageInformation, null,
				null);
	}

	public PreprocessorTokenReplacement(List<IToken> replacementTokens, int originalTokensStartIndex,
			int originalTokensEndIndex, CPreprocessor.PreprocessorUsageInformation preprocessorUsageInformation, String errorMessage,
			UnmodifiableList<String> errorIncludeHierarchy) {

		this.replacementTokens = replacementTokens;
		this.originalTokensStartIndex = originalTokensStartIndex;
		this.originalTokensEndIndex = originalTokensEndIndex;
		this.preprocessorUsageInformation = preprocessorUsageInformation;
		this.errorMessage = errorMessage;
		this.errorIncludeHierarchy = errorIncludeHierarchy;

		CCSMAssert.isTrue(originalTokensStartIndex <= originalTokensEndIndex,
				"replacement start must be smaller or equal to end");
		CCSMAssert.isTrue(originalTokensStartIndex < originalTokensEndIndex || replacementTokens.isEmpty(),
				"replacementList must be empty if start equal to end");
	}

	/** Creates a replacement ('expanded' to list of zero tokens) for the token at the given index */
	public static PreprocessorTokenReplacement createSingleTokenRemoval(int originalTokenIndex) {
		return new PreprocessorTokenReplacement(Collections.<IToken>emptyList(), originalTokenIndex,
				originalTokenIndex + 1, new CPreprocessor.PreprocessorUsageInformation());
	}

	/**
	 * Creates a replacement ('expanded' to list of zero tokens) for the token at the given index with an error message
	 * and its include hierarchy
	 */
	static PreprocessorTokenReplacement createSingleTokenRemovalWithError(String errorMessage,
			UnmodifiableList<String> includeHierarchy, int tokenIndex,
			CPreprocessor.PreprocessorUsageInformation preprocessorUsageInformation) {
		return new PreprocessorTokenReplacement(Collections.<IToken>emptyList(), tokenIndex, tokenIndex + 1,
				preprocessorUsageInformation, errorMessage, includeHierarchy);
	}

	/**
	 * @param originalTokenIndex
	 *            the index of a token, relating to the <u>original token list</u>
	 */
	public boolean replacesOriginalTokenIndex(int originalTokenIndex) {
		if (originalTokensStartIndex <= originalTokenIndex && originalTokensEndIndex > originalTokenIndex) {
			return true;
		}
		return false;
	}

	/** @return the number of tokens (in the <u>original token list</u>) which are replaced */
	public int countReplacedTokens() {
		return originalTokensEndIndex - originalTokensStartIndex;
	}

	/**
	 * @param originalSourceToken
	 *            provides the offset and line number for the tokens in {@link #replacementTokens}, whose origin id
	 *            is set to the macro origin
	 */
	public void setTokensOriginAndOffset(IToken originalSourceToken) {
		for (int i = 0; i < replacementTokens.size(); i++) {
			IToken expansionToken = replacementTokens.get(i);
			replacementTokens.set(i, expansionToken.newToken(expansionToken.getType(), originalSourceToken.getOffset(),
					originalSourceToken.getLineNumber(), expansionToken.getText(), CPreprocessor.MACRO_ORIGIN));
		}
	}

	public UnmodifiableList<IToken> getReplacementTokens() {
		return CollectionUtils.asUnmodifiable(new ArrayList<>(replacementTokens));
	}
}
