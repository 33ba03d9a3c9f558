/*
 * Plays short sounds and notification tones through one MediaPlayer that each manager creates on
 * the music stream. Every play method goes through _playSound, which resets that shared player, so
 * a new sound cuts off whatever is playing. stopNotificationsSound halts and resets the same
 * player. Most play methods first check the stored context and a mute setting read from
 * PBLPreferencesUtils.
 */
package com.galmelor.poslib.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.Constants;

public class BistroSoundManager implements Constants {

    public final MediaPlayer player;
    public Context context;

    public BistroSoundManager(Context context) {
        this.context = context;
        player = new MediaPlayer();
        player.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
    }

    /**
     * Reset must come first because setDataSource is accepted only on an idle player, and it also
     * drops a looping sound. Playback starts in the prepared callback because prepareAsync returns
     * before the source is ready. A setup error is logged under the caller context's class name
     * and nothing plays.
     */
    public final void _playSound(Context context, Uri soundURI, boolean repeat) {
        try {
            player.reset();
            player.setDataSource(context, soundURI);
            player.setLooping(repeat);
            player.setOnPreparedListener(mp -> mp.start());
            player.prepareAsync();

        } catch (Exception e) {
            Log.e(context.getClass().getName(), e.toString(), e);
        }
    }

    public void playKitchenAlert(){
        if (context != null && !PBLPreferencesUtils.isMute()) {
            _playSound(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert_kitchen), false);
        }
    }


    public void playKitchenSound(){

        if (context != null) {
            // Unlike the other play methods, this one checks no mute setting.
            if(PBLPreferencesUtils.getSystemSound()){
                this._playSound(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), false);
            } else {

                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.r2d2);
                _playSound(context, uri, false);
            }
        }


    }

    public void playNotificationsSound(){

        if (context != null && !PBLPreferencesUtils.isMuteDelivery()) {

            // Looping is on only when delivery repeat is enabled and at least one of the cart
            // info, eMenu cart info or online reservation settings is on.
            boolean soundRepeat = PBLPreferencesUtils.isDeliverySoundRepeat() && (PBLPreferencesUtils.isShowCartInfo()

                    || PBLPreferencesUtils.isShowCartInfoEMenu()
                    || PBLPreferencesUtils.isShowReservationOnline()
            );

            this._playSound(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), soundRepeat);
        }

    }

    public void playPopupDismissSound(){

        if (context != null && !PBLPreferencesUtils.isMute()) {
            _playSound(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.back), false);
        }
    }

    public void stopNotificationsSound(){

        try {
            // stop throws IllegalStateException on an idle player, for example right after
            // construction; that is logged and reset still runs.
            player.stop();
        } catch (IllegalStateException e) {
            Log.w(getClass().getName(), e.toString(), e);
        }
        player.reset();

    }

}
