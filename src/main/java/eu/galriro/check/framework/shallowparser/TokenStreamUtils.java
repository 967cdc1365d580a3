package eu.galriro.check.framework.shallowparser;

import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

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

	/** Returns the index of the first token of one of the given types, or -1. */
	public static int firstTokenOfType(List<IToken> tokens, ETokenType... types) {
		return firstTokenOfType(tokens, 0, types);
	}

	/** Returns the index of the first token from the start index on of one of the given types, or -1. */
	public static int firstTokenOfType(List<IToken> tokens, int start, ETokenType... types) {
		return firstTokenOfType(tokens, start, tokens.size(), typeSet(types));
	}

	/** Returns the index of the last token in [start, end) of one of the given types, or -1. */
	public static int lastTokenOfType(List<IToken> tokens, int start, int end, ETokenType... types) {
		Set<ETokenType> typeSet = typeSet(types);
		for (int i = Math.min(end, tokens.size()) - 1; i >= Math.max(start, 0); i--) {
			if (typeSet.contains(tokens.get(i).getType())) {
				return i;
			}
		}
		return -1;
	}

	/** Returns the indices of all tokens whose type is in the set. */
	public static List<Integer> findAll(List<IToken> tokens, Set<ETokenType> types) {
		return findAll(tokens, 0, tokens.size(), types);
	}

	/** Returns the indices of all tokens in [start, end) whose type is in the set. */
	public static List<Integer> findAll(List<IToken> tokens, int start, int end, Set<ETokenType> types) {
		List<Integer> indices = new ArrayList<>();
		for (int i = Math.max(start, 0); i < Math.min(end, tokens.size()); i++) {
			if (types.contains(tokens.get(i).getType())) {
				indices.add(i);
			}
		}
		return indices;
	}

	/** Returns the indices from the start index on at which tokens of the given types follow in this order. */
	public static List<Integer> firstTokenOfTypeSequences(List<IToken> tokens, int start, ETokenType... sequence) {
		List<Integer> indices = new ArrayList<>();
		for (int i = Math.max(start, 0); i + sequence.length <= tokens.size(); i++) {
			if (hasTokenTypeSequence(tokens, i, sequence)) {
				indices.add(i);
			}
		}
		return indices;
	}

	/** Returns whether any token has one of the given types. */
	public static boolean containsAny(List<IToken> tokens, ETokenType... types) {
		return firstTokenOfType(tokens, types) != -1;
	}

	/** Returns whether each of the given types occurs in [start, end). */
	public static boolean containsAll(List<IToken> tokens, int start, int end, ETokenType... types) {
		for (ETokenType type : types) {
			if (firstTokenOfType(tokens, start, end, EnumSet.of(type)) == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns whether tokens of the given types follow each other somewhere in [start, endExclusive); false if start
	 * is negative or the sequence does not fit.
	 */
	public static boolean containsSequence(List<IToken> tokens, int start, int endExclusive, ETokenType... types) {
		int end = Math.min(endExclusive, tokens.size());
		for (int i = start; i >= 0 && i + types.length <= end; i++) {
			if (hasTokenTypeSequence(tokens, i, types)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the opening token that matches a closing token just after the start index, searching
	 * backwards and skipping nested pairs, or -1 if there is none.
	 */
	public static int findMatchingOpeningToken(List<IToken> tokens, int start, ETokenType open, ETokenType close) {
		int depth = 1;
		for (int i = Math.min(start, tokens.size() - 1); i >= 0; i--) {
			ETokenType type = tokens.get(i).getType();
			if (type == close) {
				depth++;
			} else if (type == open && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Walks backwards from the start index over tokens of alternating types (first type at the start index, e.g.
	 * "a.b.c" for IDENTIFIER and DOT) and returns the smallest index of a token of the first type in that run, or -1
	 * if the token at the start index is not of the first type.
	 */
	public static int firstTokenOfAlternatingTypes(List<IToken> tokens, int start, ETokenType firstType,
			ETokenType secondType) {
		if (start < 0 || start >= tokens.size() || tokens.get(start).getType() != firstType) {
			return -1;
		}
		int result = start;
		while (hasTokenTypeSequence(tokens, result - 2, firstType, secondType)) {
			result -= 2;
		}
		return result;
	}

	/** Returns the index of the first token from the start index on outside of nested pairs whose type is in the set. */
	public static int findFirstTopLevel(List<IToken> tokens, int start, Set<ETokenType> types,
			List<ETokenType> openTypes, List<ETokenType> closeTypes) {
		return findFirstTopLevel(tokens, start, token -> types.contains(token.getType()), openTypes, closeTypes);
	}

	/**
	 * Returns the index of the first token from the start index on outside of nested pairs of opening and closing
	 * tokens that matches the predicate, or -1. A closing token without opening token can match.
	 */
	public static int findFirstTopLevel(List<IToken> tokens, int start, Predicate<IToken> predicate,
			List<ETokenType> openTypes, List<ETokenType> closeTypes) {
		int depth = 0;
		for (int i = Math.max(start, 0); i < tokens.size(); i++) {
			IToken token = tokens.get(i);
			if (depth == 0 && predicate.test(token)) {
				return i;
			}
			if (openTypes.contains(token.getType())) {
				depth++;
			} else if (closeTypes.contains(token.getType()) && depth > 0) {
				depth--;
			}
		}
		return -1;
	}

	/** Returns the given types as a set. */
	private static Set<ETokenType> typeSet(ETokenType... types) {
		Set<ETokenType> set = EnumSet.noneOf(ETokenType.class);
		Collections.addAll(set, types);
		return set;
	}
}
