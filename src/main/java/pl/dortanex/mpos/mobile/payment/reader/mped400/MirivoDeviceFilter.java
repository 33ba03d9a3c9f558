package pl.dortanex.mpos.mobile.payment.reader.mped400;

import java.util.List;

import pl.dortanex.mpos.mobile.payment.api.DeviceType;
import pl.dortanex.mpos.mobile.payment.api.filter.OUINameDeviceFilter;

/**
 * @brief Filter of Bluetooth devices identified as Mirivo readers.
 */
public class MirivoDeviceFilter extends OUINameDeviceFilter {

	public MirivoDeviceFilter(List<String> ouiPrefixes, List<String> nameSubstrings) {
		super(ouiPrefixes, nameSubstrings);
	}

	@Override
	public DeviceType getMatchingDeviceType(String oui, String name) {
		// Returns a new MirivoDeviceType on a match and null otherwise, so callers must check for
		// null.
		if (this.matches(oui, name))
			return new MirivoDeviceType();
		return null;
	}
	
}
