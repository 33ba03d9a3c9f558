package com.galmelor.poslib.helpers;

/**
 * Tells the screens that the card confirmation copy dialog is done (printed or dismissed); posted
 * sticky on the event bus.
 */
public class CopyCardConfirmationPrintedEvent {
}
