/*
 * Stand-in for PermissionsDispatcher 2.x (permissions.dispatcher), which the registry does not serve.
 * Marks a class whose permission-dispatching class is written beside it in the processor's form.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
