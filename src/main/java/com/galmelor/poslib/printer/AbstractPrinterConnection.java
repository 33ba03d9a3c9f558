/*
 * Runs one printer Transaction over a connection whose opening, closing, writing and reading are
 * left to subclasses. execute opens the connection and sends each command through runTransaction
 * and runCommand. It then closes the connection when asked to close after each queue or when
 * something failed. runCommand writes a command, then reads and lets the command decode the
 * accumulated reply, retrying with sleeps set by retryMultipliers; pax_socket and app connections
 * follow their own rules. Exceptions from the subclass hooks surface in execute, where they are
 * logged and become UNKNOWN.
 */
package com.galmelor.poslib.printer;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnResponseUnknown;
import com.galmelor.poslib.interfaces.ResponseUnknownFinalCommand;
import com.galmelor.poslib.utils.PBLLog;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;

public abstract class AbstractPrinterConnection {
	
	/**
	 * Eighteen entries of 1 and five of 3. Each undecoded read sleeps multiplier times the
	 * command's response timeout, so with a timeout of 100 a full run waits 18×100 + 5×300 = 3300
	 * before giving up, including a sleep after the last read.
	 */
	public static final int[] retryMultipliers = new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3};
	
	protected POSlibApp app;
	protected Printer printer;
	protected Transaction transaction;
	protected boolean closeAfterQueueEmpty;

	public AbstractPrinterConnection(Transaction transaction, Printer printer, POSlibApp app, boolean closeAfterQueueEmpty) {
		this.transaction = transaction;
		this.printer = printer ;
		this.app = app;
		this.closeAfterQueueEmpty = closeAfterQueueEmpty;
	}

	public final ResponseStatus execute() {
		ResponseStatus status = ResponseStatus.SUCCESS;
		boolean isSuccess = true;

		try {
			initConnection();
		} catch (Exception e) {
			PBLLog.e(this, "can't connect with %s printer [%s]", printer.getConnectionType().name(), e.toString());
			isSuccess = false;
			status = ResponseStatus.UNKNOWN;
		}

		if (isSuccess) {
			try {
				// run commands
				status = runTransaction(transaction);
				isSuccess = status != ResponseStatus.UNKNOWN;
			} catch (Exception e) {
				PBLLog.e(this, e, "%s printer communication error", printer.getConnectionType().name());
				isSuccess = false;
				status = ResponseStatus.UNKNOWN;
			}
		}

		try {
			// Only UNKNOWN counts as failure here, so a FAILED command keeps the connection open
			// unless closeAfterQueueEmpty is set. The argument tells the subclass whether the run
			// succeeded.
			if (closeAfterQueueEmpty || !isSuccess) {
				closeConnection(isSuccess);
			}
		} catch (Exception e) {
			PBLLog.e(this, e, "%s printer close error", printer.getConnectionType().name());
		}

		return status;
	}



	public final ResponseStatus runTransaction(Transaction transaction) {
		// A null transaction is logged and counted as success.
		if (transaction == null){
			PBLLog.e(this, "null transaction in printer queue");
			return ResponseStatus.SUCCESS;
		}

		/* run each command */
		for (AbstractCommand cmd : transaction.getCommands()) {
			// Null commands and those whose skip() returns true are passed over without affecting
			// the result.
			if (cmd != null && !cmd.skip()) {
				/* run command */
				ResponseStatus st = runCommand(cmd, transaction);
				if (st != ResponseStatus.SUCCESS) {
					// Any status other than SUCCESS, FAILED included, stops the transaction. For
					// an OnResponseUnknown command, every ResponseUnknownFinalCommand in the
					// transaction runs first, with its result ignored, and then
					// sendResponseUnknown is called.
					if (cmd instanceof OnResponseUnknown) {
						for (AbstractCommand finalCommand : transaction.getCommands()) {
							if(finalCommand instanceof ResponseUnknownFinalCommand){
								runCommand(finalCommand, transaction);
							}
						}
						((OnResponseUnknown) cmd).sendResponseUnknown(app, transaction);
					}
					return st;
				}
			}
		}
		return ResponseStatus.SUCCESS;
	}

	abstract public void initConnection() throws Exception;
	
	abstract public void closeConnection(boolean labeled) throws Exception;

	abstract public void write(AbstractCommand cmd) throws Exception;
	
	abstract public byte[] read() throws Exception;
	
	public final ResponseStatus runCommand(AbstractCommand cmd, Transaction transaction) {
		try {
			String name = cmd.getClass().getSimpleName();
			ByteArrayOutputStream responseData = new ByteArrayOutputStream();
			PBLLog.i(this, "exec %s", name);

			// A command with no message is reported as FAILED without anything being written or
			// read.
			if (cmd.getMessage() == null) return ResponseStatus.FAILED;

			/* write the command */
			write(cmd);

			/* read with growing delays until the response is decoded or the retries run out */
			ResponseStatus responseStatus = ResponseStatus.UNKNOWN;
			// For pax_socket the status is SUCCESS whatever arrives. With a card service, the
			// first non-empty read ends the retries. Without one, a single read is made and its
			// bytes are dropped, so onPostExecute gets an empty string.
			if(printer.getConnectionType() == DeviceConnectionType.pax_socket){
				if (app.getITCardService() != null) {
					for (int multiplier : retryMultipliers) {
						byte readed[] = read();
						responseData.write(readed);
						if (readed.length > 0) {
							responseStatus = ResponseStatus.SUCCESS;
						}
						if(responseStatus != ResponseStatus.UNKNOWN){
							break;
						}else {
							PBLUtils.sleep(multiplier * cmd.getResponseTimeout());
						}
					}
				} else {
					read();
				}
				cmd.onPostExecute(ResponseStatus.SUCCESS, responseData.toString(), app, transaction);
				return ResponseStatus.SUCCESS;
			}
			else if (printer.getConnectionType() == DeviceConnectionType.app) {
				// App connections read and call onPostExecute only for development printers; for
				// any other printer, SUCCESS is returned with no reply handled.
				if (cmd.getPrinter() != null && cmd.getPrinter().isDev()) {
					read();
					cmd.onPostExecute(ResponseStatus.SUCCESS, responseData.toString(), app, transaction);
					return ResponseStatus.SUCCESS;
				} else {
					return ResponseStatus.SUCCESS;
				}
			}
			else{
				for (int multiplier : retryMultipliers) {
					byte readed[] = read();
					responseData.write(readed);
					// Each decode sees everything read so far, so a reply split over several reads
					// is decoded once its last piece arrives.
					responseStatus = cmd.processResponse(responseData.toString(), app);
					/* successful conversion? great we're done */
					if (responseStatus != ResponseStatus.UNKNOWN) {
						break;
					}
					/* couldn't convert?  sleep adjusted time and retry */
					PBLUtils.sleep(multiplier * cmd.getResponseTimeout());
				}

				// The transaction's flag overrides whatever the command decoded.
				if(transaction.isUnableResponse()){
					responseStatus = ResponseStatus.FAILED;
				}

				cmd.onPostExecute(responseStatus, responseData.toString(), app, transaction);

				PBLLog.i(this, "    [%s] {%s}", responseStatus, responseData.toString());

				return responseStatus;
			}
		} catch (Throwable t) {
			// Checked exceptions from the hooks leave unwrapped even though the method declares
			// none, and reach the catch blocks in execute.
			throw sneakyThrow(t);
		}
	}

	/** Rethrows any throwable without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased, so no type check happens and the throwable is
		// thrown as it is. The declared RuntimeException is never returned.
		throw (T) thrown;
	}
	
}
