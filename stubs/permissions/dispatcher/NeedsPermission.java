// Stand-in for PermissionsDispatcher's permissions.dispatcher.NeedsPermission (library not served).
// The app only marks methods with it; it calls those methods itself, so the annotation carries the
// permissions and nothing acts on it.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();

    int maxSdkVersion() default 0;
}
