/*
 * Stand-in for PermissionsDispatcher 2.x (permissions.dispatcher), which the registry does not serve.
 * The annotation marks the method (with the permissions it needs); the dispatcher classes are written in the processor's form beside their targets.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
