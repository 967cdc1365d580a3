package eu.galriro.check.framework.core.phase;

import eu.galriro.check.framework.core.ECheckParameter;
import eu.galriro.check.framework.scanner.ELanguage;

import java.util.EnumSet;

/**
 * A phase that extracts data from all files before the checks that name it in
 * {@link eu.galriro.check.framework.core.Check#phases()} run. Implementations have a public no-argument constructor.
 *
 * @param <A>
 *            the data the phase extracts from one file
 * @param <B>
 *            the data the phase gives the checks
 */
public interface IGlobalExtractionPhase<A, B> {

	/** Returns what the phase needs from the context of each file. */
	Iterable<ECheckParameter> getRequiredContextParameters();

	/** Returns a new set of the languages the phase reads; callers may change it. */
	EnumSet<ELanguage> getLanguages();
}
