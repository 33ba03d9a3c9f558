package com.tellalix.cardeasemobile;

/**
 * Told when CardEaseMobile.initialise has finished opening its storage, and when the storage
 * password must be set or entered again.
 */
public interface ICardEaseMobileInitialisationListener {
    void cemInitialisationCompleted(boolean success, CardEaseMobileErrorCode.StorageErrorCode storageErrorCode);

    default void newPasswordRequired() {
    }

    default void passwordRequired(int attemptsLeft) {
    }
}
