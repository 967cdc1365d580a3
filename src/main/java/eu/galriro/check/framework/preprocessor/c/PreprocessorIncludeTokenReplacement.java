/*
 * Records a replacement of a span of original tokens by the tokens brought in by an include,
 * adding the included file's uniform path to the base replacement data. One constructor leaves the
 * error fields null; the other passes an error message and include hierarchy to the base class,
 * which asserts that the start index is at most the end index and that the replacement list is
 * empty when they are equal.
 */
package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;

import org.solmerio.lib.commons.collections.UnmodifiableList;

/** Class representing a token replacement from an include.
 * 
 */
public class PreprocessorIncludeTokenReplacement extends PreprocessorTokenReplacement {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;

	/** The uniform path of the included file */
	public String uniformPathOfIncludedFile;
	
	
	PreprocessorIncludeTokenReplacement(List<IToken> replacementTokens, int originalTokensStartIndex,
			int originalTokensEndIndex, CPreprocessor.PreprocessorUsageInformation preprocessorUsageInformation,
			String uniformPathOfIncludedFile) {
		super(replacementTokens, originalTokensStartIndex, originalTokensEndIndex, preprocessorUsageInformation);
		this.uniformPathOfIncludedFile = uniformPathOfIncludedFile;
	}

	/**
	 * Variant for an include that produced an error, forwarding the message and the include
	 * hierarchy unchanged to the base constructor.
	 */
	PreprocessorIncludeTokenReplacement(List<IToken> replacementTokens, int originalTokensStartIndex,
			int originalTokensEndIndex, CPreprocessor.PreprocessorUsageInformation preprocessorUsageInformation, String errorMessage,
			UnmodifiableList<String> errorIncludeHierarchy, String uniformPathOfIncludedFile) {
		super(replacementTokens, originalTokensStartIndex, originalTokensEndIndex, preprocessorUsageInformation, errorMessage,
				errorIncludeHierarchy);
		this.uniformPathOfIncludedFile = uniformPathOfIncludedFile;
	}

	


}
