/*
 * Empty abstract base that subclasses extend to supply the tutorial module's dependency.
 */
package com.melsatra.insta360.tutorial.module;

import com.melsatra.insta360.tutorial.ITutorialDependency;

public abstract class DefaultTutorialDependencyImpl implements ITutorialDependency {

}
