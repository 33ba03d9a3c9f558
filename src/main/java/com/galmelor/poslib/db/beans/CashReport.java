/*
 * Persistent bean for one row of the cash_reports table: a cash session of one CashReportType with
 * its totals, counts, start and end times, and the CashReportEntries lines that belong to it.
 * Reads, writes and JSON conversion are handed to the generated CashReportTableWelroRia and
 * CashReportEntriesTableWelroRia helpers, which receive SQL condition strings built here from the
 * report id and type. The entries list lives in memory: getCashReportEntries or refresh load it,
 * and getPushableRelations nests it under cash_report_entries when the report is pushed.
 * persistWithTime runs a re-read of the stored row and the write inside one PBLDbUtils
 * transaction, so a report already closed in the database stays finished.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CashReportEntriesTableWelroRia;
import org.welroria.generated.CashReportTableWelroRia;

/**
 * Binds the class to the cash_reports table with PushableAbstractBean as superclass; the generated
 * CashReportTableWelroRia helper used throughout carries the same table.
 */
@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "cash_reports")
public class CashReport extends PushableAbstractBean implements
		CheckBeanInterface, WelroRiaInterface {

    public String cashierName;
	/**
	 * Stays null until setTerminalId is called.
	 */
	public String terminalId = null;
	public CashReportType type;
	public Date startsAt;
	public Date endsAt;
	public boolean finished;
	public double initialValue;
	public double finalValue;
	public int ordersCount;
	public double counted;
	public double income;
	public double discountTotal;
	public double paidIn;
	public double paidOut;
	public double finalValueTotal;
	public String comment;
	public int paymentsCount;
	public int paidInCount;
	public int paidOutCount;
	/**
	 * Nullable wrapper; getDeliverySum turns null into 0, so readers should use the getter rather
	 * than the field.
	 */
	public Double deliverySum;
	/**
	 * Nullable; getDeliveryCount reports null as 0.
	 */
	public Integer deliveryCount;
	public int discountCount;
	public int guestsCounts;

	public double averagePrice;

	public double averagePricePerGuest;

	/**
	 * Nullable; getOpenOrdersCount reports null as 0, but setOpenOrdersCount stores null as given.
	 */
	public Integer openOrdersCount;

	public double openOrderPrice;
	
	public int creditCardCount;
	
	public double creditCardValue;

	public double discountIncreaseTotal;

	public int discountIncreaseCount;

	/**
	 * Starts as null. getEntries creates an empty list on first use, while getAllCashEntries reads
	 * the field directly, so the list must be set first through getEntries, setEntries,
	 * getCashReportEntries or refresh.
	 */
	public List<CashReportEntries> entries;

	public User cashier;
	public User closedByUser;

	private static final long serialVersionUID = 5664867092570612023L;

	public static enum CashReportType {
		cashier, tablet, shift, driver, driver_shift;

		/**
		 * Builds a new array holding all five constants in declaration order on every call, so
		 * callers may modify it without affecting anything else.
		 */
		public static CashReportType[] getAllTypes() {
			return new CashReportType[] { cashier, tablet, shift, driver, driver_shift };
		}
	}
	
    /**
     * A new report gets a fresh random UUID, so it can be persisted as a new row without any
     * further id setup.
     */
    public CashReport() {
        super();
        this.id = UUID.randomUUID();
    }

	/**
	 * Keeps the given id, for a bean that stands for an existing row.
	 */
	public CashReport(UUID id) {
		super();
		this.id = id;
	}

	/**
	 * Goes back 168 hours, which is seven days, from the current moment in the default time zone;
	 * called at noon on a Friday it returns noon on the previous Friday.
	 */
	public static Date getMinCreatedAt() {
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.add(Calendar.HOUR, -168);
		return minCalendar.getTime();
	}

	/**
	 * Static query for all open driver reports: active, of type driver, not finished and with a
	 * cashier set, ordered oldest start first. It does not depend on any particular report.
	 */
	public static List<CashReport> getOpenDriverReports() {
		String condition = "active =1 AND type =\"" + CashReportType.driver
				+ "\" AND finished=0 AND cashier_id IS NOT NULL";
		String orderBy = "starts_at ASC";
		List<CashReport> openDriverReports = CashReportTableWelroRia.get(
				condition, orderBy);
		return openDriverReports;
	}

	/**
	 * Keeps only entries of type entry, in their list order. Iterates the field itself, so a null
	 * entries list throws here.
	 */
	public List<CashReportEntries> getAllCashEntries() {
		List<CashReportEntries> cashEntries = new ArrayList<CashReportEntries>();
		for (CashReportEntries entry : this.entries) {
			if (entry.getType() == CashReportEntries.EntriesType.entry) {
				cashEntries.add(entry);
			}
		}
		return cashEntries;
	}

	/**
     * @return the average_price
     */
    public double getAveragePrice() {
        return averagePrice;
    }

	/**
	 * @return the averagePricePerGuest
	 */
	public double getAveragePricePerGuest() {
		return averagePricePerGuest;
	}

	/**
	 * Returns nothing: it replaces the in-memory entries with every row whose cash_report_id
	 * equals this report's id, which drops any entries that have not been saved.
	 */
	public void getCashReportEntries() {
		String condition = "cash_report_id='" + getId() + "'";
		setEntries(CashReportEntriesTableWelroRia.get(condition, null));
	}

    /**
     * The body is empty; the method carries only the WelroRiaLazyMethod annotation and its column
     * list.
     */
    @WelroRiaLazyMethod(values = { "id", "updated_at", "sync_order_column", "is_synced", "active", "finished", "ends_at" })
    public void getOldBean() {
        // lazy
    }

    public User getCashier() {
		return cashier;
	}

    public String getCashierName() {
        return cashierName;
    }

	public User getClosedByUser() {
		return closedByUser;
	}

    public String getComment() {
        return comment;
    }

    public double getCounted() {
        return counted;
    }

	/**
	 * @return the creditCardCount
	 */
	public int getCreditCardCount() {
		return creditCardCount;
	}

	/**
	 * @return the creditCardValue
	 */
	public double getCreditCardValue() {
		return creditCardValue;
	}

    public int getDeliveryCount() {
        return deliveryCount == null ? 0 : deliveryCount;
    }

	/**
	 * @return the deliverySum
	 */
	public double getDeliverySum() {
		return deliverySum == null ? 0 : deliverySum;
	}

	public int getDiscountCount() {
		return discountCount;
	}

	/**
     * @return the discountIncreaseCount
     */
    public int getDiscountIncreaseCount() {
        return discountIncreaseCount;
    }

    /**
     * @return the discountIncreaseTotal
     */
    public double getDiscountIncreaseTotal() {
        return discountIncreaseTotal;
    }

	/**
	 * @return the discountTotal
	 */
	public double getDiscountTotal() {
		return discountTotal;
	}

	/**
     * @return the endsAt
     */
    public Date getEndsAt() {
        return endsAt;
    }

    /**
     * Creates the list on first call and keeps it in the field, so entries added to the returned
     * list stay with the report.
     */
    public List<CashReportEntries> getEntries() {
        if (this.entries == null) {
            this.entries = new ArrayList<CashReportEntries>();
        }
        return this.entries;
    }

	/**
	 * Returns a snapshot copy, so entries can be added to or removed from the report while a
	 * caller loops over the copy without a ConcurrentModificationException.
	 */
	public List<CashReportEntries> getEntriesToIterate() {
		return new ArrayList<CashReportEntries>(getEntries());
	}

	public double getFinalValue() {
        return finalValue;
    }

    /**
     * @return the finalValueTotal
     */
    public double getFinalValueTotal() {
        return finalValueTotal;
    }

	/**
	 * @return the guestsCounts
	 */
	public int getGuestsCounts() {
		return guestsCounts;
	}

    public double getIncome() {
        return income;
    }

	public double getInitialValue() {
		return initialValue;
	}

	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
		return CashReportTableWelroRia.getJSONObject(this, dateInferface);
	}

    /**
     * Always null, because a cash report is not tied to a single order.
     */
    public Order getOrder() {
        return null;
    }

	public double getOpenOrderPrice() {
		return this.openOrderPrice;
	}

    /**
     * Declared as Integer but never returns null, because an unset count comes back as 0.
     */
    public Integer getOpenOrdersCount() {
        return openOrdersCount == null ? 0 : openOrdersCount;
    }

	@Override
	public AbstractBean getOldAbstractBean(String id) {
		// Fetches at most one row with the given string and returns the first, or null if none.
		// persistWithTime passes a whole id='…' condition as this same argument, not a bare id.
		List<CashReport> cashReports = CashReportTableWelroRia.getOldBean(id, null, 1, 0);
		return cashReports.isEmpty() ? null : cashReports.get(0);
	}

	/**
	 * Only a shift report gets results; every other type gets an empty list. The result holds all
	 * open cashier reports with a cashier set, oldest first, and is not narrowed to this shift's
	 * id or time range.
	 */
	public List<CashReport> getOpenCashierReportsForShiftReport() {
		if (CashReportType.shift != getType()) {
			return new ArrayList<CashReport>();
		}
		String condition = "active =1 AND type ='" + CashReportType.cashier + "' AND finished=0 AND cashier_id IS NOT NULL";
		String orderBy = "starts_at ASC";
		List<CashReport> openCashierReports = CashReportTableWelroRia.get(condition, orderBy);
		return openCashierReports;
	}

	/**
	 * @return the ordersCount
	 */
	public int getOrdersCount() {
		return ordersCount;
	}

	public double getPaidIn() {
		return paidIn;
	}

	/**
	 * @return the paidInCount
	 */
	public int getPaidInCount() {
		return paidInCount;
	}

	public double getPaidOut() {
		return paidOut;
	}

	/**
	 * @return the paidOutCount
	 */
	public int getPaidOutCount() {
		return paidOutCount;
	}

	/**
	 * @return the paymentsCount
	 */
	public int getPaymentsCount() {
		return paymentsCount;
	}

	public JSONArray getPushableRelations() throws JSONException,
			NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// The result has at most one element: an empty array when the report has no entries,
		// otherwise a single nested JSON of all entries under the key cash_report_entries.
		JSONArray cashReportEntriesJSONArray = new JSONArray();
		// Uses the snapshot copy so the collection stays the same during serialisation.
		Collection<CashReportEntries> cashReportEntries = getEntriesToIterate();
		if (cashReportEntries.size() > 0) {
			cashReportEntriesJSONArray.put(PushableAbstractBean.collectionToNestedJson("cash_report_entries", cashReportEntries));
		}
		return cashReportEntriesJSONArray;
	}

	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
		return CashReportTableWelroRia.getPushableRow(this, dateInferface);
	}

    /**
     * @return the startsAt
     */
    public Date getStartsAt() {
        return startsAt;
    }

    /**
     * @return the terminalId
     */
    public String getTerminalId() {
        return terminalId;
    }

    public CashReportType getType() {
        return type;
    }

	/**
	 * True as soon as any entry has type driver; false for an empty list.
	 */
	public boolean hasDriverOrders() {
		for (CashReportEntries entry : getEntriesToIterate()) {
			if (entry.getType() == CashReportEntries.EntriesType.driver) {
				return true;
			}
		}
		return false;
	}

    /**
     * True if any entry has type deposit_method.
     */
    public boolean isDeposit() {
        for (CashReportEntries entry : getEntriesToIterate()) {
            if (entry.getType() == CashReportEntries.EntriesType.deposit_method) {
                return true;
            }
        }
        return false;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Needs both conditions on the same entry: a payment_method entry whose deposit flag is set. A
     * deposit_method entry alone does not count.
     */
    public boolean isPaidDeposit() {
        for (CashReportEntries entry : getEntriesToIterate()) {
            if (entry.getType() == CashReportEntries.EntriesType.payment_method && entry.isDeposit() == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any entry has type tip_method; false when there are no entries.
     */
    public boolean isTips() {
        for (CashReportEntries entry : getEntriesToIterate()) {
            if (entry.getType() == CashReportEntries.EntriesType.tip_method) {
                return true;
            }
        }
	    return false;
    }

	/**
	 * An SQLException is logged and not rethrown, so the caller cannot tell whether the write
	 * happened.
	 */
	public void persist() {
		try {
			CashReportTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(CashReport.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Saves the report after checking the stored row, all inside one transaction. The
	 * endTransaction in finally runs on both success and failure.
	 */
	public void persistWithTime(Date date) {
		try {
		    PBLDbUtils.beginTransaction();
		    // The stored row is read only for a report that is still open in memory; a report
		    // already marked finished is written as is.
		    if (!this.finished) {
		        String condition = "id='" + this.getId() + "' ";
		        List<CashReport> cashReports = CashReportTableWelroRia.getOldBean(condition, null, 1, 0);
		        //check if the stored cash report has been closed in the meantime
		        if (!cashReports.isEmpty() && cashReports.get(0).isFinished()) {
		            //if it is then update finished flag and ends at
		            this.finished = true;
		            this.endsAt = cashReports.get(0).getEndsAt();
		        }
		    }
			// Must follow the closed-state check so the copied finished and endsAt values are part
			// of what persist writes.
			this.setDataForPersist(date);
			persist();
		} catch (Exception e) {
			// Any exception, including one from the re-read, is logged and swallowed, and persist
			// may not have run.
			Log.e(CashReport.class.getName(), e.toString(), e);
		} finally {
		    PBLDbUtils.endTransaction();
		}
	}

	/**
	 * Reloads the report's own fields, then replaces entries with a fresh query by cash_report_id,
	 * which discards any unsaved in-memory entries.
	 */
	public void refresh() {
		CashReportTableWelroRia.refresh(this);
		String condition = "cash_report_id=\"" + getId() + "\"";
		this.entries = CashReportEntriesTableWelroRia.get(condition, null);
	}

	/**
     * @param averagePrice the average_price to set
     */
    public void setAveragePrice(double averagePrice) {
        this.averagePrice = averagePrice;
    }

	/**
	 * @param averagePricePerGuest the averagePricePerGuest to set
	 */
	public void setAveragePricePerGuest(double averagePricePerGuest) {
		this.averagePricePerGuest = averagePricePerGuest;
	}

	public void setCashier(User cashier) {
		this.cashier = cashier;
	}

	public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

	public void setClosedByUser(User closedByUser) {
		this.closedByUser = closedByUser;
	}

	public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCounted(double counted) {
        this.counted = counted;
    }

	/**
	 * @param creditCardCount the creditCardCount to set
	 */
	public void setCreditCardCount(int creditCardCount) {
		this.creditCardCount = creditCardCount;
	}

	/**
	 * @param creditCardValue the creditCardValue to set
	 */
	public void setCreditCardValue(double creditCardValue) {
		this.creditCardValue = creditCardValue;
	}

	public void setDeliveryCount(Integer deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

	/**
	 * @param deliverySum the deliverySum to set
	 */
	public void setDeliverySum(Double deliverySum) {
		this.deliverySum = deliverySum;
	}

	public void setDiscountCount(int discountCount) {
		this.discountCount = discountCount;
	}

	/**
     * @param discountIncreaseCount the discountIncreaseCount to set
     */
    public void setDiscountIncreaseCount(int discountIncreaseCount) {
        this.discountIncreaseCount = discountIncreaseCount;
    }

    /**
     * @param discountIncreaseTotal the discountIncreaseTotal to set
     */
    public void setDiscountIncreaseTotal(double discountIncreaseTotal) {
        this.discountIncreaseTotal = discountIncreaseTotal;
    }

	/**
	 * @param discountTotal the discountTotal to set
	 */
	public void setDiscountTotal(double discountTotal) {
		this.discountTotal = discountTotal;
	}

	public void setEndsAt(Date endsAt) {
        this.endsAt = endsAt;
    }

    public void setEntries(List<CashReportEntries> entries) {
        this.entries = entries;
    }

	public void setFinalValue(double finalValue) {
        this.finalValue = finalValue;
    }

    /**
     * @param finalValueTotal the finalValueTotal to set
     */
    public void setFinalValueTotal(double finalValueTotal) {
        this.finalValueTotal = finalValueTotal;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

	/**
	 * @param guestsCounts the guestsCounts to set
	 */
	public void setGuestsCounts(int guestsCounts) {
		this.guestsCounts = guestsCounts;
	}

    public void setIncome(double income) {
        this.income = income;
    }

	public void setInitialValue(double initialValue) {
		this.initialValue = initialValue;
	}

	/**
	 * The field is a primitive double, so a null argument is stored as 0 instead of failing on
	 * unboxing.
	 */
	public void setOpenOrderPrice(Double openOrderPrice) {
		this.openOrderPrice = openOrderPrice == null ? 0 : openOrderPrice;
	}

    public void setOpenOrdersCount(Integer openOrdersCount) {
        this.openOrdersCount = openOrdersCount;
    }

	/**
	 * @param ordersCount the ordersCount to set
	 */
	public void setOrdersCount(int ordersCount) {
		this.ordersCount = ordersCount;
	}

	public void setPaidIn(double paidIn) {
		this.paidIn = paidIn;
	}

	/**
	 * @param paidInCount the paidInCount to set
	 */
	public void setPaidInCount(int paidInCount) {
		this.paidInCount = paidInCount;
	}

	public void setPaidOut(double paidOut) {
		this.paidOut = paidOut;
	}

	/**
	 * @param paidOutCount the paidOutCount to set
	 */
	public void setPaidOutCount(int paidOutCount) {
		this.paidOutCount = paidOutCount;
	}

	/**
	 * @param paymentsCount the paymentsCount to set
	 */
	public void setPaymentsCount(int paymentsCount) {
		this.paymentsCount = paymentsCount;
 	}

    /**
     * @param startsAt the startsAt to set
	 */
    public void setStartsAt(Date startsAt) {
        this.startsAt = startsAt;
    }

    /**
     * The parameter named tablet is stored as the terminal id.
     */
    public void setTerminalId(String tablet) {
        this.terminalId = tablet;
	}

    public void setType(CashReportType type) {
        this.type = type;
    }

    /**
     * SQL errors are logged and swallowed, just as in persist.
     */
    public void update(WelroRiaUpdateBuilder updateQuery) {
		try {
			CashReportTableWelroRia.update(updateQuery, this);
		} catch (SQLException e) {
			Log.e(CashReport.class.getSimpleName(), e.toString(), e);
		}
	}

}
