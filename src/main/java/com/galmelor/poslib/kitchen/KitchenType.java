/*
 * Holds one kitchen display's filter settings: which preparation modes, order targets and rooms it
 * accepts, plus display flags and a mute setting. It also answers whether orders, items and
 * progress statuses belong on the display. The constructor fills the mode and target sets with
 * defaults, and callers then narrow them through the add and remove methods. Rooms are kept in a
 * lazily created UUID list in which a fixed sentinel UUID turns off filtering by table;
 * setIgnoreCheckTable, isIgnoreCheckTable, supportsRoom and isRoomsListContainsSelectedRooms all
 * read or write that marker. The static methods depend only on their arguments.
 */
package com.galmelor.poslib.kitchen;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PresentationChannel;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class KitchenType implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sentinel stored in roomsList. While it is present, supportsRoom accepts every room and
	 * isRoomsListContainsSelectedRooms leaves it out of the count.
	 */
	private static final String UUID_NO_BEAN5 = "55555555-5555-5555-5555-555555555555";
	
	private PresentationChannel           channel; 
	
	private boolean 					  isShowOnlySupportedPosition = false;
	private boolean                       showCompleted     = false;
	private boolean                       showNotification  = false;
	private KitchenServiceType            serviceType       = KitchenServiceType.preparing;
	
	private final Set<Mode>   supportedModes   = new HashSet<>();

	/**
	 * Filled in the constructor from getTargets, so by default every target except in_restaurant
	 * and takeaway is accepted.
	 */
	private final Set<Target> supportedTargets;

	/**
	 * Stays null until getRoomsList is called. supportsRoom reads the field directly and treats
	 * null like an empty list, accepting every room.
	 */
	private List<UUID> roomsList;
	
	/**
	 * Boxed so that null can mean not loaded yet; isMute reloads it from preferences when it is
	 * null.
	 */
	private Boolean mute; 
	
	public KitchenType() {
		supportedModes.add(Mode.COLD_KITCHEN);  
		supportedModes.add(Mode.HOT_KITCHEN);   
		supportedModes.add(Mode.CONFECTIONERY); 
		supportedModes.add(Mode.ICE_CREAM_STAND); 
		supportedModes.add(Mode.BAR);           
		supportedModes.add(Mode.KITCHEN2);      
		supportedModes.add(Mode.BAR2);      
		supportedModes.add(Mode.PIZZA);         
		supportedModes.add(Mode.STOCK);         
		
		// Copied into this instance's own set, so later add and remove calls change only this
		// kitchen.
		supportedTargets = new HashSet<>(getTargets());

		mute = PBLPreferencesUtils.isMute();
	}

	public KitchenServiceType getServiceType() {
		return serviceType;
	}
	
	public void setServiceType(KitchenServiceType serviceType) {
		this.serviceType = serviceType;
	}
	
	public static List<Target> getTargets() {
		List<Target> targets = new ArrayList<>(Arrays.asList(Target.values()));
		targets.remove(Target.in_restaurant);
		targets.remove(Target.takeaway);
		return targets;
	}

	public List<UUID> getRoomsList() {
		if (roomsList == null) {
			// The field is assigned before setIgnoreCheckTable runs, because that method calls
			// getRoomsList again and would recurse without end while the field is still null. As a
			// result, a freshly created list starts out holding only the sentinel, with the table
			// check off.
			roomsList = new ArrayList<>();
			setIgnoreCheckTable(true);
		}
		return roomsList;
	}
	
	/**
	 * Adding is skipped when the sentinel is already present, so roomsList holds at most one copy
	 * and removing drops every copy, also those a kitchen saved earlier holds,
	 * so the check turns back on.
	 */
	public void setIgnoreCheckTable(boolean state){
		// Both branches go through getRoomsList, so a kitchen with no list gets one first. For
		// example, setIgnoreCheckTable(false) on a null list creates it with the sentinel and then
		// removes it, leaving an empty list.
		if(state) {
			if (!getRoomsList().contains(UUID.fromString(UUID_NO_BEAN5)))
				getRoomsList().add(UUID.fromString(UUID_NO_BEAN5));
		} else
			getRoomsList().removeAll(Arrays.asList(UUID.fromString(UUID_NO_BEAN5))); 
	}
	
	public boolean isIgnoreCheckTable(){
		return getRoomsList().contains(UUID.fromString(UUID_NO_BEAN5));
	}
	
	public boolean isShowOnlySupportedPosition() {
		return isShowOnlySupportedPosition;
	}

	public void setShowOnlySupportedPosition(boolean isShowOnlySupportedPosition) {
		this.isShowOnlySupportedPosition = isShowOnlySupportedPosition;
	}

	public void addSupportedMode(Mode mode) {
		supportedModes.add(mode);
	}
	
	public void removeSupportedMode(Mode mode) {
		supportedModes.remove(mode);
	}
	
	public void addSupportedTarget(Target t) {
		supportedTargets.add(t);
	}
	
	/**
	 * Refills with the defaults only when every target has been removed; a partly narrowed set is
	 * left as it is.
	 */
	public void createTargets() {
		if (supportedTargets.isEmpty())
			supportedTargets.addAll(getTargets());
	}
	
	public void removeSupportedTarget(Target t) {
		supportedTargets.remove(t);
	}

	/**
	 * Accepts only the two in-flight states, enqueued and in_progress; null gives false.
	 */
	public static boolean supportsOrderItemProgressStatus(ProgressStatus progressStatus) {
		if (progressStatus == null) {
			return false;
		}
		return progressStatus == ProgressStatus.enqueued || progressStatus == ProgressStatus.in_progress;
	}
	
	/**
	 * Accepts only the finishing states completed, on_the_way and taken; null gives false.
	 */
	public static boolean supportsOrderItemProgressCompletingStatus(ProgressStatus progressStatus) {
		if (progressStatus == null) {
			return false;
		}
		return progressStatus == ProgressStatus.completed || progressStatus == ProgressStatus.on_the_way
				|| progressStatus == ProgressStatus.taken;
	}
	
	/**
	 * Accepts the in-flight states plus completed and on_the_way, but not taken.
	 */
	public static boolean supportsProgressStatus(ProgressStatus progressStatus) {
		if (progressStatus == null) {
			return false;
		}
		return progressStatus == ProgressStatus.enqueued || progressStatus == ProgressStatus.in_progress
				|| progressStatus == ProgressStatus.completed || progressStatus == ProgressStatus.on_the_way;
	}

	/**
	 * Returns true as soon as one item qualifies. An item qualifies if it is active, has a place
	 * type other than none, has a status that supportsProgressStatus accepts, and is not itself a
	 * set. Set members are checked without the set test for every item that is not a mixed pizza,
	 * so a set whose header is excluded still shows when one member qualifies. A null order throws
	 * on the first line.
	 */
	public static boolean supportsKitchenOrdersList(Order order) {
		List<OrderItem> orderItems = order.getOrderItems(true);
		for (OrderItem oi : orderItems) {
			if (oi.isActive() && oi.getPlaceType() != PlaceType.none
					&& (oi.getProgressStatus() == ProgressStatus.enqueued ||
							oi.getProgressStatus() == ProgressStatus.in_progress ||
							oi.getProgressStatus() == ProgressStatus.completed ||	
							oi.getProgressStatus() == ProgressStatus.on_the_way)
					&& !oi.isSet()) {
				return true;
			}
			if (!oi.isMixedPizza()) {
				for (OrderItem ois: oi.getSetMembersToIterate()) {
					if (ois.isActive() && ois.getPlaceType() != PlaceType.none
							&& (ois.getProgressStatus() == ProgressStatus.enqueued ||
									ois.getProgressStatus() == ProgressStatus.in_progress ||
									ois.getProgressStatus() == ProgressStatus.completed ||	
									ois.getProgressStatus() == ProgressStatus.on_the_way)) {
						return true;
					}					
				}
			}
		}
		return false;
	}
	
	/**
	 * Same walk as supportsKitchenOrdersList, with taken added to the accepted statuses for both
	 * items and set members.
	 */
	public static boolean supportsKitchenOrdersListTaken(Order order){
		List<OrderItem> orderItems = order.getOrderItems(true);
		for (OrderItem oi : orderItems) {
			if (oi.isActive() && oi.getPlaceType() != PlaceType.none
					&& (oi.getProgressStatus() == ProgressStatus.enqueued ||
							oi.getProgressStatus() == ProgressStatus.in_progress ||
							oi.getProgressStatus() == ProgressStatus.completed ||	
							oi.getProgressStatus() == ProgressStatus.on_the_way
							|| oi.getProgressStatus() == ProgressStatus.taken)
					&& !oi.isSet()) {
				return true;
			}
			if (!oi.isMixedPizza()) {
				for (OrderItem ois: oi.getSetMembersToIterate()) {
					if (ois.isActive() && ois.getPlaceType() != PlaceType.none
							&& (ois.getProgressStatus() == ProgressStatus.enqueued ||
									ois.getProgressStatus() == ProgressStatus.in_progress ||
									ois.getProgressStatus() == ProgressStatus.completed ||	
									ois.getProgressStatus() == ProgressStatus.on_the_way
									|| ois.getProgressStatus() == ProgressStatus.taken)) {
						return true;
					}					
				}
			}
		}
		return false;
	}
	
	public boolean supportsMode(Mode mode) {
		return supportedModes.contains(mode);
	}

	/**
	 * Only table, without_table and retail targets are filtered by room; any other target passes.
	 * For those three, a null or empty list or the sentinel accepts everything; otherwise a null
	 * room is rejected and a real room must have its id in the list. For example, with list [A]
	 * and target table, room A gives true, while room B or no room gives false; target takeaway
	 * gives true.
	 */
	public boolean supportsRoom(Room room, Target target) {
		if ((target != Target.table) && (target != Target.without_table) && (target != Target.retail))
			return true;
		if ((roomsList == null) || roomsList.isEmpty())
			return true;

		if (roomsList.contains(UUID.fromString(UUID_NO_BEAN5)))
			return true;

		if ((room == null) && !roomsList.contains(UUID.fromString(UUID_NO_BEAN5)))
			return false;

		if (room != null)
			return roomsList.contains(room.getId());

		return false;
	}	
	
	public boolean supportsTarget(Target target) {
		return supportedTargets.contains(target);
	}
	
	public boolean isShowCompleted() {
		return showCompleted;
	}

	public boolean isShowNotification() {
		return showNotification;
	}

	public boolean isMute() {
		// Filled here when the field is null, so the return never unboxes null.
		if(mute == null) mute = PBLPreferencesUtils.isMute();
		return mute; 
	}
	
	public void setMute(boolean mute) {
		this.mute = mute;
	}
	
	public void setShowCompleted(boolean showCompleted) {
		this.showCompleted = showCompleted;
	}

	public void setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
	}

	public PresentationChannel getChannel() {
		return channel;
	}

	public void setChannel(PresentationChannel channel) {
		this.channel = channel;
	}	

	/**
	 * Counts real rooms by discounting the sentinel, which setIgnoreCheckTable keeps to one copy.
	 * [sentinel, A] gives size 2 > 1, so true; [sentinel] alone gives false; [A] gives true. A
	 * null list is first created with the sentinel, so the answer is false.
	 */
	public boolean isRoomsListContainsSelectedRooms(){
		if (getRoomsList().contains(UUID.fromString("55555555-5555-5555-5555-555555555555"))) {
			return getRoomsList().size() > 1;
		} else {
			return getRoomsList().size() > 0;
		}
	}

	public enum KitchenServiceType {
		preparing,
		enqueued,
		in_progress,
		completing,
		taken,
		pickup,
		presentation,
		put_off;

		/**
		 * Returns a new array on each call, in declaration order.
		 */
		public static KitchenServiceType[] getAll() {
			return new KitchenServiceType[] {preparing, enqueued, in_progress, completing, taken, pickup, presentation, put_off};
		}

	}

}
