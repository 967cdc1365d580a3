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
 * The HISM 2019b ruleset. Can be repeated once per rule in order to allow the rules to use the
 * ruleset.
 * 
 * @see EHism2019bRule
 * @see RulesetAnnotation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@IndexAnnotated
@RulesetAnnotation(name = "HISM 2019b", rules = EHism2019bRule.class, targetLanguages = ELanguage.SIMULINK)
@Repeatable(RulesetHism2019bRepeater.class)
public @interface RulesetHism2019b {

    /** Returns the rule constant for the HISM 2019b rule. */
    EHism2019bRule value();

}
