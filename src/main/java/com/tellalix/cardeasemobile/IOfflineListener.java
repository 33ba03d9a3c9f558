package com.tellalix.cardeasemobile;

import java.util.List;

/** Told whether an offline request was sent again. */
public interface IOfflineListener {

    void offlineRequestResent(OfflineRequest request, boolean success, List<CardEaseMobileErrorCode> errors);
}
