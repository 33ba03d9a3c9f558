/*
 * Lists the card reading interfaces: manual, magstripe, chip and contactless.
 */
package pl.dortanex.mpos.tms.api;

public enum Interface {
	MANUAL, MAGSTRIPE, CHIP, CONTACTLESS;
}
