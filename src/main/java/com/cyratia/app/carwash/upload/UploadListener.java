/*
 * Callback for upload results: a message on success, nothing on failure.
 */
package com.cyratia.app.carwash.upload;

public interface UploadListener {
    void OnSuccess(String message);
    void OnFailure();
}
