/*
 * Connects the Java audio path to a native Manchester codec library as one shared instance. Data
 * to send goes through send, which queues a native sendData call on a single-thread executor so
 * transmissions run one after another. Events from the native side arrive at the static
 * nativeOnReceived and nativeOnSent. These queue the delegate call on a second single-thread
 * executor, so listener callbacks stay in order and do not run on the caller's thread. The static
 * sUseOpenSL flag chooses between the inherited AudioWrapper playback and native OpenSL, and
 * start, release and setUseOpenSL all branch on it.
 */
package de.lanrivel.sumup.pinplus.manchesterlib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NativeManchesterWrapper extends AudioWrapper implements NativeManchesterListener {

    private static final String LOG_TAG = "NativeManchesterWrapper";
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Single thread, so a second send waits until the first native sendData returns.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Kept apart from executorService, so a slow listener never delays an outgoing transmission.
     */
    private static final ExecutorService callbackExecutorService = Executors.newSingleThreadExecutor();

    private static volatile NativeManchesterWrapper sInstance;

    private static int sSampleRate = 0;
    private static int sTrackBufferBytesCount = 0;
    private static int sDataBufferShortsCount = 0;
    private static boolean sUseOpenSL = false;

    /**
     * Sets the baud rate as sample rate divided by this value. The default of 8 lies inside the 4
     * to 20 range enforced by setSampleRateDivider.
     */
    private volatile int mSampleRateDivider = 8;
    private boolean hasDelegate;
    private volatile NativeManchesterListener delegate;

    static {
        // Runs when the class loads, so the native methods below are bound before any instance can
        // call them.
        System.loadLibrary("NativeManchesterWrapper");
    }

    /**
     * Not called from Java code in this class. Copies the event into a task, so whoever invokes it
     * returns at once and the listener runs later on callbackExecutorService.
     */
    private static void nativeOnReceived(final int dataType, final byte[] data) {
        callbackExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // A delegate set to null after the task was queued is skipped because the delegate
                // is read once and checked at run time.
                final NativeManchesterListener listener = sInstance.delegate;
                if (listener != null) {
                    listener.onReceived(dataType, data);
                }
            }
        });
    }

    private static void nativeOnSent(final int dataType) {
        callbackExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Reads the delegate when the task runs rather than when it is queued, so the task
                // uses whatever listener is set at that moment, or none.
                final NativeManchesterListener listener = sInstance.delegate;
                if (listener != null) {
                    listener.onSent(dataType);
                }
            }
        });
    }

    private native void sendData(byte[] data, float baudRate, float sampleRate);

    private native void addSamples(short[] samples);

    private native void getOutputSamples(int bufSizeShorts, short[] outBuf);

    private native int openSLStart();

    private native void openSLStop();

    private native boolean openSLIsRunning();

    private native void openSLClose();

    private native long openSLOpen(int sampleRate, int buffer, int stream);

    private NativeManchesterWrapper(int sampleRate, int bufferShorts) throws java.io.IOException {
        super(sampleRate, bufferShorts);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. Later calls return the
     * cached instance and do not recompute the static sizes.
     */
    public static synchronized NativeManchesterWrapper getInstance() throws java.io.IOException {
        if (sInstance != null) {
            return sInstance;
        } else {
            int stream = AudioManager.STREAM_MUSIC;
            sSampleRate = AudioTrack.getNativeOutputSampleRate(stream);

            int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;

            // Minimum buffer for 16-bit stereo output, in bytes. Halving it gives 16-bit samples.
            // For example, 3840 bytes becomes 1920 shorts, which are handed to AudioWrapper as the
            // buffer length.
            sTrackBufferBytesCount = AudioTrack.getMinBufferSize(sSampleRate, channelConfig, ENCODING );
            sDataBufferShortsCount = sTrackBufferBytesCount / 2;

            sInstance = new NativeManchesterWrapper(sSampleRate, sDataBufferShortsCount);
            return sInstance;
        }
    }

    public synchronized int getSampleRateDivider() {
        return mSampleRateDivider;
    }

    @Override
    public void onReceived(int dataType, byte[] data) {
        Log.d(LOG_TAG, "onReceived");
    }

    @Override
    public void onSent(int dataType) {
        Log.d(LOG_TAG, "onSent");
    }

    // Works on the inherited inBuf/outBuf buffers, not on the passed arrays
    @Override
    public int process(short[] inSamples, short[] outSamples) {
        // Output samples are pulled from the native side before the new input is added.
        getOutputSamples(bufSizeShorts, outBuf);
        addSamples(inBuf);
        return 0;
    }

    @Override
    public synchronized void release() {
        // Frees whichever backend is active. The OpenSL path stops the stream before closing it.
        if (!sUseOpenSL) {
            super.release();
        } else {
            openSLStop();
            openSLClose();
        }
    }

    public void send(final byte[] data) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The baud rate comes from the current sample rate and divider at run time, not at
                // queue time. For example, 44100 / 8 gives 5512.5 baud. start may have replaced
                // sSampleRate by then.
                sendData(data, (float) NativeManchesterWrapper.sSampleRate / mSampleRateDivider, (float) NativeManchesterWrapper.sSampleRate);
            }
        });
    }

    public synchronized void setDelegate(NativeManchesterListener listener) {
        this.delegate = listener;
        this.hasDelegate = delegate != null;
    }

    /**
     * Accepts 4 through 20 inclusive. Values outside that range throw, and the current divider
     * stays unchanged.
     */
    public synchronized void setSampleRateDivider(int divider) throws IllegalArgumentException {
        if (divider < 4) {
            throw new IllegalArgumentException("Divider to small ( >= 4)");
        }
        if (divider > 20) {
            throw new IllegalArgumentException("Divider to large ( <= 20)");
        }
        mSampleRateDivider = divider;
        Log.v(LOG_TAG, "Set devider: " + mSampleRateDivider);
    }

    public synchronized boolean setUseOpenSL(boolean useOpenSL) {
        // Switching is refused while the active backend is in use. That means a running OpenSL
        // stream, or an existing AudioWrapper track when OpenSL is off. A return of false means
        // the mode did not change.
        if (sUseOpenSL && openSLIsRunning()) {
            return false;
        }
        if (!sUseOpenSL && track != null) {
            return false;
        }
        sUseOpenSL = useOpenSL;
        return true;
    }

    @Override
    public synchronized void start(Context context) throws java.io.IOException {
        OpenSlParams params = OpenSlParams.createInstance(context);
        // Overwrites the static sample rate for both backends, so later send calls use the rate
        // reported by OpenSlParams rather than the one from getInstance.
        sSampleRate = params.getSampleRate();
        if (!sUseOpenSL) {
            super.start(context);
        } else {
            int sizeShorts = params.getBufferSize();
            // The last argument is 1 when the inherited audio source is VOICE_RECOGNITION and 0
            // for any other source.
            openSLOpen(sSampleRate, sizeShorts, mAudioSource == MediaRecorder.AudioSource.VOICE_RECOGNITION ? 1 : 0);
            openSLStart();
        }
    }

    public boolean usesOpenSL() {
        return sUseOpenSL;
    }
}
