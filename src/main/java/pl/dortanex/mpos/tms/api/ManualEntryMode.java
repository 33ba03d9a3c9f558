/*
 * Lists the order channels: mail, telephone or internet.
 */
package pl.dortanex.mpos.tms.api;

public enum ManualEntryMode {
	MAIL_ORDER, TELEPHONE_ORDER, INTERNET_ORDER;
}
