/*
 * Builds a Posnet "ecprndoc" command that asks the printer for documents within one minute either
 * side of a receipt time. The command form depends on the printer protocol: POSNET_ONLINE printers
 * get one field set and other printers get another. When the answer succeeds and the transaction
 * came from an app, the raw response is forwarded to that device with
 * AppSendConnectionUtils.sendPrintIntent. The command uses a longer response timeout than the
 * other commands shown here.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PosnetReceiptCopyCommand extends PosnetAbstractCommand {
    public final Date receiptDate;
    /**
     * Formats as date, semicolon, then hours and minutes.
     */
    public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd;HH:mm", Locale.ENGLISH);

    public PosnetReceiptCopyCommand(Printer printer, Date receiptDate) {
        super(printer, OrderPrintType.trial);

        // receiptDate must be set before initMessage, which reads it.
        this.receiptDate = receiptDate;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        // The search window is receiptDate minus one minute to plus one minute, so a receipt at
        // 14:30 is searched from 14:29 to 14:31 on its date.
        Calendar from = Calendar.getInstance();
        from.setTime(receiptDate);
        from.add(Calendar.MINUTE, -1);
        Calendar to = Calendar.getInstance();
        to.setTime(receiptDate);
        to.add(Calendar.MINUTE, 1);

        // POSNET_ONLINE printers get type 5 and no sd field; other printers get sd1 and type 0.
        if(printer.getProtocol() == Printer.Protocol.POSNET_ONLINE){
            return String.format("ecprndoc\tty5\tfd%s\ttd%s\t", dateTimeFormat.format(from.getTime()),
                    dateTimeFormat.format(to.getTime()));
        }
        else {
            return String.format("ecprndoc\tsd1\tty0\tfd%s\ttd%s\t", dateTimeFormat.format(from.getTime()),
                    dateTimeFormat.format(to.getTime()));
        }
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp context, Transaction transaction) {
        super.onPostExecute(status, response, context, transaction);
        // Nothing is forwarded on failure, and only app transactions are forwarded; an IOException
        // is logged and dropped.
        if(status.equals(ResponseStatus.SUCCESS)) {
            if (transaction.isAppTransaction()) {
                try {
                    // The command's own id and the unparsed response are sent, so the receiving
                    // device handles the document text.
                    AppSendConnectionUtils.sendPrintIntent(context, status, transaction.getDevice(), transaction, getId(), response);
                }
                catch (IOException e) {
                    Log.e("GalmeLor", e.toString(), e);
                }
            }
        }
    }

    @Override
    public long getResponseTimeout() {
        // 800 is the largest timeout among these commands.
        return 800L;
    }
}
