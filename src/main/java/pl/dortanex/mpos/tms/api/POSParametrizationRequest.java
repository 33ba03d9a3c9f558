/*
 * Terminal request for parametrization, carrying a terminal and a user parameter version as
 * strings; unlike the card requests, it has no class-level validation annotation.
 */
package pl.dortanex.mpos.tms.api;

public class POSParametrizationRequest extends POSTerminalRequestBase {
	private static final long serialVersionUID = 4409001290107233381L;
	private String terminalParamVersion;
	private String userParamVersion;

	public void setTerminalParamVersion(String terminalParamVersion) {
		this.terminalParamVersion = terminalParamVersion;
	}

	public void setUserParamVersion(String userParamVersion) {
		this.userParamVersion = userParamVersion;
	}

	public String getUserParamVersion() {
		return userParamVersion;
	}

	public String getTerminalParamVersion() {
		return terminalParamVersion;
	}
}
