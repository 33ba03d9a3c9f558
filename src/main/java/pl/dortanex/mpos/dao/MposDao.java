/*
 * Declares persistence for the payment app. It covers stored reader devices scoped by merchant
 * identifier, one default device per integer device type, and terminal permissions. It also covers
 * financial transactions read back per user and merchant, and user and merchant records.
 */
package pl.dortanex.mpos.dao;

import java.util.List;

import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.model.MobileMerchant;
import pl.dortanex.mpos.model.MobileUser;
import pl.dortanex.mpos.model.StoredDevice;
import pl.dortanex.mpos.model.TerminalPermissions;
import pl.dortanex.mpos.payment.model.PaymentData;

public interface MposDao {

	StoredDevice getDeviceBySerial(String serial, String merchantId);

	StoredDevice getDeviceByAddress(String address, String merchantId);

	StoredDevice getDefaultDevice(int deviceType, String merchantId);

	void insertDevice(StoredDevice storedDevice);

	/**
	 * Implementations may signal a failed update with IllegalStateException, so callers that
	 * update devices should be ready for it.
	 */
	void updateDevice(StoredDevice storedDevice) throws IllegalStateException;

	void removeDevice(StoredDevice storedDevice);

	/**
	 * Unlike getDefaultDevice and isDefaultDevice, setting and removing the default take no
	 * merchant identifier, only the device type.
	 */
	void setDefaultDevice(StoredDevice storedDevice, int deviceType);

	void removeDefaultDevice(int deviceType);

	/**
	 * Overloaded with the MPOSTransaction version below, so a transaction can be saved from either
	 * model.
	 */
	void saveFinancialTransaction(PaymentData paymentData);

	MPOSTransaction getFinancialTransactionsById(String paymentId, MobileUser merchantUserData, MobileMerchant merchant);

	List<MPOSTransaction> getFinancialTransactionsByUser(MobileUser merchantUserData, MobileMerchant merchant);

	/**
	 * The date is passed as a long.
	 */
	List<MPOSTransaction> getFinancialTransactionsByUserAndDate(long date, MobileUser merchantUserData, MobileMerchant merchant);

	MobileUser getUserByName(String userName);

	boolean isDefaultDevice(StoredDevice storedDevice, int deviceType, String merchantIdentifier);

	void saveTerminalPermissions(TerminalPermissions terminalPermission, int deviceType, StoredDevice storedDevice, String merchantIdentifier);

	TerminalPermissions getTerminalPermissions(int deviceType, String merchantIdentifier, String serial);

	void saveFinancialTransaction(MPOSTransaction mposTransaction);

	MobileMerchant getMerchantForUser(String userId);

	MobileMerchant getMerchantById(String merchantId);

	void insertOrUpdateUser(MobileUser merchantUserData);

	void insertOrUpdateMerchant(MobileMerchant merchant);

	List<StoredDevice> getDevicesByMerchant(String merchantId);
}
