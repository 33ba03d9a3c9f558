package com.tellalix.cardeasemobile;

import android.media.AudioManager;
import android.media.AudioTrack;

/** Puts the notification volume back once a tone has played to its end marker. */
class VolumeRestoreListener implements AudioTrack.OnPlaybackPositionUpdateListener {

    private final AudioManager audioManager;
    /** The volume before the tone, or -1 when it was not changed. */
    private final int volumeBefore;

    VolumeRestoreListener(AudioManager audioManager, int volumeBefore) {
        this.audioManager = audioManager;
        this.volumeBefore = volumeBefore;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        if (volumeBefore != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volumeBefore, 0);
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }
}
