/*
 * Decides whether a device's stored terminal permissions may be used. It checks how fresh they
 * are, checks them before saving, and loads and saves them keyed by the logged-in user's id, the
 * device serial number and the merchant id. It also rejects transactions whose mode, DCC use or
 * type the permissions do not allow. Save and load read the user and merchant from
 * UserLoginService, so a completed login must come first; otherwise the chained getId() or
 * getMerchantId() runs on null.
 */
package pl.dortanex.mpos.api;

import com.google.common.collect.Sets;

import java.util.HashSet;

import pl.dortanex.mpos.dao.MposDao;
import pl.dortanex.mpos.mobile.payment.interfaces.TransactionParameters;
import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.model.StoredDevice;
import pl.dortanex.mpos.model.TerminalPermissions;
import pl.dortanex.mpos.payment.model.TransactionMode;
import pl.dortanex.mpos.tms.api.EntryMode;
import pl.dortanex.mpos.tms.api.TransactionType;

public class TerminalPermissionService {

	private final ValidityChecker validityChecker = new ValidityChecker();

	private MposDao mposDao;
	private UserLoginService userLoginService;

	public TerminalPermissionService(MposDao mposDao, UserLoginService userLoginService) {
		this.mposDao = mposDao;
		this.userLoginService = userLoginService;
	}

	public boolean arePermissionsActualForDevice(TerminalPermissions terminalPermissions) {
		// A null permissions object counts as not actual, and the && stops before
		// getLastRefreshTime is called on it.
		boolean permissionsExists = (null != terminalPermissions);
		return permissionsExists && validityChecker.isActual(terminalPermissions.getLastRefreshTime());
	}

	public void saveTerminalPermissions(TerminalPermissions terminalPermissions, StoredDevice storedDevice) {
		// Validation runs before the DAO call, so a parametrization without SALE is never stored.
		assertParametrizationValid(terminalPermissions);
		mposDao.saveTerminalPermissions(terminalPermissions, userLoginService.getLoggedUser().getId(), storedDevice, userLoginService.getUserMerchant().getMerchantId());
	}

	public TerminalPermissions getTerminalPermissions(StoredDevice device) {
		return mposDao.getTerminalPermissions(userLoginService.getLoggedUser().getId(), device.getSerialNumber(), userLoginService.getUserMerchant().getMerchantId());
	}

	/**
	 * Rules are checked in order: manual entry, then DCC, then transaction type, and the first one
	 * that fails throws. For example, a MANUAL_ENTRY request on a terminal without KEY_ENTERED
	 * fails at the first check even when its type is allowed. The method returns normally only
	 * when all three pass.
	 */
	public void canStartTransaction(TransactionParameters<MPOSTransaction> parameters, TerminalPermissions permissions) throws IllegalStateException {
		final boolean manualTypeProhibited = TransactionMode.MANUAL_ENTRY == parameters.getTransactionMode() && !permissions.getAvailableEntryModes().contains(EntryMode.KEY_ENTERED);
		if (manualTypeProhibited) {
			throw new IllegalStateException("Terminal actual parametrization do not let manual transaction");
		}
		final boolean dccTypeProhibited = parameters.isDccPossible() && !permissions.isDccEligible();
		if (dccTypeProhibited) {
			throw new IllegalStateException("Terminal actual parametrization do not let dcc transaction");
		}
		if (!permissions.getAvailableTransactionTypes().contains(parameters.getTransactionType())) {
			throw new IllegalStateException("Terminal actual parametrization do not let transaction with type " + parameters.getTransactionType());
		}
	}

	private void assertParametrizationValid(TerminalPermissions permissions) throws IllegalArgumentException {
		// SALE is the only required type; adding types to this set would make every saved
		// parametrization need all of them.
		final HashSet<TransactionType> requiredTransactionTypes = Sets.newHashSet(TransactionType.SALE);
		final boolean terminalSupportsSale = permissions.getAvailableTransactionTypes().containsAll(requiredTransactionTypes);
		if (!terminalSupportsSale) {
			throw new IllegalStateException("Terminal actual parametrization is not valid for MposAPI use - not all required transaction types are supplied");
		}
	}
}
