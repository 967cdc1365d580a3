package eu.galriro.check.framework.shallowparser.framework;

import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of a shallow parser: the rules of each parser state, each a sequence of {@link RecognizerBase}s, and the
 * reference position of the rule being matched.
 *
 * @param <S>
 *            the parser states of the language
 */
public class ParserState<S extends Enum<S>> {

	/** The rules of each parser state, in the order they are tried. */
	private final Map<S, List<List<RecognizerBase<S>>>> rules = new HashMap<>();

	/** The offset where the rule being matched started, -1 outside of a rule. */
	private int currentReferencePosition = -1;

	/** Adds a rule for the given state, tried after the rules added before. */
	public void addRule(S state, List<RecognizerBase<S>> recognizers) {
		rules.computeIfAbsent(state, key -> new ArrayList<>()).add(recognizers);
	}

	/**
	 * Tries the rules of the given state at the start offset and returns the offset after the first rule that
	 * matches, or -1 if none does. Nested calls from recognizers restore the reference position afterwards.
	 */
	public int parse(S state, List<IToken> tokens, int startOffset) {
		int outerReferencePosition = currentReferencePosition;
		try {
			for (List<RecognizerBase<S>> rule : rules.getOrDefault(state, Collections.emptyList())) {
				currentReferencePosition = startOffset;
				int offset = startOffset;
				for (int i = 0; i < rule.size() && offset >= 0; i++) {
					offset = rule.get(i).matchesLocally(this, tokens, offset);
				}
				if (offset >= 0) {
					return offset;
				}
			}
			return -1;
		} finally {
			currentReferencePosition = outerReferencePosition;
		}
	}

	/** Returns the offset where the rule being matched started, e.g. the verb of a statement; -1 outside of a rule. */
	public int getCurrentReferencePosition() {
		return currentReferencePosition;
	}
}
