/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.DeleteFiles (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

import java.util.List;

public class DeleteFiles {
    public List<String> mDeleteUris;
}
