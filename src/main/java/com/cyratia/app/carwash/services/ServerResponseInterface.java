package com.cyratia.app.carwash.services;

public interface ServerResponseInterface {
    void OnSuccessFromServer(Object objectFromServer);

    void OnFailureFromServer(String status);

    void OnError(String message);
}
