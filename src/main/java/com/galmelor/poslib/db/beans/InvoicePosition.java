/*
 * Turns an order into invoice line items and stores them through the generated
 * InvoicePositionTableWelroRia helper. createInvoicePositions either makes one line per active tax
 * totalizer with a positive total, or one line per priced order item, expanding sets that print
 * their items individually into their active members. In both modes ordinal numbers are given in a
 * single pass, counting from 1 with no gaps, and createInvoicePosition leaves the ordinal to its
 * caller. Persist and update log SQLException instead of throwing it, so a failed write is not
 * reported to the caller.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.calc.ServiceChargeHelper;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.CheckBeanOrderDependencyInterface;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.InvoicePositionTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "invoice_positions")
public class InvoicePosition extends PushableAbstractBean implements WelroRiaInterface, CheckBeanOrderDependencyInterface
{
	public String name;
	
	public String quantityUnit;
	
	public double quantity;
	
	public double netPrice;
	
	public double netPriceTotal;
	
	public double taxRate;
	
	public double taxTotal;
	
	public double grossPrice;
	
	public double grossPriceTotal;
	
	/**
	 * Stays null for positions built by the tax-rate merge, which take their values from a
	 * totalizer rather than an item.
	 */
	public OrderItem orderItem;
	
	public Tax tax;
	
	public Invoice invoice;
	
	public InvoiceOrder invoiceOrder;
	
	public Order order;
	
	/**
	 * Filled only by setTempOrderItem, as a copy of the orderItem reference at that moment.
	 */
	public OrderItem tempOrderItem;
	
	/**
	 * 1-based position within the list that createInvoicePositions returns; createInvoicePosition
	 * alone leaves it at 0.
	 */
	public int ordinalNumber;
	
	public String pkwiu;
	
	public String gtu;
	
	/**
	 * Copies the item's totals after global discount unchanged and derives unit prices by dividing
	 * those totals by quantity, so quantity must be nonzero for the unit prices to be finite.
	 * Invoice and invoiceOrder stay unset.
	 */
	public static InvoicePosition createInvoicePosition(OrderItem orderItem, Order order, Context context)
	{
		InvoicePosition invoicePosition = new InvoicePosition();
		invoicePosition.setId(UUID.randomUUID());
		// The printable item text, built for the invoice print type, is passed through shorten
		// with a limit of 255.
		invoicePosition.setName(PBLStringUtils.shorten(PBLPrinterUtils.getOrderItemString(orderItem, false, context, OrderPrintType.invoice, QuantityType.normal), 255));
		invoicePosition.setQuantityUnit(orderItem.getQuantityType());
		invoicePosition.setQuantity(orderItem.getQuantity());
		// Unit price is the rounded quotient, for example a net total of 10.00 over quantity 3
		// gives round(3.333…), so unit price times quantity need not equal the stored total.
		invoicePosition.setNetPrice(PBLUtils.round(orderItem.getNetPriceTotalWithGlobalDiscount() / orderItem.getQuantity()));
		invoicePosition.setNetPriceTotal(orderItem.getNetPriceTotalWithGlobalDiscount());
		invoicePosition.setTaxRate(orderItem.getTaxRate());
		invoicePosition.setTaxTotal(orderItem.getTaxTotalWithGlobalDiscount());
		invoicePosition.setGrossPrice(PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount() / orderItem.getQuantity()));
		invoicePosition.setGrossPriceTotal(orderItem.getGrossPriceTotalWithGlobalDiscount());
		invoicePosition.setOrder(order);
		
		invoicePosition.setOrderItem(orderItem);
		invoicePosition.setTax(orderItem.getTax());
		invoicePosition.setGTU(orderItem.getGTU());
		
		return invoicePosition;
	}
	
	/**
	 * Each call restarts the ordinal counter, so numbers are unique only within one returned list.
	 */
	public static List<InvoicePosition> createInvoicePositions(boolean mergeByTaxRate, Order order, Context context)
	{
		List<InvoicePosition> invoicePositions = new LinkedList<InvoicePosition>();
		
		int ordinalNumber = 0;
		
		if (mergeByTaxRate)
		{
			for (OrderTaxTotalizer orderTaxTotalizer : order.getTaxTotalizers())
			{
				// Written as a negated comparison, so totalizers with a zero, negative or NaN
				// total are all skipped, as are inactive ones.
				if (!orderTaxTotalizer.isActive() || !(orderTaxTotalizer.getTotalPrice() > 0))
				{
					continue;
				}
				
				// Net is derived as gross minus tax, for example a gross of 123.00 with tax of
				// 23.00 gives 100.00.
				double netPrice = PBLUtils.round(orderTaxTotalizer.getTotalPrice() - orderTaxTotalizer.getTotalTax());
				
				InvoicePosition invoicePosition = new InvoicePosition();
				invoicePosition.setId(UUID.randomUUID());
				invoicePosition.setName(PBLStringUtils.shorten(orderTaxTotalizer.getServiceName(context), 255));
				invoicePosition.setQuantityUnit("unit");
				ordinalNumber += 1;
				invoicePosition.setOrdinalNumber(ordinalNumber);
				// With quantity 1, the unit and total prices below are the same figures.
				invoicePosition.setQuantity(1);
				invoicePosition.setNetPrice(netPrice);
				invoicePosition.setNetPriceTotal(netPrice);
				invoicePosition.setTaxRate(orderTaxTotalizer.getTaxRate());
				invoicePosition.setTaxTotal(orderTaxTotalizer.getTotalTax());
				invoicePosition.setGrossPrice(orderTaxTotalizer.getTotalPrice());
				invoicePosition.setGrossPriceTotal(orderTaxTotalizer.getTotalPrice());
				invoicePosition.setOrder(order);
				
				invoicePosition.setTax(orderTaxTotalizer.getTax());
				
				invoicePositions.add(invoicePosition);
			}
		}
		else
		{
			// Evaluated once for the whole order, before the item loop.
			boolean hasOnlyRefundableDeposits = ServiceChargeHelper.isAllItemIsRefundableDeposit(order);
			
			for (OrderItem orderItem : order.getOrderItems(true))
			{
				// refundable deposits are skipped unless the order consists of nothing else
				if (!orderItem.isRefundableDeposit() || hasOnlyRefundableDeposits)
				{
					// A set printed individually gets no line of its own; only its active members
					// with a positive discounted gross total are listed.
					if (orderItem.isSet() && orderItem.isPrintItemsIndividually())
					{
						for (OrderItem setMemberOrderItem : orderItem.getActiveSetMembers())
						{
							if (setMemberOrderItem.getGrossPriceTotalWithGlobalDiscount() > 0)
							{
								InvoicePosition invoicePosition = createInvoicePosition(setMemberOrderItem, order, context);
								
								// The counter grows only when a line is actually added, which
								// keeps the numbering contiguous.
								ordinalNumber += 1;
								
								invoicePosition.setOrdinalNumber(ordinalNumber);
								
								invoicePositions.add(invoicePosition);
							}
						}
					}
					else if (orderItem.getGrossPriceTotalWithGlobalDiscount() > 0)
					{
						// Items whose discounted gross total is zero or negative get no line.
						InvoicePosition invoicePosition = createInvoicePosition(orderItem, order, context);
						
						ordinalNumber += 1;
						
						invoicePosition.setOrdinalNumber(ordinalNumber);
						
						invoicePositions.add(invoicePosition);
					}
				}
			}
		}
		
		return invoicePositions;
	}
	
	public String getGTU()
	{
		// Returns an empty string instead of null.
		return gtu == null ? "" : gtu;
	}

	public double getGrossPrice()
	{
		return grossPrice;
	}

	public double getGrossPriceTotal()
	{
		return grossPriceTotal;
	}
	
	public Invoice getInvoice()
	{
		return invoice;
	}

	public InvoiceOrder getInvoiceOrder()
	{
		return invoiceOrder;
	}
	
	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException
	{
		return InvoicePositionTableWelroRia.getJSONObject(this, dateInferface);
	}

	public String getName()
	{
		return name;
	}

	public double getNetPrice()
	{
		return netPrice;
	}

	public double getNetPriceTotal()
	{
		return netPriceTotal;
	}
	
	@Override
	public Order getOrder()
	{
		return order;
	}
	
	public OrderItem getOrderItem()
	{
		return orderItem;
	}

	public int getOrdinalNumber()
	{
		return ordinalNumber;
	}

	public String getPkwiu()
	{
		return pkwiu;
	}
	
	@Override
	public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		return null;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException
	{
		return InvoicePositionTableWelroRia.getPushableRow(this, dateInferface);
	}

	public double getQuantity()
	{
		return quantity;
	}
	
	public String getQuantityUnit()
	{
		return quantityUnit;
	}
	
	public Tax getTax()
	{
		return tax;
	}

	public double getTaxRate()
	{
		return taxRate;
	}

	public double getTaxTotal()
	{
		return taxTotal;
	}
	
	public OrderItem getTempOrderItem()
	{
		return tempOrderItem;
	}
	
	@Override
	public void persist()
	{
		try
		{
			InvoicePositionTableWelroRia.persist(this);
		}
		catch (SQLException e)
		{
			// The exception is logged and swallowed, so the caller cannot tell whether the row was
			// written.
			Log.e(InvoicePosition.class.getSimpleName(), e.toString(), e);
		}
	}
	
	@Override
	public void persistWithTime(Date date)
	{
		// The date is applied before persist so that it is part of the written row.
		setDataForPersist(date);
		persist();
	}
	
	@Override
	public void refresh()
	{
		InvoicePositionTableWelroRia.refresh(this);
	}

	public void setGTU(String gtu)
	{
		this.gtu = gtu;
	}

	public void setGrossPrice(double grossPrice)
	{
		this.grossPrice = grossPrice;
	}

	public void setGrossPriceTotal(double grossPriceTotal)
	{
		this.grossPriceTotal = grossPriceTotal;
	}
	
	public void setInvoice(Invoice invoice)
	{
		this.invoice = invoice;
	}

	public void setInvoiceOrder(InvoiceOrder invoiceOrder)
	{
		this.invoiceOrder = invoiceOrder;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setNetPrice(double netPrice)
	{
		this.netPrice = netPrice;
	}

	public void setNetPriceTotal(double netPriceTotal)
	{
		this.netPriceTotal = netPriceTotal;
	}
	
	public void setOrder(Order order)
	{
		this.order = order;
	}
	
	public void setOrderItem(OrderItem orderItem)
	{
		this.orderItem = orderItem;
	}

	public void setOrdinalNumber(int ordinalNumber)
	{
		this.ordinalNumber = ordinalNumber;
	}

	public void setPkwiu(String pkwiu)
	{
		this.pkwiu = pkwiu;
	}

	public void setQuantity(double quantity)
	{
		this.quantity = quantity;
	}

	public void setQuantityUnit(String quantityUnit)
	{
		this.quantityUnit = quantityUnit;
	}
	
	public void setTax(Tax tax)
	{
		this.tax = tax;
	}

	public void setTaxRate(double taxRate)
	{
		this.taxRate = taxRate;
	}

	public void setTaxTotal(double taxTotal)
	{
		this.taxTotal = taxTotal;
	}
	
	/**
	 * Takes a snapshot of the reference, so a later setOrderItem does not change tempOrderItem.
	 */
	public void setTempOrderItem()
	{
		this.tempOrderItem = this.orderItem;
	}

	@Override
	public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder)
	{
		try
		{
			// As in persist, an SQLException here is only logged.
			InvoicePositionTableWelroRia.update(welroRiaUpdateBuilder, this);
		}
		catch (SQLException e)
		{
			Log.e(InvoicePosition.class.getSimpleName(), e.toString(), e);
		}
	}
}
