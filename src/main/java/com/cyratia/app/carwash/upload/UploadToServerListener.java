/*
 * Callback for server uploads: a result object on success, a message on failure.
 */
package com.cyratia.app.carwash.upload;

public interface UploadToServerListener {
    void OnSuccess(Object object);
    void OnFailure(String message);
}
