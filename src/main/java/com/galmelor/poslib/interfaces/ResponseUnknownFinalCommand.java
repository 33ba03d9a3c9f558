package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.printer.AbstractCommand;

/**
 * A command that must still run when the printout's state became unknown (such as the footer of
 * a fiscal receipt); getCommand gives the command to run.
 */
public interface ResponseUnknownFinalCommand {

	AbstractCommand getCommand();
}
