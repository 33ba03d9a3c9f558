/*
 * Turns transaction data into localized text and colors for display. Enums for user status,
 * transaction type, card entry mode and manual entry mode map to string or color resources, with a
 * fallback resource for null or unlisted values. It also formats dates, masks card numbers and
 * joins cardholder verification results. Every lookup goes through the stored Context, so results
 * follow the app's resources.
 */
package pl.dortanex.mpos.api.android.provider;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.dortanex.mpos.api.android.R;
import pl.dortanex.mpos.model.MPOSTransactionResourceProvider;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardholderVerification;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.tms.api.CardholderIdMethod;
import pl.dortanex.mpos.tms.api.CardholderVerificationResult;
import pl.dortanex.mpos.tms.api.ManualEntryMode;
import pl.dortanex.mpos.tms.api.TransactionType;

public class MPOSTransactionResourceProviderAndroid implements MPOSTransactionResourceProvider {

	private Context context;

	private static MPOSTransactionResourceProviderAndroid instance;
	
	public MPOSTransactionResourceProviderAndroid ( Context context ) {
		this.context = context;
	}

	/**
	 * Lazy shared instance: the first call's context is kept and later arguments are ignored,
	 * while the public constructor still allows separate instances.
	 */
	public static MPOSTransactionResourceProviderAndroid getInstance(Context context) {
		if ( instance == null ) {
			instance = new MPOSTransactionResourceProviderAndroid(context);
		}
		return instance;
	}

	@Override
    public String getTransactionTimeStr(Date date) {
		// The pattern comes from the date_format resource; an empty value falls back to
		// day.month.year hours:minutes. A new SimpleDateFormat with the default locale is created
		// on each call.
		String dateFormat = context.getString(R.string.date_format);
		if ( TextUtils.isEmpty(dateFormat)) {
			dateFormat = "dd.MM.yyyy HH:mm";
		}
		return new SimpleDateFormat(dateFormat).format(date);
    }

	@Override
    public String getTransactionId(String transactionId) {
	    // A null id is shown as the unknown_transaction text; any other id is returned unchanged.
	    return transactionId == null?context.getString(R.string.unknown_transaction):transactionId;
    }

	@Override
    public String getUserTransactionStatus(PaymentUserStatus paymentUserStatus) {
		// Null and any status not listed below both give the payment_user_status_unknown text.
		if ( paymentUserStatus == null) {
			return context.getString(R.string.payment_user_status_unknown); 
		}
		switch ( paymentUserStatus ) {
			case ACCEPTED:
				return context.getString(R.string.accepted);
			case ABORTED:
				return context.getString(R.string.aborted); 
			case DECLINED:
				return context.getString(R.string.declined); 
			case IN_DOUBT:
				return context.getString(R.string.in_doubt); 
			case CANCELLED:
				return context.getString(R.string.cancelled); 
			case PREAUTHORIZED:
				return context.getString(R.string.preauthorized); 
			case PREAUTHORIZATION_COMPLETED:
				return context.getString(R.string.preauthorized_completed); 
			case VOIDED:
				return context.getString(R.string.voided); 
			default: 
				return context.getString(R.string.payment_user_status_unknown); 
		}
    }

	@Override
    public String getPANPretty(String first2and6and4, int capacity) {
		if ( first2and6and4 == null ) {
			return context.getString(R.string.unknown_transaction);
		}
		// Keeps only the last four characters, right-aligns them in a field capacity characters
		// wide and turns the padding spaces into asterisks: "1234567890" with capacity 16 gives
		// "************7890". The input needs at least four characters, and a space inside those
		// four also becomes an asterisk.
		String panHead = first2and6and4.substring(first2and6and4.length() - 4, first2and6and4.length());
		return String.format("%1$"+capacity+ "s", panHead).replace(' ', '*');
    }

	@Override
    public String getUserExtendedVisibleStatus(TransactionType transactionType, PaymentUserStatus paymentUserStatus) {
	    // Joins the transaction type label and the status label with a space; each part falls back
	    // on its own when null.
	    return getTransactionTypeName(transactionType) + " " + getUserTransactionStatus(paymentUserStatus);
    }
	
	@Override
    public int getUserVisibleStatusColor(PaymentUserStatus paymentUserStatus){
		// Null and unlisted statuses use the error color; IN_DOUBT is the only warning case, and
		// ACCEPTED and PREAUTHORIZED share the ok color.
		if ( paymentUserStatus == null) {
			return ContextCompat.getColor(context, R.color.transaction_error);
		}
		switch (paymentUserStatus){
		case ACCEPTED :
			return ContextCompat.getColor(context, R.color.transaction_ok); 
		case ABORTED:
			return ContextCompat.getColor(context, R.color.transaction_error);
		case DECLINED:
			return ContextCompat.getColor(context, R.color.transaction_error);
		case IN_DOUBT:
			return ContextCompat.getColor(context, R.color.transaction_warning);
		case CANCELLED:
			return ContextCompat.getColor(context, R.color.transaction_error);
		case PREAUTHORIZED:
			return ContextCompat.getColor(context, R.color.transaction_ok); 
		case PREAUTHORIZATION_COMPLETED:
			return ContextCompat.getColor(context, R.color.transaction_completed); 
		case VOIDED:
			return ContextCompat.getColor(context, R.color.transaction_voided);
		default: 
			return ContextCompat.getColor(context, R.color.transaction_error); 
		}
	}

	@Override
    public String getCardholderMethodName(List<CardholderVerification> cvms) {
		// Only PIN and SIGNATURE entries produce labels; a PIN with an UNKNOWN result and any
		// other method add nothing. Labels keep list order and are joined by a comma and newline,
		// so PIN CORRECT followed by SIGNATURE UNKNOWN gives the pin_correct text, a comma, a line
		// break and the signature_needed text.
		List<String> methodNames = Lists.newArrayList();
		for ( CardholderVerification cvm : cvms ){
			if ( cvm.getCardholderIdMethod() == CardholderIdMethod.PIN ) {
				if ( cvm.getCardholderVerificationResult() == CardholderVerificationResult.CORRECT ) {
					methodNames.add(context.getString(R.string.pin_correct));
				} else if (cvm.getCardholderVerificationResult() == CardholderVerificationResult.INCORRECT ) {
					methodNames.add(context.getString(R.string.pin_incorrect));
				}
			}else if ( cvm.getCardholderIdMethod() == CardholderIdMethod.SIGNATURE ) {
				if ( cvm.getCardholderVerificationResult() == CardholderVerificationResult.CORRECT ) {
					methodNames.add(context.getString(R.string.signature_correct));
				} else if (cvm.getCardholderVerificationResult() == CardholderVerificationResult.INCORRECT ) {
					methodNames.add(context.getString(R.string.signature_incorrect));
				}else if (cvm.getCardholderVerificationResult() == CardholderVerificationResult.UNKNOWN ) {
					methodNames.add(context.getString(R.string.signature_needed));
				}
			}
		}
		// An empty list, or one where every entry was skipped, returns null rather than an empty
		// string, so null means no label applies.
		if ( methodNames.isEmpty()){
			return null;
		} else {
			return Joiner.on(",\n").join(methodNames);
		}
    }

	@Override
    public String getManualModeName(ManualEntryMode manualEntryMode) {
		// Null and any mode other than the three order types give the missing text.
		if ( manualEntryMode == null) {
			return context.getString(R.string.missing);
		}
		switch (manualEntryMode){
		case INTERNET_ORDER :
			return context.getString(R.string.manual_entry_mode_internet_order); 
		case MAIL_ORDER :
			return context.getString(R.string.manual_entry_mode_mail_order); 
		case TELEPHONE_ORDER :
			return context.getString(R.string.manual_entry_mode_telephone_order); 
		default: 
			return context.getString(R.string.missing); 
		}
    }

	@Override
    public String getTransactionTypeName(TransactionType transactionType) {
		
		// Only SALE, PREAUTH and REFUND have labels; null and other types give the missing text.
		if ( transactionType == null ) {
			return context.getString(R.string.missing);
		}
		
		switch ( transactionType ) {
			case SALE:
				return context.getString(R.string.transaction_type_sale);
			case PREAUTH:
				return context.getString(R.string.transaction_type_preauth); 
			case REFUND:
				return context.getString(R.string.transaction_type_refund);
			default: 
				return context.getString(R.string.missing); 
		}
	    
    }

	@Override
    public String getCardEntryModeName(CardEntryMode cardEntry) {
		// Null or an unlisted entry mode gives the missing text.
		if ( cardEntry == null ) {
			return context.getString(R.string.missing);
		}
		
		switch ( cardEntry ) {
			case ICC:
				return context.getString(R.string.card_entry_mode_icc);
			case CONTACTLESS:
				return context.getString(R.string.card_entry_mode_contactless);
			case MAGSTRIPE:
				return context.getString(R.string.card_entry_mode_magstripe);
			case MANUAL:
				return context.getString(R.string.card_entry_mode_manual);
			case INVALID:
				return context.getString(R.string.card_entry_mode_invalid);
			case FALLBACK:
				return context.getString(R.string.card_entry_mode_fallback);
			default: 
				return context.getString(R.string.missing); 
		}
    }
}
