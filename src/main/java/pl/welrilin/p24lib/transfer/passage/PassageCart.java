package pl.welrilin.p24lib.transfer.passage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.welrilin.p24lib.util.APISecure;

/**
 * Holds items in cart.
 */
@APISecure
public class PassageCart implements Serializable {

    private List<PassageItem> items = new ArrayList<>();

    public static PassageCart create() {
        return new PassageCart();
    }

    /**
     * Adds an item to cart
     *
     * @param item item to be added
     */
    public void addItem(PassageItem item) {
        items.add(item);
    }

    public List<PassageItem> getItems() {
        // This returns the live list. Items added through it change the cart and the result of
        // getSummaryPrice().
        return items;
    }

    /**
     * Sums the target amounts of all items in cart.
     */
    public int getSummaryPrice() {
        // The sum is an int. An empty cart gives 0, which build() rejects as the transaction
        // amount.
        int price = 0;
        for (PassageItem item : items) {
            // Only targetAmount is summed, not price times quantity. An item with price 100,
            // quantity 3 and targetAmount 0 adds 0.
            price += item.getTargetAmount();
        }
        return price;
    }

}
