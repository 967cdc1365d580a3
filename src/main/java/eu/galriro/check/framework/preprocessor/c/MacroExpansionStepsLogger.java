package eu.galriro.check.framework.preprocessor.c;

import eu.galriro.check.framework.scanner.IToken;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * A logger that logs the steps taken by the preprocessor to resolve the macros in a C/C++ source.
 */
public class MacroExpansionStepsLogger {

	/** @see #logStatusMessage */
	private static final int MAX_ASSUMED_MESSAGE_LENGTH = 30;

	/** A no-op logger that discards all messages. */
	public static final MacroExpansionStepsLogger NO_OP = new MacroExpansionStepsLogger() {
		// Every public method is overridden, so the null writer of this instance is never touched.
		@Override
		public void incrementNestingDepth() {
			// no-op
		}

		@Override
		public void decrementNestingDepth() {
			// no-op
		}

		@Override
		public void logStatusMessage(List<IToken> macroContent, String logMessage,
				MacroInvocationPreprocessor.TokenDisablingContext tokenDisablingContext) {
			// no-op
		}

		// The supplier is never called, so no message text is built when logging is off.
		@Override
		public void logStatusMessage(List<IToken> macroContent, Supplier<String> logMessage,
				MacroInvocationPreprocessor.TokenDisablingContext tokenDisablingContext) {
			// no-op
		}

		@Override
		public void logStatusMessage(List<IToken> firstTokens, List<IToken> secondTokens, String logMessage,
				MacroInvocationPreprocessor.TokenDisablingContext tokenDisablingContext) {
			// no-op
		}

		@Override
		public void logStatusMessage(String messageTag, Supplier<String> messageContent) {
			// no-op
		}
	};

	/** The place where the logger writes its logging output */
	private final Writer outputWriter;

	/**
	 * Tracks the current nesting depth for the output indentation. Increases whenever macro expansion is started from
	 * within a macro expansion
	 */
	private int nestingDepth = 0;

	/**
	 * Creates a new {@link MacroExpansionStepsLogger}.
	 * 
	 * @param outputPrintStream
	 *            A {@link PrintStream} to which the logging output is streamed
	 */
	public MacroExpansionStepsLogger(PrintStream outputPrintStream) {
		// UTF-8 is set explicitly so the degree sign used for blue-painted tokens is written
		// correctly.
		outputWriter = new OutputStreamWriter(outputPrintStream, StandardCharsets.UTF_8);
	}

	/**
	 * Creates a new {@link MacroExpansionStepsLogger}.
	 * 
	 * @param outputPrintWriter
	 *            A {@link Writer} to which the logging output is streamed
	 */
	public MacroExpansionStepsLogger(Writer outputPrintWriter) {
		outputWriter = outputPrintWriter;
	}

	/**
	 * Creates a new {@link MacroExpansionStepsLogger} that does nothing.
	 */
	private MacroExpansionStepsLogger() {
		outputWriter = null;
	}

	/**
	 * Increments the current nesting depth. Call this method if macro expansion is started from within a macro
	 * expansion.
	 */
	public void incrementNestingDepth() {
		// Calls must be paired with decrementNestingDepth, because the depth directly sets the
		// indentation and is not bounded.
		nestingDepth++;
	}

	/** Decrements the current nesting depth. */
	public void decrementNestingDepth() {
		nestingDepth--;
	}

	/**
	 * Logs the given content with the given message. Indents the message by the current nesting depth.
	 * 
	 * @param macroContent
	 *            The current tokens being processed
	 * @param logMessage
	 *            The current status message of the {@link MacroInvocationPreprocessor}
	 * @param tokenDisablingContext
	 *            The {@link TokenDisablingContext} which contains information about the current token replacements
	 */
	public void logStatusMessage(List<IToken> macroContent, String logMessage,
			MacroInvocationPreprocessor.TokenDisablingContext tokenDisablingContext) {
		try {
			// Filler spaces based on MAX_ASSUMED_MESSAGE_LENGTH put the token content into a
			// common column.
			logMessage += CPreprocessingUtils.getFillerSpaces(logMessage, MAX_ASSUMED_MESSAGE_LENGTH);
			String currentContent = concatTokenTextsWithBluePaintMarkers(macroContent, tokenDisablingContext);
			// Each level adds two spaces, and depth 0 is already indented once.
			String completeMessage = StringUtils.repeat("  ", nestingDepth + 1) + logMessage + currentContent;
			outputWriter.write(completeMessage + "\n");
			// Flushing after every line makes the steps visible immediately, even if expansion
			// later fails.
			outputWriter.flush();
		} catch (IOException e) {
			// Write failures are only logged, so they never abort preprocessing.
			LogManager.getLogger().error("IOException while writing preprocessor expansion steps:", e);
		}
	}

	/**
	 * Alternative log method that takes a {@link Supplier} for the log message.
	 * <p>
	 * This can be used if the log message is expensive to calculate but might only be needed in certain use cases.
	 * 
	 * @see #logStatusMessage(List, String, TokenDisablingContext)
	 */
	public void logStatusMessage(List<IToken> macroContent, Supplier<String> logMessage,
			MacroInvocationPreprocessor.TokenDisablingContext tokenDisablingContext) {
		// The message is built only here, and only for a logger that actually writes.
		logStatusMessage(macroContent, logMessage.get(), tokenDisablingContext);
	}

	/**
	 * Calls {@link #logStatusMessage} with a list of tokens consisting of the given tokens in the order in which they
	 * appear in the code.
	 * 
	 * @param firstTokens
	 *            The first tokens from the current substring
	 * @param secondTokens
	 *            The second tokens from the current substring
	 * @param logMessage
	 *            The current status message of the {@link MacroInvocationPreprocessor}
	 * @param tokenDisablingContext
	 *            The {@link TokenDisablingContext} which contains information about the current token replacements
	 */
	public void logStatusMessage(List<IToken> firstTokens, List<IToken> secondTokens, String logMessage,
			MacroInvocationPreprocessor.TokenDisablingContext tokenDisablingContext) {
		// The first tokens come before the second tokens in the logged content.
		logStatusMessage(CPreprocessingUtils.concat(firstTokens, secondTokens), logMessage, tokenDisablingContext);
	}

	/**
	 * Concatenates the text of the tokens in such a way that the tokens that are currently painted blue are followed by
	 * the degree symbol.
	 */
	private static String concatTokenTextsWithBluePaintMarkers(List<IToken> macroContent,
			MacroInvocationPreprocessor.TokenDisablingContext tokenDisablingContext) {
		Function<IToken, String> computeTokenRepresentation = (token) -> {
			// A trailing degree sign marks tokens currently painted blue, which are barred from
			// further expansion.
			if (tokenDisablingContext.isPaintedBlue(token)) {
				return token.getText() + "\u00b0";
			} else {
				return token.getText();
			}
		};
		// Tokens are joined by single spaces, so the original spacing is not shown.
		return StringUtils.concat(CollectionUtils.map(macroContent, computeTokenRepresentation), " ");
	}

	/**
	 * Logs the given information with a single-term meaningful name/identifier.
	 * 
	 * @param messageTag
	 *            A string that marks the semantics of the given message
	 * @param messageContent
	 *            A supplier for the string to log
	 */
	public void logStatusMessage(String messageTag, Supplier<String> messageContent) {
		try {
			String fillerSpaces = CPreprocessingUtils.getFillerSpaces(messageTag, MAX_ASSUMED_MESSAGE_LENGTH);
			String completeMessage = StringUtils.repeat("  ", nestingDepth + 1) + messageTag + fillerSpaces
					+ messageContent.get();
			outputWriter.write(completeMessage + "\n");
			outputWriter.flush();
		} catch (IOException e) {
			LogManager.getLogger().error("IOException while writing preprocessor expansion steps:", e);
		}
	}

}
