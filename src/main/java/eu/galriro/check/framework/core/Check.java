package eu.galriro.check.framework.core;

import eu.galriro.check.framework.core.phase.IGlobalExtractionPhase;
import eu.galriro.check.framework.scanner.ELanguage;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.atteo.classindex.IndexAnnotated;

/**
 * Annotation which has to be set on checks. This enables functionality provided
 * by {@link org.atteo.classindex}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@IndexAnnotated
public @interface Check {

	/**
	 * This is the name used as the finding name for findings produced by this check.
	 * These names need to be unique, therefore do not use names like 'Warning' or
	 * 'Error'.
	 */
	String name();
	
	/**
	 * The description of the check. Should be a complete sentence, starting with
	 * capital letter and ends with a full stop.
	 */
	String description();

	/**
	 * Defines the group of the check, used to categorize / filter checks.
	 */
	String groupName() default "";

	/**
	 * The category of this check.
	 */
	String categoryName() default "Comprehensibility";

	/** Default enablement of this check */
	EFindingEnablement defaultEnablement() default EFindingEnablement.YELLOW;

	/**
	 * Define all languages supported by this check. If this check can be used on
	 * multiple languages, this list can accept more than one language.
	 */
	ELanguage[] languages();

	/**
	 * Indicate which {@link ECheckParameter}s this check requires.
	 */
	ECheckParameter[] parameters() default {};

	/**
	 * The global phases that need to run before this check can be executed.
	 */
	Class<? extends IGlobalExtractionPhase<?, ?>>[] phases() default {};
}
