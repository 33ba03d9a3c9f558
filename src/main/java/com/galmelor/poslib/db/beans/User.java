/*
 * Represents a row of the users table and adds display-name helpers plus lookups of the user's
 * work times and role. The name helpers choose between name, surname and email by which are
 * present. The lookups build WHERE texts around this user's id, query WorkTimeTableWelroRia or
 * UserRolesTableWelroRia, and take the newest row by created_at. Writes and JSON conversion go to
 * the generated UserTableWelroRia class, and persistWithTime prepares time data through
 * setDataForPersist before persist.
 */
package com.galmelor.poslib.db.beans;

import com.galmelor.poslib.enums.UnlockType;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.UserRolesTableWelroRia;
import org.welroria.generated.UserTableWelroRia;
import org.welroria.generated.WorkTimeTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "users")
public class User extends PushableAbstractBean {
    public String phone;

    /**
     * New users default to the pin unlock type and, through cashier below, to being allowed as
     * cashier.
     */
    public UnlockType unlockType = UnlockType.pin;
    public String unlockPattern;
    public String email;
    public String name;
    public String surname;
    public String imageBigPath;
    public String imageMediumPath;
    public WorkTime lastWorkTime;
    public boolean cashier = true;

    public User() {
    }

    public User(UUID id) {
        this.id = id;
    }

    /**
     * True only for a non-null, non-empty phone; hasName and hasSurname apply the same test to
     * their fields.
     */
    public boolean hasPhone () {
        return phone != null && phone.length() > 0;
    }

    public boolean hasName() {
        return name != null && name.length() > 0;
    }

    /**
     * Picks by whether name and surname are present. Both give "Ann Lee", one alone gives that
     * one, and neither falls back to email, which may itself be null.
     */
    public String getNameOrEmail () {
        String nameOrEmail;

        if (hasName() && hasSurname()) {
            nameOrEmail = name + " " + surname;
        } else if (!hasName() && hasSurname()){
            nameOrEmail = surname;
        } else if (hasName() && !hasSurname()) {
            nameOrEmail = name;
        } else {
            nameOrEmail = email;
        }

        return nameOrEmail;
    }

    public String getNameShortOrEmail () {
        String nameOrEmail;

        if (hasName() && hasSurname()) {
            // Joins the name with at most the first two surname letters and no space, so "Anna"
            // and "Kowalski" give "AnnaKo". A surname of two letters or fewer is used whole.
            nameOrEmail = name + (surname.length() > 2 ? surname.substring(0, 2) : surname);
        } else if (!hasName() && hasSurname()){
            nameOrEmail = surname;
        } else if (hasName() && !hasSurname()) {
            nameOrEmail = name;
        } else {
            nameOrEmail = email;
        }
        // Cuts the result to its first 17 characters; a null email passes through unchanged.
        return nameOrEmail != null && nameOrEmail.length() > 17 ? nameOrEmail.substring(0, 17) : nameOrEmail;
    }

    public boolean hasSurname() {
        return surname != null && surname.length() > 0;
    }

    /**
     * Branches to the same outcomes as getNameOrEmail: "name surname", the one part present, or
     * email.
     */
    public String getFullNameOrEmail () {
        String fullName;

        if (hasName() && hasSurname()) {
            fullName = name + " " + surname;
        } else if (!hasName() && hasSurname()){
            fullName = surname;
        } else if (hasName()) {
            fullName = name;
        } else {
            fullName = email;
        }

        return fullName;
    }

    public String getSanitizedFullNameOrEmail() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(getFullNameOrEmail());
    }

    public UnlockType getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(UnlockType unlockType) {
        this.unlockType = unlockType;
    }

    public String getPhone() {
        return phone;
    }

    public String getSanitizedPhone() {
        return PBLStringUtils.sanitizeFiscalWithCyrillic(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean canBeCashier() {
        return cashier;
    }

    /**
     * Despite the name, this is a setter: an overload of canBeCashier that stores the flag read by
     * the no-argument form.
     */
    public void canBeCashier(boolean cashier) {
        this.cashier = cashier;
    }

    public String getUnlockPattern() {
        return unlockPattern;
    }

    public void setUnlockPattern(String unlockPattern) {
        this.unlockPattern = unlockPattern;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getImageBigPath() {
        return imageBigPath;
    }

    public void setImageBigPath(String imageBigPath) {
        this.imageBigPath = imageBigPath;
    }

    public void setImageMediumPath(String imageMediumPath) {
        this.imageMediumPath = imageMediumPath;
    }

    public String getImageMediumPath() {
        return imageMediumPath;
    }

    /**
     * A user without an id counts as no user.
     */
    public boolean isNoUser() {
        return this.getId() == null;
    }

    /**
     * False for a null argument or one without an id. Otherwise it compares ids, so two separate
     * objects with the same id match.
     */
    public boolean isCurrentCashier(User cashier) {
        boolean isCurrent = false;
        if (cashier != null) {
            if (!cashier.isNoUser() && cashier.getId().equals(getId())) {
                isCurrent = true;
            }
        }

        return isCurrent;
    }

    public WorkTime getCurrentWorkTime() {
        // Queries for an open shift: active, this user's id quoted as text and no end time, newest
        // first, at most one row from offset 0. A null id becomes the text null inside the quotes.
        List<WorkTime> workTimes = WorkTimeTableWelroRia.get(
                "active = 1 AND " +
                        "user_id='" + this.getId() + "' AND " +
                        "ends_at is null",
                "created_at DESC",
                1,
                0

        );

        if (!workTimes.isEmpty()) {
            return workTimes.get(0);
        }

        // With no open work time, this returns null.
        return null;
    }

    /**
     * The empty body does nothing when called; its only content is the WelroRiaLazyMethod
     * annotation naming five columns.
     */
    public @WelroRiaLazyMethod(values = {
            "id",
            "_id",
            "name",
            "email",
            "surname"
    }) void getUserForOpenOrders() {}

    /**
     * Runs the same query as getCurrentWorkTime and only checks whether it returned a row.
     */
    public boolean isCurrentlyWorking() {
        List<WorkTime> workTimes = WorkTimeTableWelroRia.get(
                "active = 1 AND " +
                        "user_id='" + this.getId() + "' AND " +
                        "ends_at is null",
                "created_at DESC",
                1,
                0

        );

        boolean isCurrentUserWorking = false;

        if (!workTimes.isEmpty()) {
            isCurrentUserWorking = true;
        }

        return isCurrentUserWorking;
    }

    /**
     * Returns only the cached field set by setLastWorkTime; it does not query the database.
     */
    public WorkTime getLastWorkTime() {
        return lastWorkTime;
    }

    /**
     * Uses the same condition, order and limit as getCurrentWorkTime, but loads through
     * WorkTimeTableWelroRia.getFull instead of get.
     */
    public WorkTime getLastWorkTimeAsync() {
        String condition =
                "active = 1 AND " +
                        "user_id='" + this.getId() + "' AND " +
                        "ends_at is null";
        String orderBy = "created_at DESC";

        List<WorkTime> workTimes = WorkTimeTableWelroRia.getFull(condition, orderBy, 1, 0);
        if (!workTimes.isEmpty()) {
            return workTimes.get(0);
        }
        else {
            return null;
        }
    }

    public void setLastWorkTime(WorkTime lastWorkTime) {
        this.lastWorkTime = lastWorkTime;
    }

    /**
     * An SQLException is logged with its stack trace and swallowed; refresh below has no such
     * catch.
     */
    @Override
    public void persist() {
        try {
            UserTableWelroRia.persist(this);
        } catch (SQLException e) {
            android.util.Log.e(User.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * setDataForPersist is applied before persist, so the written row carries whatever it sets
     * from the date.
     */
    @Override
    public void persistWithTime(Date date) {
        setDataForPersist(date);
        persist();
    }

    @Override
    public void refresh() {
        UserTableWelroRia.refresh(this);
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            UserTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            android.util.Log.e(User.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Returns null, so no related rows accompany this user's pushable row.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return UserTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return UserTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    /**
     * Returns the newest active role row for this id by created_at, or null if there is none;
     * older roles are ignored.
     */
    public UserRoles getUserRole() {
        List<UserRoles> roles = UserRolesTableWelroRia.get(
                "active = 1 AND " +
                        "user_id='" + this.getId() + "'",
                "created_at DESC",
                1,
                0
        );

        if (!roles.isEmpty()) {
            return roles.get(0);
        }

        return null;
    }

    /**
     * Covers finished shifts only, where ends_at is set. It uses the two-argument get, so every
     * match is returned, newest first, with no limit.
     */
    public List<WorkTime> getAllFinishedWorkTimes() {

        String condition = "active = 1 AND " +
                "(" + "user_id=\"" + this.getId() + "\"" +
                " AND " + "ends_at is not null" + ")";
        String orderBy = "created_at DESC";

        return WorkTimeTableWelroRia.get(condition, orderBy);
    }
}
