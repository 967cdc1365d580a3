package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;

import org.solmerio.lib.commons.collections.Pair;

/** The resolved uniform path of an included file (or null) and its tokens. */
public class IncludedTokens extends Pair<String, List<IToken>> {

	/** Creates the pair of resolved path (may be null) and tokens. */
	public IncludedTokens(String resolvedPath, List<IToken> tokens) {
		super(resolvedPath, tokens);
	}
}
