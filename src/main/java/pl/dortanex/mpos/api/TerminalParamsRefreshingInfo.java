/*
 * Holds the result of a terminal parameter refresh: a status and the device as stored afterwards.
 * It can be made with the constructor or with a hand-written builder whose setters chain and whose
 * build() passes the builder's current values to the constructor.
 */
package pl.dortanex.mpos.api;

import pl.dortanex.mpos.model.StoredDevice;

public class TerminalParamsRefreshingInfo {
	public enum RefreshingStatus {
		SUCCESS, TERMINAL_REMOVED;
	};

	private final RefreshingStatus refreshingStatus;
	private final StoredDevice updatedDevice;

	public TerminalParamsRefreshingInfo(RefreshingStatus refreshingStatus, StoredDevice updatedDevice) {
		this.refreshingStatus = refreshingStatus;
		this.updatedDevice = updatedDevice;
	}

	public RefreshingStatus getRefreshingStatus() {
		return refreshingStatus;
	}

	public StoredDevice getUpdatedDevice() {
		return updatedDevice;
	}

	public static TerminalParamsRefreshingInfoBuilder builder() {
		return new TerminalParamsRefreshingInfoBuilder();
	}

	public static class TerminalParamsRefreshingInfoBuilder {
		private RefreshingStatus refreshingStatus;
		private StoredDevice updatedDevice;

		TerminalParamsRefreshingInfoBuilder() {
		}

		/**
		 * Fields never set on the builder stay null, so build() with no setter calls gives an info
		 * whose status and device are both null.
		 */
		public TerminalParamsRefreshingInfo build() {
			return new TerminalParamsRefreshingInfo(this.refreshingStatus, this.updatedDevice);
		}

		public TerminalParamsRefreshingInfo.TerminalParamsRefreshingInfoBuilder refreshingStatus(RefreshingStatus refreshingStatus) {
			this.refreshingStatus = refreshingStatus;
			return this;
		}

		@Override
		public String toString() {
			// Reports the builder's pending values, not those of any built object.
			return "TerminalParamsRefreshingInfo.TerminalParamsRefreshingInfoBuilder(refreshingStatus=" + this.refreshingStatus + ", updatedDevice=" + this.updatedDevice + ")";
		}

		public TerminalParamsRefreshingInfo.TerminalParamsRefreshingInfoBuilder updatedDevice(StoredDevice updatedDevice) {
			this.updatedDevice = updatedDevice;
			return this;
		}
	}
}
