// Stand-in for the maker's native exporter (com.melsatra.arvmedia.exporter): told how an export
// ended: 0 failed (with the error), 1 canceled, 2 finished.
package com.melsatra.arvmedia.exporter;

public interface OneExportCallback {
    void onExportStateNotify(int state, ExportError error);
}
