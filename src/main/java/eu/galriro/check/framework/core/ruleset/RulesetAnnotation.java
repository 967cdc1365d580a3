package eu.galriro.check.framework.core.ruleset;

import eu.galriro.check.framework.scanner.ELanguage;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.atteo.classindex.IndexAnnotated;

/**
 * Rulesets can be annotated with this annotation to indicate which rule class
 * they use. This information can then be used by rules to compute which
 * ruleset they are associated with (see {@link RulesetVersion}).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.ANNOTATION_TYPE })
@IndexAnnotated
public @interface RulesetAnnotation {

    /** Returns the unique name of the ruleset. See {@link RulesetVersion}. */
    String name();

    /** Returns the languages the ruleset can be applied to. */
    ELanguage[] targetLanguages();

    /** The class that enumerates all the rules of the ruleset. */
    Class<? extends IRulesetRule> rules();

}
