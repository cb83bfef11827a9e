/*
 * Empty class that does not extend CommunityEvent, so it carries no type, error code or result
 * source.
 */
package com.melsatra.insta360.community.event;

public class CommunityNotificationUnReadCountChangeEvent {

}
