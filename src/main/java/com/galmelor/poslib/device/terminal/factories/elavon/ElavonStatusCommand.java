/*
 * Polls the terminal on port 5189 for its current activity and turns the reply into a status. The
 * request is a fixed 8-byte frame. Only a reply of exactly 17 bytes is decoded: bytes 15 and 16
 * form a code that ElavonStatus.parse turns into a constant. parseResult wraps that constant's
 * localized label in a PaymentTerminalInfo. isTransactionActive reports whether the terminal is
 * doing anything other than sitting idle or waiting for a card. The Context passed to the
 * constructor supplies the string resources for those labels.
 */
package com.galmelor.poslib.device.terminal.factories.elavon;

import android.content.Context;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.nio.ByteBuffer;
import java.util.UUID;

public class ElavonStatusCommand extends TerminalAbstractCommand {

	public Context context;

	public ElavonStatusCommand(Context context) {
		super(Device.TerminalProtocol.ELAVON, UUID.randomUUID());
		this.context = context;
	}

	/**
	 * Reads bytes 15 and 16 as a big-endian short, which is ByteBuffer's default order. For
	 * example, 0x00 0x01 gives 1, which is IDLE, so the result is false. 0x00 0x09 gives
	 * AUTHORIZING, so the result is true. Any length other than 17 gives false.
	 */
	public boolean isTransactionActive(byte[] byteArray) {

		if (byteArray.length == 17) {

			byte[] data = new byte[2];
			System.arraycopy(byteArray, 15, data, 0, 2);
			ByteBuffer bb = ByteBuffer.wrap(data);
			ElavonStatusCommand.ElavonStatus status = ElavonStatusCommand.ElavonStatus.parse(bb.getShort());

			if (status != ElavonStatusCommand.ElavonStatus.IDLE && status != ElavonStatusCommand.ElavonStatus.Waiting_Card) {
				return true;
			}
		}
		return false;
	}

	@Override
	public byte[] getBytes() {
		// This request takes no values from the instance, so every status command sends the same
		// bytes.
		return new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x1c};
	}

	@Override
	public PaymentTerminalInfo parseResult(byte[] byteArray) {


		// The decoding matches isTransactionActive. Any reply length other than 17 returns null.
		if (byteArray.length == 17) {

			byte[] data = new byte[2];
			System.arraycopy(byteArray, 15, data, 0, 2);
			ByteBuffer bb = ByteBuffer.wrap(data);
			ElavonStatusCommand.ElavonStatus status = ElavonStatusCommand.ElavonStatus.parse(bb.getShort());
			PaymentTerminalInfo info = new PaymentTerminalInfo(Device.TerminalProtocol.ELAVON);
			// The stored status is the localized label, not the numeric code. A caller that reads
			// getTransactionStatus gets display text.
			info.setTransactionStatus(status.getString(context));
			return info;
		}

		return null;
	}

	@Override
	public int getTimeout() {
		// The value is in milliseconds, so this is 10 seconds.
		int TIMEOUT = 10000;
		return TIMEOUT;
	}

	@Override
	public int getPort() {
		// This is a different port from the 5191 used by the initialise and last-transaction
		// commands.
		return 5189;
	}

	@Override
	public String initMessage() {
		return null;
	}

	/**
	 * The constants are declared in the same order as codes 0 to 33. parse maps every code
	 * explicitly, though, so reordering the constants would not change how codes are decoded.
	 */
	public enum ElavonStatus {

		UNKNOWN, IDLE, BUSY, CARD_INSERT, PIN_ENTRY_FIRST_ATTEMPT, PIN_ENTRY_SECOND_ATTEMPT, PIN_ENTRY_THIRD_ATTEMPT,
		PIN_ENTRY_FAILED, GRATUITY_ENTRY, AUTHORIZING, COMPLETION, CANCELLED, AMOUNT_CONFIRMATION, SENDING,
		RECEIVING, UNSPECIFIED_INPUT, PROCESSING, CARD_REMOVAL, PRINTING_MERCHANT_COPY, PRINTING_CUSTOMER_COPY,
		No_More_Paper, Loyalty_Option_Selection, Phone_Entry, Promo_Code_Entry, Loyalty_Member_Selection, Reward_Offer,
		Existing_account,
		Invalid_Account, Link_Card_Payment, Add_Card_Payment, Cashback_Entry, Commercial_Code_Entry, Waiting_Card,
		Waiting_DCC_Acceptance;

		/**
		 * Any code outside 0 to 33 stays UNKNOWN. Because the caller passes a signed short, the
		 * bytes 0xFF 0xFF arrive as -1 and also give UNKNOWN.
		 */
		public static ElavonStatusCommand.ElavonStatus parse(int i) {

			ElavonStatusCommand.ElavonStatus status = UNKNOWN;

			switch (i) {
				case 0:
					status = UNKNOWN;
					break;
				case 1:
					status = IDLE;
					break;
				case 2:
					status = BUSY;
					break;
				case 3:
					status = CARD_INSERT;
					break;
				case 4:
					status = PIN_ENTRY_FIRST_ATTEMPT;
					break;
				case 5:
					status = PIN_ENTRY_SECOND_ATTEMPT;
					break;
				case 6:
					status = PIN_ENTRY_THIRD_ATTEMPT;
					break;
				case 7:
					status = PIN_ENTRY_FAILED;
					break;
				case 8:
					status = GRATUITY_ENTRY;
					break;
				case 9:
					status = AUTHORIZING;
					break;
				case 10:
					status = COMPLETION;
					break;
				case 11:
					status = CANCELLED;
					break;
				case 12:
					status = AMOUNT_CONFIRMATION;
					break;
				case 13:
					status = SENDING;
					break;
				case 14:
					status = RECEIVING;
					break;
				case 15:
					status = UNSPECIFIED_INPUT;
					break;
				case 16:
					status = PROCESSING;
					break;
				case 17:
					status = CARD_REMOVAL;
					break;
				case 18:
					status = PRINTING_MERCHANT_COPY;
					break;
				case 19:
					status = PRINTING_CUSTOMER_COPY;
					break;
				case 20:
					status = No_More_Paper;
					break;
				case 21:
					status = Loyalty_Option_Selection;
					break;
				case 22:
					status = Phone_Entry;
					break;
				case 23:
					status = Promo_Code_Entry;
					break;
				case 24:
					status = Loyalty_Member_Selection;
					break;
				case 25:
					status = Reward_Offer;
					break;
				case 26:
					status = Existing_account;
					break;
				case 27:
					status = Invalid_Account;
					break;
				case 28:
					status = Link_Card_Payment;
					break;
				case 29:
					status = Add_Card_Payment;
					break;
				case 30:
					status = Cashback_Entry;
					break;
				case 31:
					status = Commercial_Code_Entry;
					break;
				case 32:
					status = Waiting_Card;
					break;
				case 33:
					status = Waiting_DCC_Acceptance;
					break;

			}
			return status;
		}

		/**
		 * Each constant maps to its own string resource, so adding a constant without adding a
		 * case here falls through to the unknown text.
		 */
		public String getString(Context context) {

			switch (this) {
				case UNKNOWN:
					return context.getString(R.string.payment_terminal_unknown);
				case IDLE:
					return context.getString(R.string.payment_terminal_idle);
				case BUSY:
					return context.getString(R.string.payment_terminal_busy);
				case CARD_INSERT:
					return context.getString(R.string.payment_terminal_card_insert);
				case PIN_ENTRY_FIRST_ATTEMPT:
					return context.getString(R.string.payment_terminal_pin_entry_first_attempt);
				case PIN_ENTRY_SECOND_ATTEMPT:
					return context.getString(R.string.payment_terminal_pin_entry_second_attempt);
				case PIN_ENTRY_THIRD_ATTEMPT:
					return context.getString(R.string.payment_terminal_pin_entry_third_attempt);
				case PIN_ENTRY_FAILED:
					return context.getString(R.string.payment_terminal_pin_entry_failed);
				case GRATUITY_ENTRY:
					return context.getString(R.string.payment_terminal_gratuity_entry);
				case AUTHORIZING:
					return context.getString(R.string.payment_terminal_authorizing);
				case COMPLETION:
					return context.getString(R.string.payment_terminal_completion);
				case CANCELLED:
					return context.getString(R.string.payment_terminal_cancelled);
				case AMOUNT_CONFIRMATION:
					return context.getString(R.string.payment_terminal_amount_confirmation);
				case SENDING:
					return context.getString(R.string.payment_terminal_sending);
				case RECEIVING:
					return context.getString(R.string.payment_terminal_receiving);
				case UNSPECIFIED_INPUT:
					return context.getString(R.string.payment_terminal_unspecified_input);
				case PROCESSING:
					return context.getString(R.string.payment_terminal_processing);
				case CARD_REMOVAL:
					return context.getString(R.string.payment_terminal_card_removal);
				case PRINTING_MERCHANT_COPY:
					return context.getString(R.string.payment_terminal_printing_merchant_copy);
				case PRINTING_CUSTOMER_COPY:
					return context.getString(R.string.payment_terminal_printing_customer_copy);
				case No_More_Paper:
					return context.getString(R.string.payment_terminal_no_more_paper);
				case Loyalty_Option_Selection:
					return context.getString(R.string.payment_terminal_loyalty_option_selection);
				case Phone_Entry:
					return context.getString(R.string.payment_terminal_phone_entry);
				case Promo_Code_Entry:
					return context.getString(R.string.payment_terminal_promo_code_entry);
				case Loyalty_Member_Selection:
					return context.getString(R.string.payment_terminal_loyalty_member_selection);
				case Reward_Offer:
					return context.getString(R.string.payment_terminal_reward_offer);
				case Existing_account:
					return context.getString(R.string.payment_terminal_existing_account);
				case Invalid_Account:
					return context.getString(R.string.payment_terminal_invalid_account);
				case Link_Card_Payment:
					return context.getString(R.string.payment_terminal_link_card_payment);
				case Add_Card_Payment:
					return context.getString(R.string.payment_terminal_add_card_payment);
				case Cashback_Entry:
					return context.getString(R.string.payment_terminal_cashback_entry);
				case Commercial_Code_Entry:
					return context.getString(R.string.payment_terminal_commercial_code_entry);
				case Waiting_Card:
					return context.getString(R.string.payment_terminal_waiting_card);
				case Waiting_DCC_Acceptance:
					return context.getString(R.string.payment_terminal_waiting_dcc_acceptance);
			}
			// This line is reached only by a constant that has no case in the switch above.
			return context.getString(R.string.payment_terminal_unknown);
		}
	}
}
