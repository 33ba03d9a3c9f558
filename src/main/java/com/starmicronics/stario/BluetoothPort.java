/*
 * Drives a printer over a Bluetooth RFCOMM socket. The constructor parses the settings and
 * connects, and writePort and readPort call openConnection first, which does nothing while a
 * socket is held, so they reconnect after a close. Status comes from queryStatus, which sends
 * requests and decodes replies differently for the StarLine and ESCPOS emulations.
 * beginCheckedBlock and then endCheckedBlock bracket a job, polling that status until the printer
 * confirms or a timeout passes. Model, firmware and DIP-switch queries each write a request, poll
 * for a reply and hand it to Util helpers, while the static lastStatusBytes carries replies
 * between readStatusResponse and the ESCPOS checked-block loops.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BluetoothPort extends StarIOPort
{
  /**
   * Null means not connected. openConnection returns at once while this is set, and closeNative
   * and the failure paths reset it to null so the next read or write reconnects.
   */
  public BluetoothSocket socket = null;
  public final String protocolTag = "";
  public final String deviceTag = "";
  public String portName;
  public String portSettings;
  public OutputStream outputStream;
  public InputStream inputStream;
  /**
   * Base timeout from the constructor. The polling loops raise it to at least 10000 ms;
   * openConnection's retry loop raises it only when it is 1000 or less.
   */
  public int timeoutMillis;
  /**
   * Timeout used by endCheckedBlock. It starts equal to timeoutMillis and is replaced by
   * readDipSwitch1 when Util.f gives a nonzero value.
   */
  public int endCheckedBlockTimeoutMillis;
  /**
   * Set from the options after the first ';' in portSettings; when true, writePort flushes after
   * each write.
   */
  public boolean flushOnWrite;
  /**
   * Chooses the socket kind in openConnection: true uses createRfcommSocketToServiceRecord, false
   * calls the insecure variant by reflection.
   */
  public boolean secure = false;

  /**
   * Holds either "StarLine" or "ESCPOS". openConnection sets it from the options, and the status
   * and checked-block methods branch on it.
   */
  public String emulation = "StarLine";
  /**
   * Filled, together with firmwareVersion, by readModelInfo; initPrinter and
   * getDipSwitchInformation read both right after that call.
   */
  public String modelName = "";
  public String firmwareVersion = "";

  /**
   * When true, openConnection skips the single attempt and uses the retrying loop instead.
   */
  public boolean directAddress = false;
  /**
   * -1 means no count was given; otherwise a value from 0 to 255 from parseByteValue. It adds a
   * command in beginCheckedBlock and lengthens endCheckedBlock's timeout.
   */
  public int checkedBlockCount = -1;

  public static Vector pendingChunks = new Vector();
  /**
   * Shared by all instances. readStatusResponse stores a reply containing byte 27 here, and the
   * ESCPOS checked-block loops use it instead of reading the port, then clear it once a reply of
   * at least 8 bytes has been judged.
   */
  public static byte[] lastStatusBytes = null;

  /**
   * Connects at once, so a port object exists only after openConnection succeeds;
   * endCheckedBlockTimeoutMillis starts out equal to timeoutMillis.
   */
  public BluetoothPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException
  {
    this.portName = portName;
    this.portSettings = portSettings;
    this.timeoutMillis = timeoutMillis;
    this.endCheckedBlockTimeoutMillis = timeoutMillis;

    openConnection();
  }

  /**
   * Returns false for names under three characters; otherwise compares the first three characters,
   * ignoring case, with the prefix literal.
   */
  public static boolean hasPortPrefix(String name)
  {
    if (name.length() < 3) {
      return false;
    }
    if (name.substring(0, 3).equalsIgnoreCase("")) {
      return true;
    }
    return false;
  }

  /**
   * Filters bonded devices: returns true only when the address starts with the prefix literal.
   */
  public final boolean matchesPrinterName(String address)
  {
    if (!address.startsWith("")) {
      return false;
    }

    return true;
  }

  /**
   * Marks an adapter that is not yet usable, so openConnection's retry loop records the message
   * and tries again instead of failing at once.
   */
  public class AdapterException extends Exception
  {
    private static final long serialVersionUID = -1353803433393343006L;

    public AdapterException(String message)
    {
      super(message);
    }
  }

  /**
   * Because it returns early when a socket exists, callers may invoke it before every transfer.
   * Otherwise it reads options, finds a bonded device by the name or address after the
   * three-character port prefix, and connects an RFCOMM socket. Reflection, security and argument
   * failures clear the socket and are rethrown as StarIOPortException.
   */
  public final void openConnection() throws StarIOPortException {
    if (this.socket != null) {
      return;
    }
    try {
      if (this.portSettings.contains(";")) {
        // Index just past the first ';', so settings "x;y" give the options "y"; settings without
        // ';' leave every option at its default.
        int i = this.portSettings.indexOf(';') + 1;
        String options = this.portSettings.substring(i);
        if (options.contains("")) {
          this.flushOnWrite = true;
        }
        if (options.contains("")) {
          this.secure = true;
        }
        this.emulation = (options.contains("") ? "ESCPOS" : "StarLine");
        if (options.contains("")) {
          this.directAddress = true;
        }
        if (options.contains("")) {
          // A count above 255, or an option with no digits, leaves -1.
          this.checkedBlockCount = parseByteValue(options);
        }
      }

      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter == null) {
        throw new StarIOPortException("No bluetooth adapter found");
      }

      // Without directAddress, a single attempt is made and any failure is final; with it, the
      // loop further down retries.
      if (!this.directAddress) {
        if (adapter.getState() != BluetoothAdapter.STATE_ON)
        {
          throw new StarIOPortException("bluetooth adapter is off");
        }

        // A bare three-character prefix names no device, so the first bonded device passing
        // matchesPrinterName supplies portName.
        if (this.portName.length() == 3)
        {
          findBondedDevice();
        }
        BluetoothDevice printerDevice = null;
        Set bondedDevices = adapter.getBondedDevices();

        BluetoothDevice[] devices = (BluetoothDevice[])bondedDevices.toArray(new BluetoothDevice[bondedDevices
            .toArray().length]);
        // Looks up by friendly name first, taking the first bonded device whose name equals the
        // text after the prefix.
        for (int m = 0; m < devices.length; m++) {
          if ((devices[m].getName().equals(this.portName.substring(3))) &&
              (matchesPrinterName(devices[m].getAddress())))
          {
            printerDevice = devices[m];
            break;
          }
        }
        // Falls back to matching by address, but only when that text is a well-formed Bluetooth
        // address.
        if ((printerDevice == null) && (BluetoothAdapter.checkBluetoothAddress(this.portName.substring(3)))) {
          for (int n = 0; n < devices.length; n++) {
            if ((devices[n].getAddress().equals(this.portName.substring(3))) &&
                (matchesPrinterName(devices[n].getAddress())))
            {
              printerDevice = devices[n];
              break;
            }
          }
        }
        if (printerDevice == null) {
          throw new StarIOPortException("Cannot find printer");
        }

        BluetoothSocket newSocket;
        if (this.secure) {
          newSocket = printerDevice.createRfcommSocketToServiceRecord(UUID.fromString(""));
        } else {
          Class deviceClass = printerDevice.getClass();

          Class[] parameterTypes = new Class[1];
          parameterTypes[0] = UUID.class;

          // Reflection keeps the call from being bound at compile time; a NoSuchMethodException is
          // turned into the version message in the catch below.
          Method method = deviceClass.getMethod("createInsecureRfcommSocketToServiceRecord", parameterTypes);

          UUID uuid = UUID.fromString("");

          Object[] arguments = new Object[1];
          arguments[0] = uuid;

          newSocket = ((BluetoothSocket)method.invoke(printerDevice, arguments));
        }

        this.socket = newSocket;
        // Discovery is cancelled before connecting because an active scan slows a Bluetooth
        // connection.
        if (adapter.isDiscovering()) {
          adapter.cancelDiscovery();
        }
        this.socket.connect();
        Thread.sleep(100L);
        this.outputStream = this.socket.getOutputStream();
        this.inputStream = this.socket.getInputStream();
        return;
      }

      // Retry budget of 10000 ms when timeoutMillis is 1000 or less: 500 becomes 10000, while 3000
      // stays 3000.
      int timeout = this.timeoutMillis;
      if (timeout <= 1000) {
        timeout = 10000;
      }
      long startTime = System.currentTimeMillis();

      // Retry until the adapter is ready and the socket connects, or the timeout passes.
      while (true) {
        String errorClass;
        String errorMessage;
        try {
          if (adapter.getState() != BluetoothAdapter.STATE_ON) {
            throw new AdapterException("Adapter failed: code 001");
          }
          if (!adapter.isEnabled()) {
            throw new AdapterException("Adapter failed: code 002");
          }
          if (this.portName.length() == 3) {
            findBondedDevice();
          }

          BluetoothDevice printerDevice;
          // Bonded devices are fetched again on each pass, so a pairing completed during the wait
          // is seen.
          Set bondedDevices = adapter.getBondedDevices();
          BluetoothDevice[] devices = (BluetoothDevice[])bondedDevices.toArray(new BluetoothDevice[bondedDevices
              .toArray().length]);
          int k = devices.length;
          printerDevice = null;
          for (int j = 0; j < k; j++) {
            if ((devices[j].getName().equals(this.portName.substring(3))) &&
                (matchesPrinterName(devices[j].getAddress())))
            {
              printerDevice = devices[j];
              break;
            }
          }

          if ((printerDevice == null) && (BluetoothAdapter.checkBluetoothAddress(this.portName.substring(3)))) {
            for (int m = 0; m < devices.length; m++) {
              if ((devices[m].getAddress().equals(this.portName.substring(3))) &&
                  (matchesPrinterName(devices[m].getAddress())))
              {
                printerDevice = devices[m];
                break;
              }
            }
          }

          if (printerDevice == null) {
            throw new StarIOPortException("Cannot find printer");
          }
          if (!this.secure) {
            Class deviceClass = printerDevice.getClass();

            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = UUID.class;

            Method method = deviceClass.getMethod("createInsecureRfcommSocketToServiceRecord", parameterTypes);

            UUID uuid = UUID.fromString("");

            Object[] arguments = new Object[1];
            arguments[0] = uuid;

            this.socket = ((BluetoothSocket)method.invoke(printerDevice, arguments));
          } else {
            this.socket = printerDevice.createRfcommSocketToServiceRecord(UUID.fromString(""));
          }

          if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
          }
          this.socket.connect();
          Thread.sleep(100L);
          this.outputStream = this.socket.getOutputStream();
          this.inputStream = this.socket.getInputStream();
          return;
        } catch (AdapterException adapterException) {
          errorClass = adapterException.getClass().toString();
          errorMessage = adapterException.getMessage();
        } catch (IOException connectException) {
          errorClass = connectException.getClass().toString();
          errorMessage = connectException.getMessage();
          // A failed connect closes and forgets the socket and its streams, so the next pass
          // builds a new socket.
          this.socket.close();
          this.socket = null;
          this.outputStream = null;
          this.inputStream = null;
        }
        // The deadline is checked only after a failure, and the last error's class and message go
        // into the exception text; passes are 500 ms apart.
        if (System.currentTimeMillis() - startTime > timeout) {
          throw new StarIOPortException("Failed to connect port within the timeout period." + errorClass + " : " + errorMessage);
        }
        Thread.sleep(500L);
      }
    }
    catch (InterruptedException interruptedException)
    {
    }
    catch (SecurityException securityException)
    {
      this.socket = null;
      throw new StarIOPortException(securityException.getMessage());
    }
    catch (NoSuchMethodException noSuchMethodException)
    {
      this.socket = null;
      throw new StarIOPortException("Need android version 3.1 to use unsecure method");
    }
    catch (IllegalArgumentException illegalArgumentException)
    {
      this.socket = null;
      throw new StarIOPortException(illegalArgumentException.getMessage());
    }
    catch (IllegalAccessException illegalAccessException)
    {
      this.socket = null;
      throw new StarIOPortException(illegalAccessException.getMessage());
    }
    catch (InvocationTargetException invocationTargetException)
    {
      this.socket = null;
      throw new StarIOPortException(invocationTargetException.getMessage());
    }
    catch (IOException ioException)
    {
      // Closes any half-open socket before reporting, so a later openConnection starts from a new
      // socket.
      if (this.socket != null) {
        try {
          this.socket.close();
        } catch (IOException closeException) {
        }
      }
      this.socket = null;
      ioException.printStackTrace();
      throw new StarIOPortException(ioException.getMessage());
    }
  }

  @Override
  public void closeNative()
    throws StarIOPortException
  {
    // Closes output, input, then the socket, and clears socket so openConnection will reconnect.
    // If a close fails, socket is still cleared and the error is rethrown.
    try {
      this.outputStream.close();
      this.inputStream.close();
      this.socket.close();
      Thread.sleep(500L);
      this.socket = null;
    } catch (InterruptedException interruptedException) {
    }
    catch (IOException ioException) {
      this.socket = null;
      throw new StarIOPortException(ioException.getMessage());
    }
  }

  @Override
  public void writePort(byte[] data, int offset, int length)
    throws StarIOPortException
  {
    try
    {
      // Reconnects first if the socket was closed or never opened.
      openConnection();
      // Payloads over 1024 bytes go out in 1024-byte pieces, the last one shorter. 2500 bytes are
      // written as 1024, 1024 and 452; exactly 2048 stops after two full pieces because the
      // remainder reaches 0.
      if (1024 < length)
      {
        int written = 0;
        int chunkLength = 1024;
        while (written < length)
        {
          this.outputStream.write(data, offset, chunkLength);
          written += chunkLength;
          offset += chunkLength;

          int remaining = length - written;
          if (remaining < 1024)
            chunkLength = remaining;

          try
          {
            Thread.sleep(0L);
          }
          catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
          }
        }
      }
      else
      {
        this.outputStream.write(data, offset, length);
      }

      if (this.flushOnWrite) {
        this.outputStream.flush();
      }

    }
    catch (IOException ioException)
    {
      // Any IO failure becomes this generic message; the original exception is not attached.
      throw new StarIOPortException("failed to write");
    }
  }

  @Override
  public int readPort(byte[] buffer, int offset, int length)
    throws StarIOPortException
  {
    try
    {
      openConnection();
      // Never blocks waiting: with no bytes available it returns 0, and end of stream also maps to
      // 0, so callers poll on a zero result.
      if (this.inputStream.available() == 0)
      {
        return 0;
      }
      int bytesRead = this.inputStream.read(buffer, offset, length);

      if (bytesRead != -1)
      {
        return bytesRead;
      }
      return 0;
    }
    catch (IOException ioException)
    {
      throw new StarIOPortException("Failed to read");
    }
  }

  @Override
  public void setEndCheckedBlockTimeoutMillis(int timeoutMillis)
  {
    this.endCheckedBlockTimeoutMillis = timeoutMillis;
  }

  /**
   * The printer must be online and, under StarLine, report etbAvailable; initPrinter may then
   * adjust the end timeout before the start commands are sent. It then polls until the printer
   * confirms the start, and returns the last status read.
   */
  @Override
  public StarPrinterStatus beginCheckedBlock()
    throws StarIOPortException
  {
    StarPrinterStatus status = null;
    try
    {
      status = retreiveStatus();
      if (status.offline) {
        throw new StarIOPortException("Printer is offline");
      }

      if (("StarLine" == this.emulation) && (!status.etbAvailable)) {
        throw new StarIOPortException("Checked block is not avaible for this printer");
      }

      try
      {
        initPrinter();
      }
      catch (StarIOPortException initException) {
        throw new StarIOPortException(initException.getMessage());
      }

      ArrayList commands = new ArrayList();

      // The count command goes first, and only when the options supplied a count.
      if (this.checkedBlockCount != -1) {
        commands.add(new byte[] {});
      }

      commands.add("StarLine" == this.emulation ? new byte[] {} : new byte[] {});

      commands.add("StarLine" == this.emulation ? new byte[] {} : "ESCPOS" == this.emulation ? new byte[] {} : null);

      // At least 10000 ms, so a timeoutMillis of 4000 is raised to 10000.
      int timeout = this.timeoutMillis;

      if (timeout <= 10000) {
        timeout = 10000;
      }

      long startTime = System.currentTimeMillis();

      if ("StarLine" == this.emulation) {
        commands.add(new byte[] {});

        byte[] command = concatBytes(commands);

        writePort(command, 0, command.length);
        // Polls status every 200 ms until etbCounter reads 1, failing early if the printer goes
        // offline.
        while (true) {
          status = retreiveStatus();
          if (status.offline) {
            throw new StarIOPortException("Printer is offline");
          }
          if (status.etbCounter == 1)
            break;
          try
          {
            Thread.sleep(200L);
          }
          catch (InterruptedException interruptedException)
          {
            interruptedException.printStackTrace();
          }
          if (System.currentTimeMillis() - startTime > timeout) {
            throw new TimeoutException("There was no response of the printer within the timeout period.");
          }
        }
      }
      else {
        commands.add(new byte[] {});
        byte[] response = new byte[10];
        byte[] command = concatBytes(commands);

        writePort(command, 0, command.length);

        while (true) {
          status = retreiveStatus();

          if (status.offline) {
            throw new StarIOPortException("Printer is offline");
          }

          try
          {
            Thread.sleep(100L);
          }
          catch (InterruptedException interruptedException)
          {
            interruptedException.printStackTrace();
          }

          int length;
          // A reply captured by readStatusResponse during retreiveStatus takes priority over a new
          // port read.
          if (lastStatusBytes != null) {
            length = lastStatusBytes.length;
            response = lastStatusBytes;
          }
          else {
            length = readPort(response, 0, response.length);
          }

          // Only replies of 8 or more bytes are judged. Util.g returning 0 ends the wait; any
          // other value resends the six-byte request and polls again.
          if (length >= 8)
          {
            int result = Util.g(response);
            lastStatusBytes = null;

            if (result == 0)
              break;
            writePort(new byte[] {}, 0, 6);
          }

          if (System.currentTimeMillis() - startTime > timeout) {
            throw new TimeoutException("There was no response of the printer within the timeout period.");
          }
        }
      }
      writePort(new byte[] {}, 0, 6);
    }
    catch (TimeoutException timeoutException) {
      // The loop timeouts reach callers as StarIOPortException.
      throw new StarIOPortException(timeoutException.getMessage());
    }
    return status;
  }

  /**
   * Sends the end-of-block command and waits for completion: under StarLine until etbCounter
   * reaches 2, under ESCPOS until Util.g gives 1. Any StarIOPortException inside, including an
   * offline printer under ESCPOS, is replaced by "can not write to printer".
   */
  @Override
  public StarPrinterStatus endCheckedBlock()
    throws StarIOPortException
  {
    try {
      byte[] endCommand = null;
      if ("StarLine" == this.emulation)
        endCommand = new byte[] { 23 };
      else if ("ESCPOS" == this.emulation) {
        endCommand = new byte[] {};
      }
      writePort(endCommand, 0, endCommand.length);
      writePort(new byte[] {}, 0, 6);

      int timeout = this.endCheckedBlockTimeoutMillis;

      if (timeout <= 10000) {
        timeout = 10000;
      }

      // The wait grows with the block count. It is the larger of the base (at least 10000 ms) and
      // (count + 3) seconds: a count of 20 gives 23000 ms, while the default -1 gives 2000, so
      // 10000 stays.
      if ((this.checkedBlockCount + 3) * 1000 > timeout)
      {
        timeout = (this.checkedBlockCount + 3) * 1000;
      }

      long startTime = System.currentTimeMillis();

      // The result of this first status query is discarded; the loops below start from a second
      // query.
      retreiveStatus();

      if ("StarLine" == this.emulation) {
        do {
          StarPrinterStatus currentStatus = retreiveStatus();

          // Under StarLine an offline printer is returned as a status rather than thrown, so the
          // caller must inspect it.
          if (currentStatus.offline) {
            return currentStatus;
          }

          if (currentStatus.etbCounter == 2) {
            return currentStatus;
          }
          try
          {
            Thread.sleep(200L);
          }
          catch (InterruptedException interruptedException)
          {
            interruptedException.printStackTrace();
          }
        }
        while (System.currentTimeMillis() - startTime <= timeout);
        throw new TimeoutException("There was no response of the printer within the timeout period.");
      }
      else
      {
        byte[] requestCommand = new byte[0];
        byte[] response = new byte[10];
        writePort(requestCommand, 0, 6);
        do
        {
          StarPrinterStatus currentStatus = retreiveStatus();

          if (currentStatus.offline) {
            throw new StarIOPortException("Printer is offline");
          }

          try
          {
            Thread.sleep(100L);
          }
          catch (InterruptedException interruptedException)
          {
            interruptedException.printStackTrace();
          }

          int length;
          if (lastStatusBytes != null) {
            length = lastStatusBytes.length;
            response = lastStatusBytes;
          }
          else {
            length = readPort(response, 0, response.length);
          }
          if (length >= 8)
          {
            int result = Util.g(response);
            lastStatusBytes = null;

            // Here completion is signalled by 1, whereas beginCheckedBlock waited for 0.
            if (result == 1)
              return currentStatus;
            writePort(requestCommand, 0, 6);
          }
        }
        while (System.currentTimeMillis() - startTime <= timeout);
        throw new TimeoutException("There was no response of the printer within the timeout period.");
      }
    }
    catch (TimeoutException timeoutException)
    {
      throw new StarIOPortException(timeoutException.getMessage());
    }
    catch (StarIOPortException writeException) {
      throw new StarIOPortException("can not write to printer");
    }
  }

  /**
   * Delegates to queryStatus and does nothing else.
   */
  @Override
  public StarPrinterStatus retreiveStatus()
    throws StarIOPortException
  {
    StarPrinterStatus status = queryStatus();
    return status;
  }

  /**
   * Uses queryStatus directly to reject an offline printer; readModelInfo then refreshes the
   * fields that fill the "ModelName" and "FirmwareVersion" keys.
   */
  @Override
  public Map getFirmwareInformation()
    throws StarIOPortException
  {
    StarPrinterStatus status = queryStatus();
    if (status.offline) {
      throw new StarIOPortException("printer is offline.");
    }

    HashMap information = new HashMap();
    readModelInfo();
    information.put("ModelName", this.modelName);
    information.put("FirmwareVersion", this.firmwareVersion);
    return information;
  }

  /**
   * Refreshes model data and throws unless modelName equals the one supported model string.
   * Firmware "1.0" picks one pair of request commands and any other version picks the other, both
   * ending with the footer 10, 0. Each reply is parsed by readDipSwitchCondition, and the two
   * results go to Util.h.
   */
  @Override
  public Map getDipSwitchInformation()
    throws StarIOPortException
  {
    StarPrinterStatus status = retreiveStatus();
    if (status.offline) {
      throw new StarIOPortException("printer is offline.");
    }

    readModelInfo();

    if (!this.modelName.equals("")) {
      throw new StarIOPortException("This model is not supported this method.");
    }

    byte[] firstCommand = null;
    byte[] secondCommand = null;
    byte[] commandFooter = null;

    if (this.firmwareVersion.equals("1.0")) {
      firstCommand = new byte[] {};
      secondCommand = new byte[] {};
      commandFooter = new byte[] { 10, 0 };
    } else {
      firstCommand = new byte[] {};
      secondCommand = new byte[] {};
      commandFooter = new byte[] { 10, 0 };
    }

    byte[] firstCondition = readDipSwitchCondition(firstCommand, commandFooter);
    byte[] secondCondition = readDipSwitchCondition(secondCommand, commandFooter);

    return Util.h(firstCondition, secondCondition);
  }

  /**
   * Builds a status from new printer replies. StarLine sends one request and hands replies of at
   * least 7 bytes to Util.c. ESCPOS sends three requests, labelled cover, paper, then online and
   * cash drawer, each read through readStatusResponse, and merges the first two results into the
   * third.
   */
  public final StarPrinterStatus queryStatus()
    throws StarIOPortException
  {
    StarPrinterStatus status = null;
    try
    {
      openConnection();

      if ("StarLine" == this.emulation) {
        writePort(new byte[0], 0, 9);
        status = new StarPrinterStatus();

        Thread.sleep(100L);

        // A reply shorter than 7 bytes still records rawLength but leaves the status fields unset.
        int length = readPort(status.raw, 0, status.raw.length);

        status.rawLength = length;

        if (length >= 7)
        {
          Util.c(status);
        }
      }
      else if ("ESCPOS" == this.emulation)
      {
        boolean coverOpen = false;
        boolean paperEmpty = false;

        writePort(new byte[0], 0, 9);

        StarPrinterStatus coverStatus = readStatusResponse();
        if (coverStatus.rawLength >= 1) {
          Util.b(coverStatus, "CoverOpen");
          coverOpen = coverStatus.coverOpen;
        }

        try {
          Thread.sleep(100L);
        } catch (InterruptedException interruptedException) {
        }
        writePort(new byte[0], 0, 9);

        StarPrinterStatus paperStatus = readStatusResponse();
        if (paperStatus.rawLength >= 1) {
          Util.b(paperStatus, "PaperEmpty");
          paperEmpty = paperStatus.receiptPaperEmpty;
          if (coverOpen) {
            paperStatus.coverOpen = true;
          }
        }

        try {
          Thread.sleep(100L);
        } catch (InterruptedException interruptedException) {
        }
        writePort(new byte[0], 0, 9);

        status = readStatusResponse();
        // If the third reply is empty, the merge is skipped and the status carries no flags from
        // the first two replies.
        if (status.rawLength >= 1) {
          Util.b(status, "Online/CashDrawer");

          // These branches amount to copying the two earlier flags: coverOpen takes the cover
          // reply's value and receiptPaperEmpty the paper reply's. For example, cover open with
          // paper present gives true and false.
          if (coverOpen && paperEmpty) {
            status.coverOpen = true;
            status.receiptPaperEmpty = true;
          } else if ((coverOpen) || (!paperEmpty)) {
            if ((coverOpen) && (!paperEmpty)) {
              status.coverOpen = true;
            }
            else {
              status.coverOpen = false;
            }

            status.receiptPaperEmpty = false;
          } else {
            status.coverOpen = false;
            status.receiptPaperEmpty = true;
          }

        }

      }

    }
    catch (InterruptedException interruptedException)
    {
      // Both interrupts and port errors lose their cause and report one fixed message.
      throw new StarIOPortException("unable to read status");
    }
    catch (StarIOPortException statusException)
    {
      throw new StarIOPortException("unable to read status");
    }

    return status;
  }

  /**
   * Joins byte arrays in list order, summing the sizes first so one array is allocated. Chunks of
   * 2 and 3 bytes give 5 bytes; an empty list yields an empty array.
   */
  public static byte[] concatBytes(List chunks) {
    int totalLength = 0;

    for (int j = 0; j < chunks.size(); j++) {
      totalLength += ((byte[])chunks.get(j)).length;
    }

    byte[] result = new byte[totalLength];

    int position = 0;
    for (int m = 0; m < chunks.size(); m++) {
      System.arraycopy(chunks.get(m), 0, result, position, ((byte[])chunks.get(m)).length);
      position += ((byte[])chunks.get(m)).length;
    }

    return result;
  }

  /**
   * Loads model data and goes further only for the one model string. Then only firmware whose
   * first three characters parse to 2.0 or more triggers readDipSwitch1, which may change
   * endCheckedBlockTimeoutMillis; for example "2.1x" reads as 2.1.
   */
  private void initPrinter() throws StarIOPortException {
    try {
      readModelInfo();

      if (!this.modelName.equals(""))
        return;
      try {
        if (Float.parseFloat(this.firmwareVersion.substring(0, 3)) >= 2.0F) {
          readDipSwitch1();
        }

      }
      catch (NumberFormatException numberFormatException)
      {
        throw new StarIOPortException(numberFormatException.getMessage());
      }
    } catch (StarIOPortException initException) {
      throw new StarIOPortException(initException.getMessage());
    }
  }

  /**
   * Writes a five-byte query and keeps the bytes from the first non-empty read, so a reply split
   * across reads is seen only in part. Util.k is applied with the header and footer, and a null
   * result counts as a parse failure. Otherwise Util.j's map supplies modelName and
   * firmwareVersion under the PrinterInfo key names.
   */
  public final void readModelInfo()
    throws StarIOPortException
  {
    byte[] response = null;

    byte[] requestCommand = {};
    try {
      writePort(requestCommand, 0, 5);
    } catch (StarIOPortException writeException) {
      throw new StarIOPortException(writeException.getMessage());
    }

    int timeout = this.timeoutMillis;

    if (this.timeoutMillis <= 10000) {
      timeout = 10000;
    }

    long startTime = System.currentTimeMillis();
    try
    {
      int length = 0;
      byte[] buffer = new byte[100];
      // Polls readPort back to back, with no pause, until bytes arrive or the timeout passes.
      while ((length = readPort(buffer, 0, buffer.length)) == 0) {
        if (System.currentTimeMillis() - startTime > timeout)
        {
          throw new TimeoutException("There was no response of the device within the timeout period.");
        }
      }

      response = new byte[length];
      System.arraycopy(buffer, 0, response, 0, length);
    }
    catch (TimeoutException timeoutException)
    {
      throw new StarIOPortException(timeoutException.getMessage());
    }
    catch (StarIOPortException readException)
    {
      throw new StarIOPortException(readException.getMessage());
    }

    byte[] responseHeader = {};
    byte[] responseFooter = {};

    byte[] information = Util.k(response, responseHeader, responseFooter);

    if (information == null) {
      throw new StarIOPortException("Failed to parse model and version");
    }

    Map informationMap = Util.j(information);
    this.modelName = ((String)informationMap.get(Util.PrinterInfo.MODEL_NAME.toString()));
    this.firmwareVersion = ((String)informationMap.get(Util.PrinterInfo.FW_VERSION.toString()));
  }

  /**
   * Takes the first option match, then the first run of digits inside it. "12" gives 12, while
   * "300" gives -1 because only 0 to 255 are accepted; no match or no digits also give -1.
   */
  public static int parseByteValue(String options) {
    Pattern optionPattern = Pattern.compile("");
    Matcher optionMatcher = optionPattern.matcher(options);

    if (optionMatcher.find()) {
      String option = optionMatcher.group();
      Pattern numberPattern = Pattern.compile("[0-9]+");
      Matcher numberMatcher = numberPattern.matcher(option);
      if (numberMatcher.find()) {
        int value = Integer.parseInt(numberMatcher.group());
        if (255 >= value) {
          return value;
        }
      }
    }
    return -1;
  }

  /**
   * Picks the first bonded device, in set iteration order, whose address passes
   * matchesPrinterName, and sets portName from its address; throws when no device passes.
   */
  public final void findBondedDevice()
    throws StarIOPortException
  {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    Set bondedDevices = adapter.getBondedDevices();

    BluetoothDevice[] devices = (BluetoothDevice[])bondedDevices.toArray(new BluetoothDevice[bondedDevices
      .toArray().length]);

    for (int i = 0; i < devices.length; i++) {
      String address = devices[i].getAddress();
      if (!matchesPrinterName(address))
      {
        continue;
      }
      this.portName = "" + address;
      return;
    }

    throw new StarIOPortException("Cannot find bluetooth printer");
  }

  /**
   * Waits 100 ms, then reads one reply into a new status; replies under 8 bytes are returned
   * unchanged.
   */
  public final StarPrinterStatus readStatusResponse()
    throws StarIOPortException
  {
    StarPrinterStatus status = new StarPrinterStatus();
    try
    {
      Thread.sleep(100L);
    }
    catch (InterruptedException interruptedException)
    {
    }

    int length = readPort(status.raw, 0, status.raw.length);
    status.rawLength = length;

    if (status.rawLength < 8)
    {
      return status;
    }

    // Keep the raw response for the checked-block loops when it carries an ESC sequence.
    for (int j = 0; j < status.rawLength; j++) {
      if (27 == status.raw[j]) {
        lastStatusBytes = status.raw;
        break;
      }

    }

    // For longer replies, each byte 27 skips its eight-byte sequence (j += 7 plus the loop's j++).
    // The first other byte with both bits of 0x12 set then replaces raw as a one-byte array: 27,
    // seven bytes, then 0x16 keeps only 0x16, since 0x16 & 0x12 equals 0x12. lastStatusBytes still
    // points at the full original array.
    if (status.rawLength > 8) {
      for (int j = 0; j < status.rawLength; j++) {
        if (27 == status.raw[j]) {
          j += 7;
        }
        else if (18 == (status.raw[j] & 18))
        {
          byte[] statusByte = { status.raw[j] };
          status.raw = statusByte;
          status.rawLength = status.raw.length;
          break;
        }

      }

    }

    return status;
  }

  /**
   * Sends command followed by footer as one write and keeps the bytes of the first non-empty read
   * within the timeout (at least 10000 ms). Returns what Util.k extracts using the same command
   * and footer; a null result becomes an exception.
   */
  public final byte[] readDipSwitchCondition(byte[] command, byte[] commandFooter)
    throws StarIOPortException
  {
    byte[] request = new byte[command.length + commandFooter.length];
    System.arraycopy(command, 0, request, 0, command.length);
    System.arraycopy(commandFooter, 0, request, command.length, commandFooter.length);

    try
    {
      writePort(request, 0, request.length);
    } catch (StarIOPortException writeException) {
      throw new StarIOPortException(writeException.getMessage());
    }

    int timeout = this.timeoutMillis;

    if (this.timeoutMillis <= 10000) {
      timeout = 10000;
    }

    long startTime = System.currentTimeMillis();
    byte[] response = null;
    try
    {
      int length = 0;

      byte[] buffer = new byte[100];
      while ((length = readPort(buffer, 0, buffer.length)) == 0) {
        if (System.currentTimeMillis() - startTime > timeout)
        {
          throw new TimeoutException("There was no response of the device within the timeout period.");
        }
      }

      response = new byte[length];
      System.arraycopy(buffer, 0, response, 0, length);
    }
    catch (TimeoutException timeoutException)
    {
      throw new StarIOPortException(timeoutException.getMessage());
    }
    catch (StarIOPortException readException)
    {
      throw new StarIOPortException(readException.getMessage());
    }

    byte[] condition = Util.k(response, command, commandFooter);
    if (condition == null) {
      throw new StarIOPortException("Failed to parse dip-switch1 condition.");
    }

    return condition;
  }

  /**
   * Reads the stream directly rather than through readPort, collecting bytes every 100 ms until at
   * least 7 have arrived or the timeout (at least 10000 ms) passes.
   */
  public final void readDipSwitch1()
    throws StarIOPortException
  {
    byte[] requestCommand = {};
    try {
      writePort(requestCommand, 0, 6);
    } catch (StarIOPortException writeException) {
      throw new StarIOPortException(writeException.getMessage());
    }

    int timeout = this.timeoutMillis;

    if (this.timeoutMillis <= 10000) {
      timeout = 10000;
    }

    long startTime = System.currentTimeMillis();
    byte[] response = new byte[100];
    int bytesRead;
    int offset = 0;
    try
    {
      while (true) {
        if (this.inputStream.available() > 0) {
          bytesRead = this.inputStream.read(response, offset, response.length - offset);
          offset += bytesRead;
          if (offset >= 7) {
            break;
          }
        }
        if (System.currentTimeMillis() - startTime > timeout)
        {
          throw new TimeoutException("There was no response of the device within the timeout period.");
        }
        try
        {
          Thread.sleep(100L);
        }
        catch (InterruptedException interruptedException)
        {
        }
      }

    }
    catch (IOException ioException)
    {
      throw new StarIOPortException(ioException.getMessage());
    }
    catch (TimeoutException timeoutException)
    {
      throw new StarIOPortException(timeoutException.getMessage());
    }
    int j = 0;
    // Scans for a seven-byte frame with fixed values at positions 0 to 3, 5 and 6. The bound j <=
    // offset - 7 keeps j + 6 inside the received bytes, so exactly 7 bytes check only j = 0.
    // Position 4 goes to Util.f, and a nonzero result becomes the end-of-block timeout.
    for (; j <= offset - 7; ) {
      if ((response[j] == 27) && (response[(j + 1)] == 35) && (response[(j + 2)] == 44) &&
        (response[(j + 3)] == 49) && (response[(j + 5)] == 10) && (response[(j + 6)] == 0)) {
        j += 4;
        byte[] switchBytes = new byte[1];
        switchBytes[0] = response[j];

        int result = Util.f(switchBytes, this.timeoutMillis);
        if (result != 0) {
          this.endCheckedBlockTimeoutMillis = result;
        }
        return;
      }

      j++;
    }

    // A reply with no matching frame among the received bytes counts as a parse failure.
    throw new StarIOPortException("Failed to parse dip-switch1 condition.");
  }
}
