/*
 * Reads and writes settings for the terminal, kitchen display, e-menu, reports, kiosk mode and
 * devices. Each value is handed to PBLStorageUtils under a group name such as
 * "config_terminal.ini" and a key string, and that pair is the only state a getter shares with its
 * putter. Booleans, numbers, dates and UUIDs are written as strings and read back through typed
 * storage calls or parsed here. A few methods add logic: the fiscal reminder flag keeps a
 * last-date entry in step, enums are rebuilt by name or ordinal, and stored room and table ids are
 * matched against lists or loaded by UUID.
 */
package com.galmelor.poslib.utils;

import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.enums.EmenuColor;
import com.galmelor.poslib.enums.EmenuMode;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.enums.SecondaryOrderNumberPrintType;
import com.galmelor.poslib.sync.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.welroria.generated.TableTableWelroRia;

/**
 * Holds no instance state, and every member shown is static. Implementing Constants brings that
 * interface's constant names into scope here without qualification.
 */
public class PBLPreferencesUtils implements Constants {

    /**
     * Built once, when the class loads, from the class's canonical name.
     */
    protected final static String LOG_TAG = PBLPreferencesUtils.class.getCanonicalName();

    /**
     * Returns a fixed 60 without consulting storage, so this value can only be changed in code,
     * not through settings.
     */
    public static int getInActiveEmenuDialogTime() {
        return 60;
    }

    /**
     * Also fixed, at 30, and independent of the value above; nothing here checks how the two
     * numbers relate.
     */
    public static int getInActiveEmenuDialogCountDown() {
        return 30;
    }

    /**
     * Returns if has default text to display in kds as a setting  (customizations).
     *
     * @return true if has text by default
     */
    public static boolean isDefaultText() {
        // Reads key "default_text_show" in group "config_kds.ini" and passes true as the default
        // argument, unlike the tip flag below, which passes false.
        return PBLStorageUtils.getBooleanValueForKey("config_kds.ini", "default_text_show", true);
    }

    /**
     * String.valueOf writes "true" or "false" under the same group and key the reader uses;
     * renaming the key on only one side would disconnect the pair.
     */
    public static void putDefaultText(boolean defaultText) {
        PBLStorageUtils.putKey("config_kds.ini", "default_text_show", String.valueOf(defaultText));
    }


    /**
     * Returns if has show image in kds as a setting  (customizations).
     *
     * @return true if images are shown
     */
    public static boolean isShowImages() {
        // Same pattern under key "images_show", with true passed as the default.
        return PBLStorageUtils.getBooleanValueForKey("config_kds.ini", "images_show", true);
    }

    public static void putShowImages(boolean isImage) {
        PBLStorageUtils.putKey("config_kds.ini", "images_show", String.valueOf(isImage));
    }


    /**
     * Returns if has default tip in kds as a setting  (customizations).
     *
     * @return true if has tip by default
     */
    public static boolean isShowTip() {
        // The tip flag passes false as its default, so its reader and this one differ when nothing
        // has been stored.
        return PBLStorageUtils.getBooleanValueForKey("config_kds.ini", "tip_show", false);
    }

    public static void putShowTip(boolean isTipShow) {
        PBLStorageUtils.putKey("config_kds.ini", "tip_show", String.valueOf(isTipShow));
    }


    /**
     * Reads "system_sound" in "config_settings.ini"; its writer, putSystemSound, appears much
     * further down in this class.
     */
    public static boolean getSystemSound() {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "system_sound", false);
    }

    /**
     * Key "auto_taken" in "config_settings.ini", paired with putAutoTaken just below.
     */
    public static boolean getAutoTaken() {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "auto_taken", false);
    }

    public static void putAutoTaken(boolean autoTaken) {
        PBLStorageUtils.putKey("config_settings.ini", "auto_taken", String.valueOf(autoTaken));
    }

    /**
     * Counter and e-menu cart info are two separate keys, "show_cart_info" and
     * "show_cart_info_emenu", each with its own putter.
     */
    public static boolean isShowCartInfo() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "show_cart_info", false);
    }

    public static boolean isShowCartInfoEMenu() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "show_cart_info_emenu", false);
    }

    /**
     * The key is "occupied_tables", not a name matching the method, and putShowOccupiedTables must
     * keep using that exact string.
     */
    public static boolean isShowOccupiedTables() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "occupied_tables", false);
    }

    public static boolean isRemindGuestNumber() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "remind_guest_number", false);
    }

    /**
     * Key "frob_voucher_payment", written by putFROBVoucherPayment.
     */
    public static boolean isFROBVoucherPayment() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "frob_voucher_payment", false);
    }

    /**
     * Key "show_kitchen_info", written by putKitchenInfo.
     */
    public static boolean isKitchenInfo() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "show_kitchen_info", false);
    }

    /**
     * Normal carts and e-menu carts are accepted under two distinct flags, "auto_accept_carts" and
     * "auto_accept_carts_emenu".
     */
    public static boolean isAutoAcceptCarts() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "auto_accept_carts", false);
    }

    public static boolean isAutoAcceptEmenuCarts() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "auto_accept_carts_emenu", false);
    }

    public static void putAutoAcceptCarts(boolean autoAcceptCarts) {
        PBLStorageUtils.putKey("config_terminal.ini", "auto_accept_carts", String.valueOf(autoAcceptCarts));
    }

    public static void putAutoAcceptEmenuCarts(boolean autoAcceptCarts) {
        PBLStorageUtils.putKey("config_terminal.ini", "auto_accept_carts_emenu", String.valueOf(autoAcceptCarts));
    }

    /**
     * Key "kitchen_sort_by_created_at" in the terminal group, default false.
     */
    public static boolean isKitchenSortByCreatedAt() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "kitchen_sort_by_created_at", false);
    }

    /**
     * Both mute flags live in "config_settings.ini", not "config_terminal.ini", so they are
     * grouped apart from most display flags.
     */
    public static boolean isMute() {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "mute_mode", false);
    }

    public static boolean isMuteDelivery() {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "mute_mode_delivery", false);
    }

    /**
     * Key "delivery_sound_repeat", in the settings group alongside the mute flags.
     */
    public static boolean isDeliverySoundRepeat() {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "delivery_sound_repeat",
                false);
    }

    /**
     * One of the few flags here that passes true as its default.
     */
    public static boolean isDeliverySkipCardPayment() {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "delivery_skip_card_payment", true);
    }

    public static boolean isShowNewMessage() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "show_new_message", false);
    }

    /**
     * Key "show_new_reservation"; the online variant below uses the separate key
     * "show_new_reservation_online".
     */
    public static boolean isShowReservation() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "show_new_reservation",
                false);
    }

    public static boolean isShowReservationOnline() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "show_new_reservation_online", false);
    }

    /**
     * Key "print_delivery_after_pay", default false.
     */
    public static boolean isPrintDeliveryAfterPay() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "print_delivery_after_pay", false);
    }

    /**
     * Key "show_call_waiter", written by putShowCallWaiter.
     */
    public static boolean isShowCallWaiter() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "show_call_waiter", false);
    }

    /**
     * The key is "send_order_to_kitchen", although the method name speaks of asking first.
     */
    public static boolean isAskSendOrderToKitchen() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "send_order_to_kitchen", false);
    }

    /**
     * Key "upmenu", written by putUpMenu.
     */
    public static boolean isUpMenu() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "upmenu", false);
    }

    /**
     * Key "pref_recommended_item_set", shared with putCheckRecommendedItemSet.
     */
    public static boolean isCheckRecommendedItemSet() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "pref_recommended_item_set", false);
    }

    public static void putCheckRecommendedItemSet(boolean checkRecommendedItemSet) {
        PBLStorageUtils.putKey("config_terminal.ini", "pref_recommended_item_set", String.valueOf(checkRecommendedItemSet));
    }

    /**
     * Key "assign_time_item", written by putAssignTimeItem.
     */
    public static boolean isAssignTimeItem() {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "assign_time_item", false);
    }

    /**
     * The caller chooses the default, so different callers can read an unset entry differently.
     */
    public static boolean isTermsAccepted(boolean defaultValue) {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "terms_key", defaultValue);
    }

    public static void putTermsAccepted(boolean termisAccepted) {
        PBLStorageUtils.putKey("config_settings.ini", "terms_key", String.valueOf(termisAccepted));
    }

    /**
     * Reads "pref_demo" from "config.ini" with default false; no method in this class writes that
     * key.
     */
    public static boolean getDemo() {
        return PBLStorageUtils.getBooleanValueForKey("config.ini", "pref_demo", false);
    }


    /**
     * The delay is stored as its decimal text, for example 300000 becomes "300000".
     */
    public static void putAutoLogoutDelay(long delay) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_auto_logout_delay",
                String.valueOf(delay));
    }


    /**
     * The parameter named delay is only the default used when nothing is stored; it is not written
     * anywhere.
     */
    public static long getAutoLogoutDelay(long delay) {
        return PBLStorageUtils.getLongValueForKeyWithDefault("config_settings.ini", "pref_auto_logout_delay",
                delay);
    }

    /**
     * A second, independent delay under its own key; setting one delay does not change the other.
     */
    public static void putAutoLogoutDelayDeliverySettlement(long delay) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_auto_logout_delay_delivery_settlement",
                String.valueOf(delay));
    }


    /**
     * Same as getAutoLogoutDelay: the argument is only the default for the settlement delay key.
     */
    public static long getAutoLogoutDelayDeliverySettlement(long delay) {
        return PBLStorageUtils.getLongValueForKeyWithDefault("config_settings.ini", "pref_auto_logout_delay_delivery_settlement",
                delay);
    }

    /**
     * Stores a tab index as text in the terminal group.
     */
    public static void putPagerTab(int tab) {
        PBLStorageUtils.putKey("config_terminal.ini", "pref_pager_tab",
                String.valueOf(tab));
    }


    /**
     * def is returned through the storage call's default argument when no tab has been saved.
     */
    public static int getPagerTab(int def) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_terminal.ini", "pref_pager_tab", def);
    }

    /**
     * Writes the same "upmenu" key that isUpMenu reads.
     */
    public static void putUpMenu(boolean upMenu) {
        PBLStorageUtils.putKey("config_terminal.ini", "upmenu",
                String.valueOf(upMenu));
    }

    /**
     * Writes "show_cart_info", the key read by isShowCartInfo.
     */
    public static void putShowCartInfo(boolean showCartInfo) {
        PBLStorageUtils.putKey("config_terminal.ini", "show_cart_info",
                String.valueOf(showCartInfo));
    }

    /**
     * Writes "show_cart_info_emenu", the key read by isShowCartInfoEMenu.
     */
    public static void putShowCartInfoEMenu(boolean showCartInfoEMenu) {
        PBLStorageUtils.putKey("config_terminal.ini", "show_cart_info_emenu",
                String.valueOf(showCartInfoEMenu));
    }

    /**
     * Writes "occupied_tables", read by isShowOccupiedTables.
     */
    public static void putShowOccupiedTables(boolean showOccupiedTables) {
        PBLStorageUtils.putKey("config_terminal.ini", "occupied_tables",
                String.valueOf(showOccupiedTables));
    }

    /**
     * Writes "remind_guest_number", read by isRemindGuestNumber.
     */
    public static void putRemindGuestNumber(boolean remindGuestNumber) {
        PBLStorageUtils.putKey("config_terminal.ini", "remind_guest_number",
                String.valueOf(remindGuestNumber));
    }

    /**
     * Writes "show_kitchen_info", read by isKitchenInfo.
     */
    public static void putKitchenInfo(boolean showKitchenInfo) {
        PBLStorageUtils.putKey("config_terminal.ini", "show_kitchen_info",
                String.valueOf(showKitchenInfo));
    }

    /**
     * Writes "frob_voucher_payment", read by isFROBVoucherPayment.
     */
    public static void putFROBVoucherPayment(boolean FROBVoucherPayment) {
        PBLStorageUtils.putKey("config_terminal.ini", "frob_voucher_payment",
                String.valueOf(FROBVoucherPayment));
    }

    /**
     * Writes "kitchen_sort_by_created_at", read by isKitchenSortByCreatedAt.
     */
    public static void putKitchenSortByCreatedAt(boolean kitchenSortByCreatedAt) {
        PBLStorageUtils.putKey("config_terminal.ini", "kitchen_sort_by_created_at",
                String.valueOf(kitchenSortByCreatedAt));
    }

    /**
     * Writes "mute_mode" in the settings group, read by isMute.
     */
    public static void putMute(boolean mute) {
        PBLStorageUtils.putKey("config_settings.ini", "mute_mode",
                String.valueOf(mute));
    }

    /**
     * Writes "mute_mode_delivery", read by isMuteDelivery.
     */
    public static void putMuteDelivery(boolean mute) {
        PBLStorageUtils.putKey("config_settings.ini", "mute_mode_delivery",
                String.valueOf(mute));
    }

    /**
     * Writes "delivery_sound_repeat", read by isDeliverySoundRepeat.
     */
    public static void putDeliverySoundRepeat(boolean repeat) {
        PBLStorageUtils.putKey("config_settings.ini", "delivery_sound_repeat",
                String.valueOf(repeat));
    }

    /**
     * Writes "delivery_skip_card_payment"; its reader passes true as its default.
     */
    public static void putDeliverySkipCardPayment(boolean skipCardPayment) {
        PBLStorageUtils.putKey("config_settings.ini", "delivery_skip_card_payment",
                String.valueOf(skipCardPayment));
    }

    /**
     * The parameter name differs, but this writes "show_new_message", the key read by
     * isShowNewMessage.
     */
    public static void putShowNewMessage(boolean emails) {
        PBLStorageUtils.putKey("config_terminal.ini", "show_new_message",
                String.valueOf(emails));
    }

    /**
     * Writes "show_new_reservation", read by isShowReservation.
     */
    public static void putShowReservation(boolean bookings) {
        PBLStorageUtils.putKey("config_terminal.ini", "show_new_reservation",
                String.valueOf(bookings));
    }

    /**
     * Writes "show_new_reservation_online", read by isShowReservationOnline.
     */
    public static void putShowReservationOnline(boolean bookings) {
        PBLStorageUtils.putKey("config_terminal.ini", "show_new_reservation_online",
                String.valueOf(bookings));
    }

    /**
     * Writes "print_delivery_after_pay", read by isPrintDeliveryAfterPay.
     */
    public static void putPrintDeliveryAfterPay(boolean pay) {
        PBLStorageUtils.putKey("config_terminal.ini", "print_delivery_after_pay",
                String.valueOf(pay));
    }

    /**
     * Writes "show_call_waiter", read by isShowCallWaiter.
     */
    public static void putShowCallWaiter(boolean callWaiter) {
        PBLStorageUtils.putKey("config_terminal.ini", "show_call_waiter",
                String.valueOf(callWaiter));
    }

    /**
     * Writes "send_order_to_kitchen", read by isAskSendOrderToKitchen.
     */
    public static void putAskSendOrderToKitchen(boolean askSendOrderKitchen) {
        PBLStorageUtils.putKey("config_terminal.ini", "send_order_to_kitchen",
                String.valueOf(askSendOrderKitchen));
    }

    /**
     * Writes "assign_time_item", read by isAssignTimeItem.
     */
    public static void putAssignTimeItem(boolean assignTimeItem) {
        PBLStorageUtils.putKey("config_terminal.ini", "assign_time_item",
                String.valueOf(assignTimeItem));
    }

    /**
     * The double is stored by String.valueOf, so 1.5 becomes "1.5" and 2 becomes "2.0".
     */
    public static void putTableScaleFactor(double scaleFactor) {
        PBLStorageUtils.putKey("config_terminal.ini", "pref_table_scale_factor",
                String.valueOf(scaleFactor));
    }

    /**
     * Passes 1.0 as the default, so an unset scale factor reads as an unscaled value.
     */
    public static double getTableScaleFactor() {
        return PBLStorageUtils.getDoubleValueForKeyWithDefault("config_terminal.ini", "pref_table_scale_factor", 1.0);
    }

    /**
     * The room id string is stored as given, without validation.
     */
    public static void putDefaultRoom(String roomId) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_default_room", roomId);
    }

    /**
     * No default argument is passed here, unlike most getters; callers must handle whatever
     * getValueForKey gives for a missing key.
     */
    public static String getDefaultRoom() {
        return PBLStorageUtils.getValueForKey("config_settings.ini", "pref_default_room");
    }

    /**
     * Deletes the key rather than writing an empty value.
     */
    public static void removeDefaultRoom() {
        PBLStorageUtils.removeKey("config_settings.ini", "pref_default_room");
    }

    public static void putNoSync(boolean noSync) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_no_sync", String
                .valueOf(noSync));
    }

    /**
     * The caller supplies the default for "pref_no_sync".
     */
    public static boolean getNoSync(boolean defaultValue) {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "pref_no_sync", defaultValue);
    }

    /**
     * Reminders live in "config_reports.ini", separate from terminal and general settings.
     */
    public static boolean getRemindCloseReports() {
        return PBLStorageUtils.getBooleanValueForKey("config_reports.ini",
                "remind_close_reports", false);
    }

    public static void putRemindCloseReports(boolean remindCloseReports) {
        PBLStorageUtils.putKey("config_reports.ini", "remind_close_reports", String
                .valueOf(remindCloseReports));
    }

    /**
     * Saves the flag and then keeps the companion last-date entry consistent with it.
     */
    public static void putRemindCloseFiscalDailyReports(boolean remindCloseFiscalDailyReports) {
        PBLStorageUtils.putKey("config_reports.ini", "remind_close_fiscal_daily_reports", String
                .valueOf(remindCloseFiscalDailyReports));
        // Enabling records yesterday as the last reminder date. Example: on day D, getDateAsDay
        // gives D, Calendar.add with -1 on DAY_OF_YEAR gives D-1, and Calendar carries over month
        // and year boundaries.
        if (remindCloseFiscalDailyReports) {
            Calendar lastDateDay = PBLDateUtils.getDateAsDay(PBLDateUtils.getDate());
            lastDateDay.add(Calendar.DAY_OF_YEAR, -1);
            putRemindCloseFiscalDailyReportsLastDate(lastDateDay.getTime());
        } else {
            // Disabling passes null, which removes the stored last date, so a later enable starts
            // fresh from yesterday.
            putRemindCloseFiscalDailyReportsLastDate(null);
        }
    }

    /**
     * Reads the flag written by putRemindCloseFiscalDailyReports, default false.
     */
    public static boolean getRemindCloseFiscalDailyReports()
    {
        return PBLStorageUtils.getBooleanValueForKey("config_reports.ini",
                "remind_close_fiscal_daily_reports", false);
    }

    /**
     * Returns null when no date is stored, and otherwise rebuilds a Date from epoch milliseconds.
     */
    public static Date getRemindCloseFiscalDailyReportsLastDate()
    {
        long dateInMillis = PBLStorageUtils.getLongValueForKeyWithDefault("config_reports.ini",
                "remind_close_fiscal_daily_reports_last_date", -1l);
        // -1 is the sentinel passed as the default; a stored value of exactly -1 ms would also
        // come back as null.
        if (dateInMillis == -1) {
            return null;
        }
        return new Date(dateInMillis);
    }

    /**
     * Null removes the key; any other date is normalised and then stored as epoch milliseconds in
     * text form.
     */
    public static void putRemindCloseFiscalDailyReportsLastDate(Date remindCloseFiscalDailyReportsLastDate)
    {
        if (remindCloseFiscalDailyReportsLastDate == null) {
            PBLStorageUtils.removeKey("config_reports.ini", "remind_close_fiscal_daily_reports_last_date");
        } else {
            // Runs the date through getDateAsDay again, even when the caller already normalised
            // it, so what is stored is the value PBLDateUtils produces.
            Calendar lastDate = PBLDateUtils.getDateAsDay(remindCloseFiscalDailyReportsLastDate);
            // Logs the normalised date in ISO form through JSONParser before saving.
            Log.i("FiscalReportRemind", "Save date: " + JSONParser.formatISODate(lastDate.getTime()));
            // getTime().getTime() turns the Calendar into a Date and then into a long of
            // milliseconds, the form the getter parses.
            PBLStorageUtils.putKey("config_reports.ini", "remind_close_fiscal_daily_reports_last_date", String
                    .valueOf(lastDate.getTime().getTime()));
        }

    }

    /**
     * The caller supplies the default menu size; the stored value is parsed as a double.
     */
    public static double getMenuSize(double defaultValue) {
        return PBLStorageUtils.getDoubleValueForKeyWithDefault("config_settings.ini", "pref_menu_size", defaultValue);
    }

    public static void putMenuSize(double menuSize) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_menu_size", String.valueOf(menuSize));
    }

    /**
     * Uses "config.ini", the same group as the current database name and payload.
     */
    public static String getURLServer(String defaultUrl) {
        return PBLStorageUtils.getValueForKeyWithDefault("config.ini", "pref_url_server", defaultUrl);
    }

    public static void putURLServer(String url) {
        PBLStorageUtils.putKey("config.ini", "pref_url_server", url);
    }

    /**
     * Removes the URL so the next getURLServer call falls back to its argument.
     */
    public static void removeURLServer() {
        PBLStorageUtils.removeKey("config.ini", "pref_url_server");
    }

    /**
     * Returns the raw text, while putResponsePayload takes a long; callers must parse it, for
     * example 42 is stored and returned as "42".
     */
    public static String getResponsePayload() {
        return PBLStorageUtils.getValueForKey("config.ini", "payload");
    }

    public static void putResponsePayload(long payload) {
        PBLStorageUtils.putKey("config.ini", "payload", String.valueOf(payload));
    }

    public static void removeResponsePayload() {
        PBLStorageUtils.removeKey("config.ini", "payload");
    }

    /**
     * getValueForKey gets no default argument here; removeCurrentDBName clears the entry.
     */
    public static String getCurrentDBName() {
        return PBLStorageUtils.getValueForKey("config.ini", "pref_current_db_name");
    }

    public static void putCurrentDBName(String dbName) {
        PBLStorageUtils.putKey("config.ini", "pref_current_db_name", dbName);
    }

    public static void removeCurrentDBName() {
        PBLStorageUtils.removeKey("config.ini", "pref_current_db_name");
    }


    public static boolean getPrintClientNote(boolean defaultValue) {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "print_client_note", defaultValue);
    }

    public static void putPrintClientNote(boolean printClientNote) {
        PBLStorageUtils.putKey("config_settings.ini", "print_client_note", String.valueOf(printClientNote));
    }

    /**
     * Returns the raw stored index under the same key that getSecondaryOrderPrintType turns into
     * an enum.
     */
    public static int getSecondaryOrderPrintTypeIndex(int defaultValue) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_settings.ini", "pref_secondary_order_print_type", defaultValue);
    }

    /**
     * Maps the stored ordinal to a SecondaryOrderNumberPrintType constant, with default 0, which
     * is the first constant.
     */
    public static SecondaryOrderNumberPrintType getSecondaryOrderPrintType() {
        int ordinal = PBLStorageUtils.getIntValueForKeyWithDefault("config_settings.ini", "pref_secondary_order_print_type", 0);
        // The stored index must lie between 0 and values().length - 1; any other value makes the
        // array access throw ArrayIndexOutOfBoundsException.
        return SecondaryOrderNumberPrintType.values()[ordinal];
    }

    /**
     * Writes a plain int, so callers must pass a valid ordinal of SecondaryOrderNumberPrintType.
     */
    public static void putSecondaryOrderPrintType(int index) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_secondary_order_print_type", String.valueOf(index));
    }

    /**
     * Prefix and mod are separate int keys, "pref_secondary_order_no_prefix" and
     * "pref_secondary_order_mod".
     */
    public static void putSecondaryOrderNoPrefix(int value) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_secondary_order_no_prefix", String.valueOf(value));
    }

    public static void putSecondaryOrderNoMod(int value) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_secondary_order_mod", String.valueOf(value));
    }

    public static int getSecondaryOrderNoPrefix(int defaultValue) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_settings.ini", "pref_secondary_order_no_prefix", defaultValue);
    }

    public static int getSecondaryOrderNoMod(int defaultValue) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_settings.ini", "pref_secondary_order_mod", defaultValue);
    }

    /**
     * The caller supplies the default for "show_kitchen_unnotified_alerts".
     */
    public static boolean getShowKitchenUnnotifiedAlerts(boolean defaultValue) {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "show_kitchen_unnotified_alerts", defaultValue);
    }

    public static void putShowKitchenUnnotifiedAlerts(boolean allow) {
        PBLStorageUtils.putKey("config_settings.ini", "show_kitchen_unnotified_alerts", String.valueOf(allow));
    }

    /**
     * Stores an int code whose meaning is set by the callers; this class does no range checking.
     */
    public static int getHoldOrderBehaviour(int defaultValue) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_settings.ini", "hold_order_behaviour", defaultValue);
    }

    public static void putHoldOrderBehaviour(int selectedItem) {
        PBLStorageUtils.putKey("config_settings.ini", "hold_order_behaviour", String.valueOf(selectedItem));
    }

    /**
     * Same as the behaviour setting: a raw int with a caller default, under "hold_order_target".
     */
    public static int getHoldOrderTarget(int defaultValue) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_settings.ini", "hold_order_target", defaultValue);
    }

    public static void putHoldOrderTarget(int holdOrderTarget) {
        PBLStorageUtils.putKey("config_settings.ini", "hold_order_target", String.valueOf(holdOrderTarget));
    }

    /**
     * The supplied list is the default the storage call receives; failures surface as the declared
     * Exception.
     */
    public static List<String> getSortedButtonTypes(List<String> buttonTypesList) throws Exception {
        return PBLStorageUtils.getStringListWithDefault("config_terminal.ini", "pref_button_types_list", buttonTypesList);
    }

    /**
     * Writes the list in the order given, under the same key getSortedButtonTypes reads.
     */
    public static void putSortedButtonTypes(List<String> buttonTypesList) throws IOException {
        PBLStorageUtils.putStringList("config_terminal.ini", "pref_button_types_list", buttonTypesList);
    }


    /**
     * The button type id is appended directly to the key, so id 3 gives
     * "pref_customizable_button_types_summary3".
     */
    public static String getCustomizableButtonTypesSummary(int buttonTypeId, String defaultValue) {
        return PBLStorageUtils.getValueForKeyWithDefault("config_settings.ini", "pref_customizable_button_types_summary" + buttonTypeId, defaultValue);
    }

    public static void putCustomizableButtonTypesSummary(int buttonTypeId, String buttonTypeSummary) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_customizable_button_types_summary" + buttonTypeId,
                buttonTypeSummary);
    }

    /**
     * Row count with caller default, stored under "pref_summary_button_rows".
     */
    public static int getSummaryButtonsRows(int defaultValue) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_settings.ini", "pref_summary_button_rows", defaultValue);
    }

    public static void putSummaryButtonsRows(int rows) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_summary_button_rows", String.valueOf(rows));
    }

    /**
     * The double is concatenated into the key, so serviceNumber 2 gives
     * "pref_invoice_service_name_2.0"; writer and reader must pass equal doubles.
     */
    public static String getInvoiceServiceName(double serviceNumber, String defaultValue) {
        return PBLStorageUtils.getValueForKeyWithDefault("config_settings.ini", "pref_invoice_service_name_" + serviceNumber, defaultValue);
    }

    public static void putInvoiceServiceName(double serviceNumber, String serviceName) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_invoice_service_name_" + serviceNumber, serviceName);
    }

    /**
     * An empty string is passed as the default rather than null.
     */
    public static String getPaymaxLogin() {
        return PBLStorageUtils.getValueForKeyWithDefault("config_terminal.ini", "paymax_login", "");
    }

    public static void putPaymaxLogin(String paymaxLogin) {
        PBLStorageUtils.putKey("config_terminal.ini", "paymax_login", paymaxLogin);
    }

    /**
     * Returns a LinkedHashSet, so iteration keeps the order the storage call builds.
     */
    public static LinkedHashSet<EmenuOption> getSelectedEmenuOptionsSet() throws Exception {
        return PBLStorageUtils.getEmenuOptionsList("config_emenu.ini", "pref_selected_emenu_options");
    }

    /**
     * Writes the set in the set's own iteration order, under the same key the getter reads.
     */
    public static void putSelectedEmenuOptionsSet(LinkedHashSet<EmenuOption> selectedEmenuOptionSet) throws IOException {
        PBLStorageUtils.putEmenuOptionsList("config_emenu.ini", "pref_selected_emenu_options", selectedEmenuOptionSet);
    }

    public static boolean isShowEMenuPresentation() {
        return PBLStorageUtils.getBooleanValueForKey("config_emenu.ini", "emenu_show_presentation", false);
    }

    public static void putShowEMenuPresentation(boolean showEMenuPresentation) {
        PBLStorageUtils.putKey("config_emenu.ini", "emenu_show_presentation", String.valueOf(showEMenuPresentation));
    }

    /**
     * Passes 30 as the default presentation time.
     */
    public static int getEMenuPresentationTime() {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_emenu.ini", "emenu_time_presentation", 30);
    }

    /**
     * The parameter name says seconds; the value is stored as given.
     */
    public static void putEMenuPresentationTime(int presentationTimeSeconds) {
        PBLStorageUtils.putKey("config_emenu.ini", "emenu_time_presentation", String.valueOf(presentationTimeSeconds));
    }

    /**
     * Stored via toString, so a null id throws NullPointerException before anything is written.
     */
    public static void putEmenuUserId(UUID id) {
        PBLStorageUtils.putKey("config_emenu.ini", "pref_emenu_user_id", id.toString());
    }

    /**
     * Returns the stored text, not a UUID; callers parse it if needed.
     */
    public static String getEmenuUserId() {
        return PBLStorageUtils.getValueForKey("config_emenu.ini", "pref_emenu_user_id");
    }

    /**
     * Stores enum names. If the stored text is not an exact TileSource constant name, valueOf
     * throws IllegalArgumentException; when nothing is stored, GalmeLor's name is passed as the
     * default.
     */
    public static TileSource getTileSource() {
        return TileSource.valueOf(PBLStorageUtils.getValueForKeyWithDefault("config_settings.ini", "pref_tile_source",
                TileSource.GalmeLor.name()));
    }

    public static void putTileSource(TileSource tileSource) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_tile_source", tileSource.name());
    }

    /**
     * The same LinkedHashSet pattern as the e-menu options, but for order sources in the settings
     * group.
     */
    public static LinkedHashSet<PushableAbstractBean.Source> getSelectedSourcesInOpenOrdersSet() throws Exception {
        return PBLStorageUtils.getSourcesList("config_settings.ini", "pref_selected_sources_for_open_orders");
    }

    public static void putSelectedSourcesInOpenOrdersSet(LinkedHashSet<PushableAbstractBean.Source> selectedSourcesInOpenOrdersSet)
            throws IOException {
        PBLStorageUtils.putSourcesList("config_settings.ini", "pref_selected_sources_for_open_orders", selectedSourcesInOpenOrdersSet);
    }

    /**
     * Raw int under "open_order_settings"; the key name differs from the method name.
     */
    public static int getOpenOrderBehaviour(int defaultValue) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_settings.ini", "open_order_settings", defaultValue);
    }

    public static void putOpenOrderBehaviour(int selectedItem) {
        PBLStorageUtils.putKey("config_settings.ini", "open_order_settings", String.valueOf(selectedItem));
    }

    /**
     * Filter positions are saved as int indexes in the terminal group, with caller defaults.
     */
    public static int getTMOpenOrdersSelectedCategoryPosition(int defaultValue) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_terminal.ini",
                "selectedCategoryPosition", defaultValue);
    }

    public static void putTMOpenOrdersSelectedCategoryPosition(int selectedCategoryPosition) {
        PBLStorageUtils.putKey("config_terminal.ini", "selectedCategoryPosition", String.valueOf(selectedCategoryPosition));
    }

    public static int getTMOpenOrdersSelectedCreatorPosition(int defaultValue) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_terminal.ini",
                "selectedCreatorPosition", defaultValue);
    }

    public static void putTMOpenOrdersSelectedCreatorPosition(int selectedCreatorPosition) {
        PBLStorageUtils.putKey("config_terminal.ini", "selectedCreatorPosition", String.valueOf(selectedCreatorPosition));
    }

    /**
     * Despite the name, this stores a string under "selectedSubCategoryFilters", not an int
     * position.
     */
    public static String getTMOpenOrdersSelectedSubCategoryPosition(String defaultValue) {
        return PBLStorageUtils.getValueForKeyWithDefault("config_terminal.ini",
                "selectedSubCategoryFilters", defaultValue);
    }

    public static void putTMOpenOrdersSelectedSubCategoryPosition(String selectedSubCategoryPosition) {
        PBLStorageUtils.putKey("config_terminal.ini", "selectedSubCategoryFilters", selectedSubCategoryPosition);
    }

    /**
     * Passes true as the default for "close_item_size_dialog".
     */
    public static boolean getCloseItemSizeDialog() {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini", "close_item_size_dialog", true);
    }

    public static void putCloseItemSizeDialog(boolean closeItemSizeDialog) {
        PBLStorageUtils.putKey("config_settings.ini", "close_item_size_dialog", String.valueOf(closeItemSizeDialog));
    }

    /**
     * Writer for "system_sound", read by getSystemSound near the top of the class.
     */
    public static void putSystemSound(boolean systemSound) {
        PBLStorageUtils.putKey("config_settings.ini", "system_sound", String.valueOf(systemSound));
    }

    /**
     * The caller supplies the default for "compensate_order_items".
     */
    public static boolean getCompensateOrderItems(boolean defaultValue) {
        return PBLStorageUtils.getBooleanValueForKey("config_terminal.ini", "compensate_order_items", defaultValue);
    }

    public static void putCompensateOrderItems(boolean compensateOrderItems) {
        PBLStorageUtils.putKey("config_terminal.ini", "compensate_order_items", String.valueOf(compensateOrderItems));
    }

    /**
     * Finds the stored room among the given rooms, or returns defaultValue when there is no match.
     */
    public static Room getEmenuRoom(List<Room> rooms, Room defaultValue) {
        // The default id is taken from defaultValue, or null when defaultValue is null.
        String roomId = PBLStorageUtils.getValueForKeyWithDefault("config_emenu.ini", "pref_selected_emenu_room", defaultValue == null ? null : defaultValue.getId().toString());
        for (Room room : rooms) {
            // Ids are compared as strings; a null roomId never equals a room id, so the loop falls
            // through.
            if (room.getId().toString().equals(roomId)) {
                return room;
            }
        }
        // Also reached for an empty list. Example: a stored id with no matching room returns
        // defaultValue, which may itself be null.
        return defaultValue;
    }

    public static void setEmenuRoom(Room room) {
        // A null room is written as a null value; what storage does with null is left to
        // PBLStorageUtils.
        PBLStorageUtils.putKey("config_emenu.ini", "pref_selected_emenu_room", room == null ? null : room.getId().toString());
    }

    /**
     * Matches the stored table id against the supplied list only, and returns null when the list
     * has no match or is empty.
     */
    public static Table getEmenuTable(List<Table> tables) {
        String tableId = PBLStorageUtils.getValueForKey("config_emenu.ini", "pref_emenu_table");
        for (Table table : tables) {
            if (table.getId().toString().equals(tableId)) {
                return table;
            }
        }
        return null;
    }

    /**
     * Loads the table directly from TableTableWelroRia instead of searching a list; both overloads
     * read the same "pref_emenu_table" key.
     */
    public static Table getEmenuTable() {
        String tableId = PBLStorageUtils.getValueForKey("config_emenu.ini", "pref_emenu_table");
        if (tableId != null) {
            // UUID.fromString throws IllegalArgumentException if the stored text is not a valid
            // UUID.
            return TableTableWelroRia.getTable(UUID.fromString(tableId));
        }
        return null;
    }

    /**
     * Takes the id as a string; it must parse as a UUID for the no-argument getEmenuTable to work.
     */
    public static void setEmenuTable(String tableId) {
        PBLStorageUtils.putKey("config_emenu.ini", "pref_emenu_table", tableId);
    }

    public static EmenuMode getEmenuMode(EmenuMode defaultValue) {
        // defaultValue.name() is evaluated before the lookup, so a null default throws
        // NullPointerException; an unknown stored name makes valueOf throw.
        return EmenuMode.valueOf(PBLStorageUtils.getValueForKeyWithDefault("config_emenu.ini", "pref_selected_emenu_mode", defaultValue.name()));
    }

    public static void putEmenuMode(EmenuMode emenuMode) {
        PBLStorageUtils.putKey("config_emenu.ini", "pref_selected_emenu_mode", emenuMode.name());
    }



    /**
     * No default argument is passed; callers receive whatever getStringList returns for a missing
     * key.
     */
    public static List<String> getSelectedRoomsList() throws Exception {
        return PBLStorageUtils.getStringList("config_settings.ini", "pref_selected_rooms");
    }

    public static void putSelectedRoomsList(LinkedHashSet<String> selectedRoomsList, Date currentDate) throws IOException {
        // Copies the set into an ArrayList, which keeps the LinkedHashSet's insertion order in the
        // stored list.
        PBLStorageUtils.putStringList("config_settings.ini", "pref_selected_rooms", new ArrayList<>(selectedRoomsList));
    }

    /**
     * Language code string with a caller default.
     */
    public static String getEmenuLanguage(String defaultLanguage) {
        return PBLStorageUtils.getValueForKeyWithDefault("config_emenu.ini", "pref_emenu_language", defaultLanguage);
    }

    public static void putEmenuLanguage(String language) {
        PBLStorageUtils.putKey("config_emenu.ini", "pref_emenu_language", language);
    }

    /**
     * Passes 1 as the default guest count.
     */
    public static int getEmenuGuestCount() {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_emenu.ini", "pref_emenu_guest_count", 1);
    }

    public static void putEmenuGuestCount(int guestCount) {
        PBLStorageUtils.putKey("config_emenu.ini", "pref_emenu_guest_count", String.valueOf(guestCount));
    }

    /**
     * Kiosk mode uses its own group, "config_kiosk_mode.ini".
     */
    public static boolean getKioskModeEnabled(boolean defaultValue) {
        return PBLStorageUtils.getBooleanValueForKey("config_kiosk_mode.ini", "kiosk_mode_enabled", defaultValue);
    }

    public static void putKioskModeEnabled(boolean kioskModeEnabled) {
        PBLStorageUtils.putKey("config_kiosk_mode.ini", "kiosk_mode_enabled", String.valueOf(kioskModeEnabled));
    }

    public static Set<String> getSetOfNetworkPrinters(String suffix) throws Exception {
        // The suffix is appended to the key, so "_bar" gives "set_of_network_printers_bar"; each
        // suffix is a separate set.
        return PBLStorageUtils.getStringSet("config_devices.ini", "set_of_network_printers" + suffix);
    }

    public static void putSetOfNetworkPrinters(String suffix, Set<String> printers) throws IOException {
        PBLStorageUtils.putStringSet("config_devices.ini", "set_of_network_printers" + suffix, printers);
    }

    public static void putEmenuColor(EmenuColor color) {
        PBLStorageUtils.putKey("config_emenu.ini", "pref_emenu_color", color.name());
    }

    /**
     * Same valueOf pattern as getEmenuMode: the argument's name is the default, and an unmatched
     * stored name throws.
     */
    public static EmenuColor getEmenuColor(EmenuColor color) {
        return EmenuColor.valueOf(PBLStorageUtils.getValueForKeyWithDefault("config_emenu.ini", "pref_emenu_color", color.name()));
    }

    public static List<String> getEmenuMenusList() throws Exception {
        return PBLStorageUtils.getStringList("config_emenu.ini", "pref_emenu_menus");
    }

    /**
     * The set is copied to a list in its iteration order, so ordering depends on the set type the
     * caller passes.
     */
    public static void putEmenuMenusList(Set<String> menus) throws IOException {
        PBLStorageUtils.putStringList("config_emenu.ini", "pref_emenu_menus", new ArrayList<>(menus));
    }

    /**
     * Reads through getIntValueForCashReportTypeKey, not the generic int reader, though
     * putDefaultCashReportType writes with plain putKey.
     */
    public static int getDefaultCashReportType(int defaultValue) {
        return PBLStorageUtils.getIntValueForCashReportTypeKey("config_reports.ini",
                "default_cashreport_type", defaultValue);
    }

    public static void putDefaultCashReportType(int defaultCashReportType) {
        PBLStorageUtils.putKey("config_reports.ini", "default_cashreport_type",
                String.valueOf(defaultCashReportType));
    }

    /**
     * Loyalty card search type is stored as the given string under "pref_loyalty_card_searching".
     */
    public static void putLoyaltyCardSearching(String loyaltyCardSearchingType) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_loyalty_card_searching", loyaltyCardSearchingType);
    }

    public static String getLoyaltyCardSearching(String defaultValue) {
        return PBLStorageUtils.getValueForKeyWithDefault("config_settings.ini", "pref_loyalty_card_searching", defaultValue);
    }

    public static void putLoyaltyCardSearchingCamera(String loyaltyCardSearchingTypeCamera) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_loyalty_card_searching_camera", loyaltyCardSearchingTypeCamera);
    }

    /**
     * Camera choice has its own key, separate from the search type above.
     */
    public static String getLoyaltyCardSearchingCamera(String defaultValue) {
        return PBLStorageUtils.getValueForKeyWithDefault("config_settings.ini", "pref_loyalty_card_searching_camera", defaultValue);
    }

    public static void putLoyaltyCardSearchingCameraAutoFocus(boolean loyaltyCardSearchingCameraAutoFocus) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_loyalty_card_searching_auto_focus", String.valueOf(loyaltyCardSearchingCameraAutoFocus));
    }

    /**
     * The caller supplies the default for the auto-focus flag.
     */
    public static boolean isLoyaltyCardSearchingCameraAutoFocus(boolean defaultValue) {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini",
                "pref_loyalty_card_searching_auto_focus", defaultValue);
    }


    public static void putLoyaltyCardSearchingCameraFlash(boolean loyaltyCardSearchingCameraFlash) {
        PBLStorageUtils.putKey("config_settings.ini", "pref_loyalty_card_searching_camera_flash", String.valueOf(loyaltyCardSearchingCameraFlash));
    }

    /**
     * The caller supplies the default for the camera flash flag.
     */
    public static boolean isLoyaltyCardSearchingCameraFlash(boolean defaultValue) {
        return PBLStorageUtils.getBooleanValueForKey("config_settings.ini",
                "pref_loyalty_card_searching_camera_flash", defaultValue);
    }

    /**
     * Saves an int state for the current menu fragment, with startState as the default.
     */
    public static int getCurrentMenuFragment(int startState) {
        return PBLStorageUtils.getIntValueForKeyWithDefault("config_terminal.ini", "bundle_current_menu_fragment", startState);
    }

    public static void putCurrentMenuFragment(int state) {
         PBLStorageUtils.putKey("config_terminal.ini", "bundle_current_menu_fragment", String.valueOf(state));
    }

    /**
     * A long in the terminal group, with the caller's startState as the default.
     */
    public static long getLastCartUpdatedAt(long startState) {
        return PBLStorageUtils.getLongValueForKeyWithDefault("config_terminal.ini", "last_cart_updated_at", startState);
    }

    public static void putLastCartUpdatedAt(long state) {
        PBLStorageUtils.putKey("config_terminal.ini", "last_cart_updated_at", String.valueOf(state));
    }

    /**
     * The key is "last_cart_upmenu_updated_at", which is separate from "last_cart_updated_at".
     */
    public static long getLastUpMenuUpdatedAt(long startState) {
        return PBLStorageUtils.getLongValueForKeyWithDefault("config_terminal.ini", "last_cart_upmenu_updated_at", startState);
    }

    public static void putLastUpMenuUpdatedAt(long state) {
        PBLStorageUtils.putKey("config_terminal.ini", "last_cart_upmenu_updated_at", String.valueOf(state));
    }

    public static UUID getMenu() {
        // Parses the stored text into a UUID; malformed text makes UUID.fromString throw.
        String menuId = PBLStorageUtils.getValueForKey("config_terminal.ini", "menu_id");
        if (menuId != null) {
            return UUID.fromString(menuId);
        }
        return null;
    }

    public static void putMenu(UUID menuId) {
        // Null removes the key, so getMenu then returns null.
        if (menuId != null) {
            PBLStorageUtils.putKey("config_terminal.ini", "menu_id", menuId.toString());
        } else {
            PBLStorageUtils.removeKey("config_terminal.ini", "menu_id");
        }
    }

    /**
     * Has the same effect as putMenu(null): it removes "menu_id".
     */
    public static void clearMenu() {
        PBLStorageUtils.removeKey("config_terminal.ini", "menu_id");
    }

}
