package eu.galriro.check.base.string_interpolation;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamTextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Interface for the different format string analyzers.
 */
@FunctionalInterface
public interface FormatStrategy {

	/**
	 * Checks the formatString with an implementation of a variadic method in
	 * this class.
	 * 
	 * @param lastParameterIsException
	 *            is set to true when the called method has the {@link Throwable}
	 *            as its last parameter. In this case, the exception parameter
	 *            is semantically used by the method.
	 */
	List<MethodCallFinding> handleCall(String formatString,
			List<List<IToken>> paramList, boolean lastParameterIsException)
			throws CheckException;

	/**
	 * Warns if there are more format specifiers than parameters.
	 * 
	 * @param maxSpecifierIndex
	 *            highest format specifier index
	 */
	public static List<MethodCallFinding.WholeCallFinding> reportNotEnoughArgs(
			List<List<IToken>> paramList, int maxSpecifierIndex) {
		// subtract format string
		int numberOfVarargs = paramList.size() - 1;
		// Position 0 of paramList is the format string, so with "%s %s %s" and two arguments (size
		// 3) this reports "2/3".
		if (maxSpecifierIndex > numberOfVarargs) {
			return Collections.singletonList(new MethodCallFinding.WholeCallFinding(
					String.format(
							"Not enough arguments: Found only "
									+ "%d/%d expected arguments to format string",
							numberOfVarargs, maxSpecifierIndex)));
		}
		return Collections.emptyList();
	}

	/**
	 * Warns about arguments unused in format string.
	 * 
	 * @param usedIndices
	 *            set of used argument indices (0-based)
	 * @param checkFromHereOnward
	 *            check parameters starting with this index
	 */
	public static List<MethodCallFinding.IndexFinding> reportUnusedParameters(List<List<IToken>> paramList,
			Set<Integer> usedIndices, int checkFromHereOnward) {
		List<MethodCallFinding.IndexFinding> unusedParamFindings = new ArrayList<>();
		// Positions below checkFromHereOnward are never reported, whether or not they are in
		// usedIndices.
		for (int i = checkFromHereOnward; i < paramList.size(); i++) {
			if (!usedIndices.contains(i)) {
				// The index is a paramList position, where 0 is the format string.
				unusedParamFindings.add(new MethodCallFinding.IndexFinding(String.format(
						"Parameter `%s` not used in format string",
						TokenStreamTextUtils.concatTokenTexts(paramList.get(i))), i));
			}
		}
		return unusedParamFindings;
	}
}
