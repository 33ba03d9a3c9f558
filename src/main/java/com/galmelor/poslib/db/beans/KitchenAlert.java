/*
 * Models an alert tied to an author user, an order, optionally one order item, a terminal short id
 * and one of four alert types, stored in the kitchen_alerts table through the generated
 * KitchenAlertTableWelroRia helper. Static factories all go through createAlert, which checks the
 * user and order before setting fields, while content is set separately with setContent. Two
 * render methods turn content into a SpannableStringBuilder that strikes through each stretch
 * starting at a character with code 31 and running up to the next character with code 25. Storage
 * calls log SQL errors instead of throwing them.
 */
package com.galmelor.poslib.db.beans;

import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.CheckBeanOrderItemDependencyInterface;

import java.sql.SQLException;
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
import org.welroria.generated.KitchenAlertTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "kitchen_alerts")
public class KitchenAlert extends PushableAbstractBean implements Constants, WelroRiaInterface,
																  CheckBeanInterface,
																  CheckBeanOrderItemDependencyInterface
{
	/**
	 * Alert kinds stored in type; allValues returns them in declared order as a fresh array on
	 * each call.
	 */
	public enum KitchenAlertType
	{
		kitchen_unnotified, kitchen_notified, kitchen_alert, food_alert;

		public static KitchenAlertType[] allValues()
		{
			return new KitchenAlertType[] {
					kitchen_unnotified, kitchen_notified, kitchen_alert, food_alert
			};
		}
	}

	public User user; //autor

	public Order order; //zamówienie, z którym powiązane jest ostrzeżenie

	public OrderItem orderItem;

	public String content; //treść ostrzeżenia

	public String terminalShortId;

	public KitchenAlertType type;

	/**
	 * Each new alert gets a random UUID here, so factory-built alerts already carry an id before
	 * persist.
	 */
	public KitchenAlert()
	{
		super();
		id = UUID.randomUUID();
	}

	/**
	 * Order-level food alert with no order item attached.
	 */
	public static KitchenAlert newFoodAlertInstance(User user, Order order, String terminalShortId)
	{
		return createAlert(KitchenAlertType.food_alert, user, order, terminalShortId);
	}

	public static KitchenAlert newKitchenAlertAlertInstance(User user, Order order, String terminalShortId)
	{
		return createAlert(KitchenAlertType.kitchen_alert, user, order, terminalShortId);
	}

	public static KitchenAlert newKitchenAlertUnnotifiedInstance(User user, Order order, String terminalShortId)
	{
		return createAlert(KitchenAlertType.kitchen_unnotified, user, order, terminalShortId);
	}

	/**
	 * Builds through createAlert first, so the user and order checks run before the order item is
	 * attached; a null orderItem is accepted.
	 */
	public static KitchenAlert newFoodAlertInstance(User user, Order order, OrderItem orderItem, String terminalShortId)
	{
		KitchenAlert alert = createAlert(KitchenAlertType.food_alert, user, order, terminalShortId);
		alert.setOrderItem(orderItem);
		return alert;
	}

	/**
	 * Throws NullPointerException when the user, its id or the order is null; type and
	 * terminalShortId are stored unchecked and content stays null.
	 */
	public static KitchenAlert createAlert(KitchenAlertType type, User user, Order order, String terminalShortId)
	{
		if(user == null || user.getId() == null)
			throw new NullPointerException("User cannot be null");
		if(order == null)
			throw new NullPointerException("Order cannot be null");
		KitchenAlert kitchenAlert = new KitchenAlert();
		kitchenAlert.setUser(user);
		kitchenAlert.setType(type);
		kitchenAlert.setOrder(order);
		kitchenAlert.setTerminalShortId(terminalShortId);
		return kitchenAlert;
	}

	public String getContent()
	{
		return content;
	}

	@Override
	public Order getOrder()
	{
		return this.order;
	}

	@Override
	public OrderItem getOrderItem()
	{
		return orderItem;
	}

	/**
	 * content must be set before this is called. Each pass searches for the next start marker
	 * after the previous one, then for the first end marker at or after it; the span covers the
	 * start marker but not the end marker. Example: a start marker at index 2 and an end marker at
	 * index 5 strike indices 2 to 4. A start marker with no later end marker gets no span, and two
	 * start markers before one end marker both end at that same index.
	 */
	public SpannableStringBuilder getPreparedString()
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		int markIdxBegin = -1;
		do
		{
			markIdxBegin = content.indexOf((char) 31, markIdxBegin + 1);
			if(markIdxBegin == -1)
			{
				break;
			}
			int markIdxEnd = content.indexOf((char) 25, markIdxBegin);
			if(markIdxEnd > -1 && markIdxEnd > markIdxBegin && markIdxBegin > -1)
			{
				StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
				ssb.setSpan(strikethroughSpan,
						markIdxBegin,
						markIdxEnd,
						0);
			}
		}
		while(true);

		return ssb;
	}

	@Override
	public JSONArray getPushableRelations()
	{
		return null;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException
	{
		return KitchenAlertTableWelroRia.getPushableRow(this, welroRiaDateInferface);
	}
	@WelroRiaLazyMethod(values = {"id", "updated_at", "sync_order_column", "is_synced", "active"})
	public void getOldBean()
	{
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException
	{
		return KitchenAlertTableWelroRia.getJSONObject(this, welroRiaDateInferface);
	}

	/**
	 * Same strike-through marking as getPreparedString, but each bullet is shown as three tabs and
	 * a dash. Mark positions are searched in the text after the bullets are replaced.
	 */
	public SpannableStringBuilder getTablePreparedString()
	{
		// The bullet is not a regex metacharacter, so each one is replaced literally, and every
		// replacement makes the text three characters longer.
		String text = content.replaceAll("•", "\t\t\t-");
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int markIdxBegin = -1;
		do
		{
			// Example: one bullet before a start marker at index 6 of content puts that marker at
			// index 9 of text, which is the index the span needs.
			markIdxBegin = text.indexOf((char) 31, markIdxBegin + 1);
			if(markIdxBegin == -1)
			{
				break;
			}
			int markIdxEnd = text.indexOf((char) 25, markIdxBegin);
			if(markIdxEnd > -1 && markIdxEnd > markIdxBegin && markIdxBegin > -1)
			{
				StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
				ssb.setSpan(strikethroughSpan,
						markIdxBegin,
						markIdxEnd,
						0);
			}
		}
		while(true);

		return ssb;
	}

	public String getTerminalShortId()
	{
		return this.terminalShortId;
	}

	public KitchenAlertType getType()
	{
		return type;
	}

	public User getUser()
	{
		return user;
	}

	/**
	 * A failed write is only logged; the caller gets no exception and no return value.
	 */
	@Override
	public void persist()
	{
		try
		{
			KitchenAlertTableWelroRia.persist(this);
		}
		catch(SQLException e)
		{
			Log.e(KitchenAlert.class.getSimpleName(), e.toString(),e);
		}
	}

	@Override
	public void persistWithTime(Date updateTime)
	{
		// setDataForPersist must run first so the row persist writes already holds what it sets
		// from updateTime.
		setDataForPersist(updateTime);
		persist();
	}

	@Override
	public void refresh()
	{
		KitchenAlertTableWelroRia.refresh(this);
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setOrder(Order order)
	{
		this.order = order;
	}

	public void setOrderItem(OrderItem orderItem) { this.orderItem = orderItem; }

	public void setTerminalShortId(String terminalShortId)
	{
		this.terminalShortId = terminalShortId;
	}

	public void setType(KitchenAlertType type)
	{
		this.type = type;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder)
	{
		try
		{
			KitchenAlertTableWelroRia.update(updateBuilder, this);
		}
		catch(SQLException e)
		{
			Log.e(KitchenAlert.class.getSimpleName(), e.toString(),e);
		}
	}

	@Override
	public AbstractBean getOldAbstractBean(String where)
	{
		// Returns the first bean in the result list, or null when the query finds nothing.
		List<KitchenAlert> kitchenAlertList = KitchenAlertTableWelroRia.getOldBean(where, null, 1, 0);
		if(kitchenAlertList.isEmpty())
		{
			return null;
		}
		else
		{
			return kitchenAlertList.get(0);
		}
	}
}
