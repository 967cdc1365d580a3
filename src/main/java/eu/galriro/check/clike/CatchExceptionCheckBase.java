/*
 * Examines each catch statement inside a method by reading the tokens of its header. It splits
 * them into dotted type names separated by OR tokens, as in a multi-catch. Each name is passed to
 * the subclass hook createFindingForException, and when that returns true a finding is created
 * with the subclass's message. Parsing stops at the first token that cannot start a type name.
 */
package eu.galriro.check.clike;

import eu.galriro.check.base.EntityCheckBase;
import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamTextUtils;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.List;
import java.util.Optional;

public abstract class CatchExceptionCheckBase extends EntityCheckBase {

	@Override
	protected String getXPathSelectionString() {
		return "//METHOD//STATEMENT[subtype('catch') or subtype('@catch')]";
	}

	@Override
	protected void processEntity(ShallowEntity entity) throws CheckException {

		List<IToken> catchArgumentTokens = TokenStreamUtils.tokensBetween(
				entity.ownStartTokens(), ETokenType.LPAREN, ETokenType.RPAREN);

		// the index currently looked at (always followed by n '.' n, until
		// separated by an or)
		int currentIndex = 0;
		int numberOfTokens = catchArgumentTokens.size();

		// With no header tokens there is no type name, so the subclass is asked once about an
		// absent exception.
		if (numberOfTokens == 0) {
			if (createFindingForException(Optional.empty(), entity)) {
				createFinding(getFindingMessage(Optional.empty()), entity);
			}
			return;
		}
		while (true) {
			int endOfClassName = findLastTokenIndexOfClassName(
					catchArgumentTokens, currentIndex);

			if (endOfClassName == -1) {
				return;
			}

			List<IToken> typeTokens = catchArgumentTokens.subList(
					currentIndex, endOfClassName + 1);
			String className = TokenStreamTextUtils
					.concatTokenTexts(typeTokens); 
			

			if (createFindingForException(Optional.of(className), entity)) {
				createFinding(getFindingMessage(Optional.of(className)),
						entity);
			}

			// Parsing continues only when an OR token directly follows the name; anything else,
			// such as a variable name, ends the scan.
			if (numberOfTokens <= (endOfClassName + 1)
					|| catchArgumentTokens.get(endOfClassName + 1).getType() != ETokenType.OR) {
				return;
			}
			// Skip past the OR token; the check below stops if the header ends right after it.
			currentIndex = endOfClassName + 2;

			if (currentIndex >= numberOfTokens) {
				return;
			}
		}
	}

	/**
	 * Returns the index of the last token of a dotted name starting at startIndex, or -1 if no
	 * name starts there; startIndex must be in range. For [java, ., io, ., IOException, e] from 0
	 * it steps 0→2→4 and returns 4, because the token at 5 is not a DOT.
	 */
	private static int findLastTokenIndexOfClassName(
			List<IToken> catchArgumentTokens, int startIndex) {
		if (catchArgumentTokens.get(startIndex).getType() == ETokenType.ID) {
			return startIndex;
		}
		if (catchArgumentTokens.get(startIndex).getType() != ETokenType.IDENTIFIER) {
			return -1;
		}

		int currentIndex = startIndex;
		int numberOfTokens = catchArgumentTokens.size();
		while (true) {
			// Fewer than two tokens remain after the current one, so no further DOT and IDENTIFIER
			// pair can follow.
			if (numberOfTokens <= (currentIndex + 2)) {
				return currentIndex;
			}
			if (catchArgumentTokens.get(currentIndex + 1).getType() != ETokenType.DOT
					|| catchArgumentTokens.get(currentIndex + 2).getType() != ETokenType.IDENTIFIER) {
				return currentIndex;
			}
			currentIndex++;
			currentIndex++;
		}
	}

	/**
	 * Returns whether a finding should be created for the given exception in
	 * the given entity.
	 */
	protected abstract boolean createFindingForException(
			Optional<String> exceptionName, ShallowEntity entity)
					throws CheckException;

	/**
	 * Returns a concrete finding message.
	 */
	protected abstract String getFindingMessage(Optional<String> exceptionName);

}
