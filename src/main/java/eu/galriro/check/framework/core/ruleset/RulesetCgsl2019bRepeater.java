package eu.galriro.check.framework.core.ruleset;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Container for multiple {@link RulesetCgsl2019b}s.
 * 
 * @see RulesetAnnotation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface RulesetCgsl2019bRepeater {

    /** Returns the container */
    RulesetCgsl2019b[] value();

}
