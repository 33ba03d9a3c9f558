/*
 * Terminal request carrying files as raw bytes keyed by string, with a serial-number presence
 * check in TmsApiValidationGroup. fileMap is final and set only by the constructor, which stores
 * the given map as it is.
 */
package pl.dortanex.mpos.tms.api;

import java.util.Map;

import pl.dortanex.mpos.tms.api.validation.TerminalSerialNumberPresence;
import pl.dortanex.mpos.tms.api.validation.TmsApiValidationGroup;

@TerminalSerialNumberPresence(groups = { TmsApiValidationGroup.class })
public class POSRemoteKeyInjectionRequest extends POSTerminalRequestBase {
	private static final long serialVersionUID = 3647836762267754986L;

	private final Map<String, byte[]> fileMap;

	public Map<String, byte[]> getFileMap() {
		return fileMap;
	}

	public POSRemoteKeyInjectionRequest(Map<String, byte[]> fileMap) {
		this.fileMap = fileMap;
	}
}
