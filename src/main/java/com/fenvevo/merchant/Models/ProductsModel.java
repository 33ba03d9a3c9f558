/*
 * Holds a single, lazily created cache of products keyed by id, inherited from EntitiesContainer.
 * It sends product create, update and picture requests through rpcManager, whose inner handlers
 * merge the server response into the cached product and then post ProductEditedEvent or
 * CatalogOperationErrorEvent. Shelf membership is kept in step with the cache: shelfRemoved,
 * called from ProductShelvesModel's delete handler, drops products of a deleted shelf, and a
 * successful update moves the product between shelves through the UserModel's shelves model.
 * Adding and removing prices only changes local state and makes no server call.
 */
package com.fenvevo.merchant.Models;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcActions.rpcActionAddProductPicture;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCreateProduct;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateProduct;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventAddProductPicture;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCreateProduct;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventEntity;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventUpdateProduct;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.events.CatalogOperationErrorEvent;
import com.fenvevo.merchant.events.ProductEditedEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ProductsModel extends EntitiesContainer<kcProduct>
{
    protected static ProductsModel sInstance;
    /**
     * The instance is created on the first call; every later call returns that same object.
     */
    public static ProductsModel Instance()
    {
        if(sInstance == null)
        {
            sInstance = new ProductsModel();
        }

        return sInstance;
    }
    @Override
    public final void addEntity(@NonNull kcProduct entity)
    {

        entity.getId();
        super.addEntity(entity);
    }

    @Override
    public final void removeEntity(kcProduct entity)
    {

        entity.getId();
        super.removeEntity(entity);
    }

    /**
     * Returns true as soon as any cached product's VAT id matches the rate's id. With no map or a
     * rate without an id, it reports the rate as unused.
     */
    public final boolean isVatInUse(@NonNull VatRate vatToRemove)
    {
        HashMap<Integer, kcProduct> entities = getEntities();
        if(mEntities == null)
        {
            return false;
        }
        Integer vatToRemoveId = vatToRemove.getId();
        if(vatToRemoveId == null)
        {
            return false;
        }
        for(Map.Entry<Integer, kcProduct> entry: entities.entrySet())
        {
            kcProduct product = entry.getValue();
            if(product.getVatId() == vatToRemoveId)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The argument is used as a map key, which is a product id and not a list position;
     * HashMap.get gives null when no product has that id.
     */
    public final kcProduct getProduct(int index)
    {
        return this.getEntities().get(index);
    }

    /**
     * Returns true only when the product was cached under its id; a null product or an uncached id
     * gives false with no change.
     */
    public final boolean removeFromCache(kcProduct product)
    {
        boolean result = product != null && mEntities.containsKey(product.getId());
        if(result)
        {
            mEntities.remove(Integer.valueOf(product.getId()));
        }
        if(product != null)
        {
            product.getId();
        }
        return result;
    }

    /**
     * Finds every cached product whose shelf id equals the deleted shelf's id and removes each one
     * from the cache.
     */
    public final void shelfRemoved(int shelfId)
    {
        ArrayList<kcProduct> productsToRemove = new ArrayList<>();
        for(Map.Entry<Integer, kcProduct> entry: mEntities.entrySet())
        {
            kcProduct product = entry.getValue();
            if(product != null && product.getShelfId() == shelfId)
            {
                productsToRemove.add(product);
            }
        }
        // removal is done in a second pass to avoid modifying the map while iterating it
        for(kcProduct product: productsToRemove)
        {
            removeFromCache(product);
        }
        productsToRemove.clear();
    }

    /**
     * oldShelfId is the shelf the product was on before the edit. 0 means no move is tracked, so
     * the handler neither moves the product on success nor restores its shelf on error.
     */
    public final boolean action_updateProduct(kcProduct productToUpdate, int oldShelfId, UserModel userModel, RpcEventProgressHelper.RpcEventHandler callerProgressHandler)
    {
        UpdateProductHandler handler;
        rpcActionUpdateProduct action;
        boolean result = productToUpdate != null;
        if(result) {
            productToUpdate.getId();
            Objects.toString(productToUpdate.getShelf());
            action = new rpcActionUpdateProduct(productToUpdate);
            handler = new UpdateProductHandler(productToUpdate, callerProgressHandler, oldShelfId, userModel);
            rpcManager.Instance().postAction(action, true,  null, handler);
        }
        return result;
    }


    public final boolean action_createProduct(kcProduct productToCreate, int shelfId, RpcEventProgressHelper.RpcEventHandler responseCallback)
    {
        CreateProductHandler handler;
        rpcActionCreateProduct action;
        // Only products flagged as new, sent to a shelf with a positive id, are posted; anything
        // else returns false without a request.
        boolean result = productToCreate != null && productToCreate.isNewProduct() && (shelfId > 0);
        if(result)
        {
            productToCreate.getId();
            Objects.toString(productToCreate.getShelf());
            action = new rpcActionCreateProduct(shelfId, productToCreate);
            handler = new CreateProductHandler(productToCreate, responseCallback);
            rpcManager.Instance().postAction(action, true,  null, handler);
        }
        return result;
    }


    /**
     * Local only: the result is whatever product.addPrice reports, and it is false when the
     * product id is not cached or the price is null.
     */
    public final boolean action_addPrice(int productId, kcPrice priceToAdd)
    {
        kcProduct product = this.getEntity(productId);
        boolean result = product != null && priceToAdd != null;
        if(result){
            result = product.addPrice(priceToAdd);
            if(result)
            {
                priceToAdd.getId();
            }
        }

        return result;
    }
    /**
     * Mirror of action_addPrice; the result comes from product.removePrice and no server call is
     * made.
     */
    public final boolean action_removePrice(int productId, kcPrice priceToRemove)
    {
        kcProduct product = this.getEntity(productId);
        boolean result = product != null && priceToRemove != null;
        if(result){
            result = product.removePrice(priceToRemove);
            if(result)
            {
                priceToRemove.getId();
            }
        }

        return result;
    }




	/**
	 * Id 0 or a null bitmap finishes the caller's handler at once and returns false.
	 */
	public final boolean action_addProductPicture(int productId, Bitmap bitmap, RpcEventProgressHelper.RpcEventHandler callerProgressHandler) {
        boolean result = (productId != 0) && bitmap != null;
        if(result)
        {
            rpcActionAddProductPicture action = new rpcActionAddProductPicture(productId, bitmap);
            AddPictureHandler handler = new AddPictureHandler(productId, callerProgressHandler);
            rpcManager.Instance().postAction(action, true,  null, handler);
        }
        else
        {
            RpcEventProgressHelper.finish(callerProgressHandler, null);
        }


        return result;
	}

    public class UpdateProductHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventUpdateProduct>
    {

        /**
         * Only the id is kept, so the response is applied to whichever object is cached under that
         * id when the answer arrives.
         */
        final int mId;
        final int mOldShelfId;
        private final UserModel mUserModel;

        public UpdateProductHandler(kcProduct productToUpdate, RpcEventProgressHelper.RpcEventHandler callerProgressHandler, int oldShelfId, UserModel userModel)
        {
            super(callerProgressHandler);
            this.mId = productToUpdate.getId();
            this.mOldShelfId = oldShelfId;
            this.mUserModel = userModel;
        }

        @Override
        public void onSuccess(rpcEventUpdateProduct event)
        {
            int id = this.mId;
            kcProduct currentProduct = getEntity(id);

            if(currentProduct != null)
            {
                // The server result is applied first so that getShelfId below shows the shelf the
                // server now has for the product.
                currentProduct.fromJson(event.getResultObject());
                // Example: old shelf 5 with server shelf 7 removes the product from shelf 5 in the
                // shelves model and adds it to the shelf from getShelf(). Equal ids, or an old id
                // of 0, leave membership alone.
                if(this.mOldShelfId != 0 && this.mOldShelfId != currentProduct.getShelfId())
                {
                    kcShelf shelf = this.mUserModel.getShelvesModel().getShelf(this.mOldShelfId);
                    if(shelf != null)
                    {
                        shelf.removeProduct(currentProduct);
                    }
                    currentProduct.getShelf().addProduct(currentProduct);
                    currentProduct.getShelf().getName();
                }
            }
            CoreState.getBus().post(new ProductEditedEvent());
        }

        @Override
        public void onError(rpcEvent event)
        {
            kcProduct currentProduct;
            currentProduct = ProductsModel.this.getEntity(this.mId);
            // Puts back the shelf id given at request time, then reports the failure on the bus.
            if(currentProduct != null && this.mOldShelfId != 0)
            {
                currentProduct.setShelfId(this.mOldShelfId);
            }
            CoreState.getBus().post(new CatalogOperationErrorEvent(event));
        }
    }

    public class CreateProductHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCreateProduct>
    {
        private final int mProductId;

        public CreateProductHandler(kcProduct productToCreate, RpcEventProgressHelper.RpcEventHandler responseCallback) {
            super(responseCallback);
            // Keeps the id the product had locally before creation, so onSuccess can find the
            // pending entry.
            this.mProductId = productToCreate.getId();
        }

        @Override
        public void onError(rpcEvent event) {
            CoreState.getBus().post(new CatalogOperationErrorEvent(event));
        }

        @Override
        public void onSuccess(rpcEventCreateProduct event)
        {
            kcProduct product = event.getSelf();
            product.getId();
            kcProduct localProduct = ProductsModel.this.getEntity(mProductId);
            // The entry is removed under its old key, overwritten from the server's JSON, then
            // added again so it is stored under the id the response carries. It is then placed on
            // its shelf. A missing local entry means the response is ignored and no event is
            // posted.
            if(localProduct != null)
            {
                ProductsModel.this.removeEntity(localProduct);
                localProduct.fromJson(product.toJson());
                ProductsModel.this.addEntity(localProduct);
                localProduct.getShelf().addProduct(localProduct);
                CoreState.getBus().post(new ProductEditedEvent());
            }
        }
    }


    public class AddPictureHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEvent> {

        int mProductId;

        public AddPictureHandler(int productId, RpcEventProgressHelper.RpcEventHandler responseCallback) {
            super(responseCallback);
            mProductId = productId;
        }

        @Override
        public void onError(rpcEvent event) {
            CoreState.getBus().post(new CatalogOperationErrorEvent(event));
        }

        @Override
        public void onSuccess(rpcEvent event) {
            // The handler is typed on the base rpcEvent, so the cast is needed to reach getSelf.
            // Only the image URL is copied onto the cached product.
            rpcEventEntity entityEvent = (rpcEventAddProductPicture) event;
            kcProduct productWithPic = (kcProduct) entityEvent.getSelf();
            kcProduct product = ProductsModel.Instance().getEntity(mProductId);
            product.setImageUrl(productWithPic.getImageUrl());
            CoreState.getBus().post(new ProductEditedEvent());
        }
    }


}
