/*
 * Names four extra settings a share may carry: template, description, target, resolution.
 */
package com.melsatra.insta360.share.model.single;

public enum ShareExtraParam {
    TEMPLATE_ANIMATION, DESCRIPTION, SHARE_TO, RESOLUTION
}
