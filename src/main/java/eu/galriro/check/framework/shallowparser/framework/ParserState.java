package eu.galriro.check.framework.shallowparser.framework;

import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The state of a shallow parser: the recognizers registered for each parser state and the reference position, i.e.
 * the token offset at which the innermost running {@link #parse(Enum, List, int)} started.
 */
public class ParserState<STATE extends Enum<STATE>> {

	/** The recognizers of each state, tried in order of registration. */
	private final Map<STATE, List<RecognizerBase<STATE>>> recognizers;

	/** See {@link #getCurrentReferencePosition()}. */
	private int currentReferencePosition = -1;

	/** Creates a parser state for the given enum of states. */
	public ParserState(Class<STATE> stateType) {
		recognizers = new EnumMap<>(stateType);
	}

	/** Registers a recognizer (chain) for the state and returns it. */
	public <R extends RecognizerBase<STATE>> R register(STATE state, R recognizer) {
		recognizers.computeIfAbsent(state, key -> new ArrayList<>()).add(recognizer);
		return recognizer;
	}

	/**
	 * Returns the offset after the first recognizer chain of the state that matches at the start offset, or -1 if none
	 * does. While the chains run, the start offset is the reference position.
	 */
	public int parse(STATE state, List<IToken> tokens, int startOffset) {
		int outerReferencePosition = currentReferencePosition;
		currentReferencePosition = startOffset;
		try {
			for (RecognizerBase<STATE> recognizer : recognizers.getOrDefault(state, List.of())) {
				int endOffset = recognizer.matches(this, tokens, startOffset);
				if (endOffset >= 0) {
					return endOffset;
				}
			}
			return -1;
		} finally {
			currentReferencePosition = outerReferencePosition;
		}
	}

	/** Returns the token offset at which the innermost running parse started, -1 outside of parsing. */
	public int getCurrentReferencePosition() {
		return currentReferencePosition;
	}
}
