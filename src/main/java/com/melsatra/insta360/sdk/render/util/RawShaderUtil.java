package com.melsatra.insta360.sdk.render.util;

/**
 * Turns a fragment shader written for a 2D texture into one that samples an external (OES)
 * texture, as video frames come.
 */
public class RawShaderUtil {

    private static final String OES_DIRECTIVE = "#extension GL_OES_EGL_image_external : require\n";

    /**
     * Puts the OES extension directive first (after a #version line, which must stay first) and
     * makes every sampler2D a samplerExternalOES.
     */
    public static String addOESDirective(String shader) {
        String body = shader.replace("sampler2D", "samplerExternalOES");
        if (body.contains("GL_OES_EGL_image_external")) {
            return body;
        }
        String trimmed = body.trim();
        if (trimmed.startsWith("#version")) {
            int end = trimmed.indexOf('\n');
            if (end < 0) {
                return trimmed + "\n" + OES_DIRECTIVE;
            }
            return trimmed.substring(0, end + 1) + OES_DIRECTIVE + trimmed.substring(end + 1);
        }
        return OES_DIRECTIVE + body;
    }
}
