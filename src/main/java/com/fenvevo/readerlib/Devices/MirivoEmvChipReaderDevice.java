/*
 * Drives a Mirivo EMV reader on the audio jack through a worker thread fed by a blocking queue.
 * Public calls such as enterProtectedMode, processMessage and waitForCard wrap a command and queue
 * it only while a TRRS headset is plugged and the reader state is started; otherwise they report
 * an error. The thread announces onStarted and probes the reader with a power-on/power-off cycle.
 * It then announces onReady, runs commands in order until StopReader, and ends with onStopped. The
 * thread's three-argument sendError clears the queue and queues StopReader before passing the
 * error on.
 */
package com.fenvevo.readerlib.Devices;

import android.content.Context;
import android.os.SystemClock;

import com.mirivo.audioreader.AudioReader;
import com.mirivo.audioreader.AudioReaderException;
import com.mirivo.audioreader.AudioReaderManager;
import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.CardReaderManager;
import com.fenvevo.readerlib.model.ChipSigReaderError;
import com.fenvevo.readerlib.model.ReaderCommandType;
import com.fenvevo.readerlib.model.ReaderError;
import com.fenvevo.readerlib.model.ReaderResponse;
import com.fenvevo.readerlib.utils.HexUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Mirivo EMV reader on the audio jack; commands are queued to a single TRRSReaderThread that talks
 * to the reader.
 */
public class MirivoEmvChipReaderDevice extends AbstractMirivoReaderDevice {
    /**
     * Replaced on each successful startReaderThread, and set to null by stopReaderThread even
     * before the old thread has exited.
     */
    private TRRSReaderThread mReaderThread = null;
    /**
     * A new queue is made for each thread, so commands left in a stopped thread's queue never
     * reach the next thread.
     */
    private LinkedBlockingQueue<TRRSReaderThread.ReaderCommand> mMessageQueue = null;

    public MirivoEmvChipReaderDevice(CardReaderManager cardReaderManager) {
        super(cardReaderManager, CardReaderDevice.DeviceId.ID_MIRIVO_EMV);
    }

    public boolean enterProtectedMode() {
        return sendReaderCommand(new TRRSReaderThread.ReaderCommand(ReaderCommandType.EnterProtectedMode, null));
    }

    @Override
    public void disconnect() {
        // intentionally empty
    }

    @Override
    public boolean isReady() {
        // Both conditions are needed. A plug without a microphone, or a reader not in
        // STATE_STARTED, keeps every command out of the queue.
        return mAudioPlugStateManager.isTrrsConnected() && mReaderState == ReaderState.STATE_STARTED;
    }

    public boolean processMessage(List<String> messages) {
        return sendReaderCommand(new TRRSReaderThread.ReaderCommand(ReaderCommandType.ProcessMessage, messages));
    }

    @Override
    public boolean startReaderThread() {
        // Refuses a second live thread; a thread that has already finished can be replaced.
        if (mReaderThread != null && mReaderThread.isAlive()) {
            return false;
        }

        // Without a TRRS plug, no thread is started and false is returned.
        if (!mAudioPlugStateManager.isTrrsConnected()) {
            return false;
        }

        mMessageQueue = new LinkedBlockingQueue<>();
        mReaderThread = new TRRSReaderThread(getContext(), mMessageQueue, this, mListener);
        mReaderThread.start();
        return true;
    }

    @Override
    public boolean stopReaderThread() {
        if (mReaderThread != null) {
            // The thread stops after it has run the commands queued ahead of StopReader.
            mMessageQueue.offer(new TRRSReaderThread.ReaderCommand(ReaderCommandType.StopReader));
            mReaderThread = null;
            return true;
        }

        return false;
    }

    /**
     * Returns false only if interrupted while queueing. When the device is not ready, error code 1
     * goes to onCardReaderError and the method still returns true.
     */
    private boolean sendReaderCommand(TRRSReaderThread.ReaderCommand command) {
        try {
            if (isReady()) {
                // The queue has no capacity limit, so put does not wait for space and throws only
                // if the calling thread is interrupted.
                mMessageQueue.put(command);
                return true;
            }
            onCardReaderError(new ChipSigReaderError(1));
        } catch (InterruptedException e) {
            return false;
        }

        return true;
    }

    public void waitForCard() {
        sendReaderCommand(new TRRSReaderThread.ReaderCommand(ReaderCommandType.WaitForCard));
    }

    public static class TRRSReaderThread extends BaseReaderThread {
        /**
         * Probes are retried every 250 ms until 2500 ms have passed since the first attempt began.
         */
        private static final int POLL_INTERVAL_DEVICE_READY_MS = 250;
        private static final int TIMEOUT_DEVICE_READY_MS = 2500;
        private Context mContext;
        private LinkedBlockingQueue<ReaderCommand> mMessageQueue;
        private MirivoEmvChipReaderDevice mDevice;

        public TRRSReaderThread(Context context, LinkedBlockingQueue<ReaderCommand> messageQueue, MirivoEmvChipReaderDevice device, CardReaderDevice.OnCardReaderListener cardReaderListener) {
            super(cardReaderListener);
            mContext = context;
            mMessageQueue = messageQueue;
            mDevice = device;
        }

        private boolean isAudioReaderDeviceConnected() {
            // The reader counts as present when powerOn succeeds. Whenever getReader returned a
            // reader, it is then powered off, closed and followed by a 2500 ms pause, even if
            // powerOn worked, so the command loop starts from a closed, powered-off reader.
            AudioReader reader = null;

            try {
                reader = AudioReaderManager.getReader(mContext);
                reader.powerOn();
                return true;
            } catch (Exception e) {
                Log.e("Exception during powerOn()", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.powerOff();
                    } catch (Exception e) {
                        Log.e("Exception during powerOff()", e);
                    }
                    reader.close();
                    SystemClock.sleep(TIMEOUT_DEVICE_READY_MS);
                }
            }
            return false;
        }

        private void sendEnterProtectedMode() {
            try {
                // If the reader is already on, only a warning is logged and the protected-mode
                // step still runs.
                if (!mDevice.getAudioReaderWrapper().isPoweredOn()) {
                    // power on the reader
                    mDevice.getAudioReaderWrapper().powerOn();
                } else {
                    Log.w("audioReader is already in powered on");
                }

                if (!mDevice.getAudioReaderWrapper().isProtectedMode()) {
                    // The returned bytes are passed unchanged to onEnteredProtectedMode inside a
                    // ReaderResponse.
                    final byte[] mRawKsnCountersBs = mDevice.getAudioReaderWrapper().enterProtectedMode();
                    HexUtils.bsToString(mRawKsnCountersBs,
                        true);
                    if (mCardReaderListener != null) {
                        mCardReaderListener
                            .onEnteredProtectedMode(mDevice, new ReaderResponse(mRawKsnCountersBs));
                    }
                } else {
                    Log.w("AudioReader is already in protected mode");
                }
            } catch (AudioReaderException e) {
                // Reader errors keep their own status code, while I/O errors are reported as code
                // 1.
                sendError(mDevice, new ChipSigReaderError(e.getStatusCode()));
            } catch (IOException e) {
                sendError(mDevice, new ChipSigReaderError(1));
            }
        }

        private void sendProcessMessages(ReaderCommand command) {
            // Process messages
            final List<String> pinPlusResult = command.getPayLoad();
            // The payload goes to processMessages as is, and the responses come back as one list
            // to onProcessedMessage.
            final List<ReaderResponse> responses = mDevice.getAudioReaderWrapper().processMessages(pinPlusResult);
            if (mCardReaderListener != null) {
                mCardReaderListener.onProcessedMessage(mDevice, responses);
            }
        }

        private void sendWaitForCard(ReaderCommand command) {
            try {
                final int MirivoWaitForCardResult = mDevice.getAudioReaderWrapper()
                    .waitForCardAndEMVReset(100).result;
                if (mCardReaderListener != null) {
                    mCardReaderListener
                        .onWaitingForCardResultMirivo(mDevice, MirivoWaitForCardResult);
                }
            } catch (AudioReaderException e) {
                Log.e("AudioReaderException: ", e);
                sendError(mDevice, new ChipSigReaderError(e.getStatusCode()));
            } catch (IOException e) {
                Log.e("IOException: ", e);
                sendError(mDevice, new ChipSigReaderError(1));
            }
        }

        private boolean waitForDeviceReady() {
            boolean deviceIsReady = false;
            // Trace: when getReader succeeds, each probe ends with a 2500 ms sleep, so after the
            // first probe the deadline has normally passed and the loop does not run. The 250 ms
            // retries matter when getReader throws, since no sleep follows then.
            long deadline = System.currentTimeMillis() + TIMEOUT_DEVICE_READY_MS;

            deviceIsReady = isAudioReaderDeviceConnected();

            while (!deviceIsReady && (System.currentTimeMillis() <= deadline)) {
                SystemClock.sleep(POLL_INTERVAL_DEVICE_READY_MS);
                deviceIsReady = isAudioReaderDeviceConnected();
            }
            return deviceIsReady;
        }

        @Override
        public void run() {
            if (mCardReaderListener != null) {
                // onStarted fires before the readiness probe, so listeners receive it even when
                // the reader is never found.
                mCardReaderListener.onStarted(mDevice);
            }

            boolean deviceIsReady = waitForDeviceReady();
            if (deviceIsReady) {
                if (mCardReaderListener != null) {
                    mCardReaderListener.onReady(mDevice);
                }

                boolean bContinue = true;
                while (bContinue) {
                    ReaderCommand command = null;
                    try {
                        // take blocks until a command arrives, and commands run one at a time in
                        // queue order.
                        command = mMessageQueue.take();
                        switch (command.getType()) {
                            case EnterProtectedMode:
                                sendEnterProtectedMode();
                                break;
                            case ProcessMessage:
                                sendProcessMessages(command);
                                break;
                            case WaitForCard:
                                sendWaitForCard(command);
                                break;
                            case StopReader:
                                // bContinue is cleared before the cleanup calls, so an exception
                                // from powerOff or close still ends the loop.
                                bContinue = false;
                                mDevice.getAudioReaderWrapper().powerOff();
                                mDevice.getAudioReaderWrapper().close();
                                break;
                        }
                    } catch (Exception e) {
                        sendError(mDevice, new ChipSigReaderError(1));
                    }
                }
            } else {
                // The reader did not answer within the probe window.
                sendError(mDevice, new ChipSigReaderError(1));
            }

            // onStopped follows both a normal stop and a failed probe.
            if (mCardReaderListener != null) {
                mCardReaderListener.onStopped(mDevice);
            }
        }

        @Override
        public void sendError(CardReaderDevice device, ReaderError error, List<ReaderResponse> responses) {
            // Pending commands are dropped and a StopReader is queued through stopReaderThread.
            // That put happens whether or not isReady() holds, so the thread leaves take().
            mMessageQueue.clear();
            mDevice.stopReaderThread();
            super.sendError(device, error, responses);
        }

        /**
         * Immutable command. The payload is null for commands that carry no data, and only
         * ProcessMessage reads it.
         */
        public static class ReaderCommand {
            private final List<String> mPayLoad;
            private final ReaderCommandType mType;

            public ReaderCommand(ReaderCommandType type) {
                mType = type;
                mPayLoad = null;
            }

            public ReaderCommand(ReaderCommandType type, List<String> payload) {
                mType = type;
                mPayLoad = payload;
            }

            public List<String> getPayLoad() {
                return mPayLoad;
            }

            public ReaderCommandType getType() {
                return mType;
            }

            @Override
            public String toString() {
                return "ReaderCommand{" +
                    "mPayLoad=" + mPayLoad +
                    ", mType=" + mType +
                    '}';
            }
        }
    }
}
