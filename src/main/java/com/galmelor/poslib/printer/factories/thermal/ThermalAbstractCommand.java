package com.galmelor.poslib.printer.factories.thermal;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

/**
 * Base for THERMAL protocol commands. The printers speak the same framing as Novitus (ESC P,
 * message, optional checksum, ESC \, then DLE and optionally ENQ status requests), which is why
 * ThermalCommandFactory mixes Novitus commands in; each command names its own code (getCommand).
 */
public abstract class ThermalAbstractCommand extends NovitusAbstractCommand {

	public ThermalAbstractCommand(Printer printer, OrderPrintType type) {
		super(printer, type);
	}

	public ThermalAbstractCommand() {
	}

	/** The protocol code of this command, such as "$h" or "#s". */
	public abstract String getCommand();

	@Override
	public Printer.Protocol getProtocol() {
		return Printer.Protocol.THERMAL;
	}
}
