/*
 * Renders one open order or cart as a tappable tile and turns taps on its parts into listener
 * calls, activity launches or a cart submit. setOrder stores the listener and the bean, then
 * prepareView looks up the child views and hands them all to PBOpenOrdersUtils, which fills them
 * for an Order or a Cart. Both clickListener and onTimeSet read the listener and currentBean
 * fields, so setOrder has to run before any tap is handled. For a pending cart, a status tap
 * either accepts it at once through onTimeSet or opens a time-choice dialog, and accepting starts
 * a CartSubmitTask subscribed with the listener.
 */
package org.velterix.galmelor.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;

import java.util.Date;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CartDetailsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.fragments.dialogs.ChoosePredictedAtCartTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.interfaces.OnOpenOrderViewListener;
import org.velterix.galmelor.tasks.carts.CartSubmitTask;
import org.velterix.galmelor.utils.PBOpenOrdersUtils;

public class OpenOrderView extends RelativeLayout implements Constants, PickTimeDialogFragment.OnPickTimeListener {

	public static final String LOG_TAG = "OpenOrderView";
	/**
	 * Host callbacks and app access; set by setOrder and read by every click branch and by
	 * onTimeSet.
	 */
	public OnOpenOrderViewListener listener;
	public TextView currentOrderNote;
	public TextView currentOrderDelivery;
	public TextView currentOrderInvoice;
	public TextView currentOrderCompletedAt;
	public TextView currentClientLabel;
	public TextView currentCollectiveLabel;
	public TextView currentPagerLabel;
	public View statusContainer;
	public View statusDivider;
	public TextView orderCashier;
	public TextView orderPriceTotal;
	public TextView orderTransactionId;
	public TextView orderShortNo;
	public TextView orderSource;
	
	public TextView orderHighlights;
	public TextView orderCreatedAt;
	public LinearLayout alertLayout;
	public TextView alertLabel;
	public TextView buttonStatus;
	public TextView buttonTarget;
	public TextView buttonMore;
	public TextView buttonTargetTableNumber;
	public TextView buttonTargetRoomCode;
	public LinearLayout targetContainer;
	public View moreContainer;
	/**
	 * Order or Cart shown by this tile; its runtime type picks both the fill routine in
	 * prepareView and the branch taken in clickListener.
	 */
	public AbstractBean currentBean;
	public RelativeLayout containerInfo;
	public LinearLayout containerFrame;

	/**
	 * Constructors only call super; the child lookup waits for prepareView, so the layout's
	 * children must already be in place by then.
	 */
	public OpenOrderView(Context context) {
		super(context);
	}

	/**
	 * The application context is cast to GalmelorApplication, which prepareView passes on to the
	 * fill routines.
	 */
	private GalmelorApplication getGalmelorApp() {
		return (GalmelorApplication) getContext().getApplicationContext();
	}

	/**
	 * Looks up the child views by id among this view's descendants and attaches clickListener to
	 * the info area, status button, more button, more container and alert layout. If one of those
	 * ids is not found, findViewById gives null and the setOnClickListener call on it throws.
	 */
	private void bindViews() {
		this.currentOrderNote = (TextView) findViewById(R.id.current_order_note);
		this.currentOrderDelivery = (TextView) findViewById(R.id.current_order_delivery);
		this.currentClientLabel = (TextView) findViewById(R.id.current_client_label);
		this.currentOrderInvoice = (TextView) findViewById(R.id.current_order_invoice);
		this.currentCollectiveLabel = (TextView) findViewById(R.id.current_collective_label);
		this.currentPagerLabel = (TextView) findViewById(R.id.current_pager_label);
		this.currentOrderCompletedAt = (TextView) findViewById(R.id.current_order_completed_at);
		this.statusContainer = findViewById(R.id.status_container);
		this.statusDivider = (View) findViewById(R.id.status_divider);
		this.orderCashier = (TextView) findViewById(R.id.order_cashier);
		this.orderPriceTotal = (TextView) findViewById(R.id.order_price_total);
		this.orderTransactionId = (TextView) findViewById(R.id.order_transaction_id);
		this.orderShortNo = (TextView) findViewById(R.id.order_short_no);
		this.orderHighlights = (TextView) findViewById(R.id.order_highlights);
		this.orderCreatedAt = (TextView) findViewById(R.id.order_created_at);
		this.buttonStatus = (TextView) findViewById(R.id.button_status);
		this.buttonTarget = (TextView) findViewById(R.id.button_target);
		this.buttonMore = (TextView) findViewById(R.id.button_more);
		this.moreContainer = (View) findViewById(R.id.more_container);
		this.alertLayout = (LinearLayout) findViewById(R.id.alert_layout);
		this.alertLabel = (TextView) findViewById(R.id.alert_label);
		this.containerInfo = (RelativeLayout) findViewById(R.id.container_info);
		this.containerFrame = (LinearLayout) findViewById(R.id.container_frame);
		this.orderSource = (TextView) findViewById(R.id.order_source);

		containerInfo.setOnClickListener(clickListener);
		buttonStatus.setOnClickListener(clickListener);
		buttonMore.setOnClickListener(clickListener);
		moreContainer.setOnClickListener(clickListener);
		alertLayout.setOnClickListener(clickListener);
		this.buttonTargetTableNumber = (TextView) findViewById(R.id.button_target_table_number);
		this.buttonTargetRoomCode = (TextView) findViewById(R.id.button_target_room_code);
		this.targetContainer = (LinearLayout) findViewById(R.id.target_container);
	}

	/**
	 * Routes each tap first by the bean's type and then by which child was tapped; taps on other
	 * views, or with a bean that is neither Order nor Cart, do nothing.
	 */
	public OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (getCurrentBean(OpenOrderView.this) instanceof Order) {
				final Order currentBean = (Order) getCurrentBean(OpenOrderView.this);
				// Tapping the info area marks the tile as current by swapping the frame
				// background, then passes the order to the listener with 0 as the second argument.
				if (v.equals(containerInfo)) {
					containerFrame
							.setBackgroundResource(R.drawable.gridview_recent_order_background_current);
					listener.onOrderClicked(currentBean, 0);
				} else if (v.equals(buttonStatus)) {
					// Status and target actions need a current cashier; without one a toast is
					// shown and the listener is not called.
					if (listener.getApp().getCurrentCashier() == null) {
						listener.getApp().showToast(
								R.string.bistro_toast_no_cashier,
								2);
					} else {
						listener.onOrderStatusClicked(v, currentBean);
					}
				} else if (v.equals(buttonTarget)) {
					if (listener.getApp().getCurrentCashier() == null) {
						listener.getApp().showToast(
								R.string.bistro_toast_no_cashier,
								2);
					} else {
						listener.onOrderTargetClicked(v, currentBean);
					}
				} else if (v.equals(alertLayout)) {
					// Every kitchen alert found for the order is switched off and saved with one
					// shared timestamp, then a sync_on_demand broadcast is sent and the listener
					// told; an empty list skips all of this, and any exception is only logged.
					try {
						final List<KitchenAlert> kitchenAlertWithKitchenAlert = PBLDbGetOrder
								.getKitchenAlertWithKitchenAlert(currentBean,
										getContext());
						if (!kitchenAlertWithKitchenAlert.isEmpty()) {
							final Date date = PBLDateUtils.getDate();
							for (final KitchenAlert ka : kitchenAlertWithKitchenAlert) {
								ka.setActive(false);
								ka.persistWithTime(date);
							}
							listener.getApp().sendBroadcast(
									new Intent(
											"sync_on_demand"));
							listener.onKitchenAlertClicked();
						}
					} catch (final Exception e) {
						Log.e("GalmeLor", e.toString(), e);
					}
					// The alert area is hidden whether or not any alerts were updated, including
					// after an exception.
					v.setVisibility(View.GONE);
				} else if (v.equals(buttonMore) || v.equals(moreContainer)) {
					if (listener.getApp().getCurrentCashier() == null) {
						listener.getApp().showToast(
								R.string.bistro_toast_no_cashier,
								2);
					} else {
						// The order goes into the bundle under a key built from its id and the
						// host activity's simple class name; both result lambdas call
						// handleOpenOrderDetails, so the details screen's outcome is handled the
						// same way on either path.
						Bundle bundle = new Bundle();
						listener.getBaseOrderActivity()
								.prepareBeanToPass(bundle,
										currentBean,
										"bundle_order_id",
										PBLCommunicationUtils
												.getPassBetweenActivitiesKey(
														currentBean.getId(),
														listener.getBaseOrderActivity()
																.getClass()
																.getSimpleName()));
						listener.getBaseOrderActivity()
								.openActivityForResult(
										null,
										OpenOrdersDetailsActivity.class,
										bundle,
										intent -> listener.getBaseOrderActivity()
												.handleOpenOrderDetails(
														intent),
										intent -> listener.getBaseOrderActivity()
												.handleOpenOrderDetails(
														intent));
					}
				}
			} else if (getCurrentBean(OpenOrderView.this) instanceof Cart) {
				final Cart currentBean = (Cart) getCurrentBean(OpenOrderView.this);
				final User currentCashier = listener.getApp()
						.getCurrentCashier();
				// For carts the cashier check comes first, so no tap, not even the info tap, does
				// anything without a current cashier.
				if (currentCashier == null) {
					listener.getApp().showToast(
							R.string.bistro_toast_no_cashier, 2);
				} else {
					if (v.equals(containerInfo)) {
						// Info and more taps build the same bundle: the cart and the current
						// cashier, each under a key made from its id and the activity's simple
						// name, plus a delivery flag when the listener is a
						// DeliverySettlementActivity.
						Bundle bundle = new Bundle();
						if (listener instanceof DeliverySettlementActivity) {
							bundle.putBoolean(
									"bundle_current_delivery_fragment",
									true);
						}
						listener
								.getBaseOrderActivity()
								.prepareObjectToPass(
										bundle,
										currentBean,
										"bundle_cart_id",
										PBLCommunicationUtils
												.getPassBetweenActivitiesKey(
														currentBean.getId(),
														listener.getBaseOrderActivity()
																.getClass()
																.getSimpleName()));
						listener
								.getBaseOrderActivity()
								.prepareObjectToPass(
										bundle,
										currentCashier,
										"user",
										PBLCommunicationUtils
												.getPassBetweenActivitiesKey(
														currentCashier.getId(),
														listener.getBaseOrderActivity()
																.getClass()
																.getSimpleName()));
						listener.getBaseOrderActivity()
								.openActivityForResult(
										null,
										CartDetailsActivity.class,
										bundle,
										intent -> listener.getBaseOrderActivity()
												.handleOpenCartDetails(
														intent));

					} else if (v.equals(buttonStatus)) {
						// Only pending carts react to the status tap. Carts from emenu, poskiosk
						// or postable sources, and in_restaurant carts from any other source, are
						// accepted at once with the current time; the rest open a dialog that
						// receives this view as its time listener.
						if (currentBean.getStatus() == CartStatus.pending) {
							if (currentBean.getSource() == PushableAbstractBean.Source.emenu
									|| currentBean.getSource() == PushableAbstractBean.Source.poskiosk
									|| currentBean.getSource() == PushableAbstractBean.Source.postable) {
								onTimeSet(PBLDateUtils.getDate(), 0);
							} else {
								if (currentBean.getTarget() == Target.in_restaurant) {
									onTimeSet(PBLDateUtils.getDate(), 0);
								} else {
									ChoosePredictedAtCartTimeDialogFragment
											.getInstanceAndShow(
													currentBean,
													OpenOrderView.this,
													listener.getBaseOrderActivity());
								}
							}
						}
					} else if (v.equals(buttonMore) || v.equals(moreContainer)) {
						Bundle bundle = new Bundle();
						if (listener instanceof DeliverySettlementActivity) {
							bundle.putBoolean(
									"bundle_current_delivery_fragment",
									true);
						}
						listener
								.getBaseOrderActivity()
								.prepareObjectToPass(
										bundle,
										currentBean,
										"bundle_cart_id",
										PBLCommunicationUtils
												.getPassBetweenActivitiesKey(
														currentBean.getId(),
														listener.getBaseOrderActivity()
																.getClass()
																.getSimpleName()));
						listener
								.getBaseOrderActivity()
								.prepareObjectToPass(
										bundle,
										currentCashier,
										"user",
										PBLCommunicationUtils
												.getPassBetweenActivitiesKey(
														currentCashier.getId(),
														listener.getBaseOrderActivity()
																.getClass()
																.getSimpleName()));
						listener.getBaseOrderActivity()
								.openActivityForResult(
										null,
										CartDetailsActivity.class,
										bundle,
										intent -> listener.getBaseOrderActivity()
												.handleOpenCartDetails(
														intent));
					}
				}
			}
		}
	};

	/**
	 * Submit type handed to CartSubmitTask: 1 when the listener is a DeliverySettlementActivity, 4
	 * for any other listener.
	 */
	public final int getCartSubmitType() {
		if (listener instanceof DeliverySettlementActivity) {
			return 1;
		} else {
			return 4;
		}
	}

	/**
	 * Accepts the shown cart with the chosen time; a null date or a bean that is not a Cart is
	 * ignored.
	 */
	@Override
	public void onTimeSet(Date chosenDate, int hourDifference) {
		if (chosenDate != null && currentBean instanceof Cart) {
			final Cart cart = (Cart) currentBean;
			final User currentCashier = listener.getApp().getCurrentCashier();
			// The requested time is written to the cart before the cashier check, so the cart
			// keeps it even when no cashier is set and nothing is submitted.
			cart.setRequestedAt(chosenDate);
			if (currentCashier == null) {
				listener.getBaseOrderActivity().showToast(
						R.string.bistro_toast_no_cashier, 2);
			} else {
				// Submits the cart with the accepted status, using the activity and its handler,
				// and subscribes the listener to the task.
				new CartSubmitTask(currentCashier, cart, CartStatus.accepted,
						getCartSubmitType(), listener.getBaseOrderActivity(),
						listener.getBaseOrderActivity().getHandler())
						.subscribe(listener);
			}
		}
	}

	/**
	 * Repeats the child lookup on every call, then fills the views for an Order or a Cart; any
	 * other bean type leaves them unfilled while the click wiring is still set.
	 */
	public void prepareView() {
		bindViews();
		if (currentBean instanceof Order) {
			final Order currentBean = (Order) this.currentBean;
			PBOpenOrdersUtils.createOpenOrderSingleView(getGalmelorApp(),
					listener, currentBean, currentOrderNote,
					currentOrderDelivery, currentOrderInvoice,
					currentOrderCompletedAt, currentClientLabel,
					currentCollectiveLabel, currentPagerLabel,
					statusContainer, statusDivider,
					orderCashier, orderPriceTotal, orderTransactionId,
					orderShortNo, orderHighlights, orderCreatedAt,
					buttonStatus, buttonTarget, buttonMore,
					buttonTargetTableNumber, buttonTargetRoomCode,
					targetContainer, moreContainer, orderSource, alertLayout,
					alertLabel, containerInfo, containerFrame);
		} else if (currentBean instanceof Cart) {
			final Cart currentBean = (Cart) this.currentBean;
			PBOpenOrdersUtils.createCartSingleView(getGalmelorApp(),
					listener, currentBean, currentOrderNote,
					currentOrderDelivery, currentOrderInvoice,
					currentOrderCompletedAt, currentClientLabel,
					currentCollectiveLabel, currentPagerLabel,
					statusContainer, statusDivider,
					orderCashier, orderPriceTotal, orderTransactionId,
					orderShortNo, orderHighlights, orderCreatedAt,
					buttonStatus, buttonTarget, buttonMore,
					buttonTargetTableNumber, buttonTargetRoomCode,
					targetContainer, moreContainer, orderSource, alertLayout,
					alertLabel, containerInfo, containerFrame);
		}
	}

	/**
	 * Makes the tile visible and stores the listener and bean before prepareView, which reads both
	 * fields.
	 */
	public void setOrder(
			final OnOpenOrderViewListener listener,
			final AbstractBean bean) {
		setVisibility(View.VISIBLE);
		this.listener = listener;
		this.currentBean = bean;
		prepareView();
	}

	/**
	 * Static accessor used by clickListener to read the bean of the given view.
	 */
	public static AbstractBean getCurrentBean(OpenOrderView view) {
		return view.currentBean;
	}

	public OpenOrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OpenOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
