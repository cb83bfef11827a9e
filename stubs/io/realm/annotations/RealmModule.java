/*
 * Stands in for Realm Java's io.realm.annotations.RealmModule (Realm can't run here): a module
 * names the classes of a Realm's schema, or with allClasses every model class in its package and
 * the packages below it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {

    boolean library() default false;

    boolean allClasses() default false;

    Class<?>[] classes() default {};
}
