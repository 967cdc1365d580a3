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
 * The AUTOSAR C++14 ruleset. Can be repeated once per rule in order to allow the
 * rules to use the ruleset.
 * 
 * @see EAutosarCpp14Rule
 * @see RulesetAnnotation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@IndexAnnotated
@RulesetAnnotation(name = "AUTOSAR C++14", rules = EAutosarCpp14Rule.class, targetLanguages = {
        ELanguage.CPP, ELanguage.OBJECTIVE_C })
@Repeatable(RulesetAutosarCpp14Repeater.class)
public @interface RulesetAutosarCpp14 {

    /** Returns the rule constant for the AUTOSAR C++14 rule. */
    EAutosarCpp14Rule value();

}
