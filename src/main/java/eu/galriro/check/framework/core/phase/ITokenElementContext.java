package eu.galriro.check.framework.core.phase;

import eu.galriro.check.framework.core.CheckException;
import eu.galriro.check.framework.core.phase.ECodeViewOption.ETextViewOption;

/**
 * A file as a check or phase sees it: its path and its text.
 */
public interface ITokenElementContext {

	/** Returns the uniform path of the file, e.g. src/main/c/main.c. */
	String getUniformPath();

	/** Returns the text of the file in the given view. */
	String getTextContent(ETextViewOption textViewOption) throws CheckException;
}
