/*
 * Builds the byte sequences for each pin pad request as PinPadRequest.DisplayMessage objects, each
 * tagged with a CommandType and filled by appending header bytes and then an optional body. Every
 * no-argument command is just a six-byte header, while the others compute their length fields from
 * bodies built by the helpers further down. buildTransactionData makes the tag-length-value list
 * shared by the contact and contactless start commands, buildIssuerData makes the optional body of
 * the continue command, and buildTextBlocks with encodeText make display text. The class keeps no
 * state, so the builders can be called in any order.
 */
package com.tellalix.cardeasemobile;

import android.util.Log;

import com.tellalix.AuthorisationEntity;
import com.tellalix.ICCTag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

abstract class PinPadCommands {

    /**
     * Header only; the last two bytes are zero, and in the commands that carry a body those two
     * bytes hold the body length (setDateAndTimeCommand sends 0x00 0x0D for its 13-byte body).
     */
    public static PinPadRequest.DisplayMessage getInformationCommand() {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.GetInformation);
        command.appendInt(0xD1);
        command.appendInt(0x01);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        return command;
    }

    /**
     * The header ends in 0x01 because exactly one body byte, fileNumber, follows it.
     */
    public static PinPadRequest.DisplayMessage startFileLoadCommand(byte fileNumber) {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.StartFileLoad);
        command.appendInt(0x00);
        command.appendInt(0xA4);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x01);
        command.appendByte(fileNumber);
        return command;
    }

    public static PinPadRequest.DisplayMessage keyboardStatusCommand() {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.KeyboardStatus);
        command.appendInt(0xD1);
        command.appendInt(0x05);
        command.appendInt(0x01);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        return command;
    }

    /**
     * The body is an 0xE0 container holding five tag-length-value items, and both length bytes
     * grow with the message; for a 5-byte message the inner items take 3+3+2+5+3+3 = 19 = 0x0E+5
     * bytes, and the outer length adds the 0xE0 tag and its length byte, giving 21 = 0x10+5.
     */
    public static PinPadRequest.DisplayMessage retrieveNumberCommand(int lastButton, String message) {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.RetrieveNumber);
        command.appendInt(0xD1);
        command.appendInt(0x06);
        command.appendInt(0x00);
        command.appendInt(0x00);
        // The message is encoded with the default ISO-8859-1 code page before any length is
        // written, because both length bytes depend on its encoded byte count.
        byte[] messageBytes = encodeText(message, 0);
        command.appendInt(0x00);
        command.appendInt(0x10 + messageBytes.length);
        command.appendInt(0xE0);
        command.appendInt(0x0E + messageBytes.length);
        command.appendInt(0xC1);
        command.appendInt(0x01);
        command.appendInt(0xC1);
        command.appendInt(0xC2);
        command.appendInt(0x01);
        // The cast keeps only the low eight bits of lastButton.
        command.appendByte((byte) lastButton);
        command.appendInt(0xC3);
        command.appendInt(messageBytes.length);
        command.appendBytes(messageBytes);
        command.appendInt(0xC4);
        command.appendInt(0x01);
        command.appendInt(0x00);
        command.appendInt(0xC5);
        command.appendInt(0x01);
        command.appendInt(0x00);
        return command;
    }

    /**
     * Wraps buildTransactionData in an 0xE0 container; the header's high length byte is fixed at
     * 0x00, so the whole body has to stay below 256 bytes.
     */
    public static PinPadRequest.DisplayMessage startContactlessTransactionCommand(String amountStr,
                                                                             long cashBackAmount,
                                                                             String currencyStr,
                                                                             String countryStr,
                                                                             TransactionTypeEnum txType,
                                                                             boolean clearPrevTransactionTransactionState) {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(
                PinPadRequest.DisplayMessage.CommandType.StartContactlessTransaction);
        command.appendInt(0xD0);
        command.appendInt(0xD3);
        command.appendInt(0x00);
        command.appendInt(0x00);
        ArrayList emvTransactionDataBytes =
            buildTransactionData(amountStr, cashBackAmount, txType, currencyStr, countryStr, clearPrevTransactionTransactionState);
        command.appendInt(0x00);
        // The extra 2 covers the 0xE0 tag and its length byte; with three-digit currency and
        // country codes and a non-refund type the data is 33 bytes, so this sends 35 (0x23) and
        // then 0xE0 and 33 (0x21).
        command.appendInt(emvTransactionDataBytes.size() + 2);
        command.appendInt(0xE0);
        command.appendInt(emvTransactionDataBytes.size());
        command.appendList(emvTransactionDataBytes);
        return command;
    }

    public static PinPadRequest.DisplayMessage getDateAndTimeCommand() {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.GetDateAndTime);
        command.appendInt(0xD1);
        command.appendInt(0x03);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        return command;
    }

    public static PinPadRequest.DisplayMessage cardStatusCommand() {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.CardStatus);
        command.appendInt(0xD1);
        command.appendInt(0x04);
        command.appendInt(0x01);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        return command;
    }

    public static PinPadRequest.DisplayMessage endFileLoadCommand() {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.EndFileLoad);
        command.appendInt(0x00);
        command.appendInt(0xD7);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        return command;
    }

    /**
     * Unlike the start commands, the body length here is a full two-byte value and the container
     * length comes from TlvUtils.encodeLength, so issuer data of any size fits the header.
     */
    public static PinPadRequest.DisplayMessage continueEmvTransactionCommand(BundleOutputType onlineAuthorisationComplete,
                                                                        AuthorisationResult authorisationResult) {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.ContinueEMVTransaction);
        command.appendInt(0xD0);
        command.appendInt(0xD1);
        command.appendInt(0x00);
        command.appendInt(0x00);

        ArrayList issuerDataBytes =
            buildIssuerData(onlineAuthorisationComplete, authorisationResult);
        // An empty list from buildIssuerData, such as for non-online results, sends a zero body
        // length and no 0xE0 container.
        if (issuerDataBytes.size() != 0) {
            byte[] sizeValue = TlvUtils.encodeLength(issuerDataBytes.size());
            // The body is the data plus the 0xE0 tag plus the length field; with 20 data bytes and
            // a one-byte sizeValue the total is 22, sent as upper 0x00 and lower 0x16.
            int upper = ((issuerDataBytes.size() + (1 + sizeValue.length)) & 0xFF00) >> 8;
            int lower = (issuerDataBytes.size() + (1 + sizeValue.length)) & 0xFF;
            command.appendInt(upper);
            command.appendInt(lower);
            command.appendInt(0xE0);
            command.appendBytes(sizeValue);
            // The list holds boxed Integer values, so each one is unboxed and appended on its own.
            for (int i = 0; i < issuerDataBytes.size(); i++) {
                command.appendInt((Integer) issuerDataBytes.get(i));
            }
        } else {
            command.appendInt(0x00);
            command.appendInt(0x00);
        }

        return command;
    }

    /**
     * Same layout as startContactlessTransactionCommand except for the second header byte and the
     * CommandType; note that txType comes before currencyStr in this parameter list but after
     * countryStr in the contactless one.
     */
    public static PinPadRequest.DisplayMessage startEmvTransactionCommand(String amountStr,
                                                             long cashBackAmount,
                                                             TransactionTypeEnum txType,
                                                             String currencyStr,
                                                             String countryStr,
                                                             boolean clearPrevTransactionState) {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.StartEMVTransaction);
        command.appendInt(0xD0);
        command.appendInt(0xD0);
        command.appendInt(0x00);
        command.appendInt(0x00);
        ArrayList emvTransactionDataBytes =
            buildTransactionData(amountStr, cashBackAmount, txType, currencyStr, countryStr, clearPrevTransactionState);
        command.appendInt(0x00);
        command.appendInt(emvTransactionDataBytes.size() + 2);
        command.appendInt(0xE0);
        command.appendInt(emvTransactionDataBytes.size());
        command.appendList(emvTransactionDataBytes);
        return command;
    }

    public static PinPadRequest.DisplayMessage setDateAndTimeCommand(Date dateDate) {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.SetDateAndTime);
        command.appendInt(0xD1);
        command.appendInt(0x03);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        // The 0x0D body is 0xE0, its length 0x0B, then two 5-byte items: tag 0x9A with a 3-byte
        // date, and tag 0x9F21 with a 3-byte time.
        command.appendInt(0x0D);
        command.appendInt(0xE0);
        command.appendInt(0x0B);
        command.appendInt(0x9A);
        command.appendInt(0x03);

        // The six formatted digits are packed two per byte by TlvUtils.hexToBytes, so each pair of
        // decimal digits becomes one byte that reads the same in hex.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd", Locale.US);
        String ddmmyy = dateFormatter.format(dateDate);
        command.appendBytes(TlvUtils.hexToBytes(ddmmyy));

        command.appendInt(0x9F);
        command.appendInt(0x21);
        command.appendInt(0x03);

        SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss", Locale.US);
        String hhmmss = timeFormatter.format(dateDate);
        command.appendBytes(TlvUtils.hexToBytes(hhmmss));
        return command;
    }

    /*
        00 D6 offset[23..16] offset[15..8] length[15..8] length[7..0] offset[7..0] data
     */
    public static PinPadRequest.DisplayMessage writeFileCommand(byte[] data, int offset) {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.WriteFile);
        command.appendInt(0x00);
        command.appendInt(0xD6);
        // Only bits 8 to 23 of offset go here; any bits above 23 are dropped by the mask.
        command.appendInt((offset & 0x00FF0000) >> (8 * 2));
        command.appendInt((offset & 0x0000FF00) >> 8);
        int length = data.length + 1;
        command.appendInt((length & 0xFF00) >> 8);
        command.appendInt(length & 0xFF);
        command.appendInt(offset & 0xFF);
        command.appendBytes(data);
        return command;
    }

    public static PinPadRequest.DisplayMessage displayTextCommand(String[] stringsToDisplay, String type) {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.DisplayText);
        command.appendInt(0xD1);
        command.appendInt(0x02);
        // type must be a decimal integer string, or Integer.parseInt throws NumberFormatException;
        // the same number is both the third header byte and the code page given to encodeText.
        command.appendInt(Integer.parseInt(type));

        ArrayList textBlocks = buildTextBlocks(stringsToDisplay, Integer.parseInt(type));
        // After the block count and a zero byte, the header holds the total byte count of all
        // blocks in a single byte.
        command.appendInt(textBlocks.size());
        command.appendInt(0x00);
        command.appendInt((totalSize(textBlocks)));
        // Each block's Integer entries are appended in order, so the body is the blocks laid end
        // to end.
        for (int i = 0; i < textBlocks.size(); i++) {
            ArrayList block = (ArrayList) textBlocks.get(i);
            for (int j = 0; j < block.size(); j++) {
                command.appendInt((Integer) block.get(j));
            }
        }
        return command;
    }

    /**
     * The fixed lengths 0x06, 0x04 and 0x02 describe a two-byte language value, so languageStr is
     * expected to encode to exactly two ISO-8859-1 bytes.
     */
    public static PinPadRequest.DisplayMessage setLanguageCommand(String languageStr) {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.SetLanguage);
        command.appendInt(0xD1);
        command.appendInt(0x07);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x06);

        command.appendInt(0xE0);
        command.appendInt(0x04);
        command.appendInt(0xC1);
        command.appendInt(0x02);

        byte[] languageStringBytes = encodeText(languageStr, 0);

        command.appendBytes(languageStringBytes);
        return command;
    }

    public static PinPadRequest.DisplayMessage restartDeviceCommand() {
        PinPadRequest.DisplayMessage command =
            new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.RestartDevice);
        command.appendInt(0xD1);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        return command;
    }

    public static PinPadRequest.DisplayMessage keyStatusCommand() {
        PinPadRequest.DisplayMessage command =
                new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.KeyStatus);
        command.appendInt(0xD2);
        command.appendInt(0xD0);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        return command;
    }

    public static PinPadRequest.DisplayMessage abortCommand() {
        PinPadRequest.DisplayMessage command =
                new PinPadRequest.DisplayMessage(PinPadRequest.DisplayMessage.CommandType.Abort);
        command.appendInt(0xD0);
        command.appendInt(0xDF);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        command.appendInt(0x00);
        return command;
    }

    /**
     * Sums the entry counts of the per-block lists, which equals the number of bytes
     * displayTextCommand appends for them.
     */
    public static int totalSize(ArrayList textBlocks) {
        int count = 0;
        for (int i = 0; i < textBlocks.size(); i++) {
            count += ((ArrayList) textBlocks.get(i)).size();
        }
        return count;
    }

    /**
     * Each non-empty string becomes one block of 0x00, length, encoded text, 0x00, 0xFF and the
     * string's index; for "HI" at index 2 that is 0x00, 3, 'H', 'I', 0x00, 0xFF, 2, seven entries.
     */
    public static ArrayList buildTextBlocks(String[] stringsToDisplay, int type) {
        ArrayList textBlocks = new ArrayList();
        for (int i = 0; i < stringsToDisplay.length; i++) {
            // Do not send empty messages
            if (stringsToDisplay[i].length() == 0) {
                continue;
            }
            ArrayList textBlock = new ArrayList();
            // The length byte comes from the string's character count plus one, not from the
            // encoded byte count.
            textBlock.add(0x00);
            // +1 for null terminator
            textBlock.add((stringsToDisplay[i].length() + 1));
            byte[] messageBytes =
                encodeText(stringsToDisplay[i], type);

            for (int j = 0; j < messageBytes.length; j++) {
                textBlock.add((int) messageBytes[j]);
            }
            // Null Terminator
            textBlock.add(0x00);

            textBlock.add(0xFF);
            // The index is the position in stringsToDisplay, so a skipped empty string leaves a
            // gap in the indices that follow.
            textBlock.add(i);
            textBlocks.add(textBlock);
        }
        return textBlocks;
    }

    // Code pages 1 to 9 select ISO-8859-2 to ISO-8859-10; anything else uses ISO-8859-1.
    public static byte[] encodeText(String text, int codePage) {
        // Starts as an empty array, which is what callers get if any exception below is caught.
        byte[] retVal =  new byte[0];
        String encoding;
        switch(codePage) {
            case 1:
                encoding = "ISO-8859-2";
                break;
            case 2:
                encoding = "ISO-8859-3";
                break;
            case 3:
                encoding = "ISO-8859-4";
                break;
            case 4:
                encoding = "ISO-8859-5";
                break;
            case 5:
                encoding = "ISO-8859-6";
                break;
            case 6:
                encoding = "ISO-8859-7";
                break;
            case 7:
                encoding = "ISO-8859-8";
                break;
            case 8:
                encoding = "ISO-8859-9";
                break;
            case 9:
                encoding = "ISO-8859-10";
                break;
            default:
                encoding = "ISO-8859-1";
                break;
        }
        // The string length is only the starting capacity; the stream grows as needed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(text.length());
        try {
            OutputStreamWriter writer;
            // If the runtime lacks the selected charset, the text is encoded as ISO-8859-1 instead
            // and the fallback is logged.
            if(Charset.isSupported(encoding))
                writer = new OutputStreamWriter(outputStream, encoding);
            else {
                Log.d("Bluepad50PinPad", "Error: Unsupported Charset " + encoding);
                writer = new OutputStreamWriter(outputStream, "ISO-8859-1");
            }
            writer.write(text, 0, text.length());
            // Closing flushes the writer's buffered characters into the stream, so it must happen
            // before toByteArray or the result could be short.
            writer.close();
            retVal = outputStream.toByteArray();
        } catch (IllegalCharsetNameException icne) {
            icne.printStackTrace();
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns issuer data as a list of byte values for continueEmvTransactionCommand, and it is
     * non-empty only for an OnlineAuthorisationComplete response whose status is not
     * serverUnavailable and whose authorisation entity is neither Acquirer nor CardAcceptor. Tags
     * with ID 0x91 are re-encoded whole, IssuerScriptData values are added as raw bytes, and one
     * 0x8a response code is always written last.
     */
    public static ArrayList buildIssuerData(BundleOutputType responseType,
                                             AuthorisationResult authorisationResult) {
        int i;
        ICCTag responseCode = null;
        TlvBuffer assembler = null;
        List tags = null;
        String respCode = null;
        switch (responseType) {
            case OnlineAuthorisationComplete:
                if(authorisationResult.getStatus() != ProcessingState.serverUnavailable) {
                    AuthorisationEntity id = authorisationResult.getAuthorisationEntity();
                    // Breaking here leaves assembler null, so the method returns an empty list.
                    if(id == AuthorisationEntity.Acquirer || id == AuthorisationEntity.CardAcceptor) {
                        break;
                    }

                    assembler = new TlvBuffer();
                    tags = authorisationResult.getIccTags();

                    if (tags != null && tags.size() > 0) {
                        for (i = 0; i < tags.size(); i++) {
                            // Tag IDs are matched as strings, ignoring case, so "0x91" and "0X91"
                            // both match.
                            if ("0x91".compareToIgnoreCase(((ICCTag) tags.get(i)).getID()) == 0) {
                                byte[] retTag = TlvUtils.encodeTag((ICCTag) tags.get(i));
                                assembler.write(retTag, 0, retTag.length);
                            } else if ("IssuerScriptData".compareToIgnoreCase(((ICCTag) tags.get(i)).getID()) == 0) {
                                String script = ((ICCTag) tags.get(i)).getValue();
                                // Skip leading '0' and 'F' padding characters
                                int offset = 0;
                                for (int k = 0; k < script.length(); k++) {
                                    char tmpChar = script.charAt(k);
                                    if (tmpChar == '0' || tmpChar == 'F' || tmpChar == 'f') {
                                        offset++;
                                    } else {
                                        break;
                                    }
                                }
                                // A script made only of padding characters, or an empty one, adds
                                // nothing.
                                if(offset < script.length()) {
                                    byte[] scriptData = TlvUtils.hexToBytes(script.substring(offset));
                                    assembler.write(scriptData, 0, scriptData.length);
                                }
                            } else if ("0x8a".compareToIgnoreCase(((ICCTag) tags.get(i)).getID()) == 0) {
                                // Each matching tag overwrites the last one, so only the last 0x8a
                                // tag in the list is kept, and it is written after the loop so the
                                // response code follows all other tags.
                                responseCode = (ICCTag) tags.get(i);
                            }
                        }
                    }
                    // Approved and rejected statuses each get their own fixed code, and every
                    // other status gets a third.
                    if (responseCode == null) {
                        // No response code tag was received, so derive one from the processing state
                        if (authorisationResult.getStatus() == ProcessingState.approved) {
                            respCode = "3030";
                        } else if (authorisationResult.getStatus() == ProcessingState.rejected) {
                            respCode = "3032";
                        } else {
                            respCode = "3531";
                        }
                        responseCode = new ICCTag("0x8a", respCode);
                    }
                    byte[] retTag = TlvUtils.encodeTag(responseCode);
                    assembler.write(retTag, 0, retTag.length);
                }
                break;
            default:
        }

        ArrayList bytes = new ArrayList();
        // Each byte is widened to an int with its sign, so values from 0x80 upwards become
        // negative entries.
        if (assembler != null && assembler.size() > 0) {
            byte[] eRes = assembler.toByteArray();
            for (byte data : eRes) {
                bytes.add((int) data);
            }
        }
        return bytes;
    }

    /**
     * Builds six tag-length-value items in a fixed order: amount, date, time, transaction type,
     * currency and country. With three-digit currency and country codes the list has 33 entries,
     * or 39 for a refund with clearPrevTransactionState set.
     */
    public static ArrayList buildTransactionData(String amountStr, long cashBackAmount, TransactionTypeEnum txType,
                                                  String currencyStr, String countryStr, boolean clearPrevTransactionState) {
        ArrayList buffer = new ArrayList();

        // Amount
        buffer.add(0x9F);
        buffer.add(0x02);
        buffer.add(0x06);
        // The combined amount string is parsed as a long, which throws NumberFormatException on
        // non-digits, then zero-padded to 12 digits and packed into the six bytes declared above;
        // 1250 becomes "000000001250" and then 00 00 00 00 12 50.
        String amount = CardDataUtils.addToString(amountStr, cashBackAmount);
        byte[] amountBytes = TlvUtils.hexToBytes(String.format(Locale.US, "%012d", Long.parseLong(amount)));
        for (byte amountByte : amountBytes) {
            buffer.add((int) amountByte);
        }


        // Date
        buffer.add(0x9A);
        buffer.add(0x03);
        // Date and time come from two separate Date objects, each read when its item is built.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd", Locale.US);
        String date = dateFormatter.format(new Date());
        byte[] dateBytes = TlvUtils.hexToBytes(date);
        for (byte dateByte : dateBytes) {
            buffer.add((int) dateByte);
        }

        // Time
        buffer.add(0x9F);
        buffer.add(0x21);
        buffer.add(0x03);
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss", Locale.US);
        String time = timeFormatter.format(new Date());
        byte[] timeBytes = TlvUtils.hexToBytes(time);
        for (byte timeByte : timeBytes) {
            buffer.add((int) timeByte);
        }

        // Transaction Type
        buffer.add(0x9C);
        buffer.add(0x01);
        // A refund sends type 0x20, and with clearPrevTransactionState it also adds a 0x9F33 item
        // with three fixed value bytes; every other type sends 0x00 and no extra item.
        if (txType == TransactionTypeEnum.REFUND) {
            buffer.add(0x20);
            if(clearPrevTransactionState) {
                    buffer.add(0x9F);
                    buffer.add(0x33);
                    buffer.add(0x03);
                    buffer.add(0xE0);
                    buffer.add(0x08);
                    buffer.add(0xC8);
            }
        } else {
            buffer.add(0x00);
        }

        // Transaction Currency Code
        buffer.add(0x5F);
        buffer.add(0x2A);
        buffer.add(0x02);
        // A leading "0" pads a three-digit code to four digits so it packs into the declared two
        // bytes; "826" becomes "0826" and then 0x08 0x26.
        byte[] currencyBytes = TlvUtils.hexToBytes("0" + currencyStr);
        for (byte currencyByte : currencyBytes) {
            buffer.add((int) currencyByte);
        }

        // Terminal Country Code
        buffer.add(0x9F);
        buffer.add(0x1A);
        buffer.add(0x02);
        byte[] countryBytes = TlvUtils.hexToBytes("0" + countryStr);
        for (byte countryByte : countryBytes) {
            buffer.add((int) countryByte);
        }


        return buffer;
    }
}
