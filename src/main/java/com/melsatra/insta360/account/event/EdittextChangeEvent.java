/*
 * A plain class with no fields or methods and no BaseEvent parent.
 */
package com.melsatra.insta360.account.event;

public class EdittextChangeEvent {
}
