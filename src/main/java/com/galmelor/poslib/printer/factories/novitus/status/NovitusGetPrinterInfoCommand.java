/*
 * Reads printer information in several response chunks and, once all arrive, requests daily report
 * data for the report number found in them. Chunks are stored in a static map keyed by printer,
 * shared by every instance, because each follow-up request is a new command that must add to what
 * earlier ones collected. onPostExecute parses each reply's sequence number and data, appends the
 * data, and either asks for the next chunk, retries with mode 2, or joins the chunks and extracts
 * the number. Missing or failed replies end in an alert or in a broadcast with no report data.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovitusGetPrinterInfoCommand extends NovitusAbstractCommand {

    /**
     * Created on the first matched reply; a printer's entry is removed when a run completes or
     * when an unmatched reply finds nothing collected.
     */
    public static Map<Printer, Collection<String>> printerResponses;

    @Override
    public String initMessage() {
        // The message is built once in the constructor, so later changes to commandMode inside
        // onPostExecute only affect the mode passed to the next request.
        return "@EP" + commandMode + "/" + commandType + "/\rid.txt\r\r1/";
    }

    public Matcher getMatcher(String response) {
        // Group 1 is the sequence number that drives onPostExecute, group 2 the data text up to
        // the next carriage return.
        Pattern pattern = Pattern.compile(".P@EP\\d+/(\\d+)/\\w+.txt\\r\\d+/\\d+/(.+)\\r.");
        return pattern.matcher(response);
    }

    @Override
    public long getResponseTimeout() {
        return 800;
    }

    /**
     * Collects the printer info response parts per printer; when the last part
     * arrives, reads the daily report number from the joined data.
     */
    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp context, Transaction transaction) {
        if (responseStatus.equals(ResponseStatus.SUCCESS)) {
            Matcher matcher = getMatcher(response);
            if (matcher.find()) {
                int responseNumber = Integer.valueOf(matcher.group(1));
                String receivedData = matcher.group(2);
                Collection<String> receivedPrinterResponses;
                if (printerResponses != null) {
                    receivedPrinterResponses = printerResponses.get(printer);
                    if (receivedPrinterResponses == null) {
                        receivedPrinterResponses = new ArrayList<>();
                        printerResponses.put(printer, receivedPrinterResponses);
                    }
                    // Modes 0 and 2 start a collection: stored chunks for this printer are cleared
                    // and the mode becomes 1, which is the mode the next request carries.
                    if (commandMode == 0 || commandMode == 2) {
                        commandMode = 1;
                        receivedPrinterResponses.clear();
                    }
                } else {
                    if (commandMode == 0 || commandMode == 2) {
                        commandMode = 1;
                    }
                    printerResponses = new HashMap<>();
                    receivedPrinterResponses = new ArrayList<>();
                    printerResponses.put(printer, receivedPrinterResponses);
                }
                receivedPrinterResponses.add(receivedData);

                // Number 0 asks for the next chunk; number 2 completes the run; any other number
                // only stores its chunk and sends nothing.
                if (responseNumber == 0) {
                    PBLPrinterUtils.sendGetPrinterInfoIntent(context, printer, commandMode, commandType);
                } else if (responseNumber == 2) {
                    String readyResponse = joinResponseLines(printerResponses.get(printer));

                    String[] lines = readyResponse.split("\n");
                    // Reads line 16 of the joined text; with fewer lines no report number is
                    // found.
                    String dataLine = lines.length > 15 ? lines[15] : "";
                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher dataMatcher = pattern.matcher(dataLine);
                    String dailyReportNumber = null;
                    // Takes the first digit run on that line; for example, a line reading "No 12
                    // of 30" yields 12.
                    if (dataMatcher.find()) {
                        dailyReportNumber = dataMatcher.group(0);
                    }
                    if (dailyReportNumber != null) {
                        PBLPrinterUtils.sendGetDailyReportDataIntent(context, printer, -1, -1, dailyReportNumber);
                    } else {
                        context.sendBroadcast(new Intent("org.velterix.galmelor.printer.GOT_DAILY_REPORT_DATA"));
                    }

                    // Removing the entry lets the next run start from an empty list.
                    if (printerResponses != null) {
                        printerResponses.remove(printer);
                    }
                }
            } else {
                // For a reply that does not match: if chunks were already collected, request again
                // in mode 2, whose reply clears them and starts over; with nothing collected, drop
                // the entry and alert.
                if (printerResponses != null) {
                    Collection<String> receivedPrinterResponses = printerResponses.get(printer);
                    if (receivedPrinterResponses != null && receivedPrinterResponses.size() >= 1) {
                        PBLPrinterUtils.sendGetPrinterInfoIntent(context, printer, 2, commandType);
                    } else {
                        printerResponses.remove(printer);
                        showGetPrinterInfoAlert(context);
                    }
                } else {
                    // With no map at all, the broadcast is sent without requesting report data.
                    context.sendBroadcast(new Intent("org.velterix.galmelor.printer.GOT_DAILY_REPORT_DATA"));
                }
            }
        } else if (responseStatus.equals(ResponseStatus.FAILED)) {
            // A FAILED reply retries in mode 2 if chunks exist, otherwise alerts; any other status
            // is not handled here.
            if (printerResponses != null) {
                Collection<String> receivedPrinterResponses = printerResponses.get(printer);
                if (receivedPrinterResponses != null && receivedPrinterResponses.size() >= 1) {
                    PBLPrinterUtils.sendGetPrinterInfoIntent(context, printer, 2, commandType);
                } else {
                    showGetPrinterInfoAlert(context);
                }
            } else {
                showGetPrinterInfoAlert(context);
            }
        }
        super.onPostExecute(responseStatus, response, context, transaction);
    }

    private String joinResponseLines(Collection<String> receiveList) {
        StringBuilder builder = new StringBuilder();
        for (String line : receiveList) {
            // Carriage returns and asterisks both become line breaks, so the line index used above
            // counts both kinds of separator; chunks are joined in arrival order.
            builder.append(line.replaceAll("\r", "\n").replaceAll("\\*", "\n"));
        }
        Log.i(getTag(), builder.toString());
        return builder.toString();
    }

    private void showGetPrinterInfoAlert(POSlibApp context) {
        Intent alertIntent = new Intent("action_show_alert_get_printer_info");
        alertIntent.putExtra("bundle_printer_id", printer.getId().toString());
        alertIntent.putExtra("dialog_alert", AlertType.showAlertGetPrinterInfo);
        alertIntent.putExtra("dialog_title", context.getString(R.string.printing_get_printer_info_data_title));
        alertIntent.putExtra("dialog_message", context.getString(R.string.printing_get_printer_info_data_message));
        context.sendBroadcast(alertIntent);
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    public NovitusGetPrinterInfoCommand(Printer printer, int commandMode, int commandType) {
        super(printer, OrderPrintType.other);
        this.commandMode = commandMode;
        this.commandType = commandType;
        this.message = initMessage();
    }

    public NovitusGetPrinterInfoCommand(Printer printer) {
        super(printer, OrderPrintType.other);
        this.commandMode = 0;
        this.commandType = 5;
        this.message = initMessage();
    }

    public NovitusGetPrinterInfoCommand() {
    }
}
