package eu.galriro.check.framework.core.ruleset;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Container for multiple {@link RulesetMisraC2012}s.
 * 
 * @see RulesetAnnotation
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface RulesetMisraC2012Repeater {

    /** Returns the container */
    RulesetMisraC2012[] value();

}
