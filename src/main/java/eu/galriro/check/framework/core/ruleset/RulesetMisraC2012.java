package eu.galriro.check.framework.core.ruleset;

import eu.galriro.check.framework.scanner.ELanguage;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.atteo.classindex.IndexAnnotated;

/**
 * The MISRA C:2012 ruleset. Can be repeated once per rule in order to allow the
 * rules to use the ruleset.
 * 
 * @see EMisraC2012Rule
 * @see RulesetAnnotation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@IndexAnnotated
@RulesetAnnotation(name = "MISRA C:2012", rules = EMisraC2012Rule.class, targetLanguages = { ELanguage.CPP, ELanguage.OBJECTIVE_C })
@Repeatable(RulesetMisraC2012Repeater.class)
public @interface RulesetMisraC2012 {

    /** Returns the rule constant for the MISRA C:2012 rule. */
    EMisraC2012Rule value();

}
