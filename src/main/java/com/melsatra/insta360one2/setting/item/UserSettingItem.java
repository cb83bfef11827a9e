/*
 * Row type for the user entry; it carries no data or behaviour.
 */
package com.melsatra.insta360one2.setting.item;

public class UserSettingItem implements SettingItem {
}
