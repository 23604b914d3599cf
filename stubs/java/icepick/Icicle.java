/*
 * Stand-in for Icepick (frankiesardo/icepick, not served by the registry): the field annotation whose
 * values Icepick keeps across a recreated Activity.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Icicle {
}
