package com.melsatra.insta360.frameworks.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a FrameworksActivity that handles its orientation itself, so FrameworksActivity registers
 * no orientation sensors for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NoOrientationControl {
}
