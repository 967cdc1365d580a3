package eu.galriro.check.framework.core.ruleset;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Container for multiple {@link RulesetMaab2019b}s.
 * 
 * @see RulesetAnnotation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface RulesetMaab2019bRepeater {

    /** Returns the container */
    RulesetMaab2019b[] value();

}
