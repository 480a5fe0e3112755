// Stand-in for PermissionsDispatcher, which no registry serves: marks a class whose dispatcher
// is written by hand in stubs/ (the annotation processor is not run).
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
