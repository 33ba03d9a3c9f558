/*
 * Holds state shared by the order-based screens on top of the order kept by BistroViewModel. Three
 * views are wrapped in LiveData, and their setters use postValue, so the setters can run on any
 * thread. A getter called right after its setter may therefore still return the old view. The item
 * settings are boxed fields where null means unset, and their getters swap in defaults. The
 * remaining fields are plain references to a dialog, two tasks, filters and codes with no
 * synchronization.
 */
package org.velterix.galmelor.activities.viewmodels;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;
import java.util.List;

import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.tasks.CodeAssignRequestTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;

public abstract class BaseOrderViewModel extends BistroViewModel {
    /**
     * Each slot holds a View that observers receive on the main thread; it is null until a posted
     * value has been delivered.
     */
    public final MutableLiveData<View> infoView = new MutableLiveData<>();
    public final MutableLiveData<View> upMenuView = new MutableLiveData<>();
    public final MutableLiveData<View> timeItemView = new MutableLiveData<>();

    /**
     * The five boxed item fields are null until set. Their getters then return weight 0, quantity
     * 1, served order 1, guest number 1 and selected categories 0.
     */
    public Double orderItemWeight;
    public Double orderItemQuantity;
    public Integer orderItemServedOrder;
    public Integer orderItemGuestNo;
    public Integer selectedCategories;
    public String menuFilter;
    public String number;
    public Date lastNFCReadTime;
    public BistroDialogFragment bistroDialogFragment;
    public CodeAssignRequestTask codeAssignRequestTask;
    public GetSafeFullOrderTask getSafeFullOrderTask;
    public List<String> upMenuIds;
    public String timeItemCode;

    public View getInfoView() {
        return infoView.getValue();
    }

    public void setInfoView(View view) {
        // postValue queues the change for the main thread, and if several posts come before it
        // runs, only the last view is delivered.
        this.infoView.postValue(view);
    }

    public double getOrderItemWeight() {
        return orderItemWeight != null ? orderItemWeight : 0d;
    }

    public void setOrderItemWeight(double orderItemWeight) {
        this.orderItemWeight = orderItemWeight;
    }

    public double getOrderItemQuantity() {
        // With nothing set this returns 1, so an item added without an explicit quantity counts
        // once.
        return orderItemQuantity != null ? orderItemQuantity : 1d;
    }

    public void setOrderItemQuantity(double orderItemQuantity) {
        this.orderItemQuantity = orderItemQuantity;
    }

    public int getOrderItemServedOrder() {
        return orderItemServedOrder != null ? orderItemServedOrder : 1;
    }

    public void setOrderItemServedOrder(int orderItemServedOrder) {
        this.orderItemServedOrder = orderItemServedOrder;
    }

    public int getOrderItemGuestNo() {
        return orderItemGuestNo != null ? orderItemGuestNo : 1;
    }

    public void setOrderItemGuestNo(int orderItemGuestNo) {
        this.orderItemGuestNo = orderItemGuestNo;
    }

    public int getSelectedCategories() {
        return selectedCategories != null ? selectedCategories : 0;
    }

    public void setSelectedCategories(int selectedCategories) {
        this.selectedCategories = selectedCategories;
    }

    public String getMenuFilter() {
        return menuFilter;
    }

    public void setMenuFilter(String menuFilter) {
        this.menuFilter = menuFilter;
    }

    /**
     * Rejects an NFC read that comes within 5000 ms of the last recorded one. If the last read was
     * at 10000 ms, a read at 14000 gives a difference of 4000 and is not valid. A read at 15001 is
     * valid, and one at exactly 15000 is not, because the test is strictly greater.
     */
    public boolean isNFCReadTimeValid() {
        return lastNFCReadTime == null || (PBLDateUtils.getDate().getTime() - lastNFCReadTime.getTime() > 5000);
    }

    public void setLastNFCReadTime(Date lastNFCReadTime) {
        // Callers must record the read time here; otherwise lastNFCReadTime stays null and every
        // read counts as valid.
        this.lastNFCReadTime = lastNFCReadTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public BistroDialogFragment getBistroDialogFragment() {
        return bistroDialogFragment;
    }

    public void setBistroDialogFragment(BistroDialogFragment bistroDialogFragment) {
        this.bistroDialogFragment = bistroDialogFragment;
    }

    public CodeAssignRequestTask getCodeAssignRequestTask() {
        return codeAssignRequestTask;
    }

    public void setCodeAssignRequestTask(CodeAssignRequestTask codeAssignRequestTask) {
        this.codeAssignRequestTask = codeAssignRequestTask;
    }

    public GetSafeFullOrderTask getGetSafeFullOrderTask() {
        return getSafeFullOrderTask;
    }

    public void setGetSafeFullOrderTask(GetSafeFullOrderTask getSafeFullOrderTask) {
        this.getSafeFullOrderTask = getSafeFullOrderTask;
    }

    public View getUpMenuView() {
        return upMenuView.getValue();
    }

    public void setUpMenuView(View view) {
        // Posted the same way as infoView, so the new view is not readable through getUpMenuView
        // until the main thread runs the update.
        this.upMenuView.postValue(view);
    }

    public List<String> getUpMenuIds() {
        return upMenuIds;
    }

    public void setUpMenuIds(List<String> upMenuIds) {
        this.upMenuIds = upMenuIds;
    }

    public String getTimeItemCode() {
        return timeItemCode;
    }

    public void setTimeItemCode(String timeItemCode) {
        this.timeItemCode = timeItemCode;
    }

    public View getTimeItemView() {
        return timeItemView.getValue();
    }

    public void setTimeItemView(View view) {
        // The time item view follows the same postValue rule as the other two view slots.
        this.timeItemView.postValue(view);
    }
}
