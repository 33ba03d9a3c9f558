/*
 * Assembles a command for a device. A caller picks a CommandType, appends payload bytes to the
 * TlvBuffer through the write methods, then calls buildPacket to frame the payload. The payload
 * can take single bytes, characters cut to their low byte, lists of Integers, raw arrays, or text
 * encoded as Windows-1252.
 */
package com.tellalix.cardeasemobile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class CommandMessage {
	public CommandType	commandType;
	public TlvBuffer	buffer	= new TlvBuffer();

	/**
	 * ordinal() of each constant equals the number in its trailing comment, so inserting or
	 * reordering constants changes those values.
	 */
	public enum CommandType {
		Empty, // 0
		GetConfiguration, // 1
		ResetDevice, // 2
		KeyboardStatus, // 3
		CardStatus, // 4
		DisplayText, // 5
		StartTransaction, // 6
		StartContactlessTransaction, // 7
		ContinueTransactionTRM, // 8
		ContinueTransaction, // 9
		SelectFile, // 10
		UpdateBinary, // 11
		StreamBinary, // 12
		ReadBinary, // 13
		GetSystemClock, // 14
		GetNumericData, // 15
		SetSystemClock, // 16
		OnlinePin, // 17
		P2PEStatus, // 18
		P2PEInitialise, // 19
		P2PEImport, // 20
		GetDeviceInfo, // 21
		UsbDisconnect, // 22
		Abort
		// 23
	}

	public CommandMessage(CommandType commandType) {
		this.commandType = commandType;
	}

	public CommandType getCommandType() {
		return commandType;
	}

	public void writeByte(byte value) {
		this.buffer.writeByte(value);
	}

	/**
	 * The cast keeps only the low 8 bits, so 300 is written as 44 (300 - 256).
	 */
	public void writeValue(int value) {
		this.writeByte((byte) value);
	}

	/**
	 * Each char goes through writeValue, so a character above 0xFF loses its high byte (U+20AC
	 * becomes 0xAC); a null string writes nothing.
	 */
	public void writeAsciiString(String value) {
		if (value != null) {
			char[] ca = value.toCharArray();
			for (int outerIndex = 0; outerIndex < ca.length; outerIndex++) {
				this.writeValue(ca[outerIndex]);
			}
		}
	}

	/**
	 * Every element must be an Integer, or a ClassCastException is thrown; byteValue keeps the low
	 * 8 bits of each element.
	 */
	public void writeByteList(ArrayList value) {
		byte[] storage = new byte[value.size()];

		for (int arrayindex = 0; arrayindex < value.size(); arrayindex++) {
			storage[arrayindex] = ((Integer) value.get(arrayindex)).byteValue();
		}
		this.writeBytes(storage);
	}

	public void writeBytes(byte[] storage) {
		this.buffer.write(storage, 0, storage.length);
	}

	/**
	 * XORs every byte together, so an empty array gives 0 and {0x01, 0x00, 0x02} gives 0x03.
	 */
	public final byte computeChecksum(byte[] storage) {
		byte sum = 0;
		for (int i = 0; i < storage.length; i++) {
			sum ^= storage[i];
		}
		return sum;
	}

	/**
	 * If the encoding is unsupported or the write fails, the error is only printed and nothing is
	 * appended, so the payload silently lacks the string.
	 */
	public void writeWindows1252String(String str) {
		if (str != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length());
			OutputStreamWriter out = null;
			try {
				out = new OutputStreamWriter(baos, "windows-1252");
				out.write(str, 0, str.length());
				// Close the OutputStreamWriter to ensure that all characters
				// have been converted
				out.close();

				// Extract the converted bytes from ByteArrayOutputStream
				this.writeBytes(baos.toByteArray());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Packet layout: two header bytes, payload length, payload, XOR checksum
	public byte[] buildPacket() {
		TlvBuffer buff = new TlvBuffer();
		buff.writeByte((byte) 1);
		buff.writeByte((byte) 0);
		// The payload size is cast to a byte, so a size of 256 is written as 0. The checksum then
		// covers header, length and payload: for the payload {0x05} the packet is 01 00 01 05 05,
		// since 1^0^1^5 = 5.
		buff.writeByte((byte) this.buffer.size());
		buff.write(this.buffer.toByteArray(), 0, this.buffer.size());
		buff.writeByte(this.computeChecksum(buff.toByteArray()));
		return buff.toByteArray();
	}
}
