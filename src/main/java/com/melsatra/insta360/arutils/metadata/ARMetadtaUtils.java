package com.melsatra.insta360.arutils.metadata;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;

/**
 * Reads the model id a file was exported as ("Maker.Mode.Kind", stored as the file's comment)
 * and drops a file's parsed extra data once the file is gone.
 */
public class ARMetadtaUtils {

    /**
     * The model id in the source's comment, or "" when the comment holds none.
     */
    public static String getModel(ISource source) {
        if (source == null) {
            return "";
        }
        String comment = source.getComment();
        return comment.matches("[A-Za-z0-9]+(\\.[A-Za-z0-9]+)+") ? comment : "";
    }

    public static void release(ISource source) {
        if (source != null && source.getData() != null) {
            ARObject.destroy(ARObject.create(String.valueOf(source.getData())));
        }
    }
}
