/*
 * Plays one of two beeps, one per ToneType, as 16-bit mono PCM at 44100 Hz. playTone fetches the
 * samples, which are synthesized once per type and cached in static fields, and writes them to a
 * new AudioTrack. When a Context has been set, it first raises a low notification volume and hands
 * a listener the level to restore once playback reaches the end. Without a Context the tone plays
 * at the current volume.
 */
package com.tellalix.cardeasemobile;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

abstract class ToneGenerator
{
    public static Context context;

    public static Context getContext()
    {
        return context;
    }

    public static void setContext(Context context)
    {
        ToneGenerator.context = context;
    }

    public static enum ToneType
    {
        ContactlessSuccess,
        ContactlessError,
    }

    public static void playTone(final ToneType tone)
    {
        // The Runnable's run() is called directly, not passed to a thread, so the track is built,
        // started and written on the calling thread.
        new Runnable()
        {
            @Override
            public void run()
            {
                final short tone_raw[] = getTone(tone);

                // The buffer size is the sample count times two, since each 16-bit sample takes
                // two bytes.
                AudioTrack tone_track = new AudioTrack
                        (
                            AudioManager.STREAM_NOTIFICATION,
                            44100,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            tone_raw.length * 2,
                            1
                        );

                if (ToneGenerator.getContext() != null)
                {
                    AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
                    int audio_volume_level_before = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    // Integer division: a maximum of 7 gives 3, and a level below that is raised
                    // to (int)(3 * 1.5) = 4.
                    final int halfMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 2;

                    if (audio_volume_level_before < halfMaxVolume)
                    {
                        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) (halfMaxVolume * 1.5), 0);
                    }
                    else
                    {
                        // volume was not changed, so there is nothing to restore afterwards
                        audio_volume_level_before = -1;
                    }

                    // The marker is in frames, which equal samples for mono, so the listener fires
                    // once the last sample has played.
                    tone_track.setNotificationMarkerPosition(tone_raw.length);
                    tone_track.setPlaybackPositionUpdateListener(new VolumeRestoreListener
                    (
                        audioManager,
                        audio_volume_level_before
                    ));
                }

                tone_track.play();
                tone_track.write(tone_raw, 0, tone_raw.length);
            }
        }.run();
    }

    public static short[] generateTone(double freqOfTone, int sampleRate, int durationMilliseconds)
    {
        // The sample count is rate times milliseconds over 1000, so 44100 Hz for 500 ms gives
        // 22050; the product is taken in int before dividing.
        int numSamples = sampleRate * durationMilliseconds / 1000;
        short[] sampleArray = new short[numSamples];

        for (int indexOfWave = 0; indexOfWave < sampleArray.length; ++indexOfWave)
        {
            // Sample i sits at i·f/sampleRate cycles, so 1500 Hz at 44100 Hz repeats every 29.4
            // samples; the sine is scaled to the full short range.
            double period = (double) indexOfWave / ((double) sampleRate / (double) freqOfTone);
            double angle = 2.0 * Math.PI * period;
            double amp = Math.sin(angle);
            sampleArray[indexOfWave] = (short) (amp * 32767.0);
        }
        return sampleArray;
    }

    public static short[] successTone;
    public static short[] errorTone;

    /**
     * Builds a tone on first request and returns the cached array afterwards, so every caller
     * shares one array and must not change it.
     */
    public static short[] getTone(ToneType type)
    {
        switch (type)
        {
            case ContactlessSuccess:
                if (successTone == null)
                    successTone = buildTone(type);
                return successTone;
            case ContactlessError:
                if (errorTone == null)
                    errorTone = buildTone(type);
                return errorTone;
            default:
                return null;
        }
    }

    private static short[] buildTone(ToneType type)
    {
        short[] array;
        switch (type)
        {
            case ContactlessSuccess:
                array = generateTone(1500, 44100, 500);
                break;
            case ContactlessError:
                array = generateTone(750, 44100, 600);
                // silence the middle third to get two short beeps
                int cutoff = array.length / 3;
                for (int i = cutoff; i < cutoff * 2; i++)
                {
                    array[i] = 0;
                }
                break;
            default:
                array = null;
                break;
        }
        return array;
    }
}
