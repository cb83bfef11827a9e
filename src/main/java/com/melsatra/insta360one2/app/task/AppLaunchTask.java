/*
 * Single-method contract for a unit of work that is executed during app launch.
 */
package com.melsatra.insta360one2.app.task;

public interface AppLaunchTask {
    void run();
}
