package eu.galriro.check.base.string_interpolation;

import org.solmerio.lib.commons.assertion.CCSMAssert;

public class MessageFormatUtils {

	/**
	 *  Removes pieces of the messageFormatString that is put in quotes.
	 * 
	 * "This is '{0} A TEST TEXT' {1}" gets transformed to "This is  {1}".
	 */
	public static String removeEscapedFromMessageFormatString(String messageFormatString) {
		StringBuilder builder = new StringBuilder(messageFormatString.length());
		MessageFormatState state = MessageFormatState.UNESCAPED;

		for (int i = 0; i < messageFormatString.length(); i++) {
			char c = messageFormatString.charAt(i);
			
			// The state is updated before the char is tested, so opening and closing quotes are
			// themselves dropped.
			state = getStateAfter(state, c);

			// A quote that ends a region, or the first of an unquoted "''", is never kept; an
			// unterminated quote drops the rest of the string.
			if (state == MessageFormatState.UNESCAPED) {
				builder.append(c);
			}
		}

		return builder.toString();
	}

	/**
	 * Returns the state after the given state and char.
	 */
	private static MessageFormatState getStateAfter(MessageFormatState state, char c) {
		if (c == '\'') {
			switch (state) {
			case ESCAPED:
				state = MessageFormatState.ESCAPED_QUOTE;
				break;
			case UNESCAPED:
				state = MessageFormatState.UNESCAPED_QUOTE;
				break;
			case ESCAPED_QUOTE:
				// A doubled quote inside a quoted region stays quoted and is dropped.
				state = MessageFormatState.ESCAPED;
				break;
			case UNESCAPED_QUOTE:
				// "''" outside quotes is a literal quote, and its second char is kept.
				state = MessageFormatState.UNESCAPED;
				break;
			default:
				CCSMAssert.fail("invalid state");
			}
		} else {
			switch (state) {
			case ESCAPED:
				state = MessageFormatState.ESCAPED;
				break;
			case UNESCAPED:
				state = MessageFormatState.UNESCAPED;
				break;
			case ESCAPED_QUOTE:
				// The char after a closing quote is outside the region again and is kept.
				state = MessageFormatState.UNESCAPED;
				break;
			case UNESCAPED_QUOTE:
				// The char after an opening quote starts the quoted region and is dropped.
				state = MessageFormatState.ESCAPED;
				break;
			default:
				CCSMAssert.fail("invalid state");
			}
		}
		return state;
	}

	/**
	 * Special states for the single string find-finite-machine that is used to find and
	 * remove escaped patterns from the message format string (pieces that are put between
	 * single quotation marks textmode).
	 */
	private enum MessageFormatState {
		/**
		 * We are reading chars in a escaped region.
		 */
		ESCAPED,
		/**
		 * We are reading chars in a not escaped region.
		 */
		UNESCAPED,
		/**
		 * We have encountered a quote when reading escaped chars and are waiting for reading the next char to
		 * utilize it in deciding how to proceed.
		 */
		ESCAPED_QUOTE,
		/**
		 * We have encountered a quote when reading unescaped chars and are waiting for reading the next char to
		 * utilize it in deciding how to proceed.
		 */
		UNESCAPED_QUOTE
	}
}
