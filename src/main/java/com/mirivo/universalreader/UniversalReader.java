/*
 * Drives a reader device over a caller-supplied input and output stream pair, exchanging frames of
 * two status bytes, a 16-bit big-endian length and a payload. The constructor starts a background
 * thread that reassembles frames from the input, hands event frames to listener callbacks on fresh
 * threads, and queues response frames in a shared 16384-byte buffer guarded by that buffer's
 * monitor. executeCmd clears the queue, writes one request frame, then polls the queue until a
 * frame arrives whose continuation bit is clear, throwing if the error bit is set. The inner
 * reader classes build sub-command argument arrays and decode replies through executeCmd. close
 * records an error that ends the read loop, which then fires the disconnect callback.
 */
package com.mirivo.universalreader;

import com.mirivo.smartcard.AnswerToReset;
import com.mirivo.smartcard.ResponseAPDU;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class UniversalReader
{
	/**
	 * Static, so debug tracing is switched on or off for every instance at once; only debug reads
	 * it.
	 */
	public static boolean sDebug = false;
	
	public InputStream mBaseInputStream;
	public OutputStream mBaseOutputStream;

	/**
	 * Queue of complete response frames, headers included, appended by the read thread and
	 * consumed from the front by response; both sides lock on this array, which the constructor
	 * allocates once with 16384 bytes.
	 */
	public byte[] mDataBuffer;
	/**
	 * Number of queued bytes in mDataBuffer; zero means no response is waiting.
	 */
	public int mDataBufferLength;
	/**
	 * Status bytes of the frame most recently consumed by response; byte 1 carries the error bit
	 * 0x01, the continuation bit 0x08 and the button bit 0x02, and byte 2 carries the code that
	 * executeCmd throws.
	 */
	public int mLastStatusByte1;
	public int mLastStatusByte2;
	/**
	 * Non-null ends the read loop at its next check; the loop's catch keeps whichever error was
	 * set first, so the one from close is not overwritten by the failure of the closed stream.
	 */
	public IOException mLastError;

	public BarcodeListener mBarcodeListener;
	public CardListener mCardListener;
	public ButtonListener mButtonListener;
	public ConnectionListener mConnListener;
	
	
	/**
	 * Values sent as the mode byte of setButton.
	 */
	public static final int BUTTON_MODE_NONE = 0x0;
	public static final int BUTTON_MODE_BARCODE = 0x1;
	public static final int BUTTON_MODE_STATUS = 0x2;

	public static final int ERROR_0K = 0x0;
	public static final int ERROR_INVALID = 0x1;
	public static final int ERROR_NOTPERMITTED = 0x2;
	public static final int ERROR_CARD = 0x3;
	public static final int ERROR_SYNTAX = 0x4;
	public static final int ERROR_NORESPONCE = 0x5;
	public static final int ERROR_NODATA = 0x6;
	public static final int ERROR_BARCODE = 0x10;
	public static final int ERROR_BARCODE_NODATA = 0x11;
	public static final int ERROR_BARCODE_INVALID = 0x12;
	public static final int ERROR_BARCODE_NOTPRESENT = 0x13;
	public static final int ERROR_MIFARE_TIMEOUT = -1;
	public static final int ERROR_MIFARE_COLLISION = -2;
	public static final int ERROR_MIFARE_PARITY = -3;
	public static final int ERROR_MIFARE_FRAME = -4;
	public static final int ERROR_MIFARE_CRC = -5;
	public static final int ERROR_MIFARE_FIFO = -6;
	public static final int ERROR_MIFARE_EEPROM = -7;
	public static final int ERROR_MIFARE_KEY = -8;
	public static final int ERROR_MIFARE_GENERIC = -9;
	public static final int ERROR_MIFARE_AUTHENTICATION = -10;
	public static final int ERROR_MIFARE_CODE = -11;
	public static final int ERROR_MIFARE_BIT = -12;
	public static final int ERROR_MIFARE_ACCESS = -13;
	public static final int ERROR_MIFARE_VALUE = -14;

	/**
	 * Bit masks tested against the word returned by getCapabilities; for example a word of 0x26
	 * sets SMARTCARD, BARCODE and MIFARE.
	 */
	public static final int CAPABILITY_DEBUG = 0x00000001;
	public static final int CAPABILITY_SMARTCARD = 0x00000002;
	public static final int CAPABILITY_BARCODE = 0x00000004;
	public static final int CAPABILITY_TOUCHSCREEN = 0x00000008;
	public static final int CAPABILITY_GSM = 0x00000010;
	public static final int CAPABILITY_MIFARE = 0x00000020;
	public static final int CAPABILITY_BUTTON = 0x00000040;
	public static final int CAPABILITY_LCD2X16 = 0x00000080;
	public static final int CAPABILITY_FIRMWARE = 0x00000100;
	public static final int CAPABILITY_MAGNETIC = 0x00000200;
	public static final int CAPABILITY_EV15 = 0x00000400;
	
	public static void setDebug(boolean debug) 
	{
		sDebug = debug;
	}

	/**
	 * Writes each byte as two uppercase hex digits plus a space, so the result is always three
	 * times length characters with a trailing space; {0x1F, (byte)0xA0} gives "1F A0 ". Masking
	 * with 0xF after the shift drops the sign bits of negative bytes.
	 */
	public static final String byteArrayToHexString(byte[] buffer, int offset, int length)
	{
		char hex_digits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char output[] = new char[length * 3];

		for (int i = 0, k = 0; i < length; i++)
		{
			output[k++] = hex_digits[(buffer[i + offset] >> 4) & 0xF];
			output[k++] = hex_digits[(buffer[i + offset] >> 0) & 0xF];
			output[k++] = ' ';
		}

		return new String(output);
	}
	
	public final void debug(String text)
	{
		if (sDebug) System.out.println(text);
	}
	
	/**
	 * Checks sDebug before building the hex string so the formatting cost is paid only when
	 * tracing is on.
	 */
	public final void debug(String prefix, byte[] buffer, int offset, int length)
	{
		if (sDebug) debug(prefix + byteArrayToHexString(buffer, offset, length) + "(" + length + ")");
	}
	
	/**
	 * Flushes after every write so a request frame leaves at once instead of sitting in a buffered
	 * stream while response polls for the answer.
	 */
	public final void write(byte[] buffer, int offset, int count) throws IOException
	{
		mBaseOutputStream.write(buffer, offset, count);
		mBaseOutputStream.flush();
		debug("<UniversalReader> >> ", buffer, offset, count);
	}

	/**
	 * Turns end of stream into an IOException so the read loop stops and reports a disconnect; a
	 * zero-byte read is returned as is and not traced.
	 */
	public final int read(byte[] buffer, int offset, int count) throws IOException
	{
		int testCount = mBaseInputStream.read(buffer, offset, count);
		
		if (testCount == -1) throw new IOException("The end of the stream is reached");		
		if (testCount > 0) debug("<UniversalReader> << ", buffer, offset, testCount);
		
		return testCount;
	}
	
	/**
	 * Copies the listener into a local so a concurrent setter cannot change it between the null
	 * check and the call, and calls it on a new thread so a slow listener never stalls the read
	 * loop. The other raise methods follow the same pattern.
	 */
	public final void raiseReadBarcode(final int type, final byte[] barcode)
	{
		final BarcodeListener l = mBarcodeListener;

		if (l != null)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					l.onReadBarcode(type, barcode);
				}
			}).start();
		}
	}
	
	public final void raiseReadCard(final boolean encrypted)
	{
		final CardListener l = mCardListener;

		if (l != null)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					l.onReadCard(encrypted);
				}
			}).start();
		}
	}
	
	public final void raiseButtonStateChanged(final boolean pressed)
	{
		final ButtonListener l = mButtonListener;

		if (l != null)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					l.OnButtonStateChanged(pressed);
				}
			}).start();
		}
	}
	
	public final void raiseDisconnect()
	{
		final ConnectionListener l = mConnListener;

		if (l != null)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					l.onDisconnect();
				}
			}).start();
		}
	}
	
	/**
	 * Runs on the thread started by the constructor until mLastError is set or a read fails. Bytes
	 * accumulate in a 2048-byte local buffer; each complete frame is either dispatched as an event
	 * or appended to mDataBuffer, then shifted out so the next frame starts at index 0.
	 */
	public final void readDataThreadProc()
	{
		int bufSize = 2048;
		byte[] buffer = new byte[bufSize];
		int bufCount = 0;
	
		try
		{
			while (mLastError == null)
			{
				// The read is sized to the free space, so bufCount never exceeds 2048.
				bufCount += read(buffer, bufCount, bufSize - bufCount);
				// Each packet: two status bytes, a big-endian payload length, then the payload
				while (bufCount >= 4)
				{
					// Adds the 4 header bytes; a length field of 0x00 0x05 gives a 9-byte frame.
					int responseLen  = (((buffer[2] & 255) << 8) | (buffer[3] & 255)) + 4;
					// A frame larger than either buffer could never complete, so the stream is
					// treated as broken instead of waiting forever.
					if (responseLen > bufSize || responseLen > mDataBuffer.length)
					{
						throw new IOException("Invalid packet size");
					}
					if (bufCount >= responseLen)
					{
						// Bit 0x04 marks an unsolicited event rather than a command response
						if ((buffer[0] & 4) != 0)
						{
							processEvent(buffer, responseLen);
						}
						else
						{
							synchronized(mDataBuffer)
							{
								// When the queue cannot hold the new frame, all unread queued
								// responses are discarded and the frame is stored from offset 0.
								if (mDataBufferLength + responseLen > mDataBuffer.length)
								{
									mDataBufferLength = 0;
								}
								System.arraycopy(buffer, 0, mDataBuffer, mDataBufferLength, responseLen);
								mDataBufferLength += responseLen;
							}
						}

						// Moves any bytes of the next frame to the start; with 12 bytes held and a
						// 9-byte frame, 3 bytes move to index 0 and the inner loop checks them
						// again.
						bufCount -= responseLen;
						System.arraycopy(buffer, responseLen, buffer, 0, bufCount);
					}
					else
					{
						break;
					}
				}
				
				try
				{
					// Pauses between reads; an interrupt is ignored and the loop simply continues.
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{

				}
			}
		} 
		catch (IOException e)
		{
			// Keeps an error already set by close rather than the one its stream closing produced.
			if (mLastError == null)
			{
				mLastError = e;
			}
		}
		finally
		{
			// Runs however the loop ends, so the connection listener hears of every exit,
			// including one started by close.
			raiseDisconnect();
		}
	}
	
	/**
	 * Decodes an event frame by its second status byte: 0x00 carries either a barcode or a button
	 * change, 0x82 signals a card, and any other value is dropped without notice.
	 */
	public final void processEvent(byte buffer[], int count)
	{
		boolean ready = false;
		int statusByte1 = buffer[0] & 0xFF;
		int statusByte2 = buffer[1] & 0xFF;
		
		switch (statusByte2)
		{
		case 0x00:
			ready = (statusByte1 & 0x02) != 0;
			// A payload means a barcode: byte 4 is its type and the rest is the text. With count
			// 12 the payload is 8 bytes, so the type is followed by 7 text bytes.
			if (count > 4)
			{
				int barcodeType = buffer[4] & 0xFF;
				byte[] barcodeText = new byte[count - 4 - 1];
				System.arraycopy(buffer, 5, barcodeText, 0, barcodeText.length);
	
				raiseReadBarcode(barcodeType, barcodeText);
			}
			else
			{
				// With no payload the event is a button change, taken from status bit 0x02.
				raiseButtonStateChanged(ready);
			}
			break;
		case 0x82:
			raiseReadCard(false);
			break;
		}
	}

	/**
	 * Empties the response queue under its lock so stale frames are not taken as the answer to the
	 * next request.
	 */
	public final void clear()
	{
		synchronized(mDataBuffer)
		{
			mDataBufferLength = 0;
		}
	}
	
	/**
	 * Frames data behind the command byte, a zero status byte and a big-endian 16-bit length;
	 * three data bytes give a 7-byte frame {command, 0, 0, 3, d0, d1, d2}.
	 */
	public final void request(int command, byte[] data) throws IOException
	{
		int len = data.length + 4;
		byte[] buffer = new byte[len];
	
		// 2044 plus the 4 header bytes equals 2048, the largest frame the read loop accepts.
		if (data.length > 2044)
		{
			throw new IllegalArgumentException("Invalid packet size");
		}
	
		buffer[0] = (byte)command;
		buffer[1] = (byte)0;
		buffer[2] = (byte)(data.length >> 8);
		buffer[3] = (byte)data.length;
	
		System.arraycopy(data, 0, buffer, 4, data.length);
	
		write(buffer, 0, len);
	}

	/**
	 * Polls the queue every 10 ms and consumes the frame at its head, recording its status bytes
	 * and appending its payload to the result. Frames with status bit 0x08 set are joined with
	 * those that follow, so a reply split over several frames comes back as one array. Throws an
	 * IOException once the deadline passes with the queue empty, about 5000 ms after the call with
	 * the default timeout.
	 */
	public final byte[] response(int timeout) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
		long endTime = System.currentTimeMillis() + timeout;
	
		do
		{
			// Only whole frames are ever appended, so a nonzero length means at least one complete
			// frame sits at the head.
			if (mDataBufferLength > 0)
			{
				synchronized (mDataBuffer)
				{
					mLastStatusByte1 = mDataBuffer[0] & 0xFF;
					mLastStatusByte2 = mDataBuffer[1] & 0xFF;
					int length = ((mDataBuffer[2] & 0xFF) << 8) | (mDataBuffer[3] & 0xFF);
					int packetLen = length + 4;					
					baos.write(mDataBuffer, 4, length);
					mDataBufferLength -= packetLen;
					System.arraycopy(mDataBuffer, packetLen, mDataBuffer, 0, mDataBufferLength);

					// Still have more messages
					if ((mLastStatusByte1 & 0x08) != 0)
					{
						// The loop condition is always true, so the next queued frame is taken at
						// once, skipping both the sleep and the timeout check.
						continue;
					}
					
					return baos.toByteArray();
				}
			}
			
			// The deadline is tested only after an empty poll, so a reply already queued is still
			// returned even when timeout is zero or negative.
			if (endTime < System.currentTimeMillis())
			{
				break;
			}
			
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{

			}
		} while (true);
		
		throw new IOException("Timeout");
	}
	
	/**
	 * Synchronized on the instance so only one command is in flight; clear must run before request
	 * so a leftover frame from an earlier command is not returned as this one's answer. When the
	 * final status byte has bit 0x01 set, the payload is discarded and the second status byte
	 * becomes the exception's code.
	 */
	public final synchronized byte[] executeCmd(int command, byte[] data, int timeout) throws IOException, UniversalReaderException
	{
		clear();
		request(command, data);
	
		byte[] response = response(timeout);
		
		if ((mLastStatusByte1 & 0x01) != 0)
		{
			throw new UniversalReaderException(mLastStatusByte2);
		}
		
		return response;
	}
	
	/**
	 * Uses a 5000 ms timeout.
	 */
	public final synchronized byte[] executeCmd(int command, byte[] data) throws IOException, UniversalReaderException
	{
		return executeCmd(command, data, 5000);
	}
	
	/**
	 * Sends the command with an empty payload, a 4-byte frame.
	 */
	public final synchronized byte[] executeCmd(int command) throws IOException, UniversalReaderException
	{
		return executeCmd(command, new byte[0]);
	}

	
	/**
	 * Both streams are checked before anything starts. The queue must be allocated before the read
	 * thread starts, because that thread locks on and writes into mDataBuffer as soon as a
	 * response frame arrives.
	 */
	public UniversalReader(InputStream in, OutputStream out)
	{
		if (in == null)
		{
			throw new NullPointerException("The in is null.");
		}

		mBaseInputStream = in;
		
		if (out == null)
		{
			throw new NullPointerException("The out is null.");
		}
		
		mBaseOutputStream = out;
		
		mDataBuffer = new byte[16384];
		
		Thread readDataThread = new Thread(new Runnable()
		{
			public void run()
			{
				readDataThreadProc();
			}
		});

		readDataThread.start();
	}

	/**
	 * Sets mLastError first so the read loop stops at its next check and keeps this error; errors
	 * from closing either stream are ignored.
	 */
	public synchronized void close()
	{
		mLastError = new IOException("The object is closed");
		
		try
		{
			if (mBaseInputStream != null)
			{
				mBaseInputStream.close();
			}
		}
		catch (IOException e)
		{

		}
		
		try
		{
			if (mBaseOutputStream != null)
			{
				mBaseOutputStream.close();
			}
		}
		catch (IOException e)
		{

		}
	}

	public void setBarcodeListener(BarcodeListener l)
	{
		mBarcodeListener = l;
	}

	public void setCardListener(CardListener l)
	{
		mCardListener = l;
	}
	
	public void setButtonListener(ButtonListener l)
	{
		mButtonListener = l;
	}
	
	public void setConnectionListener(ConnectionListener l)
	{
		mConnListener = l;
	}

	public void enableMagneticCardReader(boolean enable) throws IOException,
			UniversalReaderException
	{
		byte[] arg = new byte[] {};

		executeCmd(0x49, arg);
	}

	public void enableMagneticCardReaderEvents(boolean enable)
			throws IOException, UniversalReaderException
	{
		byte[] arg = new byte[] {};
		
		executeCmd(0x49, arg);
	}

	/**
	 * Sub-command 0x08 of command 0x02, followed by one of the BUTTON_MODE values.
	 */
	public void setButton(int buttonMode) throws IOException,
			UniversalReaderException
	{
		byte[] arg = new byte[] { 0x08, (byte) buttonMode };

		executeCmd(0x02, arg);
	}

	/**
	 * Sub-command 0x03 of command 0x49 with the track number; the reply payload is returned
	 * unchanged.
	 */
	public byte[] readTrackData(int trackNumber) throws IOException,
			UniversalReaderException
	{
		byte[] arg = new byte[] { (byte) 0x03, (byte) trackNumber };

		return executeCmd(0x49, arg);
	}

	/**
	 * The last two bytes of the reply are dropped and the rest decoded with the platform's default
	 * charset.
	 */
	public String getIdentification() throws IOException,
			UniversalReaderException
	{
		byte[] ret = executeCmd(0x01);

		return new String(ret, 0, ret.length - 2);
	}

	public boolean isButtonPressed() throws IOException, UniversalReaderException
	{
		return isButtonPressed(true);
	}

	/**
	 * With refresh, sends command 0x05 only to update the status bytes; without it, answers from
	 * the status of whatever command ran last.
	 */
	public boolean isButtonPressed(boolean refresh) throws IOException, UniversalReaderException
	{
		if (refresh)
		{
			executeCmd(0x05);
		}

		return (mLastStatusByte1 & 0x02) != 0;
	}

	public void turnOff() throws IOException, UniversalReaderException
	{
		byte[] arg = new byte[] { 0x03 };

		executeCmd(0x02, arg);
	}

	/**
	 * Seconds are sent as a big-endian 16-bit value after sub-command 0x04; 300 becomes 0x01 0x2C,
	 * and bits above 16 are lost.
	 */
	public void setAutoOff(int seconds) throws IOException, UniversalReaderException
	{
		byte[] arg = new byte[] { 0x04, (byte)(seconds >> 8), (byte)seconds };

		executeCmd(0x02, arg);
	}

	/**
	 * Sub-command 0x09 then a zero byte, then tone and duration each as big-endian 16 bits; a tone
	 * of 1000 is sent as 0x03 0xE8.
	 */
	public void playSound(int tone, int duration) throws IOException,
			UniversalReaderException
	{
		byte[] arg = new byte[] { 0x09, 0x00, (byte) (tone >> 8),
				(byte) tone, (byte) (duration >> 8), (byte) duration };

		executeCmd(0x02, arg);
	}

	/**
	 * Builds a 33-byte argument: sub-command 0x0A, then two fixed 16-byte fields. Each line's
	 * bytes in the platform's default charset are cut at 16 and the rest of its field stays zero.
	 */
	public void displayText(String line1, String line2) throws IOException, UniversalReaderException
	{
		byte[] h1 = line1.getBytes();
		byte[] h2 = line2.getBytes();
		byte[] arg = new byte[33];

		arg[0] = 0x0A;
		
		for (int i = 0; i < 16 && i < h1.length; i++)
		{
			arg[1 + i] = (byte)h1[i];
		}

		for (int i = 0; i < 16 && i < h2.length; i++)
		{
			arg[17 + i] = (byte)h2[i];
		}
		
		executeCmd(0x02, arg);
	}
	
	/**
	 * Sub-command 0x0C; characters are taken one byte each until the first zero byte or the end of
	 * the reply.
	 */
	public String getSerialNumber() throws IOException, UniversalReaderException
	{
		byte[] arg = new byte[] { 0x0C };
		
		byte[] serialNo = executeCmd(0x02, arg);
		
		StringBuffer buf = new StringBuffer(16);
		
		for (int i = 0; i < serialNo.length && serialNo[i] != 0; i++)
		{
			buf.append((char)serialNo[i]);
		}

		return buf.toString();
	}
	
	/**
	 * Reads the first four reply bytes as a big-endian int to test against the CAPABILITY
	 * constants; bytes 00 00 00 26 give 0x26.
	 */
	public int getCapabilities() throws IOException, UniversalReaderException
	{
		byte[] ret = executeCmd(0xFE, new byte[0]);

		return (((ret[0] & 0xFF) << 24) |
				((ret[1] & 0xFF) << 16) | 
				((ret[2] & 0xFF) << 8) | 
				(ret[3] & 0xFF));
	}
	
    /**
     * Each call returns a new inner instance with no fields of its own; all of them send through
     * this reader's executeCmd and share its lock.
     */
    public BarcodeReader getBarcodeReader()
    {
    	return new BarcodeReader();
    }
    
    public SmartCardReader getSmartCardReader()
    {
    	return new SmartCardReader();
    }
	
    public TouchScreen getTouchScreen()
    {
    	return new TouchScreen();
    }

    public MifareReader getMifareReader()
    {
    	return new MifareReader();
    }
    
    /**
     * Listener methods are called on a new thread per event, never on the read thread, so several
     * calls can run at once.
     */
    public interface CardListener
    {
		public void onReadCard(boolean encrypted);
    }
    
    public interface BarcodeListener
    {
		public void onReadBarcode(int type, byte[] data);
    }
    
    public interface ButtonListener
    {
		public void OnButtonStateChanged(boolean pressed);
    }
    
    public interface ConnectionListener
    {
		public void onDisconnect();
    }
    
    /**
     * Sends every operation as command 0x39 with a sub-command in the first argument byte; most
     * replies start with a status byte, which checkMifareStatus turns into an exception.
     */
    public final class MifareReader
    {
    	private MifareReader() 
    	{
    		
    	}
    	
    	public void setPower(boolean enabled) throws IOException, UniversalReaderException
    	{
    		// Sub-command 0x00 with 1 or 0 as the power flag; the reply is not checked.
    		byte[] arg = enabled ? new byte[] {0x00, 0x01} : new byte[] {0x00, 0x00};
    		
    		executeCmd(0x39, arg);
    	}    	
    	
    	/**
    	 * Any nonzero code is thrown; as a signed byte, 0xF6 arrives as -10, the value of
    	 * ERROR_MIFARE_AUTHENTICATION.
    	 */
    	public final void checkMifareStatus(byte errorCode) throws UniversalReaderException
		{
			if (errorCode != 0)
			{
				throw new UniversalReaderException(errorCode);
			}
		}    	
    	
    	public void config() throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {0x01};
    		
    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}

    	/**
    	 * Reply bytes 1 and 2 form a big-endian 16-bit tag type.
    	 */
    	public int request(boolean exit) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {0x02, exit ? (byte)1 : (byte)0};
    		
    		byte[] r = executeCmd(0x39, arg);
    		
    		checkMifareStatus(r[0]);

    		int tagType = ((r[1] & 0xFF) << 8) + (r[2] & 0xFF); 
    		
    		return tagType;
    	}   

    	/**
    	 * Reply bytes 1 to 4 form a big-endian int, which is negative when byte 1 is 0x80 or more.
    	 */
    	public int anticollision() throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {0x03};
    		
    		byte[] r = executeCmd(0x39, arg);
    		
    		checkMifareStatus(r[0]);

    		int serialNo = ((r[1] & 0xFF) << 24) + 
    					   ((r[2] & 0xFF) << 16) + 
    					   ((r[3] & 0xFF) << 8) + 
    					   (r[4] & 0xFF); 
    		
    		return serialNo;
    	}    	
    	
    	public int select(int serialNo) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {};
    		
    		byte[] r = executeCmd(0x39, arg);
    		
    		checkMifareStatus(r[0]);

    		int sak = (r[1] & 0xFF); 

    		return sak;
    	}    	
    	
    	/**
    	 * Builds 13 bytes: sub-command 0x05, the 6 key bytes, the low byte of sak, code as 4
    	 * big-endian bytes, then the low byte of block.
    	 */
    	public void authenticate(int code, int block, int sak, byte[] key) throws IOException, UniversalReaderException
    	{
    		if (key == null)
    		{
    			throw new NullPointerException("The key is null");
    		}
    		
    		if (key.length != 6)
    		{
    			throw new IllegalArgumentException("The key.length is invalid");
    		}
    		
    		byte[] arg = new byte[] {0x05, key[0], key[1], key[2], key[3], key[4], 
    				key[5], (byte)(sak & 0xFF), (byte)(code >> 24), (byte)(code >> 16),
    					(byte)(code >> 8), (byte)(code), (byte)(block & 0xFF)};

    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
    	
    	/**
    	 * Returns the reply without its status byte; a 17-byte reply gives 16 data bytes.
    	 */
    	public byte[] read(int block) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {0x06, (byte)(block & 0xFF)};

    		byte[] r = executeCmd(0x39, arg);
    		
    		checkMifareStatus(r[0]);

    		byte[] data = new byte[r.length - 1];
    		
    		System.arraycopy(r, 1, data, 0, data.length);
    		
    		return data;
    	}
    	
    	/**
    	 * Exactly 16 data bytes are sent after sub-command 0x07 and the block number, making an
    	 * 18-byte argument.
    	 */
    	public void write(int block, byte[] data) throws IOException, UniversalReaderException
    	{
    		if (data == null)
    		{
    			throw new NullPointerException("The data is null");
    		}
    		if (data.length != 16)
    		{
    			throw new IllegalArgumentException("The data.length is invalid");
    		}
    		
    		byte[] arg = new byte[18];
    		
    		arg[0] = 0x07;
    		arg[1] = (byte)(block & 0xFF);
    		
    		System.arraycopy(data, 0, arg, 2, data.length);

    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
    	
    	public void increment(int block, int key, int keyNo) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {};
    		
    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
    	
    	public void decrement(int block, int key, int keyNo) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {};
    		
    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
    	
    	public void restore(int block, int key, int keyNo) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {};
    		
    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
    	
    	public void halt() throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {0x09};
    		
    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
    	
    	/**
    	 * Sub-command 0x0A; the serial is decoded from reply bytes 1 to 4 as in anticollision.
    	 */
    	public int getSerialNumber() throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {0x0A};
    		
    		byte[] r = executeCmd(0x39, arg);
    		
    		checkMifareStatus(r[0]);

    		int serialNo = ((r[1] & 0xFF) << 24) + 
    				((r[2] & 0xFF) << 16) + 
    				((r[3] & 0xFF) << 8) + 
    				(r[4] & 0xFF); 

    		return serialNo;
    	}    
    	
    	/**
    	 * Accepts 1 to 255 bytes, placed after sub-command 0x0B and a big-endian 16-bit address;
    	 * address 0x0120 is sent as 0x01 0x20.
    	 */
    	public void writeEeprom(int address, byte[] data) throws IOException, UniversalReaderException
    	{
    		if (data == null)
    		{
    			throw new NullPointerException("The data is null");
    		}
    		if (data.length < 1 || data.length > 255)
    		{
    			throw new IllegalArgumentException("The data.length is invalid");
    		}
    		
    		byte[] arg = new byte[3 + data.length];
    		
    		arg[0] = 0x0B;
    		arg[1] = (byte)(address >> 8);
    		arg[2] = (byte)(address & 0xFF);
    		
    		System.arraycopy(data, 0, arg, 3, data.length);

    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
    	
    	public void write(int block, int key) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {};
    		
    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
    	
    	/**
    	 * Sub-command 0x0D, the low byte of address, then the 6 key bytes, 8 bytes in all.
    	 */
    	public void loadKey(int address, byte[] key) throws IOException, UniversalReaderException
    	{
    		if (key == null)
    		{
    			throw new NullPointerException("The key is null");
    		}
    		
    		if (key.length != 6)
    		{
    			throw new IllegalArgumentException("The key.length is invalid");
    		}
    		
    		byte[] arg = new byte[] {0x0D, (byte)(address & 0xFF), key[0], key[1], key[2], key[3], key[4], 
    				key[5]};
    		
    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
    	
    	public void authenticate(int keyType, int block, int addr, int keyNo) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {};
    		
    		checkMifareStatus(executeCmd(0x39, arg)[0]);
    	}
   
    	public byte[] readEeprom(int address, int size) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[] {};
    		
    		byte[] r = executeCmd(0x39, arg);
    		
    		checkMifareStatus(r[0]);

    		byte[] data = new byte[r.length - 1];
    		
    		System.arraycopy(r, 1, data, 0, data.length);
    		
    		return data;
    	}
    }
    
    public final class TouchScreen
    {
		private TouchScreen()
		{
			
		}
		
		/**
		 * Command 0x31; an empty reply returns null rather than an empty array, so callers must
		 * check for null.
		 */
		public TouchEvent[] getEvents() throws IOException, UniversalReaderException
		{
			byte[] r = executeCmd(0x31);
			
			if (r.length == 0)
			{
				return null;
			}
			
			return TouchEvent.obtainArray(r);
		}
    }
    
    public final class SmartCardReader
    {
    	private SmartCardReader()
		{
    		
		}    	

    	/**
    	 * Command 0x02 with one byte, 1 to power on and 0 to power off.
    	 */
    	public void setPower(boolean enabled) throws IOException, UniversalReaderException
    	{
    		byte[] arg = enabled ? new byte[] {0x01} : new byte[] {0x00};
    		
    		executeCmd(0x02, arg);
    	}
    	
    	/**
    	 * Command 0x10; the reply payload is passed whole to AnswerToReset.
    	 */
    	public AnswerToReset reset() throws IOException, UniversalReaderException
    	{
    		byte[] atr = executeCmd(0x10);

    		return new AnswerToReset(atr);
    	}

    	/**
    	 * Sends header bytes CLA, INS, P1, P2 and a length byte, then DATA, as command 0x11; with
    	 * null DATA the length byte is 0 and the argument is 5 bytes. Only the low 8 bits of each
    	 * value are kept.
    	 */
    	public ResponseAPDU write(int CLA, int INS, int P1, int P2, byte[] DATA) throws IOException, UniversalReaderException
    	{
    		int length = DATA != null ? DATA.length : 0;
    		
    		byte[] arg = new byte[length + 5];

    		arg[0] = (byte)(CLA & 0xFF);
    		arg[1] = (byte)(INS & 0xFF);
    		arg[2] = (byte)(P1 & 0xFF);
    		arg[3] = (byte)(P2 & 0xFF);
    		arg[4] = (byte)(length & 0xFF);
    		
    		if (length > 0)
    		{
    			for (int i = 0; i < length; i++)
    			{
    				arg[i + 5] = DATA[i];
    			}
    		}
    	
    		byte[] rsp = executeCmd(0x11, arg);
    		
    		return new ResponseAPDU(rsp);
    	}
    	
    	/**
    	 * Sends a caller-built APDU unchanged as command 0x11.
    	 */
    	public ResponseAPDU write(byte[] arg) throws IOException, UniversalReaderException
    	{
    		if (arg == null)
    		{
    			throw new NullPointerException("The data is null.");
    		}
    		
    		byte[] rsp = executeCmd(0x11, arg);
    		
    		return new ResponseAPDU(rsp);
    	}
    	
    	/**
    	 * Five bytes, the four header bytes and the low byte of LE as the expected length, sent as
    	 * command 0x12.
    	 */
    	public ResponseAPDU read(int CLA, int INS, int P1, int P2, int LE) throws IOException, UniversalReaderException
    	{
    		byte[] arg = new byte[5];
    		
    		arg[0] = (byte)(CLA & 0xFF);
    		arg[1] = (byte)(INS & 0xFF);
    		arg[2] = (byte)(P1 & 0xFF);
    		arg[3] = (byte)(P2 & 0xFF);
    		arg[4] = (byte)(LE & 0xFF);

    		byte[] rsp = executeCmd(0x12, arg);
    		
    		return new ResponseAPDU(rsp);
    	}
    	
    	public ResponseAPDU read(byte[] arg) throws IOException, UniversalReaderException
    	{
    		if (arg == null)
    		{
    			throw new NullPointerException("The data is null.");
    		}
    		
    		byte[] rsp = executeCmd(0x12, arg);
    		
    		return new ResponseAPDU(rsp);
    	}    	
    	
    	/**
    	 * Command 0x13; two data bytes give a 7-byte argument ending in length 0x02 and the data.
    	 */
    	public ResponseAPDU transmit(int CLA, int INS, int P1, int P2, byte[] DATA) throws IOException, UniversalReaderException
    	{
    		// Without data the length byte is omitted, giving a 4-byte APDU
    		int length = DATA != null ? DATA.length : -1;
    		
    		byte[] arg = new byte[length + 5];
    		
    		arg[0] = (byte)(CLA & 0xFF);
    		arg[1] = (byte)(INS & 0xFF);
    		arg[2] = (byte)(P1 & 0xFF);
    		arg[3] = (byte)(P2 & 0xFF);
    		
    		if (length > -1)
    		{
        		arg[4] = (byte)(length & 0xFF);

        		for (int i = 0; i < length; i++)
    			{
    				arg[i + 5] = DATA[i];
    			}
    		}
    		
    		byte[] rsp = executeCmd(0x13, arg);
    		
    		return new ResponseAPDU(rsp);
    	}  	
    	
    	public ResponseAPDU transmit(byte[] arg) throws IOException, UniversalReaderException
    	{
    		if (arg == null)
    		{
    			throw new NullPointerException("The data is null.");
    		}
    		
    		byte[] rsp = executeCmd(0x13, arg);
    		
    		return new ResponseAPDU(rsp);
    	}

    	/**
    	 * Packs one command-0x13 frame per APDU into a single write, then takes one reply per APDU
    	 * in order, each with a 5000 ms timeout. Locking the outer instance, the same monitor
    	 * executeCmd uses, keeps other commands from interleaving; an error status stops the loop
    	 * and the replies gathered so far are lost. An empty list writes zero bytes and returns an
    	 * empty list.
    	 */
    	public List<ResponseAPDU> transmit(List<byte[]> args) throws IOException, UniversalReaderException
    	{
			ByteArrayOutputStream buf = new ByteArrayOutputStream(2048);
			List<ResponseAPDU> responses = new ArrayList<ResponseAPDU>(args.size());

	    	synchronized (UniversalReader.this) 
	    	{
	    		clear();

	    		int count = 0;

				
				for (byte[] arg : args)
				{
					buf.write(0x13);
					buf.write(0);
					// ByteArrayOutputStream.write(int) keeps only the low byte, so these two calls
					// give the big-endian length; 300 bytes yield 0x01 0x2C.
					buf.write(arg.length >> 8);
					buf.write(arg.length);
					buf.write(arg);
					count++;
				}

				byte[] msg = buf.toByteArray();

				UniversalReader.this.write(msg, 0, msg.length);

				for (int i = 0; i < count; i++)
				{
					byte[] response = response(5000);

					if ((mLastStatusByte1 & 0x01) != 0)
					{
						throw new UniversalReaderException(mLastStatusByte2);
					}
					
					ResponseAPDU rsp = new ResponseAPDU(response);				
					responses.add(rsp);
				}
			}
	    	
			return responses;
		}    
    	
		/**
		 * Command 0x03; any nonzero first reply byte counts as present.
		 */
		public boolean isCardPresent() throws IOException, UniversalReaderException
		{
			byte[] r = executeCmd(0x03);
			
			return r[0] != 0;
		}
		
		/**
		 * Command 0x06 with the low byte of slotID.
		 */
		public void select(int slotID) throws IOException, UniversalReaderException
		{
			byte[] arg = new byte[] {(byte)(slotID & 0xFF)};
			
			executeCmd(0x06, arg);
		}
    }
    
    public final class BarcodeReader
    {
    	private BarcodeReader()
		{
    		
		}    	

    	/**
    	 * Command 0x21 with a 6000 ms timeout, longer than the default; the bytes are decoded with
    	 * the platform's default charset.
    	 */
    	public String read() throws IOException, UniversalReaderException
    	{
    		byte[] barcode = executeCmd(0x21, new byte[0], 6000);

    		return new String(barcode);
    	}
    }   
}
