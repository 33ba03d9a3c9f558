package com.mirivo.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProtocolAdapter {
    
    /**
     * Command response is failed.
     */
    private static final int STATUS_CMD_ERROR = (1 << 0);
    
    /**
     * Command can't be executed.
     */
    private static final int STATUS_INVALID_CMD = (1 << 2);
    
    /*
     * Battery is low.
     */
    private static final int STATUS_BATTERY_LOW = (1 << 3);
    
    /*
     * Thermal head is OK.
     */
    private static final int STATUS_THERMAL_HEAD_OK = (1 << 4);
    
    /*
     * Paper is OK.
     */
    private static final int STATUS_PAPER_OK = (1 << 5);
    
    /*
     * Printer channel
     */
    public static final int CHANNEL_PRINTER = 0x01;
    
    /*
     * RFID channel
     */
    public static final int CHANNEL_RFID = 0x0D;
    
    /*
     * EMSR channel
     */
    public static final int CHANNEL_EMSR = 0x0F;

    public static final int CHANNEL_UNIVERSAL_READER = 0x10;
    
    /*
     * Handler listener interface for printer events.
     */
    public interface PrinterListener {
        public void onBatteryStateChanged(boolean low);
        public void onPaperStateChanged(boolean ok);
        public void onThermalHeadStateChanged(boolean ok);
    }

    /*
     * Barcode listener for registered event from base scanner.
     */
    public interface BarcodeListener {
        public void onReadBarcode();
    }

    /*
     * Card listener for registered events from base reader.
     */
    public interface CardListener {
        public void onReadCard(boolean encrypted);
    }
    
    /*
     * Base input stream.
     */
    public InputStream mBaseInputStream;

    /*
     * Base output stream.
     */
    public OutputStream mBaseOutputStream;

    /*
     * Incoming data buffer.
     */
    public byte[] mDataBuffer;

    /*
     * Data buffer length.
     */
    public int mDataBufferLen;

    /*
     * Last error caught.
     */
    public IOException mLastError;

    /*
     * Last process status.
     */
    public int mLastStatus;

    /*
     * Indicates if paper state was ok on last request.
     */
    public boolean mLastPaperState;

    /*
     * Indicates if battery state was low on last request.
     */
    public boolean mLastBatteryState;

    /*
     * Indicates if thermal head state was ok on last request.
     */
    public boolean mLastThermalHeadState;

    /*
     * Barcode listener.
     */
    public BarcodeListener mBarcodeListener;

    /*
     * Card listener.
     */
    public CardListener mCardListener;

    /*
     * Printer listener.
     */
    public PrinterListener mPrinterListener;

    /*
     * Last device access time.
     */
    public long mLastAccessTime;
    
    /*
     * Indicates if protocol mode is enabled.
     */
    public boolean mProtoEnabled;
    
    /**
     * Represents the raw input stream.
     */
    public InputStream mRawInputStream;
    
    /**
     * Represents the raw output stream.
     */
    public OutputStream mRawOutputStream;

    /**
     * Returned for replies without payload, so readPacket never returns null.
     */
    public static final byte[] EMPTY = new byte[0];

    /**
     * Static, so it switches logging for every adapter at once.
     */
    public static boolean sDebug = false;

    public ProtocolAdapter(InputStream inputStream, OutputStream outputStream) throws IOException {

        // Both checks run before the reader thread starts.
        if (inputStream == null) {
            throw new NullPointerException("The in is null");
        }
        
        if (outputStream == null) {
            throw new NullPointerException("The out is null");
        }
        
        mBaseInputStream = inputStream;
        mBaseOutputStream = outputStream;
        mDataBuffer = new byte[4096];
        mDataBufferLen = 0;
        mLastPaperState = false;
        mLastBatteryState = false;
        mLastThermalHeadState = false;
        mLastAccessTime = System.currentTimeMillis();

        new Thread(new Runnable() {
            public void run() {

                final byte[] buffer = new byte[2048];
                try {
                    // Runs until mLastError is set, either by close() or by a failed read; all
                    // incoming bytes pass through mDataBuffer, in protocol and raw mode alike.
                    while (mLastError == null) {
                        int read = read(buffer, 0, buffer.length);
                        synchronized (mDataBuffer) {
                            // The shared buffer holds 4096 bytes; anything past its free space is
                            // dropped. Example: with 4000 bytes pending and 2048 read, only 96 are
                            // kept.
                            int free = mDataBuffer.length - mDataBufferLen;
                            int copy = Math.min(free, read);
                            System.arraycopy(buffer, 0, mDataBuffer, mDataBufferLen, copy);
                            mDataBufferLen += copy;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }

                    }
                } catch (IOException e) {
                    if (sDebug) {
                        e.printStackTrace();
                    }
                    // Only the first error is kept, so the "closed" error set by close() is not
                    // replaced by the read failure that closing the stream causes.
                    if (mLastError == null) {
                        mLastError = e;
                    }
                }
            }
        }).start();
        
        // The probe runs after the reader thread starts because its reply is collected by that
        // thread.
        mProtoEnabled = getProtocolMode();
    }

    public synchronized void close() {

        // Set before the streams are closed so the reader loop, request() and the raw stream all
        // stop with this error.
        mLastError = new IOException("The object is closed");
        
        try {
            mBaseInputStream.close();
        } catch (IOException e) {
        }

        try {
            mBaseOutputStream.close();
        } catch (IOException e) {
        }
    }

    /*
     * Internal
     * 
     * Enables or disables debugging.
     */
    public static void setDebug(boolean enable) {
        sDebug = enable;
    }

    public final void debug(String message) {

        if (sDebug) {
            System.out.println(message);
        }
    }

    public final void debug(String message, byte[] buffer, int offset, int length) {

        if (sDebug) {
            debug("<ProtocolAdapter> " + message + byteArrayToHexString(buffer, offset, length)
                    + "(" + length + ")");
        }
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, so {0x1F, 0xAB} gives "1F AB " with
     * a trailing space.
     */
    public static final String byteArrayToHexString(byte[] b, int offset, int len) {

        char[] table = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        char[] out = new char[len * 3];
        int i;
        int p = 0;

        for (i = 0; i < len; ++i, p += 2) {
            // The shift sign-extends a negative byte, and the mask keeps just the nibble.
            out[p] = table[(b[offset + i] >> 4) & 0xF];
            out[p + 1] = table[(b[offset + i] >> 0) & 0xF];
            out[p + 2] = ' ';
            ++p;
        }

        return new String(out, 0, p);
    }

    /*
     * Internal
     * 
     * Write data to the device.
     */
    public final void write(byte[] buffer, int offset, int length) throws IOException {

        mBaseOutputStream.write(buffer, offset, length);
        mBaseOutputStream.flush();

        debug(">> ", buffer, offset, length);
    }

    /*
     * Internal
     * 
     * Reads the data from the device.
     */
    public final int read(byte[] buffer, int offset, int length) throws IOException {

        int read = mBaseInputStream.read(buffer, offset, length);
        
        if (read < 0) {
            throw new IOException("The end of the stream is reached");
        } else if (read > length) {
            throw new IOException("Invalid stream result " + read);
        }
        
        if (read > 0) {
            debug("<< ", buffer, offset, read);
        }
        
        return read;
    }

    /*
     * Internal
     * 
     * Wait for specified length and timeout.
     */
    public final void request(int length, int timeout) throws IOException {

        // Deadline in milliseconds from now; polling every 10 ms can overshoot it by about one
        // interval. A stored error is reported before a timeout.
        long tmo = System.currentTimeMillis() + timeout;

        while (mDataBufferLen < length) {

            if (mLastError != null) {
                throw mLastError;
            }
            
            if (tmo < System.currentTimeMillis()) {
                throw new IOException("Timeout");
            }
            
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    /*
     * Internal
     * 
     * Removes specified number of bytes from the data buffer. If number of bytes is higher than
     * buffer size then whole buffer is discarded.
     */
    public final void consume(int length) {
        synchronized (mDataBuffer) {
            // Clamped so a length larger than the pending count empties the buffer; the rest is
            // shifted to index 0 so parsing always starts there.
            int remove = length > mDataBufferLen ? mDataBufferLen : length;
            mDataBufferLen -= remove;
            System.arraycopy(mDataBuffer, remove, mDataBuffer, 0, mDataBufferLen);
        }
    }

    /*
     * Internal
     * 
     * Returns the amount of bytes available in data buffer.
     */
    public final int pending() {
        synchronized (mDataBuffer) {
            return mDataBufferLen;
        }
    }
    
    /*
     * Returns the protocol mode (enabled or disabled).
     */
    public final boolean getProtocolMode() throws IOException {

        debug("Get if printer is into protocol mode");

        /* Clear data buffer */
        do {
            // Repeats until a 50 ms pause leaves nothing pending, so stale bytes are not taken as
            // a reply.
            consume(2048);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        } while (pending() > 0);

        /* Send packet and check if device is into protocol mode */
        writePacket(CHANNEL_PRINTER, 2);

        // Any reply of at least a 4-byte header within 500 ms returns true; a timeout or any other
        // IOException returns false. The reply itself is discarded.
        try {
            /* Wait for a response */
            request(4, 500);
            /* Discard bytes from buffer */
            consume(2048);
            debug("Protocol mode disabled");
            return true;
        } catch (IOException e) {
        }

        debug("Protocol mode enabled");
        return false;
    }

    /*
     * Internal
     * 
     * Raise a barcode read event in a separate thread.
     */
    public final void raiseReadBarcode() {

        // The listener is copied to a local so a concurrent set to null cannot hit the new thread.
        // Each event gets its own thread, so callbacks may run concurrently and in any order.
        final BarcodeListener l = mBarcodeListener;
        if (l != null) {
            new Thread(new Runnable() {
                public void run() {
                    l.onReadBarcode();
                }
            }).start();
        }
    }

    /*
     * Internal
     * 
     * Raise an card read event in a separate thread.
     */
    public final void raiseReadCard(final boolean encrypted) {

        final CardListener l = mCardListener;
        if (l != null) {
            new Thread(new Runnable() {
                public void run() {
                    l.onReadCard(encrypted);
                }
            }).start();
        }
    }

    /*
     * Internal
     * 
     * Raise a battery event in a separate thread.
     */
    public final void raiseBatteryStateChanged(final boolean ok) {

        final PrinterListener l = mPrinterListener;
        // Fires only when the state changes, and the state is recorded only while a listener is
        // set; all three states start as false.
        if (l != null && mLastBatteryState != ok) {
            mLastBatteryState = ok;
            new Thread(new Runnable() {
                public void run() {
                    l.onBatteryStateChanged(ok);
                }
            }).start();
        }
    }

    /*
     * Internal
     * 
     * Raise a paper event in a separate thread.
     */
    public final void raisePaperStateChanged(final boolean ok) {

        final PrinterListener l = mPrinterListener;
        if (l != null && mLastPaperState != ok) {
            mLastPaperState = ok;
            new Thread(new Runnable() {
                public void run() {
                    l.onPaperStateChanged(ok);
                }
            }).start();
        }
    }

    /*
     * Internal
     * 
     * Raise a thermal head event in a separate thread.
     */
    public final void raiseThermalHeadStateChanged(final boolean ok) {

        final PrinterListener l = mPrinterListener;
        if (l != null && mLastThermalHeadState != ok) {
            mLastThermalHeadState = ok;
            new Thread(new Runnable() {
                public void run() {
                    l.onThermalHeadStateChanged(ok);
                }
            }).start();
        }
    }

    /*
     * Internal
     * 
     * Process the incoming event from the device.
     */
    public final void processEvent(int event) {
        // Bit 0 barcode, bit 1 plain card, bit 2 paper ok, bit 5 paper not ok, bit 4 encrypted
        // card. With bits 2 and 5 both set, the recorded paper state ends up false.
        if ((event & (1 << 0)) != 0) {
            raiseReadBarcode();
        }
        if ((event & (1 << 1)) != 0) {
            raiseReadCard(false);
        }
        if ((event & (1 << 2)) != 0) {
            raisePaperStateChanged(true);
        }
        if ((event & (1 << 5)) != 0) {
            raisePaperStateChanged(false);
        }
        if ((event & (1 << 4)) != 0) {
            raiseReadCard(true);
        }
    }

    /*
     * Internal
     * 
     * Suspends the transmit for specified amount of time in millis.
     */
    public final void suspendTransmit(int millis) {

        // Keeps at least millis between transfers. Example: last access 4 ms ago and millis 10
        // sleeps 6 ms.
        long diff = System.currentTimeMillis() - mLastAccessTime;
        if (diff < millis) {
            try {
                Thread.sleep(millis - diff);
            } catch (InterruptedException e) {
            }
        }
    }
    
    /*
     * Internal
     * 
     * Write input data to channel.
     */
    public final void writePacket(int channel, int cmd, byte data[], int offset, int length) throws IOException {

        // Frame layout is channel, command, length high byte, length low byte, then payload; only
        // the low 16 bits of length are sent. Example: channel 1, command 2 and 3 bytes give 01 02
        // 00 03 followed by the data.
        byte[] buffer = new byte[length + 4];

        buffer[0] = (byte) (channel);
        buffer[1] = (byte) (cmd);
        buffer[2] = (byte) (length >> 8);
        buffer[3] = (byte) (length);

        System.arraycopy(data, offset, buffer, 4, length);

        write(buffer, 0, buffer.length);
    }

    /*
     * Internal
     * 
     * Write input data to channel.
     */
    public final void writePacket(int chnSrc, int cmd, byte data[]) throws IOException {

        writePacket(chnSrc, cmd, data, 0, data.length);
    }

    /*
     * Internal
     * 
     * Write input data to channel.
     */
    public final void writePacket(int chnSrc, int cmd) throws IOException {

        writePacket(chnSrc, cmd, new byte[0]);

    }

    /*
     * Internal
     * 
     * Read data from channel.
     */
    public final byte[] readPacket(int chnSrc) throws IOException {

        // Loops until a packet for chnSrc arrives; packets for other channels and event packets
        // are consumed and dropped along the way. A reply carries bit 7 set in its channel byte,
        // so (chn ^ 0x80) recovers the channel, e.g. 0x81 gives CHANNEL_PRINTER. An event packet
        // has bit 7 clear, so it can never match a channel in 0..127 and is never returned.
        for (;;) {

            /* Discard all '+' bytes */
            while (mDataBufferLen > 0 && mDataBuffer[0] == 0x2B) {
                consume(1);
            }

            request(4, 1000);

            int chn = mDataBuffer[0] & 0xFF;
            int cmd = mDataBuffer[1] & 0xFF;
            int len = (((mDataBuffer[2] & 0xFF) << 8) | (mDataBuffer[3] & 0xFF));
            byte buffer[] = EMPTY;

            // Without bit 7 the packet is an event: its length field holds event bits and no
            // payload follows, so len is zeroed before consume.
            if ((chn & (1 << 7)) == 0) {
                processEvent(len);
                len = 0;
            } else if (len > 0) {
                // The whole payload must fit in the 4096-byte buffer, so a length above 4092 can
                // never be satisfied and ends in a timeout.
                request(4 + len, 1000);
                buffer = new byte[len];
                System.arraycopy(mDataBuffer, 4, buffer, 0, len);
            }

            // The packet is removed before any status exception is thrown, so the next read starts
            // on a packet boundary.
            consume(4 + len);

            if ((chn ^ (1 << 7)) == chnSrc) {

                // The command byte of a reply holds the device status; writeToChannel reads it
                // back from here.
                mLastStatus = cmd;

                if ((chn ^ (1 << 7)) == ProtocolAdapter.CHANNEL_PRINTER) {

                    if ((cmd & ProtocolAdapter.STATUS_CMD_ERROR) > 0) {
                        throw new IOException("Command failed");
                    } else if ((cmd & ProtocolAdapter.STATUS_INVALID_CMD) > 0) {
                        throw new IOException("Invalid command");
                    }

                    if ((cmd & ProtocolAdapter.STATUS_BATTERY_LOW) > 0) {
                        raiseBatteryStateChanged(true);
                    } else {
                        raiseBatteryStateChanged(false);
                    }

                    if ((cmd & ProtocolAdapter.STATUS_THERMAL_HEAD_OK) > 0) {
                        raiseThermalHeadStateChanged(true);
                    } else {
                        raiseThermalHeadStateChanged(false);
                    }

                    if ((cmd & ProtocolAdapter.STATUS_PAPER_OK) > 0) {
                        raisePaperStateChanged(true);
                    } else {
                        raisePaperStateChanged(false);
                    }
                }

                return buffer;
            }
        }
    }

    /*
     * Internal
     * 
     * Synchronized writes data to specified channel.
     */
    public final synchronized void writeToChannel(int channel, byte[] buffer, int offset, int length)
            throws IOException {

        suspendTransmit(10);
        
        while (length > 0) {
            // 0x7FC is 2044, so header plus payload is at most 2048 bytes. Example: 5000 bytes go
            // out as 2044, 2044 and 912.
            int writeLen = Math.min(length, 0x7FC);
            writePacket(channel, 0x02, buffer, offset, writeLen);
            readPacket(channel);

            /* If status bit 1 is set - wait some time and resend the same packet */
            if ((mLastStatus & 0x02) != 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            offset += writeLen;
            length -= writeLen;
        }
        
        mLastAccessTime = System.currentTimeMillis();
    }

    /*
     * Internal
     * 
     * Synchronized read data from specified channel.
     */
    public final synchronized int readFromChannel(int channel, byte[] buffer, int offset, int length)
            throws IOException {

        suspendTransmit(10);
        
        writePacket(channel, 0x03);
        byte[] read = readPacket(channel);

        // The reply has already been consumed, so an oversized reply is lost when this throws.
        if (read.length > length) {
            throw new IOException("Insufficient buffer size");
        }

        mLastAccessTime = System.currentTimeMillis();
        
        System.arraycopy(read, 0, buffer, offset, read.length);
        
        return read.length;
    }

    /*
     * Sets the barcode read event listener.
     */
    public void setBarcodeListener(BarcodeListener l) {
        mBarcodeListener = l;
    }

    /*
     * Sets the card read event listener.
     */
    public void setCardListener(CardListener l) {
        mCardListener = l;
    }

    /*
     * Sets the printer event listener.
     */
    public void setPrinterListener(PrinterListener l) {
        mPrinterListener = l;
    }
    
    /**
     * Detects if the protocol is enabled or not. If the protocol is not enabled
     * ({@code false} is returned), you should use the
     * {@link #getRawInputStream() raw input stream} and
     * {@link #getRawOutputStream() raw output stream}. Otherwise, use
     * {@link #getChannel(int)} to return an valid channel.
     * 
     * @return Returns {@code true} if protocol is supported, otherwise {@code false}.
     */
    public boolean isProtocolEnabled() {
        return mProtoEnabled;
    }
    
    /**
     * Returns a channel for specified channel. Throws {@link IllegalAccessError}
     * if the protocol is not {@link #isProtocolEnabled() enabled}.
     * @param channel The channel to get.
     * @return Returns a valid channel.
     * @throws IllegalAccessError Protocol mode is not supported. Please check with
     * {@link #isProtocolEnabled()} method.
     */
    public Channel getChannel(int channel) {
        
        // Each call returns a new Channel object for the given number.
        if (!isProtocolEnabled()) {
            throw new IllegalAccessError("Protocol mode is not supported");
        }
        
        return new Channel(channel);
    }

    /**
     * Returns a raw input stream. The raw input stream is used when protocol is not
     * {@link #isProtocolEnabled() enabled}.
     * @return Returns a valid {@link InputStream}.
     */
    public InputStream getRawInputStream() {
        
        if (mRawInputStream == null) {
            mRawInputStream = new InputStream() {
                
                @Override
                public int available() throws IOException {
                    
                    if (mLastError != null) {
                        throw mLastError;
                    }
                    
                    return pending();
                }
                
                @Override
                public int read() throws IOException {
                    byte[] buffer = new byte[1];
                    read(buffer);
                    return buffer[0] & 0xFF;
                }
                
                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    
                    int avail;
                    
                    // Blocks until data or an error; end of stream shows up as an IOException,
                    // never as -1.
                    while ((avail = available()) == 0) {
                        
                        if (mLastError != null) {
                            throw mLastError;
                        }
                        
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    /* Read data */
                    int read = Math.min(length, avail);
					System.arraycopy(mDataBuffer, 0, buffer, offset, read);
					consume(read);
					return read;
                }
                
                @Override
                public int read(byte[] buffer) throws IOException {
                    return read(buffer, 0, buffer.length);
                }
                
                @Override
                public void close() throws IOException {
                    mBaseInputStream.close();
                }
            };
        }
        
        return mRawInputStream;
    }
    
    /**
     * Returns a raw output stream. The raw output stream is used when protocol is not
     * {@link #isProtocolEnabled() enabled}.
     * @return Returns a valid {@link OutputStream}.
     */
    public OutputStream getRawOutputStream() {
        
        if (mRawOutputStream == null) {
            // Writes go straight to the base stream, without framing and without the adapter lock.
            mRawOutputStream = this.mBaseOutputStream;
        }
        
        return mRawOutputStream;
    }
    
	/**
	 * Represents a single channel that provides I/O operations through it.
	 * This class is not supposed to be instantiated as separate objects on
	 * itself but only through getChannel method exposed by
	 * ProtocolAdapter object.
	 * 
	 */
    public class Channel {

        /**
         * The original channel number.
         */
        public int mChannel;
        
        /**
         * Determines if the channel is suspended.
         */
        public boolean mSuspended;

	    /**
	     * Creates a new instance of Channel object for specified channel. Cannot
	     * be instantiated directly, only through
	     * {@link ProtocolAdapter#getChannel(int)} method.
	     * 
	     * @param channel
	     *            The original channel number.
	     */
        private Channel(int channel) {
            mChannel = channel;
        }
        
        /**
         * Returns the channel in protocol mode.
         */
        public int getChannel() {
            return this.mChannel;
        }
        
        /**
         * Suspends an operation on the channel.
         */
        public void suspend() {
            // Affects only streams from getInputStream; no packet is sent to the device.
            mSuspended = true;
        }
        
        /**
         * Resumes an operation on the channel.
         */
        public void resume() {
            mSuspended = false;
        }
        
        /**
         * Opens the channel.
         * @throws IOException
         */
        public void open() throws IOException {
            
            synchronized (ProtocolAdapter.this) {
                writePacket(mChannel, 0x00);
                readPacket(mChannel);
            }
        }

        /**
         * Closes the channel.
         * @throws IOException
         */
        public void close() throws IOException {
            
            synchronized (ProtocolAdapter.this) {
                writePacket(mChannel, 0x01);
                readPacket(mChannel);
            }
        }

        /**
         * Enables or disables requested channel.
         * @param channel
         * @param state
         * @throws IOException
         */
        public void setChannel(int channel, int state) throws IOException {
            
            byte data[] = new byte[2];
            // Only the low 8 bits of channel and state are sent.
            data[0] = (byte) (channel);
            data[1] = (byte) (state);

            synchronized (ProtocolAdapter.this) {
                writePacket(mChannel, 0x05, data, 0, data.length);
                readPacket(mChannel);
            }
        }

        /**
         * Sends LED light control to the device.
         * @param mode
         * @throws IOException
         */
        public void setLedMode(int mode) throws IOException {
            
            synchronized (ProtocolAdapter.this) {
                // Mode 0 sends command 6, mode 1 command 5 with payload {1}, mode 2 command 5 with
                // no payload; any other mode sends nothing, yet a reply is still awaited.
                switch (mode) {
                    
                    case 0:
                        writePacket(mChannel, 0x06);
                        break;
                    
                    case 1:
                        byte[] data = new byte[1];
                        data[0] = 1;
                        writePacket(mChannel, 0x05, data);
                        break;
                    
                    case 2:
                        writePacket(mChannel, 0x05);
                        break;
                }

                readPacket(mChannel);
            }
        }

        /**
         * Returns channel status.
         * @return
         * @throws IOException
         */
        public byte[] getStatus() throws IOException {
            
            synchronized (ProtocolAdapter.this) {
                writePacket(mChannel, 4);
                return readPacket(mChannel);
            }
        }

        /**
         * Internal
         * 
         * Returns an input stream for reading data from channel in blocking mode.
         * 
         * @return The input stream.
         */
        public InputStream getInputStream() {
            
            return new InputStream() {

                public IOException mIOException;
                // 2044 matches the largest chunk payload; a larger reply makes readFromChannel
                // throw.
                public byte[] mBuffer = new byte[2044];
                public int mOffset = 0;
                public int mLength = 0;

                @Override
                public synchronized int available() throws IOException {
                    
                    if (mIOException != null) {
                        throw mIOException;
                    }

                    // One read command is sent per empty buffer. While suspended it reports 0
                    // without contacting the device, so read() keeps polling until resume().
                    if (mLength == 0) {
                        
                        /* If buffer is empty read data from stream */
                        try {
                            mOffset = 0;
                            
                            /* Fill data if not suspended */
                            mLength = (mSuspended) ? 0 : readFromChannel(mChannel, mBuffer, 0,
                                    mBuffer.length);
                            
                        } catch (IOException e) {
                            // The first failure is kept and every later call rethrows it.
                            mIOException = e;
                            throw e;
                        }
                    }

                    return mLength;
                }

                @Override
                public synchronized int read(byte[] buffer, int offset, int length)
                        throws IOException {

                    // Each pass with an empty buffer sends a new read command; the stream never
                    // returns -1.
                    while (available() == 0) {
                        
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                    
                    int ready = Math.min(mLength, length);
                    System.arraycopy(mBuffer, mOffset, buffer, offset, ready);
                    
                    mOffset += ready;
                    mLength -= ready;
                    
                    return ready;
                }

                @Override
                public synchronized int read(byte[] buffer) throws IOException {
                    return read(buffer, 0, buffer.length);
                }

                @Override
                public synchronized int read() throws IOException {
                    byte[] buffer = new byte[1];
                    read(buffer);
                    return buffer[0] & 0xFF;
                }

                @Override
                public void close() throws IOException {
                    
                    // Only marks this stream unusable; the channel and base streams stay open and
                    // an earlier error is kept.
                    if (mIOException == null) {
                        mIOException = new IOException("The stream is closed");
                    }
                }
            };
        }

        /**
         * Internal
         * 
         * Returns an output stream for writing data to channel.
         * @return The output stream.
         */
        public OutputStream getOutputStream() {
            
            return new OutputStream() {
                
                public IOException mIOException;

                @Override
                public void write(byte[] buffer, int offset, int length) throws IOException {
                    
                    if (mIOException != null) {
                        throw mIOException;
                    }
                    
                    try {
                        writeToChannel(mChannel, buffer, offset, length);
                    } catch (IOException e) {
                        // One failure makes the stream fail on every later write.
                        mIOException = e;
                        throw e;
                    }
                }

                @Override
                public void write(byte[] buffer) throws IOException {
                    write(buffer, 0, buffer.length);
                }

                @Override
                public void write(int oneByte) throws IOException {
                    // Only the low 8 bits of oneByte are sent.
                    write(new byte[] {
                            (byte) (oneByte)
                    });
                }

                @Override
                public void close() throws IOException {
                    
                    if (mIOException == null) {
                        mIOException = new IOException("The stream is closed");
                    }
                }
            };
        }
    }
}
