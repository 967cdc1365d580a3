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
 * The CGSL 2019b ruleset. Can be repeated once per rule in order to allow the rules to use the
 * ruleset.
 * 
 * @see ECgsl2019bRule
 * @see RulesetAnnotation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@IndexAnnotated
@RulesetAnnotation(name = "CGSL 2019b", rules = ECgsl2019bRule.class, targetLanguages = ELanguage.SIMULINK)
@Repeatable(RulesetCgsl2019bRepeater.class)
public @interface RulesetCgsl2019b {

    /** Returns the rule constant for the CGSL 2019b rule. */
    ECgsl2019bRule value();

}
