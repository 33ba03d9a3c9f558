/*
 * Immutable description of a paired terminal. It is made through the Lombok builder or the
 * all-args constructor, both of which reject null for each field marked @NonNull, and it is
 * changed only by with-methods that return copies. isSamePhysicalDevice matches serial number and
 * device type, and isSameMerchantDevice also requires the same merchantId. withPaymentParameters
 * keeps MID, TID and currencies in step with the new parameters.
 */
package pl.dortanex.mpos.model;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.With;

import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.POSCurrency;

@Builder @AllArgsConstructor
@ToString
@With
public class StoredDevice {
	@Getter
	private @NonNull final String name;
	@Getter
	private @NonNull final String bluetoothMacAddress;
	@Getter
	private @NonNull final String serialNumber;

	@Getter
	private @NonNull final String merchantId;
	@Getter
	private final String MID;
	@Getter
	private @NonNull final String TID;

	@Getter
	private @NonNull final PaymentParameters parameters;
	@Getter
	private @NonNull final List<POSCurrency> currencies;
	@Getter
	private final String caKeyVersion;

	@Getter
	private @NonNull final Date lastRefreshTime;
	@Getter
	private @NonNull final String deviceType;

	// Identity is defined by merchant and terminal id only
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		StoredDevice device = (StoredDevice) o;
		if (merchantId != null ? !merchantId.equals(device.merchantId) : device.merchantId != null) {
			return false;
		}
		return TID != null ? TID.equals(device.TID) : device.TID == null;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal devices share a hash: 31 times
		// the merchantId hash plus the TID hash.
		int result = merchantId != null ? merchantId.hashCode() : 0;
		result = 31 * result + (TID != null ? TID.hashCode() : 0);
		return result;
	}

	/**
	 * A null argument gives false. Serial number and device type are never null on a built
	 * instance, so these calls cannot fail on them.
	 */
	public boolean isSamePhysicalDevice(StoredDevice device) {
		return device != null
				&& getSerialNumber().equals(device.getSerialNumber())
				&& getDeviceType().equals(device.getDeviceType());
	}

	public boolean isSameMerchantDevice(StoredDevice device) {
		return isSamePhysicalDevice(device)
				&& getMerchantId().equals(device.getMerchantId());
	}

	public StoredDevice withPaymentParameters(PaymentParameters parameters) {
		return withParameters(parameters)
				.withMID(parameters.getMID())
				.withTID(parameters.getTID())
				.withCurrencies(parameters.getCurrencies());
	}
}
