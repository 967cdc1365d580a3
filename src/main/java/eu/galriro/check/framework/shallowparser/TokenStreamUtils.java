package eu.galriro.check.framework.shallowparser;

import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** Searches and splits on token streams by token type. */
public class TokenStreamUtils {

	/** Returns the index of the first token in [start, end) whose type is in the set, or -1. */
	public static int firstTokenOfType(List<IToken> tokens, int start, int end, Set<ETokenType> types) {
		for (int i = Math.max(start, 0); i < Math.min(end, tokens.size()); i++) {
			if (types.contains(tokens.get(i).getType())) {
				return i;
			}
		}
		return -1;
	}

	/** Returns whether the tokens start with tokens of the given types. */
	public static boolean startsWith(List<IToken> tokens, ETokenType... types) {
		return hasTokenTypeSequence(tokens, 0, types);
	}

	/** Returns whether the tokens end with tokens of the given types. */
	public static boolean endsWith(List<IToken> tokens, ETokenType... types) {
		return hasTokenTypeSequence(tokens, tokens.size() - types.length, types);
	}

	/** Returns whether the tokens from the start index on have the given types, in this order. */
	public static boolean hasTokenTypeSequence(List<IToken> tokens, int start, ETokenType... types) {
		if (start < 0 || start + types.length > tokens.size()) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (tokens.get(start + i).getType() != types[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the index of the closing token that matches an opening token just before the start index, skipping
	 * nested pairs, or -1 if there is none.
	 */
	public static int findMatchingClosingToken(List<IToken> tokens, int start, ETokenType open, ETokenType close) {
		int depth = 1;
		for (int i = start; i < tokens.size(); i++) {
			ETokenType type = tokens.get(i).getType();
			if (type == open) {
				depth++;
			} else if (type == close && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the tokens between the first start token and the next end token (both excluded), without regard to
	 * nesting. Without start token the result is empty; without end token it runs to the end.
	 */
	public static List<IToken> tokensBetween(List<IToken> tokens, ETokenType startType, ETokenType endType) {
		int startIndex = firstTokenOfType(tokens, 0, tokens.size(), EnumSet.of(startType));
		if (startIndex == -1) {
			return Collections.emptyList();
		}
		int endIndex = firstTokenOfType(tokens, startIndex + 1, tokens.size(), EnumSet.of(endType));
		if (endIndex == -1) {
			endIndex = tokens.size();
		}
		return tokens.subList(startIndex + 1, endIndex);
	}

	/**
	 * Returns the tokens between the first opening token and its matching closing token (both excluded). Without
	 * opening token the result is empty; without matching closing token it runs to the end.
	 */
	public static List<IToken> tokensBetweenWithNesting(List<IToken> tokens, ETokenType open, ETokenType close) {
		int openIndex = firstTokenOfType(tokens, 0, tokens.size(), EnumSet.of(open));
		if (openIndex == -1) {
			return Collections.emptyList();
		}
		int closeIndex = findMatchingClosingToken(tokens, openIndex + 1, open, close);
		if (closeIndex == -1) {
			closeIndex = tokens.size();
		}
		return tokens.subList(openIndex + 1, closeIndex);
	}

	/** Splits the tokens at separators outside of nested pairs. See the other overload. */
	public static List<List<IToken>> splitWithNesting(List<IToken> tokens, ETokenType separator, ETokenType open,
			ETokenType close) {
		return splitWithNesting(tokens, EnumSet.of(separator), Collections.singletonList(open),
				Collections.singletonList(close), Integer.MAX_VALUE);
	}

	/**
	 * Splits the tokens at separators outside of nested pairs of opening and closing tokens, into at most maxParts
	 * parts (the last part keeps the remaining separators). Separators are dropped; empty parts are kept, and empty
	 * input gives no part.
	 */
	public static List<List<IToken>> splitWithNesting(List<IToken> tokens, EnumSet<ETokenType> separators,
			List<ETokenType> openTypes, List<ETokenType> closeTypes, int maxParts) {
		List<List<IToken>> parts = new ArrayList<>();
		if (tokens.isEmpty()) {
			return parts;
		}
		List<IToken> currentPart = new ArrayList<>();
		int depth = 0;
		for (IToken token : tokens) {
			if (openTypes.contains(token.getType())) {
				depth++;
			} else if (closeTypes.contains(token.getType())) {
				depth--;
			} else if (depth == 0 && separators.contains(token.getType()) && parts.size() < maxParts - 1) {
				parts.add(currentPart);
				currentPart = new ArrayList<>();
				continue;
			}
			currentPart.add(token);
		}
		parts.add(currentPart);
		return parts;
	}
}
