package eu.galriro.check.framework.preprocessor;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;

/** A preprocessor that turns the scanned tokens of one file into the tokens that later analyses see. */
public interface IPreprocessor {

	/** Returns the preprocessed tokens of the file with the given uniform path. */
	List<IToken> preprocess(String uniformPath, List<IToken> tokens);
}
