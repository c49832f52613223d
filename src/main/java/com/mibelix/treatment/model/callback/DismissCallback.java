/*
 * Lets the scanning page resume scanning once the result dialog has closed.
 */
package com.mibelix.treatment.model.callback;

/**
 * Implemented by the activity hosting ScanResultDialogFragment; called when the dialog goes away.
 */
public interface DismissCallback {
    void restartScan();
}
