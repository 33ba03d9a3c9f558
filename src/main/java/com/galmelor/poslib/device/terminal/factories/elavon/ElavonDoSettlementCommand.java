package com.galmelor.poslib.device.terminal.factories.elavon;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

/**
 * Settlement of the terminal's batch; the answer's terminal id and total amount fill the report
 * that is printed when the settlement succeeds.
 */
public class ElavonDoSettlementCommand extends ElavonAbstractCommand {

    public final POSlibApp app;
    public final TerminalSettlementReport terminalSettlementReport = new TerminalSettlementReport();

    public ElavonDoSettlementCommand(POSlibApp app) {
        super();
        this.app = app;
    }

    @Override
    public byte[] getBytes() {
        return message(SETTLEMENT);
    }

    @Override
    public PaymentTerminalInfo parseResult(byte[] response) {
        PaymentTerminalInfo info = super.parseResult(response);
        terminalSettlementReport.setTerminalShortId(app.getTerminalShortId());
        terminalSettlementReport.setPosId(info.getPosid());
        terminalSettlementReport.setSum(info.getAmount());
        return info;
    }

    public TerminalSettlementReport getTerminalSettlementReport() {
        return terminalSettlementReport;
    }

    @Override
    public String initMessage() {
        return null;
    }
}
