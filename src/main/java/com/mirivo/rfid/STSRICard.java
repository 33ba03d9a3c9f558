package com.mirivo.rfid;

import java.io.IOException;

/**
 * The STSRICard class implements the memory card specification: ISO14443. 
 * 
 * 
 */
public class STSRICard extends ContactlessCard {

	/**
	 * Creates STSRICard object.
	 * 
	 * @param module
	 *            The RC663 object.
	 */
	public STSRICard(RC663 module) {
		super(module);
	}
	
	/**
	 * See Card.
	 */
	@Override
	public boolean initialize() throws IOException {
		/* Initialize block size */
		blockSize = 4;
		/* Initialize memory size */
		maxBlocks = 0;
		return true;
	} 

	/**
	 * See Card.
	 */
	@Override
	public boolean deinitialise() throws IOException {
		/*
		 * During deinitialise phase the method tries to detect the card which
		 * is in the field by sending get_uid request. Just in case this command
		 * will also reset the tag step.
		 */
		while (true) {
			// Polls every 500 ms while a card still answers. The loop ends when getUID throws
			// RFIDException or the thread is interrupted; an IOException propagates out.
			try {
				getUID();

				try {
					/*
					 * Wait for card removal
					 */
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			} catch (RFIDException e) {
				break;
			}
		}

		return true;
	}

	/**
	 * Issue completion command to the card. The command switches the tag to
	 * power down step. After this command no read/write or lock operations can
	 * be performed. 
	 * 
	 * @throws IOException
	 *             Thrown if an I/O error has occurred.
	 * @throws RFIDException
	 *             Thrown if the module or card reported an error.
	 */
	public void completion() throws IOException, RFIDException {
		// Each frame is built in a 32-byte buffer and passed with its length, which here is 1
		// byte.
		byte[] command = new byte[32];
		command[0] = (byte) 0x0F;
		mModule.transmitCard(channel, command, 1);
	}

	/**
	 * Issue reset command to the card. This command resets all volatile
	 * registers and has the same effect as a power down/ power up sequence.
	 * 
	 * @throws IOException
	 *             Thrown if an I/O error has occurred.
	 * @throws RFIDException
	 *             Thrown if the module or card reported an error.
	 */
	public void reset() throws IOException, RFIDException {
		byte[] command = new byte[32];
		command[0] = (byte) 0x0C;
		mModule.transmitCard(channel, command, 1);
	}

	/**
	 * Reads one 4-byte block from the card at the given page.
	 */
	public byte[] readBlock(int page) throws IOException, RFIDException {
		byte[] command = new byte[32];
		command[0] = (byte) 0x08;
		// The page is cast to a byte, so only its low 8 bits are sent. For example, 260 addresses
		// page 4.
		command[1] = (byte) page;
		byte[] data = mModule.transmitCard(channel, command, 2);
		// A reply that is not exactly 4 bytes is rejected with code -6.
		if (data.length != 4) {
			throw new RFIDException(-6);
		}
		return data;
	}

	/**
	 * Writes the data buffer into the card at the given page.
	 * 
	 * @param page
	 *            The page address.
	 * @param data
	 *            The data.
	 * @throws IOException
	 *             Thrown if an I/O error has occurred.
	 * @throws RFIDException
	 *             Thrown if the module or card reported an error.
	 */
	public void writeBlock(int page, byte[] data) throws IOException,
			RFIDException {
		byte[] command = new byte[32];
		command[0] = (byte) 0x09;
		command[1] = (byte) page;
		// Exactly 4 bytes are taken from data. A shorter array throws
		// ArrayIndexOutOfBoundsException, and extra bytes are ignored. Frame length 6 is opcode,
		// page and 4 data bytes.
		System.arraycopy(data, 0, command, 2, 4);
		mModule.transmitCard(channel, command, 6);
	}


	/**
	 * Returns UID of the item.
	 * 
	 * @return A byte array containing the UID.
	 * @throws IOException
	 *             Thrown if an I/O error has occurred.
	 * @throws RFIDException
	 *             Thrown if the module or card reported an error.
	 */
	public byte[] getUID() throws IOException, RFIDException {
		byte[] command = new byte[32];
		command[0] = (byte) 0x0B;

		byte[] data = mModule.transmitCard(channel, command, 1);
		// The UID reply must be exactly 8 bytes, or code -6 is thrown.
		if (data.length != 8) {
			throw new RFIDException(-6);
		}

		return data;
	}

}
