/*
 * Callback contract for server calls: success object, failure message, or error.
 */
package com.cyratia.app.carwash.services;

public interface ServerResponseInterface {
    void OnSuccessFromServer(Object objectFromServer);

    void OnFailureFromServer(String message);

    void OnError(String message);
}
