/*
 * Models a sellable product whose fields live in the inherited JSON object, while its prices are
 * kept as a separate list of kcPrice objects. That list is rebuilt from the "prices" array
 * whenever JSON is loaded or a transaction is undone. Getters and setters read and write keys such
 * as title, shelf_id, vat_id and color_id directly in that JSON. Transactions snapshot the price
 * list's hash so isDirty also detects price edits, and toJson writes the non-zero prices back into
 * the JSON before handing off to the superclass. When the VAT id changes inside a transaction,
 * updatePriceAttributes re-derives each price's net amount from the checkpoint VAT.
 */
package com.fenvevo.merchant.Models;

import android.graphics.Color;
import android.text.TextUtils;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.util.BackendMoneyFormatUtils;
import com.fenvevo.merchant.util.MoneyUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final public class kcProduct extends kcEntity {

    /**
     * Old VAT id set by overrideOldVatId; when non-null it takes precedence over the undo
     * checkpoint in getVatId(true), and both transaction boundaries clear it.
     */
    private Integer mOldVatIdOverride;

    /**
     * Hash of the price list captured at the start and end of a transaction; isDirty compares it
     * with the current hash to catch price edits that the JSON does not yet reflect.
     */
    private int mPricesHashcode;

    /**
     * Working price list, replaced with a new list on every JSON load and written back to the
     * "prices" key only in toJson.
     */
    private List<kcPrice> mPrices;

    /**
     * Fetched from the shared CoreState when the product is created; the VAT calculations and the
     * shelf lookup use it.
     */
    private UserModel mUserModel = CoreState.Instance().get(UserModel.class);

    /**
     * Held outside the JSON, so fromJson never sets it and toJson never writes it.
     */
    private boolean mIsCustomItem;

    /**
     * Starts from an empty JSON object, so every key getter returns its default until a setter
     * runs.
     */
    public kcProduct() {

        this(new JSONObject());
    }

    /**
     * fromJson also builds the price list, so mPrices is non-null once construction finishes.
     */
    public kcProduct(JSONObject jo) {

        fromJson(jo);
    }

    /**
     * Color table used by translateRgbColor() to turn a numerical color id into an android color.
     */
    protected static final  int[] RGB_COLORS = new int[] {
            Color.argb(0, 0, 0, 0),
            Color.rgb(228, 0, 102),
            Color.rgb(137, 0, 57),
            Color.rgb(181, 0, 23),
            Color.rgb(242, 128, 25),
            Color.rgb(208, 220, 27),
            Color.rgb(123, 189, 49),
            Color.rgb(11, 87, 42),
            Color.rgb(20, 154, 138),
            Color.rgb(34, 31, 127),
            Color.rgb(82, 25, 126),
            Color.rgb(102, 102, 102),
            Color.rgb(163, 163, 163)
    };

    public static int getTotalColors() {

        return RGB_COLORS.length;
    }

    /**
     * Each array element becomes a kcPrice, and the list is then ordered by the shared sortObjects
     * helper, so the indexes used by getPriceFrom refer to that sorted order.
     */
    private void loadPricesFromJson() {
        mPrices = new ArrayList<kcPrice>();
        JSONArray prices = jsonUtil.getArrayObject(mJson, "prices");
        for (int i = 0; i < prices.length(); i++) {
            JSONObject jo = (JSONObject) jsonUtil.getObjectFrom(prices, i);
            mPrices.add(new kcPrice(jo));
        }
        sortObjects(mPrices);
    }

    /**
     * Gives the product an id from getUniqueObjectId and stores the VAT id in its JSON; every
     * other field keeps its default.
     */
    public static kcProduct newProduct(int vatId) {
        kcProduct p = new kcProduct();
        p.setId(getUniqueObjectId());

        p.setVatId(vatId);
        return p;
    }

    /**
     * Folds any id into the table range: with 13 entries, -15 becomes 15 and then 15 % 13 = 2.
     */
    public static int translateRgbColor(int colorId) {

        final int rgbId = Math.abs(colorId) % getTotalColors(); // Modulo 0 returns 0 already, so this just works
        return RGB_COLORS[rgbId];
    }

    /**
     * Add a single price to this Product group.
     * @param price
     */
    public final boolean addPrice(final kcPrice price) {

        if (price == null) {
            return false;
        }

        price.getId();

        // A price already in the list, as judged by kcPrice equality, is not added twice, yet the
        // method still returns true; only a null price yields false.
        if (!mPrices.contains(price)) {
            mPrices.add(price);
        }

        return true;
    }

    @Override
    final public void begin_transaction() {

        super.begin_transaction();

        mOldVatIdOverride = null;
        // Snapshot the price list hash so that later price edits make isDirty true until the next
        // end_transaction.
        mPricesHashcode = mPrices.hashCode();
    }

    @Override
    final public void end_transaction() {

        super.end_transaction();

        mOldVatIdOverride = null;
        // Rebase the snapshot so the committed prices count as clean.
        mPricesHashcode = mPrices.hashCode();
    }

    @Override
    final public void fromJson(JSONObject jo) {

        super.fromJson(jo);

        // The price list is rebuilt after the superclass has taken the new JSON, because
        // loadPricesFromJson reads mJson.
        loadPricesFromJson();
    }

    final public int getColor() {

        return jsonUtil.getInt(mJson, "color_id");
    }

    public final String getImageUrl() {

        String url = jsonUtil.getString(mJson, "image_url");
        return TextUtils.isEmpty(url) ? null : url;
    }

    /**
     * Returns zero both when the index is out of range and when the stored net cannot be turned
     * into a BigDecimal, so callers never receive null.
     */
    public final BigDecimal getNetBalance(final int priceIndex) {

        BigDecimal amountAsNet;
        kcPrice price = getPriceFrom(priceIndex);
        if (price != null) {
            amountAsNet = BackendMoneyFormatUtils.asBigDecimal(price.getNet());
        } else {
            amountAsNet = BigDecimal.ZERO;
        }
        return amountAsNet != null ? amountAsNet : BigDecimal.ZERO;
    }

    /**
     * Linear search by id; returns null when no price matches.
     */
    public final kcPrice getPrice(final int priceId) {

        final List<kcPrice> prices = getPrices();

        for (kcPrice price : prices) {
            if (price.getId() == priceId) {
                return price;
            }
        }

        return null;
    }

    public final kcPrice getPriceFrom(final int index) {

        kcPrice price = null;
        final List<kcPrice> prices = getPrices();
        // Indexes outside 0..size-1, e.g. -1 or size, yield null rather than an exception.
        if (index >= 0 && index < prices.size()) {
            price = prices.get(index);
        }
        return price;
    }

    public final int getPriceIdFrom(final int index) {

        final kcObject object = getPriceFrom(index);
        // An out-of-range index maps to 0.
        return object != null ? object.getId() : 0;
    }

    public final String getPriceLabel(final int index, final boolean isImportant) {

        final kcPrice price = getPriceFrom(index);
        // The label is built with this product's current VAT id.
        return price != null ? price.getPriceLabel(isImportant, getVatId()) : "";
    }

    public final String getPriceLabelOnly(final int index) {

        final kcPrice price = getPriceFrom(index);
        return price != null ? price.getDescription() : "";
    }

    public final String[] getPriceLabels() {

        final List<kcPrice> prices = getPrices();

        final String labels[] = new String[prices.size()];

        int index = 0;

        for (kcPrice price : prices) {
            labels[index++] = price.getPriceLabel(false, getVatId());
        }

        return labels;
    }

    public final List<kcPrice> getPrices() {

        return mPrices;
    }

    final public int getRgbColor() {

        // Custom items and products whose id is 0 or negative get no colour, whatever their stored
        // color_id.
        if (isCustomItem() || isNewProduct()) {
            return 0;
        }

        return hasColor() ? translateRgbColor(getColor()) : 0;
    }

    final public kcShelf getShelf() {

        // Resolves the shelf through the user's shelves model using the stored shelf_id.
        return mUserModel.getShelvesModel().getShelf(getShelfId());
    }

    final public int getShelfId() {

        return jsonUtil.getInt(mJson, "shelf_id");
    }

    final public String getSubtitle() {

        String subtitle = jsonUtil.getString(mJson, "subtitle");
        return subtitle != null ? subtitle : "";
    }

    final public String getTitle() {

        String title = jsonUtil.getString(mJson, "title");
        // The title is trimmed on read, not on write.
        return title != null ? title.trim() : "";
    }

    final public int getVatId() {

        return getVatId(false);
    }

    final public boolean hasColor() {

        return getColor() != 0;
    }

    final public boolean hasMultipleItems() {

        return getPrices() != null && getPrices().size() > 1;
    }

    final public boolean hasPrice() {
        return !getPrices().isEmpty();
    }

    final public boolean hasSingleItem() {

        return getPrices() != null && getPrices().size() == 1;
    }

    /**
     * @return true if custom product
     */
    final public boolean isCustomItem() {

        return mIsCustomItem;
    }

    @Override
    final public boolean isDirty() {

        // Dirty if the price list hash has moved since the last transaction boundary or the
        // superclass reports its own changes.
        return mPricesHashcode != mPrices.hashCode() || super.isDirty();
    }

    final public boolean isNewProduct() {

        // Any id of 0 or below counts as new.
        return getId() <= 0;
    }

    /* Used to store the old vat id prior to changing vatIds */
    final public void overrideOldVatId(final int oldVatId) {

        mOldVatIdOverride = oldVatId;
    }

    final public boolean removePrice(final kcPrice price) {

        mPrices.remove(price);

        price.getId();

        return true;
    }

    final public kcProduct setColor(int colorId) {

        // Make sure color id is always positive
        colorId = Math.abs(colorId);

        // Make sure color id is within bounds of our color table
        colorId = colorId % getTotalColors();

        jsonUtil.setInt(mJson, "color_id", colorId);

        return this;
    }

    final public kcProduct setImageUrl(String mImageUrl) {
        jsonUtil.setString(mJson, "image_url", mImageUrl);
        return this;
    }

    final public void setIsCustomItem(boolean isCustomItem) {

        mIsCustomItem = isCustomItem;
    }

    final public kcProduct setShelfId(final int shelfId) {

        jsonUtil.setInt(mJson, "shelf_id", shelfId);
        return this;
    }

    final public kcProduct setSubtitle(final String subtitle) {

        jsonUtil.setString(mJson, "subtitle", subtitle);
        return this;
    }

    final public kcProduct setTitle(final String title) {

        jsonUtil.setString(mJson, "title", title);
        return this;
    }

    final public kcProduct setVatId(final int vatId) {

        jsonUtil.setInt(mJson, "vat_id", vatId);
        return this;
    }

    @Override
    final public JSONObject toJson(final JSONObject jo) {

        // Add prices from list to json object
        JSONArray array = new JSONArray();
        // The array is rebuilt on each call and replaces the previous "prices" entry in mJson;
        // zero prices are left out of the JSON but stay in mPrices.
        for (kcPrice price : mPrices) {
            
            // Don't send anything with a zero amount in
            if (!price.isZero()) {
                array.put(price.toJson());
            }
        }
        jsonUtil.setObject(mJson, "prices", array);

        // The updated JSON is then passed to the superclass overload with a null second argument.
        return toJson(jo, null);
    }

    @Override
    final public void undo_transaction() {

        // mPrices is held apart from mJson, so after the superclass undo it is rebuilt from the
        // JSON.
        super.undo_transaction();

        /* Rebuild all lists */
        loadPricesFromJson();
    }

    /**
     * Updates product and its price attributes if vatId has changed
     * @param oldVatId null to use the vat id from the transaction checkpoint
     * @param newVatId null to use the current vat id
     */
    final public void updatePriceAttributes(final Integer oldVatId, final Integer newVatId) {

        /* Must have a transaction checkpoint to compare against */
        if (getUndoJsonObject() == null) {
            return;
        }

        // With null arguments, the old VAT comes from the override or the checkpoint and the new
        // VAT from the current JSON.
        int oldVat = oldVatId != null ? oldVatId : getVatId(true);
        int newVat = newVatId != null ? newVatId : getVatId();

        // Nothing needs recomputing when the VAT is unchanged.
        if (newVat == oldVat) {
            return;
        }

        final boolean includingVat = mUserModel.getServerSetting_IncludingVat();

        for (kcPrice price : getPrices()) {

            // The stored net is first turned into the amount shown under the old VAT; that gross
            // figure is kept and only the net is re-derived from it.
            BigDecimal amountAsGross = MoneyUtils.calculateDisplayPrice(price.getNetAmount(), oldVat, mUserModel);

            BigDecimal backendAmountAsNet;

            /* Displayed prices include vat: derive the net amount with the new vat */
            if (oldVat == 0) {

                if (newVat != 0 && includingVat) {
                    backendAmountAsNet = MoneyUtils.calculateNetPrice(amountAsGross, newVat, mUserModel);
                }
                else {
                    backendAmountAsNet = amountAsGross;
                }
            } else {

                if (newVat == 0 || !includingVat) {

                    backendAmountAsNet = amountAsGross;
                }
                else {
                    backendAmountAsNet = MoneyUtils.calculateNetPrice(amountAsGross, newVat, mUserModel);
                }
            }

            // The net is stored in the backend's high-precision text format.
            price.setNet(BackendMoneyFormatUtils.formatAmountToHighPrecision(backendAmountAsNet));
        }
    }

    final public int getVatId(final boolean fromUndoCheckpoint) {

        // The override applies only to checkpoint reads; current reads always use mJson.
        if (fromUndoCheckpoint && mOldVatIdOverride != null) {
            return mOldVatIdOverride;
        }
        return jsonUtil.getInt(fromUndoCheckpoint ? getUndoJsonObject() : mJson, "vat_id");
    }
}
