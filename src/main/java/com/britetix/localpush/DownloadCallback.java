/*
 * Callback interface whose one method receives a result object on success.
 */
package com.britetix.localpush;

public interface DownloadCallback {
    void onSuccess(Object message);
}
