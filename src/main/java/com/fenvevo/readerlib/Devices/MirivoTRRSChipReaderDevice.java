/*
 * Drives an audio-jack (TRRS) chip reader through a worker thread that owns all reader I/O. Public
 * calls such as readCard and updateFirmware wrap a command and put it on a shared blocking queue.
 * The thread takes the commands in order, opens and powers the reader for each one, and reports
 * results, progress and errors through the card-reader listener. startReaderThread makes a new
 * queue and thread each time. stopReaderThread raises a stopping flag and queues StopReader, so
 * commands already queued still run before the thread ends with onStopped.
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
import com.fenvevo.readerlib.model.UpdateMirivoFirmwareInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Drives a Mirivo audio-jack (TRRS) chip reader. All reader I/O runs on one worker thread that
 * takes commands from a queue, so commands are handled strictly one at a time, in the order they
 * were sent.
 */
public class MirivoTRRSChipReaderDevice extends AbstractMirivoReaderDevice {
    /**
     * Null until startReaderThread runs. stopReaderThread sets it back to null, so a later start
     * builds a new thread.
     */
    private TRRSReaderThread mReaderThread = null;

    /**
     * Shared with the worker thread. Replaced on each start, so a new thread never sees commands
     * left for an earlier one.
     */
    private LinkedBlockingQueue<ReaderCommand> mMessageQueue = null;
    /**
     * Set by stopReaderThread and read by the worker thread. A card read that finishes after a
     * stop is then reported as error code 2 and not as a result.
     */
    private boolean mIsReaderStopping;

    public static class ReaderCommand {

        /**
         * Null for every command built with the one-argument constructor. Only UpdateFirmware
         * commands carry it.
         */
        private final AudioReader.FirmwareInformation mFirmwareInformation;

        private final ReaderCommandType mType;

        public ReaderCommand(ReaderCommandType type) {
            mType = type;
            mFirmwareInformation = null;
        }

        public ReaderCommand(ReaderCommandType type, AudioReader.FirmwareInformation firmwareInformation) {
            mType = type;
            mFirmwareInformation = firmwareInformation;
        }

        public AudioReader.FirmwareInformation getFirmwareInformation() {
            return mFirmwareInformation;
        }

        public ReaderCommandType getType() {
            return mType;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ReaderCommand{");
            sb.append("mType=").append(mType);
            sb.append(", mFirmwareInformation=").append(mFirmwareInformation);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class MirivoTRRSChipReaderCardInfo implements CardReaderDevice.CardInfo {

        /**
         * A card number of exactly 19 characters counts as ELV. For example, a 16-digit number
         * gives false.
         */
        private static final int ELV_CARD_NUMBER_LENGTH = 19;

        private AudioReader.FinancialCard mCardInfo;

        public MirivoTRRSChipReaderCardInfo(AudioReader.FinancialCard cardInfo) {
            mCardInfo = cardInfo;
        }

        @Override
        public String getCard() {
            return mCardInfo.number;
        }

        @Override
        public byte[] getData() {
            return mCardInfo.data;
        }

        @Override
        public String getHolder() {
            return mCardInfo.holder;
        }

        @Override
        public int getMonth() {
            return mCardInfo.month;
        }

        @Override
        public int getYear() {
            return mCardInfo.year;
        }

        @Override
        public boolean isELV() {
            return getCard().length() == ELV_CARD_NUMBER_LENGTH;
        }

        @Override
        public boolean isEncrypted() {
            return true;
        }
    }

    public class TRRSReaderThread extends BaseReaderThread {

        private static final int POLL_INTERVAL_DEVICE_READY_MS = 250;

        private static final int TIMEOUT_DEVICE_READY_MS = 2500;

        private Context mContext;

        private MirivoTRRSChipReaderDevice mDevice;

        private LinkedBlockingQueue<ReaderCommand> mMessageQueue;

        /**
         * Volatile because stopFirmwareUpdate is called from the caller's thread while the worker
         * thread reads the flag inside the update callback.
         */
        private volatile boolean mStopFirmwareUpdate;

        public TRRSReaderThread(
                Context context,
                LinkedBlockingQueue<ReaderCommand> messageQueue,
                MirivoTRRSChipReaderDevice device,
                CardReaderDevice.OnCardReaderListener listener
        ) {
            super(listener);
            mContext = context;
            mMessageQueue = messageQueue;
            mDevice = device;
        }

        /**
         * Counts the reader as connected only if getReader and powerOn both succeed. The reader is
         * powered off and closed again either way, so each probe leaves it closed.
         */
        private boolean isAudioReaderDeviceConnected() {
            boolean isConnected = false;
            AudioReader reader = null;
            try {
                reader = AudioReaderManager.getReader(mContext);
                reader.powerOn();
                isConnected = true;
            } catch (Exception e) {
                Log.e("Exception during getting the reader or powerOn(): ", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.powerOff();
                    } catch (Exception e) {
                        Log.e("Exception during powerOff(): ", e);
                    }
                    reader.close();
                }
            }
            return isConnected;
        }

        /**
         * Each read opens its own reader and closes it in finally, so no reader stays open between
         * commands.
         */
        private void sendGetCardInfo() {
            AudioReader reader = null;
            try {
                reader = AudioReaderManager.getReader(mContext);
                reader.powerOn();
                AudioReader.FinancialCard card = reader.getFinancialCard();
                MirivoTRRSChipReaderCardInfo info = new MirivoTRRSChipReaderCardInfo(card);
                // If the device began stopping while the read was in progress, the card data is
                // dropped and error code 2 is sent instead.
                if (mCardReaderListener != null && !mIsReaderStopping) {
                    mCardReaderListener.onReadComplete(mDevice, info);
                } else {
                    Log.w("Card info got back when already stopping");
                    sendError(mDevice, new ChipSigReaderError(2));
                }
                reader.powerOff();
            } catch (AudioReaderException e) {
                Log.e("AudioReaderException " + e);
                sendError(mDevice, new ChipSigReaderError(e.getStatusCode()));
            } catch (Exception e) {
                Log.e("Exception " + e);
                // A failure while stopping gives code 2, matching the dropped-result case above.
                // Any other failure gives code 1. Library errors carry their own status code.
                if (mIsReaderStopping) {
                    Log.w("Reader already stopping");
                    sendError(mDevice, new ChipSigReaderError(2));
                } else {
                    sendError(mDevice, new ChipSigReaderError(1));
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        private void sendUpdateFirmware(AudioReader.FirmwareInformation firmwareInformation) {
            // Cleared at the start, so a stop request made before this update began has no effect.
            // Only a stop during the transfer aborts it.
            mStopFirmwareUpdate = false;
            AudioReader reader = null;
            try {
                reader = AudioReaderManager.getReader(mContext);
                reader.powerOn();
                AudioReader.OnUpdateFirmwareListener listener = new AudioReader.OnUpdateFirmwareListener() {

                    @Override
                    public boolean onDataSend(int offset, int total) {
                        if (mCardReaderListener != null) {
                            mCardReaderListener.onUpdateFirmwareInfo(
                                    mDevice,
                                    new UpdateMirivoFirmwareInfo(offset, total)
                            );
                        }
                        // Abort update operation
                        return isStopFirmwareUpdate();
                    }
                };

                reader.updateFirmware(firmwareInformation, listener);

                // When the update was stopped, the flag is reset for the next update and progress
                // (0, 0) is reported. Otherwise progress is reported as full length over full
                // length; for example, a 1000-byte image gives (1000, 1000).
                if (isStopFirmwareUpdate()) {
                    mStopFirmwareUpdate = false;
                    if (mCardReaderListener != null) {
                        mCardReaderListener.onUpdateFirmwareInfo(mDevice, new UpdateMirivoFirmwareInfo(0, 0));
                    }
                }
                else {
                    if (mCardReaderListener != null) {
                        mCardReaderListener.onUpdateFirmwareInfo(
                                mDevice,
                                new UpdateMirivoFirmwareInfo(
                                    firmwareInformation.firmware.length,
                                    firmwareInformation.firmware.length)
                        );
                    }
                }

                reader.powerOff();
            } catch (AudioReaderException e) {
                Log.e("AudioReaderException thrown during update: ", e);
                sendError(mDevice, new ChipSigReaderError(e.getStatusCode()));
            } catch (Exception e) {
                sendError(mDevice, new ChipSigReaderError(1));
                Log.e("Exception thrown during update: ", e);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        /**
         * The first probe runs at once. After that, the code sleeps 250 ms between probes until
         * 2500 ms have passed, which is about ten more tries. Each probe takes time of its own.
         */
        private boolean waitForDeviceReady() {
            long timeout = System.currentTimeMillis() + TIMEOUT_DEVICE_READY_MS;
            boolean connected = isAudioReaderDeviceConnected();
            while (!connected && System.currentTimeMillis() < timeout) {
                SystemClock.sleep(POLL_INTERVAL_DEVICE_READY_MS);
                connected = isAudioReaderDeviceConnected();
            }
            return connected;
        }

        public boolean isStopFirmwareUpdate() {
            return mStopFirmwareUpdate;
        }

        public void stopFirmwareUpdate() {
            mStopFirmwareUpdate = true;
        }

        @Override
        public void run() {
            if (mCardReaderListener != null) {
                mCardReaderListener.onStarted(mDevice);
            }

            // Blocks the worker thread for up to about 2.5 seconds. onReady is sent only if a
            // probe succeeds.
            boolean readerReady = waitForDeviceReady();

            if (readerReady) {
                if (mCardReaderListener != null) {
                    mCardReaderListener.onReady(mDevice);
                }

                boolean running = true;
                while (running) {
                    try {
                        // Blocks until a command arrives. The queue is first-in first-out, so a
                        // StopReader command is handled only after every command queued ahead of
                        // it.
                        ReaderCommand command = mMessageQueue.take();
                        command.getType().name();
                        switch (command.getType()) {
                        case GetCardInfo:
                            sendGetCardInfo();
                            break;
                        case StopReader:
                            running = false;
                            break;
                        case UpdateFirmware:
                            sendUpdateFirmware(command.getFirmwareInformation());
                            break;
                        }
                    } catch (Exception e) {
                        sendError(mDevice, new ChipSigReaderError(1));
                    }
                }
            } else {
                // The reader never answered, so no command is processed. The thread reports the
                // error and then still sends onStopped below.
                sendError(mDevice, new ChipSigReaderError(1));
            }

            // Reached on both paths, so every onStarted is matched by one onStopped.
            if (mCardReaderListener != null) {
                mCardReaderListener.onStopped(mDevice);
            }
        }
    }

    public MirivoTRRSChipReaderDevice(CardReaderManager manager) {
        super(manager, CardReaderDevice.DeviceId.ID_MIRIVO_CHIP);
    }

    @Override
    public void disconnect() {
        // Nothing to do
    }

    public AudioReader.FirmwareInformation getFirmwareFileInformation(InputStream firmwareUpdateFile) throws IOException {
        return AudioReader.getFirmwareFileInformation(firmwareUpdateFile);
    }

    @Override
    public boolean isReady() {
        // Needs both a plugged TRRS jack and a reader state of STATE_STARTED.
        return mAudioPlugStateManager.isTrrsConnected() && mReaderState == CardReaderDevice.ReaderState.STATE_STARTED;
    }

    public boolean readCard() {
        return sendReaderCommand(new ReaderCommand(ReaderCommandType.GetCardInfo));
    }

    /**
     * Returns false only when put is interrupted. When the device is not ready, the error goes to
     * the listener and the method still returns true, so callers must watch the listener and not
     * the return value.
     */
    private boolean sendReaderCommand(ReaderCommand command) {
        Objects.toString(command);
        try {
            if (isReady()) {
                mMessageQueue.put(command);
                return true;
            } else {
                onCardReaderError(new ChipSigReaderError(1));
                return true;
            }
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    public boolean startReaderThread() {
        // A second start while a thread is alive is refused with false. The existing thread and
        // queue are left untouched.
        if (mReaderThread != null && mReaderThread.isAlive()) {
            return false;
        }

        // Nothing is started without a plugged TRRS jack.
        if (!mAudioPlugStateManager.isTrrsConnected()) {
            return false;
        }

        mIsReaderStopping = false;
        mMessageQueue = new LinkedBlockingQueue<>();
        mReaderThread = new TRRSReaderThread(
                getContext(),
                mMessageQueue,
                this,
                mListener
        );
        mReaderThread.start();

        return true;
    }

    public void stopFirmwareUpdate() {
        if (mReaderThread != null) {
            mReaderThread.stopFirmwareUpdate();
        }
    }

    /**
     * Asynchronous: the command is only queued, and the thread may still be working when this
     * returns true. offer never blocks here because the queue has no capacity bound.
     */
    @Override
    public boolean stopReaderThread() {
        mIsReaderStopping = true;
        if (mReaderThread != null) {
            mMessageQueue.offer(new ReaderCommand(ReaderCommandType.StopReader));
        } else {
            return false;
        }
        // Dropping the reference lets startReaderThread create a new thread even while the old one
        // is still draining its own queue.
        mReaderThread = null;
        return true;
    }

    /**
     * Goes through the same ready check and queue as readCard, so an update waits behind any
     * earlier card reads.
     */
    public boolean updateFirmware(AudioReader.FirmwareInformation firmwareInformation) {
        return sendReaderCommand(new ReaderCommand(ReaderCommandType.UpdateFirmware, firmwareInformation));
    }
}
