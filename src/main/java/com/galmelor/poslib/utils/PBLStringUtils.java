/*
 * Stateless string helpers for a point-of-sale library. They turn payment types, order targets,
 * statuses, user roles and order sources into localized labels through Android string resources,
 * and they lay out text for fixed-width printing by wrapping, chunking, padding and truncating it.
 * Other helpers format dates and money, strip or transliterate characters the output cannot hold,
 * hex-encode and hash strings, and write text to a file. The two nested input filters reuse
 * filterPolishCharacters and filterCharset, so text fields accept only the characters those
 * helpers keep. The only shared state is the constant emoji pattern, and money formatting relies
 * on round from the parent PBLUtils.
 */
package com.galmelor.poslib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.extensions.ExtensionsKt;
import com.galmelor.poslib.utils.printing.CyrillicToLatinConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PBLStringUtils extends PBLUtils {

  public static final String logTag = "PBLStringUtils";

  /**
   * Each alternative matches one character. The first two ranges are written as surrogate pairs,
   * so each matches a single supplementary character, and the third is a plain range. filterEmoji
   * applies the pattern with matches(), so only an input made of exactly one such character counts
   * as a match.
   */
  public static final Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
      Pattern.UNICODE_CASE |
          Pattern.CASE_INSENSITIVE);

  /**
   * Returns null when the order has no active payments. One payment gives "Name(amount)", and
   * several give one "Name(amount)" per line, joined by newlines. Amounts go through
   * getMoneyString without a currency.
   */
  public static String getPaymentTypeString(Order order) {
    String paymentInfo = null;
    // The count and the single-payment text both come from the active payments.
    if (order.getActivePayments()
        .size() == 1) {
      for (Payment payment : order.getActivePayments()) {
        paymentInfo = payment.getMethodName() + "(" + getMoneyString(payment.getSubtotalAmount()) + ")";
        break;
      }
    } else if (order.getActivePayments()
        .size() > 1) {
      StringBuilder paymentInfoBuilder = new StringBuilder();
      for (Payment payment : order.getActivePayments()) {
        // The newline goes before every entry except the first, so the text has no trailing line
        // break.
        if (paymentInfoBuilder.length() > 0) {
          paymentInfoBuilder.append("\n");
        }
        paymentInfoBuilder.append(payment.getMethodName())
            .append("(")
            .append(getMoneyString(payment.getSubtotalAmount()))
            .append(")");
      }
      paymentInfo = paymentInfoBuilder.toString();
    }
    return paymentInfo;
  }

  /**
   * Returns null when there are no active payments, and only the method name, with no amount, when
   * there is exactly one.
   */
  public static String getPaymentTypeStringWithoutValue(Order order) {
    String paymentInfo = null;
    if (order.getActivePayments()
        .size() == 1) {
      for (Payment payment : order.getActivePayments()) {
        paymentInfo = payment.getMethodName();
        break;
      }
    } else if (order.getActivePayments()
        .size() > 1) {
      StringBuilder paymentInfoBuilder = new StringBuilder();
      for (Payment payment : order.getActivePayments()) {
        if (paymentInfoBuilder.length() > 0) {
          paymentInfoBuilder.append("\n");
        }
        paymentInfoBuilder.append(payment.getMethodName())
            .append("(")
            .append(getMoneyString(payment.getSubtotalAmount()))
            .append(")");
      }
      paymentInfo = paymentInfoBuilder.toString();
    }
    return paymentInfo;
  }

  /**
   * Compares the raw value against the enum constant names, so the match is exact and
   * case-sensitive, and a null paymentType throws from equals. Both "other" and "none" map to the
   * same label. Any value not listed is returned unchanged, so an unknown "foo" comes back as
   * "foo".
   */
  public static String getLocalizedPaymentType(String paymentType, Context context) {
    String localizedPaymentType;
    if (paymentType.equals(PaymentType.gift_card.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_gift_card);
    } else if (paymentType.equals(PaymentType.transfer.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_transfer);
    } else if (paymentType.equals(PaymentType.transfer_7d.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_transfer_7d);
    } else if (paymentType.equals(PaymentType.transfer_14d.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_transfer_14d);
    } else if (paymentType.equals(PaymentType.voucher.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_voucher);
    } else if (paymentType.equals(PaymentType.other.name()) || paymentType.equals(PaymentType.none.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_other);
    } else if (paymentType.equals(PaymentType.upon_receipt.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_receipt);
    } else if (paymentType.equals(PaymentType.online.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_online);
    } else if (paymentType.equals(PaymentType.cash.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_cash);
    } else if (paymentType.equals(PaymentType.credit_card.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_credit_card);
    } else if (paymentType.equals(PaymentType.rw.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_rw);
    } else if (paymentType.equals(PaymentType.compensation.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_compensation);
    } else if (paymentType.equals(PaymentType.loyalty_card.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_loyalty_card);
    } else if (paymentType.equals(PaymentType.barter.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_barter);
    } else if (paymentType.equals(PaymentType.inpay_btc.name())) {
      localizedPaymentType = context.getString(R.string.payment_type_inpay_btc);
    } else {
      localizedPaymentType = paymentType;
    }

    return localizedPaymentType;
  }

  /**
   * A null target, or any constant not listed, falls back to the without-table label. Only the
   * table case uses tableNo, passing it as a format argument to the resource string.
   */
  public static String getOrderTargetString(Context context,
                                            Target target,
                                            int tableNo) {
    String orderTarget = null;

    if (target == null) {
      orderTarget = context.getString(R.string.target_without_table);
    } else {
      switch (target) {
        case delivery:
          orderTarget = context.getString(R.string.target_delivery);
          break;
        case table:
          orderTarget = context.getString(R.string.target_table, tableNo);
          break;
        case takeout:
          orderTarget = context.getString(R.string.target_takeout);
          break;
        case reservation:
          orderTarget = context.getString(R.string.target_reservation);
          break;
        case long_term:
          orderTarget = context.getString(R.string.target_long_term);
          break;
        case catering:
          orderTarget = context.getString(R.string.target_catering);
          break;
        case preorder:
          orderTarget = context.getString(R.string.target_pre_order);
          break;
        case in_restaurant:
          orderTarget = context.getString(R.string.target_in_restaurant);
          break;
        case retail:
          orderTarget = context.getString(R.string.target_retail);
          break;
        default:
          orderTarget = context.getString(R.string.target_without_table);
          break;
      }
    }

    return orderTarget;
  }

  /**
   * Uses the same mapping as the three-argument overload, except that a table target gets the
   * table_number label with no format argument, so no table number appears in the result.
   */
  public static String getOrderTargetString(Context context,
                                            Target target) {
    String orderTarget = null;

    if (target == null) {
      orderTarget = context.getString(R.string.target_without_table);
    } else {
      switch (target) {
        case delivery:
          orderTarget = context.getString(R.string.target_delivery);
          break;
        case table:
          orderTarget = context.getString(R.string.table_number);
          break;
        case takeout:
          orderTarget = context.getString(R.string.target_takeout);
          break;
        case reservation:
          orderTarget = context.getString(R.string.target_reservation);
          break;
        case long_term:
          orderTarget = context.getString(R.string.target_long_term);
          break;
        case catering:
          orderTarget = context.getString(R.string.target_catering);
          break;
        case preorder:
          orderTarget = context.getString(R.string.target_pre_order);
          break;
        case in_restaurant:
          orderTarget = context.getString(R.string.target_in_restaurant);
          break;
        case retail:
          orderTarget = context.getString(R.string.target_retail);
          break;
        default:
          orderTarget = context.getString(R.string.target_without_table);
          break;
      }
    }

    return orderTarget;
  }

  /**
   * Only a null room name falls back to the without-room label; an empty name is returned as is.
   */
  public static String getOrderRoom(Order order,
                                    Context context) {
    return order.getRoomName() == null ? context.getString(R.string.target_without_room) : order.getRoomName();
  }

  /**
   * Switching on a null status throws NullPointerException. Statuses other than pending, rejected
   * and accepted are shown by their raw enum name, not a localized string.
   */
  public static String getLocalizedCartStatus(CartStatus cartStatus,
                                              Context context) {
    String statusName;

    switch (cartStatus) {
      case pending:
        statusName = context.getString(R.string.previous_orders_filters_in_progress);
        break;
      case rejected:
        statusName = context.getString(R.string.previous_orders_filters_rejected);
        break;
      case accepted:
        statusName = context.getString(R.string.previous_orders_filters_accepted);
        break;
      default:
        statusName = cartStatus.name();
        break;
    }

    return statusName;
  }

  /**
   * Returns a resource id rather than text, so callers resolve it with their own Context. A null
   * status and any constant not listed both map to the completed label.
   */
  public static int getProgressStatusStringId(ProgressStatus progressStatus) {
    if (progressStatus != null) {
      switch (progressStatus) {
        case created:
          return R.string.progress_status_created;
        case enqueued:
          return R.string.progress_status_enqueued;
        case in_progress:
          return R.string.progress_status_in_progress;
        case paid:
          return R.string.progress_status_paid;
        case taken:
          return R.string.progress_status_taken;
        case completed:
          return R.string.progress_status_completed;
        case on_the_way:
          return R.string.progress_status_on_the_way;
        case hold:
          return R.string.progress_status_hold;
        default:
          return R.string.progress_status_completed;
      }
    } else {
      return R.string.progress_status_completed;
    }
  }

  /**
   * A null status throws NullPointerException from the switch, and a constant without a case
   * yields an empty string.
   */
  public static String getReceiptStatusString(Context context,
                                              ReceiptStatus receiptStatus) {
    switch (receiptStatus) {
      case not_printed:
        return context.getString(R.string.fiscal_type_not_printed);
      case printing_error:
        return context.getString(R.string.fiscal_type_error);
      case printed:
        return context.getString(R.string.fiscal_type_fiscal);
      case unknown:
        return context.getString(R.string.fiscal_type_unknown);
      case printed_non_fiscal:
        return context.getString(R.string.fiscal_type_nonfiscal);
      default:
        return "";
    }
  }

  /**
   * Constants without a case leave the switch and get the open label from the final return. A null
   * status throws NullPointerException.
   */
  public static String getOrderStatusText(Status orderStatus, POSlibApp posLibApp) {
    switch (orderStatus) {
      case open:
        return posLibApp.getString(R.string.order_status_open);
      case paid:
        return posLibApp.getString(R.string.order_status_paid);
      case refunded:
        return posLibApp.getString(R.string.order_status_refunded);
      case rejected:
        return posLibApp.getString(R.string.order_status_rejected);
      case deposit:
        return posLibApp.getString(R.string.order_status_deposit);
      case deposit_cancelled:
        return posLibApp.getString(R.string.order_status_deposit_cancelled);
      case paid_refundable_deposit:
        return posLibApp.getString(R.string.refundable_deposit_title);
      case refunded_refundable_deposit:
        return posLibApp.getString(R.string.refundable_deposit_title_refunded);
    }
    return posLibApp.getString(R.string.order_status_open);
  }

  /**
   * Maps a numeric cart status code to a CartStatus constant name: 0 is pending, 1 is accepted and
   * 2 is rejected. Any other code throws IllegalStateException.
   */
  public static String getOrderStatusText(int orderStatus) {
    switch (orderStatus) {
      case 0:
        return CartStatus.pending.name();
      case 1:
        return CartStatus.accepted.name();
      case 2:
        return CartStatus.rejected.name();
      default:
        throw new IllegalStateException("Not recognized cart status");
    }
  }

  /**
   * Input that is null, or no longer than lineSize, is returned untouched. Otherwise each
   * non-empty piece between delimiters is cut into lineSize chunks by insertPeriodically and
   * followed by the delimiter, and then the whole result is capped at maxStringSize. For example,
   * "abcdefg" with delimiter newline, lineSize 3 and a large cap becomes "abc", "def" and "g",
   * each followed by a newline.
   */
  public static String addNewLines(String s,
                                   String delimiter,
                                   int lineSize,
                                   int maxStringSize) {
    String toReturn;
    if (s != null
        && s.length() > lineSize) {
      StringBuilder sb = new StringBuilder();
      // split reads delimiter as a regular expression, while append and endsWith below treat it as
      // plain text; a plain delimiter such as a newline works the same both ways. Empty pieces,
      // such as those from doubled delimiters, are skipped.
      String[] lines = s.split(delimiter);
      for (int i = 0; i < lines.length; i++) {
        String line = lines[i];
        if (!TextUtils.isEmpty(line)) {
          String partialLines = insertPeriodically(line, delimiter, lineSize);
          sb.append(partialLines);
          // Each kept piece is followed by the delimiter, so the result always ends with one; this
          // check only prevents adding a second copy.
          if (!partialLines.endsWith(delimiter)) {
            sb.append(delimiter);
          }
        }
      }
      toReturn = sb.toString();
      // The cap keeps maxStringSize - 3 characters and adds "...", so the result is exactly
      // maxStringSize long. A maxStringSize below 3 makes substring throw.
      if (toReturn.length() > maxStringSize) {
        toReturn = toReturn.substring(0, maxStringSize - 3) + "...";
      }
    } else {
      toReturn = s;
    }

    return toReturn;
  }

  /**
   * @param divider The divider to be inserted
   * @param position  The position to insert the divider into the substring
   * @return s with the divider str inserted into it at regular intervals
   */
  public static String insertPeriodically(String s,
                                          String divider,
                                          int position) {
    String toReturn;
    if (s != null
        && s.length() > position) {
      // position must be positive, because the capacity estimate divides by it. The estimate is
      // the text plus one divider per full chunk plus one: 7 characters with position 3 and a
      // one-character divider reserve 7 + 2 + 1 = 10.
      StringBuilder sb = new StringBuilder(s.length() + divider.length() * (s.length() / position) + 1);
      int index = 0;
      String prefix = "";
      // prefix starts empty and becomes the divider after the first chunk, so dividers fall only
      // between chunks. "abcdefg" with "-" and 3 gives "abc-def-g", with no leading or trailing
      // divider.
      while (index < s.length()) {
        sb.append(prefix);
        prefix = divider;
        sb.append(s.substring(index, Math.min(index + position, s.length())));
        index += position;
      }

      toReturn = sb.toString();
    } else {
      toReturn = s;
    }

    return toReturn;
  }

  /**
   * Splits on newlines first, then cuts each line longer than numberOfChars into numberOfChars
   * pieces. Pieces and lines are joined with splitSymbol, with no splitSymbol after the last line.
   * A null toDivide throws, and a zero numberOfChars throws ArithmeticException for any non-empty
   * line.
   */
  public static String splitStringByNumberOfChars(String toDivide,
                                                  String splitSymbol,
                                                  int numberOfChars) {
    String[] parts = new String[1];
    // String.split drops trailing empty strings, so input made only of newlines yields an empty
    // array and the method returns an empty string. Empty lines in the middle are kept and joined
    // as empty.
    if (toDivide.contains("\n")) {
      parts = toDivide.split("\n");
    } else {
      parts[0] = toDivide;
    }
    if (parts.length > 0) {
      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < parts.length; i++) {
        if (parts[i].length() <= numberOfChars) {
          stringBuilder.append(parts[i]);
          if (i < parts.length - 1) {
            stringBuilder.append(splitSymbol);
          }
        } else {
          // splitAmount counts the whole chunks before the tail. upTo keeps the end of the last
          // one, so the tail from upTo on is appended after the loop. For example, a length of 10
          // with chunks of 4 gives "abcd", "efgh" and then the tail "ij". When the length is an
          // exact multiple, the last whole chunk is the tail.
          int splitAmount = (parts[i].length() - 1) / numberOfChars;
          int upTo = 0;
          for (int j = 0; j < splitAmount; j++) {
            upTo = (j + 1) * numberOfChars;
            stringBuilder.append(parts[i].substring(j * numberOfChars, upTo));
            stringBuilder.append(splitSymbol);
          }
          if (!parts[i].isEmpty()) {
            stringBuilder.append(parts[i].substring(upTo, parts[i].length()));
          }
          if (i < parts.length - 1) {
            stringBuilder.append(splitSymbol);
          }
        }
      }
      return stringBuilder.toString();
    }
    return "";
  }

  /**
   * Handles lines and chunks the same way as splitStringByNumberOfChars, but returns the pieces as
   * a list instead of joining them. Empty middle lines stay as empty entries, and input made only
   * of newlines gives an empty list.
   */
  public static List<String> splitStringByNumbers(String toDivide,
                                                  int numberOfChars) {
    String[] parts = new String[1];
    List<String> toReturn = new ArrayList<>();
    if (toDivide.contains("\n")) {
      parts = toDivide.split("\n");
    } else {
      parts[0] = toDivide;
    }
    if (parts.length > 0) {
      for (String part : parts) {
        if (part.length() <= numberOfChars) {
          toReturn.add(part);
        } else {
          // Same chunking as splitStringByNumberOfChars, but each chunk becomes a list entry. An
          // exact multiple ends with a whole chunk as its last entry.
          int splitAmount = (part.length() - 1) / numberOfChars;
          int upTo = 0;
          for (int j = 0; j < splitAmount; j++) {
            upTo = (j + 1) * numberOfChars;
            toReturn.add(part.substring(j * numberOfChars, upTo));
          }
          if (!part.isEmpty()) {
            toReturn.add(part.substring(upTo, part.length()));
          }
        }
      }
    }
    return toReturn;
  }

  /**
   * Null strings, and strings short enough to fit, come back unchanged. Longer ones keep
   * maxStringSize - 3 characters plus "...", so "abcdefghij" with 8 gives "abcde...". A
   * maxStringSize below 3 makes substring throw.
   */
  public static String shorten(String s,
                               int maxStringSize) {
    String toReturn;
    if (s != null
        && s.length() > maxStringSize) {
      toReturn = s.substring(0, maxStringSize - 3) + "...";
    } else {
      toReturn = s;
    }
    return toReturn;
  }

  /**
   * For table orders the first matching rule wins: room code with table name, room code with table
   * number, room name with table name, and then room name with table number, each as "room -
   * table". A room code therefore takes precedence over a room name, and a table name over a
   * number. Non-table orders, and table orders with neither room field set, use
   * getOrderTargetString with the table number.
   */
  public static String getTargetStringForPrinters(Locale defaultLocale,
                                                  Order order,
                                                  Context context) {
    String target;

    if (Target.table.equals(order.getTarget()) && !TextUtils.isEmpty(order.getRoomCode()) && !TextUtils.isEmpty(order.getTableName())) {
      target = String.format(defaultLocale, "%s - %s", order.getRoomCode(), order.getTableName());
    } else if (Target.table.equals(order.getTarget()) && !TextUtils.isEmpty(order.getRoomCode())) {
      target = String.format(defaultLocale, "%s - %d", order.getRoomCode(), order.getTableNo());
    } else if (Target.table.equals(order.getTarget()) && !TextUtils.isEmpty(order.getRoomName()) && !TextUtils.isEmpty(order.getTableName())) {
      target = String.format(defaultLocale, "%s - %s", order.getRoomName(), order.getTableName());
    } else if (Target.table.equals(order.getTarget())
        && !TextUtils.isEmpty(order.getRoomName())) {
      target = String.format(defaultLocale, "%s - %d", order.getRoomName(), order.getTableNo());
    } else {
      target = getOrderTargetString(context, order.getTarget(), order.getTableNo());
    }

    return target;
  }

  /**
   * Matches the role key exactly and case-sensitively. A null, unknown or differently cased role
   * returns null, so callers must handle a missing label.
   */
  public static String getUserRolesName(String userRole,
                                         Context context) {
    if ("owner".equals(userRole)) {
      return context.getString(R.string.user_role_owners);
    }

    if ("admin".equals(userRole)) {
      return context.getString(R.string.user_role_admins);
    }

    if ("manager".equals(userRole)) {
      return context.getString(R.string.user_role_managers);
    }

    if ("employee".equals(userRole)) {
      return context.getString(R.string.user_role_employees);
    }

    if ("accountant".equals(userRole)) {
      return context.getString(R.string.user_role_accountants);
    }

    if ("cashier".equals(userRole)) {
      return context.getString(R.string.user_role_cashiers);
    }

    if ("driver".equals(userRole)) {
      return context.getString(R.string.user_role_drivers);
    }

    if ("waiter".equals(userRole)) {
      return context.getString(R.string.user_role_waiters);
    }

    if ("invitee".equals(userRole)) {
      return context.getString(R.string.user_role_invitees);
    }

    return null;
  }

  /**
   * Post code and city for one address line; a missing or empty part is left out with its space.
   */
  public static String joinPostCodeAndCity(String postCode, String city) {
    // trim removes the joining space when either part is empty, and also any leading or trailing
    // whitespace of the parts. When both parts are empty the result is "".
    return ((TextUtils.isEmpty(postCode) ? "" : postCode) + " " + (TextUtils.isEmpty(city) ? "" : city)).trim();
  }

  /**
   * Replaces Polish diacritic letters, lower and upper case, with their base Latin letters, so
   * "Łódź" becomes "Lodz"; all other characters pass through. Each pattern is a single literal
   * character, so reading it as a regular expression changes nothing. Null yields null.
   */
  public static String sanitize(String toSanitize) {
    if (toSanitize != null) {
      return toSanitize.replaceAll("ę", "e")
          .replaceAll("ó", "o")
          .replaceAll("ą", "a")
          .replaceAll("ś", "s")
          .replaceAll("ł", "l")
          .replaceAll("ż", "z")
          .replaceAll("ź", "z")
          .replaceAll("ć", "c")
          .replaceAll("ń", "n")
          .replaceAll("Ę", "E")
          .replaceAll("Ó", "O")
          .replaceAll("Ą", "A")
          .replaceAll("Ś", "S")
          .replaceAll("Ł", "L")
          .replaceAll("Ż", "Z")
          .replaceAll("Ź", "Z")
          .replaceAll("Ć", "C")
          .replaceAll("Ń", "N");
    }
    return null;
  }

  /**
   * Runs the Kotlin normalize extension before sanitize, so the diacritic table only sees the
   * normalized text. Null yields null without calling either.
   */
  public static String sanitizeFiscal(String toSanitize) {
    if (toSanitize != null) {
      String normalizedString = ExtensionsKt.normalize(toSanitize);
      return sanitize(normalizedString);
    }
    return null;
  }

  /**
   * The order matters: Cyrillic is converted to Latin first, then normalizeWithWhitespaces runs,
   * and then sanitize replaces any remaining Polish letters. Null yields null.
   */
  public static String sanitizeFiscalWithCyrillic(String toSanitize) {
    if (toSanitize != null) {
      String latin = CyrillicToLatinConverter.convertCyrillicToLatin(toSanitize);
      String normalizedString = ExtensionsKt.normalizeWithWhitespaces(latin);
      return sanitize(normalizedString);
    }
    return null;
  }

  public static String fitInLines(String toFit,
                                  int lineSize,
                                  char newLineSign) {
    String newLineSignStr = String.valueOf(newLineSign);
    return fitInLines(toFit, lineSize, newLineSignStr);
  }

  /**
   * Cuts text longer than lineSize into lineSize slices joined by newLineSign, with the last slice
   * holding the remainder. Null or short text is returned unchanged, and lineSize must be
   * positive.
   */
  public static String fitInLines(String toFit,
                                  int lineSize,
                                  String newLineSign) {
    String toReturn;
    if (toFit != null
        && toFit.length() > lineSize) {
      // For example, 7 characters with lineSize 3 give ceil(7 / 3) = 3 slices, "abc", "def" and
      // "g". The end index is clamped to the length for the last slice.
      int lineAmount = (int) Math.ceil((double) toFit.length() / lineSize);
      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < lineAmount; i++) {
        if (i > 0) {
          stringBuilder.append(newLineSign);
        }
        int start = i * lineSize;
        int end = (i + 1) * lineSize > toFit.length() ? toFit.length() : (i + 1) * lineSize;
        stringBuilder.append(toFit.substring(start, end));
      }
      toReturn = stringBuilder.toString();
    } else {
      toReturn = toFit;
    }

    return toReturn;
  }

  /**
   * On the same calendar day the result is the HH:mm time, plus a part in parentheses with a
   * prefix, the minute count and a unit when the predicted time is at most 90 minutes away. Any
   * other day gives the full date and time with no relative part.
   */
  public static String getPredictedDateForKitchen(Context context,
                                                  Date predicted,
                                                  Date now,
                                                  PredictionType predictionType) {
    long diff = predicted.getTime() - now.getTime();

    // The deprecated Date getters compare day, month and year in the device time zone. All three
    // must match for the short form.
    if (!(now.getDate() == predicted.getDate() && predicted.getMonth() == now.getMonth() && predicted.getYear() == now.getYear())) {
      return getDateTimeString(predicted);
    }

    StringBuilder toReturn = new StringBuilder();
    toReturn.append(getTimeString(predicted));
    // diff is negative for a predicted time that has already passed, which also satisfies this
    // check, so past times on the same day get a relative part too.
    if (diff <= 90 * 60 * 1000) {
      // Integer division truncates toward zero, so 89 minutes 59 seconds shows as 89, and anything
      // under a minute shows as 0.
      long minutes = diff / 60000;
      String minutesStr;
      // Picks a plural form. 1 uses the singular string, 2 to 4 use the "few" string, and every
      // other count, including 0, negatives and 5 or more, uses the general one.
      if (minutes == 1) {
        minutesStr = context.getString(R.string.time_minutes_one);
      } else if (minutes > 1 && minutes < 5) {
        minutesStr = context.getString(R.string.time_minutes_few);
      } else {
        minutesStr = context.getString(R.string.time_minutes);
      }

      toReturn.append(" (");
      // Countdown predictions put the time_for text before the minute count, and every other type
      // puts the time_in_a text there.
      if (PredictionType.countdown == predictionType) {
        toReturn.append(context.getString(R.string.time_for));
      } else {
        toReturn.append(context.getString(R.string.time_in_a));
      }

      toReturn.append(" ")
          .append(minutes)
          .append(" ")
          .append(minutesStr)
          .append(")");
    }

    return toReturn.toString();
  }

  /**
   * Each date formatter here builds a new SimpleDateFormat per call, so no formatter instance is
   * shared between threads. Locale.ENGLISH fixes the digits whatever the device locale is, the
   * device time zone applies, and a null date yields null.
   */
  public static String getSimpleDateTimeString(Date date) {
    if (date != null) {
      return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(date);
    } else {
      return null;
    }
  }

  public static String getDateTimeString(Date date) {
    if (date != null) {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(date);
    } else {
      return null;
    }
  }

  public static String getDateString(Date date) {
    if (date != null) {
      return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    } else {
      return null;
    }
  }

  public static String getDateStringReverse(Date date) {
    if (date != null) {
      return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date);
    } else {
      return null;
    }
  }

  public static String getTimeString(Date date) {
    if (date != null) {
      return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);
    } else {
      return null;
    }
  }

  /**
   * Uses the same HH:mm pattern, and gives the same output, as getTimeString.
   */
  public static String getSimpleTimeString(Date date) {
    if (date != null) {
      return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);
    } else {
      return null;
    }
  }

  /**
   * At least two strings are required, because the gap count is strings.length - 1 and
   * appendSpacedStrings divides by it. When the words fit, spaces pad the line to exactly
   * approxWidth. When they do not fit, the built text is cut to approxWidth - 3 characters and
   * ends with "...", so approxWidth must be at least 3.
   */
  public static String addSpacesBetweenStrings(int approxWidth, String... strings) {
    if (strings.length < 2) {
      throw new IllegalArgumentException("You have to pass more than 2 arguments");
    }
    StringBuilder spacesBuilder = new StringBuilder();
    int spacesAmount = strings.length - 1;
    int wordsLength = 0;
    for (String word : strings) {
      wordsLength += word.length();
    }
    if (wordsLength <= approxWidth) {
      appendSpacedStrings(spacesBuilder, spacesAmount, approxWidth, wordsLength, strings);
    } else {
      appendSpacedStrings(spacesBuilder, spacesAmount, approxWidth, wordsLength, strings);
      String fittedInOneLine = spacesBuilder.toString();
      spacesBuilder.setLength(0);
      spacesBuilder.append(fittedInOneLine.substring(0, approxWidth - 3));
      spacesBuilder.append("...");
    }

    return spacesBuilder.toString();
  }

  /**
   * Spreads approxWidth - wordsLength spaces over the gaps. Each gap gets spacesLeft /
   * spacesAmount spaces, and the first gaps, as many as the remainder, get one more. For example,
   * "ab", "cd" and "ef" at width 11 leave 5 spaces for 2 gaps, a step of 2 with remainder 1, which
   * gives "ab   cd  ef". No space follows the last word.
   */
  public static void appendSpacedStrings(StringBuilder spacesBuilder, int spacesAmount, int approxWidth, int wordsLength, String... strings) {
    int spacesLeft = approxWidth - wordsLength;
    int spacesStepSize = spacesLeft / spacesAmount;
    int leastSpaceAmount = spacesLeft - (spacesAmount * spacesStepSize);
    int spaceCount = leastSpaceAmount;
    for (int i = 0; i < strings.length; i++) {
      String word = strings[i];
      spacesBuilder.append(word);
      if (i != strings.length - 1) {
        for (int k = 0; k < spacesStepSize; k++) {
          if (i * spacesStepSize + k <= spacesLeft) {
            spacesBuilder.append(" ");
          }
        }
        if (spaceCount > 0) {
          spacesBuilder.append(" ");
          spaceCount--;
        }
      }
    }
  }

  /**
   * Returns only the language code of the default locale, without country or variant.
   */
  public static String getDeviceLang() {
    return Locale.getDefault()
        .getLanguage();
  }

  /**
   * Reads two hex digits per output character, so "4142" gives "AB". A trailing odd digit is
   * ignored, and each character code stays between 0 and 255.
   */
  public static String hexToString(String hexString) {
    StringBuilder output = new StringBuilder();
    char[] pairs = hexString.toCharArray();
    for (int i = 0; i < pairs.length - 1; i += 2) {
      output.append((char) (Character.digit(pairs[i], 16) * 16 + Character.digit(pairs[i + 1], 16)));
    }
    return output.toString();
  }

  /**
   * Encodes the string with the platform default charset and writes two uppercase hex digits per
   * byte, with no separators. Null gives an empty string.
   */
  public static String toHex(String arg) {
    if (arg == null) {
      return "";
    }
    byte[] bytes = arg.getBytes();
    StringBuffer buffer = new StringBuffer(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++) {
      appendHexByte(buffer, bytes[i]);
    }
    return (buffer.toString());
  }

  /**
   * Unlike the String overload, every byte is followed by a space, the last one included, so
   * {0x0A, (byte) 0xFF} gives "0A FF ". Null gives an empty string.
   */
  public static String toHex(byte[] bytes) {
    if (bytes == null) {
      return "";
    }

    StringBuffer buffer = new StringBuffer(bytes.length * 3);
    for (int i = 0; i < bytes.length; i++) {
      appendHexByte(buffer, bytes[i]);
      buffer.append(' ');
    }
    return (buffer.toString());
  }

  /**
   * Returns a fresh cp1250 encoder, or null after logging when the charset cannot be created. The
   * filters below treat a null encoder as no filtering.
   */
  public static CharsetEncoder getPolishCharsetEncoder() {

    CharsetEncoder encoder = null;
    try {
      Charset theCharSet = Charset.forName("cp1250");
      encoder = theCharSet.newEncoder();
    } catch (Exception e) {
      Log.e(logTag, e.toString(), e);
    }
    return encoder;
  }

  public static void appendHexByte(StringBuffer buffer,
                                   byte arg) {

    // A negative byte sign-extends on the shift, so the mask keeps only the high four bits: (byte)
    // 0xF0 yields 'F' and then '0'.
    buffer.append("0123456789ABCDEF".charAt((arg >> 4) & 0x000F));
    buffer.append("0123456789ABCDEF".charAt(arg & 0x000F));
  }

  /**
   * Filters with a new cp1250 encoder on each call. If that encoder cannot be created, the input
   * is returned unfiltered.
   */
  public static StringBuilder filterCharset(String inputString) {
    CharsetEncoder encoder = PBLStringUtils.getPolishCharsetEncoder();
    return filterCharset(inputString, encoder);
  }

  /**
   * Keeps each char the encoder can encode and drops the rest. canEncode returns false for
   * surrogate chars, so characters outside the Basic Multilingual Plane are removed. With a null
   * encoder the input is copied unchanged.
   */
  public static StringBuilder filterCharset(String inputString,
                                            CharsetEncoder encoder) {
    StringBuilder stringBuilder = new StringBuilder();
    if (encoder != null) {
      for (char ch : inputString.toCharArray()) {
        if (encoder.canEncode(ch)) {
          stringBuilder.append(ch);
        }
      }
    } else {
      stringBuilder.append(inputString);
    }
    return stringBuilder;
  }

  /**
   * Works as a whitelist. It keeps ASCII letters and digits, the listed punctuation, Polish
   * diacritic letters and the plain space, and drops everything else, including newlines, tabs,
   * double quotes and backslashes.
   */
  public static StringBuilder filterPolishCharacters(String inputString) {
    StringBuilder stringBuilder = new StringBuilder();
    String allowedCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789`~!@#$%^&*()_+*=-';:[]{}|,./<>?/*Ą"
        + "ąĆćĘęŁłŃńÓóŚśŹźŻż ";
    for (char ch : inputString.toCharArray()) {
      if (allowedCharacters.indexOf(ch) > -1) {
        stringBuilder.append(ch);
      }
    }
    return stringBuilder;
  }

  /**
   * Add spaces around string to fit it in width
   */
  public static String addSpacesAroundStrings(String string,
                                              int width,
                                              boolean isLeft) {
    StringBuilder stringBuilder = new StringBuilder();
    // Pads only one side, with (width - length) / 2 spaces rounded down. isLeft puts the spaces
    // before the string, otherwise they go after it. "abc" in width 10 gets 3 spaces, so the
    // result is 6 characters long, not width, and a string wider than width gets no spaces.
    int amountOfSpace = (width - string.length()) / 2;
    if (!isLeft) {
      stringBuilder.append(string);
    }
    for (int i = 0; i < amountOfSpace; i++) {
      stringBuilder.append(" ");
    }
    if (isLeft) {
      stringBuilder.append(string);
    }
    return stringBuilder.toString();
  }

  /**
   * Generates amount of spaces you want
   */
  public static String generateSpaces(int amountOfSpace) {
    // Zero or a negative amount gives an empty string.
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < amountOfSpace; i++) {
      stringBuilder.append(" ");
    }
    return stringBuilder.toString();
  }

  /**
   * The whole input must match. It needs a local part of 1 to 256 letters, digits or + . _ % -,
   * then an @, then a domain label starting with a letter or digit, then at least one dotted
   * label. An optional second address of the same shape may follow a colon. The pattern is
   * compiled on each call, and a null mail throws from matcher.
   */
  public static boolean isMailValid(String mail) {
    Pattern regex = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+(:[a-zA-Z0-9\\+\\.\\_\\"
        + "%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+)?");
    Matcher matcher = regex.matcher(mail);
    return matcher.matches();
  }

  public static boolean isInteger(String input) {
    return isNumberInRadix(input, 10);
  }

  /**
   * Accepts an optional leading minus followed by one or more digits valid in radix. Empty input
   * and a lone "-" are false, and a plus sign is rejected. There is no length limit, so true does
   * not mean the value fits in an int or long, and Character.digit also accepts non-ASCII Unicode
   * digits.
   */
  public static boolean isNumberInRadix(String input, int radix) {

    if (input.isEmpty()) {
      return false;
    }

    for (int i = 0; i < input.length(); i++) {

      if (i == 0 && input.charAt(i) == '-') {
        if (input.length() == 1) {
          return false;
        } else {
          continue;
        }
      }

      if (Character.digit(input.charAt(i), radix) < 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Custom discounts are described by amount through the other overload. For any other discount
   * the message is the add or remove notice, then " - " with the order number label and
   * transaction id, then the item name when orderItem is non-null, and finally the discount name.
   */
  public static String generateAuthorizationInfoAboutDiscount(POSlibApp posLibApp,
                                                              Order order,
                                                              OrderItem orderItem,
                                                              Discount discount,
                                                              boolean isAdded) {
    if (discount.getType() == Discount.Type.custom) {
      double amount = discount.getAmount().doubleValue();
      return PBLStringUtils.generateAuthorizationInfoAboutDiscount(posLibApp, order, amount, isAdded);
    }

    StringBuilder messageBuilder = new StringBuilder();

    if (isAdded) {
      messageBuilder.append(posLibApp.getString(R.string.notification_authorization_add_discount));
    } else {
      messageBuilder.append(posLibApp.getString(R.string.notification_authorization_remove_discount));
    }

    messageBuilder.append(" - ")
        .append(posLibApp.getString(R.string.delivery_settlement_settle_order_number))
        .append(" ")
        .append(order.getTransactionId());

    if (orderItem != null) {
      messageBuilder.append(", ")
          .append(posLibApp.getString(R.string.authorization_item_name))
          .append(" ")
          .append(orderItem.getItemName());
    }

    messageBuilder.append(", ")
        .append(posLibApp.getString(R.string.printer_discount))
        .append(" ")
        .append(discount.getName());

    return messageBuilder.toString();
  }

  /**
   * Builds the price-change message from the pattern text, the order number and then the amount
   * with the location currency. When isAdded is false, a back-to-default-price notice is appended.
   */
  public static String generateAuthorizationInfoAboutDiscount(POSlibApp posLibApp,
                                                              Order order,
                                                              double amount,
                                                              boolean isAdded) {
    StringBuilder messageBuilder = new StringBuilder(posLibApp.getString(R.string.pattern_operation_change_order_item_price));
    messageBuilder.append(" - ").append(posLibApp.getString(R.string.delivery_settlement_settle_order_number)).append(" ")
        .append(order.getTransactionId()).append(" - ").append(PBLStringUtils.getMoneyString(amount, posLibApp));

    if (!isAdded) {
      messageBuilder.append(" - ").append(posLibApp.getString(R.string.notification_authorization_back_to_default_price));
    }
    return messageBuilder.toString();
  }

  /**
   * Any existing file is deleted and recreated before writing, so the content is replaced rather
   * than appended. IO errors are printed rather than thrown, so the method returns normally either
   * way. FileWriter uses the platform default charset.
   */
  public static void saveStringToFile(File fileToSaveString,
                                      String exportString) {
    try {
      if (fileToSaveString.exists()) {
        fileToSaveString.delete();
      }

      fileToSaveString.createNewFile();

      // The writer is closed whether or not write succeeds.
      FileWriter fileWriter = new FileWriter(fileToSaveString);
      try {
        fileWriter.write(exportString);
      } finally {
        fileWriter.close();
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Resolves the name against the public Downloads directory of external storage and passes it to
   * the File overload.
   */
  public static void saveStringToFile(String fileToSaveName,
                                      String exportString) {
    File fileToSaveString;
    final String file = fileToSaveName;
    fileToSaveString = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file);
    saveStringToFile(fileToSaveString, exportString);
  }

  /**
   * Returns the digest as lowercase hex, or null after logging if SHA-256 is unavailable. A null
   * input throws from getBytes.
   */
  public static String hashSHA256(String toHash) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      byte[] stringBytes = toHash.getBytes();
      messageDigest.update(stringBytes, 0, stringBytes.length);
      // Padded with leading zeros to the full 64 hex digits. getBytes uses the platform default
      // charset.
      return String.format("%064x", new BigInteger(1, messageDigest.digest()));
    } catch (NoSuchAlgorithmException e) {
      Log.e(logTag, "SHA-256 hash algorithm not supported", e);
      return null;
    }
  }

  /**
   * Follows the same steps as hashSHA256 but with MD5, hashing the bytes of the platform default
   * charset. Null is returned after logging if MD5 is unavailable.
   */
  public static String hashMD5(String toHash) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      byte[] stringBytes = toHash.getBytes();
      messageDigest.update(stringBytes, 0, stringBytes.length);
      // Padded with leading zeros to the full 32 hex digits.
      return String.format("%032x", new BigInteger(1, messageDigest.digest()));
    } catch (NoSuchAlgorithmException e) {
      Log.e(logTag, "MD5 hash algorithm not supported", e);
      return null;
    }
  }

  /**
   * Rounds with PBLUtils.round and then prints two decimals in the device locale, so the decimal
   * separator follows that locale, for example a comma instead of a point.
   */
  public static String getMoneyString(double value) {
    return String.format(Locale.getDefault(), "%.2f", PBLUtils.round(value));
  }

  /**
   * Uses the same number format, followed by a space and the location currency from posLibApp.
   */
  public static String getMoneyString(double value,
                                      POSlibApp posLibApp) {
    return String.format(Locale.getDefault(), "%.2f %s", PBLUtils.round(value), posLibApp.getLocationCurrency());
  }

  public static String getMoneyString(double value,
                                      POSlibApp posLibApp,
                                      boolean showCurrency) {
    if (showCurrency) {
      return getMoneyString(value, posLibApp);
    } else {
      return getMoneyString(value);
    }
  }

  /**
   * Gives the same output as getMoneyString(double).
   */
  public static String getMoneyStringWithoutCurrency(double value) {
    return String.format(Locale.getDefault(), "%.2f", PBLUtils.round(value));
  }

  /**
   * Splits on single spaces. If there are at least two words, everything from the end of the first
   * word to the end of the text, the space included, is drawn at 70 percent size. For "9.99 EUR"
   * the span covers indexes 4 to 8, that is " EUR", and a single word gets no span.
   */
  public static SpannableString getSmallCapsStringForPrice(String priceStr) {
    String[] words = priceStr.split(" ");
    SpannableString ss1 = new SpannableString(priceStr);
    if (words != null && words.length > 1) {
      // SPAN_EXCLUSIVE_INCLUSIVE extends the span over text inserted at its end, but not over text
      // inserted at its start.
      ss1.setSpan(new RelativeSizeSpan(0.7f), words[0].length(), priceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // set size
    }
    return ss1;
  }

  /**
   * unknown and any unlisted status share the unknown label. A null status throws
   * NullPointerException from the switch.
   */
  public static String getOrderPrintEventStatusText(OrderPrintEvent.OrderPrintEventStatus orderPrintEventStatus,
                                                    POSlibApp posLibApp) {
    String text = null;
    switch (orderPrintEventStatus) {
      case printed:
        text = posLibApp.getString(R.string.fiscal_status_printed);
        break;
      case multi:
        text = posLibApp.getString(R.string.fiscal_status_multi);
        break;
      case multi_terminal:
        text = posLibApp.getString(R.string.fiscal_status_multi_terminal);
        break;
      case unknown_terminal:
        text = posLibApp.getString(R.string.fiscal_status_unknown_terminal);
        break;
      case unknown:
        text = posLibApp.getString(R.string.fiscal_status_unknown);
        break;
      default:
        text = posLibApp.getString(R.string.fiscal_status_unknown);
        break;
    }

    return text;
  }

  /**
   * percent and percent_increase show percentAmount as a whole number with a percent sign, rounded
   * half-up by the formatter, so 12.5 gives "13%". Every other base shows amount with two
   * decimals. Only the value for the chosen base is used, and both branches format with the
   * default locale.
   */
  public static String getDiscountValueText(Discount.CalcBase calcBase,
                                            Double percentAmount,
                                            Double amount) {
    if (calcBase == Discount.CalcBase.percent || calcBase == Discount.CalcBase.percent_increase) {
      return String.format("%.0f%%", percentAmount);
    } else {
      return String.format("%.2f", amount);
    }
  }

  /**
   * Null, and any source without a case, yield an empty string rather than a raw enum name.
   */
  public static String getSourceString(PushableAbstractBean.Source source,
                                       Context context) {
    if (source == null) {
      return "";
    }
    switch (source) {
      case terminal:
        return context.getString(R.string.source_terminal);
      case emenu:
        return context.getString(R.string.source_emenu);
      case poskiosk:
        return context.getString(R.string.poskiosk);
      case postable:
        return context.getString(R.string.postable);
      case delivery:
        return context.getString(R.string.source_delivery);
      case restaumatic:
        return context.getString(R.string.source_restaumatic);
      case direct:
        return context.getString(R.string.source_direct);
      case ubereats:
        return context.getString(R.string.source_ubereats);
      case upmenu:
        return context.getString(R.string.source_upmenu);
      case direct_web:
        return context.getString(R.string.source_direct_web);
      case deployed:
        return context.getString(R.string.source_deployed);
      case glovo:
        return context.getString(R.string.source_glovo);
      case takeaway:
        return context.getString(R.string.source_takeaway);
      case kekemeke:
        return context.getString(R.string.source_kekemeke);
      case restimo:
        return context.getString(R.string.source_restimo);
      case wolt:
        return context.getString(R.string.source_wolt);
      case bolt:
        return context.getString(R.string.source_bolt);
      case test:
        return context.getString(R.string.source_test);
      case order_processing:
        return context.getString(R.string.source_order_processing);
      default:
        return "";
    }
  }

  /**
   * Follows the InputFilter return convention: an empty string replaces the input and so rejects
   * it, while null keeps the input as is. Only an input that is exactly one matching character is
   * rejected; longer text containing such a character is kept.
   */
  public static String filterEmoji(CharSequence word) {
    Matcher emojiMatcher = emojiPattern.matcher(word);
    if (emojiMatcher.matches()) {
      return "";
    } else {
      return null;
    }
  }

  /**
   * Builds the text as it would read after an edit: the destination before destinationStart, then
   * the source range from start to end, then the destination from destinationEnd on. For example,
   * destination "abcd", destination range 1 to 3 and source "X" give "aXd".
   */
  public static String generateInput(CharSequence source,
                                     int start,
                                     int end,
                                     Spanned destinationSpanned,
                                     int destinationStart,
                                     int destinationEnd) {
    String destinationString = destinationSpanned.toString();
    String destinationStringBegin = destinationString.substring(0, destinationStart);
    CharSequence toAppend = source.subSequence(start, end);
    String destinationStringEnd = destinationString.substring(destinationEnd);
    return destinationStringBegin + toAppend + destinationStringEnd;
  }

  /**
   * Always returns the filtered text rather than null, so even input with nothing removed is
   * replaced by a filtered copy.
   */
  public static class PolishCharacterInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source,
                               int start,
                               int end,
                               Spanned dest,
                               int dstart,
                               int dend) {
      StringBuilder safeStringBuilder = filterPolishCharacters(String.valueOf(source.subSequence(start, end)));
      // When the source carries spans, they are copied onto the filtered text so that the returned
      // value stays spanned. Plain sources get the builder itself.
      if (source instanceof Spanned) {
        SpannableString sp = new SpannableString(safeStringBuilder);
        TextUtils.copySpansFrom((Spanned) source, start, safeStringBuilder.length(), null, sp, 0);
        return sp;
      } else {
        return safeStringBuilder;
      }
    }
  }

  public static class CharsetInputFilter implements InputFilter {

    /**
     * Holds one encoder for the filter's lifetime, so each call reuses it instead of building a
     * new one as filterCharset(String) does.
     */
    public final CharsetEncoder encoder;

    public CharsetInputFilter(CharsetEncoder encoder) {
      this.encoder = encoder;
    }

    @Override
    public CharSequence filter(CharSequence source,
                               int start,
                               int end,
                               Spanned dest,
                               int dstart,
                               int dend) {
      // A null encoder makes the filter return null, which under the InputFilter convention
      // accepts the input unchanged.
      if (encoder != null) {
        StringBuilder safeStringBuilder = filterCharset(String.valueOf(source.subSequence(start, end)), encoder);
        if (source instanceof Spanned) {
          SpannableString sp = new SpannableString(safeStringBuilder);
          TextUtils.copySpansFrom((Spanned) source, start, safeStringBuilder.length(), null, sp, 0);
          return sp;
        } else {
          return safeStringBuilder;
        }
      }

      return null;
    }
  }
}
