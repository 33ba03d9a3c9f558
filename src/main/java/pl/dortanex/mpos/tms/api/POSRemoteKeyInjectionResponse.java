/*
 * Response carrying files as raw bytes keyed by string; mask() keeps the keys but replaces every
 * value with a zero-length array.
 */
package pl.dortanex.mpos.tms.api;

import java.util.Map;

public class POSRemoteKeyInjectionResponse extends POSResponse {
	private static final long serialVersionUID = 937990823235972054L;

	private final Map<String, byte[]> fileMap;

	public Map<String, byte[]> getFileMap() {
		return fileMap;
	}

	public POSRemoteKeyInjectionResponse(Map<String, byte[]> fileMap) {
		this.fileMap = fileMap;
	}
	
	@Override
	public void mask() {
		super.mask();
		// This works through Map.Entry.setValue, so the map must support that operation, and a
		// null fileMap throws NullPointerException.
		for (Map.Entry<String, byte[]> entry: fileMap.entrySet()) {
			entry.setValue(new byte[0]);
		}
	}
}
