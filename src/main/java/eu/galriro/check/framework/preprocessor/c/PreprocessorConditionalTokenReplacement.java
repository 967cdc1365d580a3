package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;

/** Immutable class representing a token replacement by a preprocessor conditional, where there is a gap due to the preprocessing.
 * 
 */
public class PreprocessorConditionalTokenReplacement extends PreprocessorTokenReplacement {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	
	/** If this is not <b>null</b> none of the nextRegionToken belongs to this macro replacement */
	public final IToken previousRegionToken;	
	
	PreprocessorConditionalTokenReplacement(IToken previousRegionToken, List<IToken> replacementTokens, int originalTokensStartIndex,
			int originalTokensEndIndex, CPreprocessor.PreprocessorUsageInformation preprocessorUsageInformation) {
		super(replacementTokens, originalTokensStartIndex, originalTokensEndIndex, preprocessorUsageInformation);
		this.previousRegionToken = previousRegionToken;
	}

}
