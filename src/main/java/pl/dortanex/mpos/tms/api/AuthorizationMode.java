/*
 * Lists whether an authorization is performed offline or online.
 */
package pl.dortanex.mpos.tms.api;

public enum AuthorizationMode {
	OFFLINE, ONLINE;
}
