package com.galmelor.poslib;

/**
 * Marks the classes that send or handle the printer service's Intents. The actions are the
 * "org.velterix.galmelor.printer.*" strings written out where they are used (PrinterService,
 * TransactionPriorityContainer, PBLPrinterUtils); no caller reads a member of this type.
 */
public interface PrinterCommands {
}
