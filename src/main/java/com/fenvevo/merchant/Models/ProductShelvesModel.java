/*
 * Keeps the merchant's shelves in an in-memory list and sends shelf and product deletions, renames
 * and creations to the server through rpcManager. Each change is applied locally only when the
 * matching inner handler gets the response; rename is the exception, changing the name first and
 * restoring it on error. Every action method checks its arguments first. If they fail, it finishes
 * the caller's progress handler at once so the caller is never left waiting. The inner handlers
 * are non-static, so they work on the enclosing instance's mShelves and then post bus events such
 * as ShelvesEditedEvent.
 */
package com.fenvevo.merchant.Models;

import android.app.Dialog;

import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCreateShelf;
import com.fenvevo.merchant.Network.rpcActions.rpcActionDeleteProduct;
import com.fenvevo.merchant.Network.rpcActions.rpcActionDeleteShelf;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateShelf;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCreateShelf;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventDeleteProduct;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventDeleteShelf;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventUpdateShelf;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.events.CatalogOperationErrorEvent;
import com.fenvevo.merchant.events.RemoveProductEvent;
import com.fenvevo.merchant.events.ShelvesEditedEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ProductShelvesModel
{
    /**
     * Can be replaced as a whole by setShelves. getEntities hands out this same list, so any edit
     * a caller makes through it changes the model.
     */
    protected ArrayList<kcShelf> mShelves = new ArrayList<>();

    public final ArrayList<kcShelf> getEntities() {
        return mShelves;
    }

    /**
     * Returns null rather than throwing when pos is out of range; for example, pos 3 on a
     * three-shelf list gives null.
     */
    public final kcShelf getEntity(int pos)
    {
        if(pos >= 0 && pos < mShelves.size())
        {
            return mShelves.get(pos);
        }
        return null;
    }
    /**
     * Scans from the last index down to 0 and stops at the first hit, so with duplicate ids the
     * highest position wins. Null entries are skipped, and an empty list or unknown id gives -1.
     */
    public final int getPosFromId(int shelfId)
    {
        int result = -1;
        int i = this.mShelves.size();

        while((result < 0) && (--i >= 0))
        {
            kcShelf shelf = this.mShelves.get(i);
            if((shelf != null) && (shelf.getId() == shelfId))
            {
                result = i;
            }
        }

        return result;
    }

    /**
     * Shared by the rename path and the handlers to turn an id into the live shelf object, or null
     * when it is not in the list.
     */
    @Nullable
    public final kcShelf getShelf(int id)
    {
        int pos = this.getPosFromId(id);
        if(pos >= 0)
        {
            return this.mShelves.get(pos);
        }
        return null;
    }

    public final String[] getTitles()
    {
        return getTitles(null);
    }

    /**
     * Example: firstTitle "All" with two shelves gives ["All", name1, name2]; a null or empty
     * firstTitle adds no leading slot.
     */
    public final String[] getTitles(String firstTitle)
    {
        boolean includeFirst = (firstTitle != null) && !firstTitle.isEmpty();
        int count = this.mShelves.size();
        // The size counts null shelves too, but nulls are skipped below, so each null leaves an
        // unfilled slot at the end of the array.
        String[] result = new String[count + (includeFirst?1:0)];
        int i = 0;
        if(includeFirst)
        {
            result[i++] = firstTitle;
        }

        for(kcShelf shelf: this.mShelves)
        {
            if(shelf != null)
            {
                result[i++] = shelf.getName();
            }
        }
        return result;
    }

    /**
     * Id 0 is refused without a server call. The shelf stays in mShelves until
     * DeleteShelfHandler.onSuccess removes it.
     */
    public final boolean action_deleteShelf(int shelfId, RpcEventProgressHelper.RpcEventHandler callerProgressHandler)
    {
        boolean result = shelfId != 0;

        if(result)
        {
            rpcActionDeleteShelf action = new rpcActionDeleteShelf(shelfId);
            DeleteShelfHandler handler = new DeleteShelfHandler(shelfId, callerProgressHandler);
            rpcManager.Instance().postAction(action, true,  null, handler);
        }
        else
        {
            RpcEventProgressHelper.finish(callerProgressHandler, null);
        }

        return result;
    }

    public final boolean action_renameShelf(int shelfId, String newName, RpcEventProgressHelper.RpcEventHandler callerProgressHandler)
    {
        kcShelf shelf;
        String oldName;
        RenameShelfHandler handler;
        boolean result = (shelfId != 0) && (newName != null) && !newName.isEmpty();
        // The lookup runs only when the arguments pass. An id not present in the list also turns
        // result false.
        if(result && ((shelf = this.getShelf(shelfId)) != null))
        {
            oldName = shelf.getName();
            // The name is changed before the server answers, so readers see the new name at once.
            // The old name goes to the handler so onError can put it back.
            shelf.setName(newName);
            handler = new RenameShelfHandler(shelfId, oldName, callerProgressHandler);
            rpcManager.Instance().postAction(new rpcActionUpdateShelf(shelf), true,  null, handler);
        }
        else
        {
            result = false;
        }

        // A single exit for both bad arguments and an unknown shelf, so the progress handler is
        // finished exactly once on every refusal.
        if(!result)
        {
            RpcEventProgressHelper.finish(callerProgressHandler, null);
        }

        return result;
    }

    public final int getShelfCount()
    {
        return this.mShelves.size();
    }

    /**
     * The product must have a shelf, because RemoveProductHandler.onSuccess removes it from that
     * shelf. The Dialog goes to the same finish helper used for RPC handlers.
     */
    public final boolean action_removeProduct(kcProduct productToRemove, Dialog progressHandler) {
        boolean result = (productToRemove != null) && productToRemove.getShelf() != null;
        if(result)
        {
            rpcActionDeleteProduct action = new rpcActionDeleteProduct(productToRemove);
            RemoveProductHandler handler = new RemoveProductHandler(productToRemove, progressHandler);
            rpcManager.Instance().postAction(action, true, null, handler);
        }
        else
        {
            RpcEventProgressHelper.finish(progressHandler, null);
        }

        return result;
    }

    public class RemoveProductHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventDeleteProduct> {

        protected final kcProduct mProduct;

        public RemoveProductHandler(kcProduct productToRemove, Dialog progressHandler) {
            super(progressHandler);
            mProduct = productToRemove;
        }

        @Override
        public void onSuccess(rpcEventDeleteProduct event) {
            // The cache entry is dropped and RemoveProductEvent posted only when the shelf
            // actually held the product.
            if(this.mProduct.getShelf().removeProduct(mProduct))
            {
                ProductsModel.Instance().removeFromCache(mProduct);

                CoreState.getBus().post(new RemoveProductEvent());
            }
        }

        @Override
        public void onError(rpcEvent event) {
            // Nothing was changed locally before the request, so on failure the product JSON is
            // logged and an error event is posted.
            Log.e("RemoveProductHandler.onEvent - Product remove failed " + this.mProduct.toJson().toString());
            CoreState.getBus().post(new CatalogOperationErrorEvent(event));
        }
    }

	/**
	 * The new shelf does not exist locally until CreateShelfHandler adds the server's copy.
	 */
	public final boolean action_createShelf(String name, RpcEventProgressHelper.RpcEventHandler responseCallback)
	{
        boolean result = name != null && !name.isEmpty();
        if(result)
        {
            rpcActionCreateShelf action = new rpcActionCreateShelf(name);
            CreateShelfHandler handler = new CreateShelfHandler(responseCallback);
            rpcManager.Instance().postAction(action, true,  null, handler);
        }
        else
        {
            RpcEventProgressHelper.finish(responseCallback, null);
        }
        return result;
	}


	/**
	 * Sorts ascending by order, then by name ignoring case, then by id. Example: orders 2 and 1
	 * give diff 1, so the order-1 shelf comes first; equal orders with "apple" and "Banana" put
	 * "apple" first.
	 */
	public final void sortShelves()
	{
		 Collections.sort(this.mShelves, new Comparator<kcShelf>() {
			 public int compare(kcShelf lhs, kcShelf rhs) {
			   int diff = lhs.getOrder() - rhs.getOrder();
			   if(diff == 0)
			   {
				   diff = lhs.getName().compareToIgnoreCase(rhs.getName());
				   if(diff == 0)
				   {
					   diff = lhs.getId() - rhs.getId();
				   }
			   }
			   return diff;
		   }

		   });
	}

	/**
	 * Stores the given list itself, not a copy, so later handler edits also show up in the
	 * caller's list.
	 */
	public final void setShelves(ArrayList<kcShelf> shelves)
	{
		mShelves = shelves; 
	}



    public class CreateShelfHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCreateShelf> {

        public CreateShelfHandler(RpcEventProgressHelper.RpcEventHandler responseCallback) {
                super(responseCallback);
            }

        @Override
        public void onSuccess(rpcEventCreateShelf event) {
            kcShelf self = event.getSelf();
            self.getId();
            // Adds the server's shelf, fills its products from the result's "products" array, and
            // re-sorts so listeners see the list in sortShelves order.
            mShelves.add(self);
            self.loadProducts(jsonUtil.getArrayObject(event.getResultObject(), "products"));
            sortShelves();
            CoreState.getBus().post(new ShelvesEditedEvent());
        }

        @Override
        public void onError(rpcEvent event) {
            // Only logs, because nothing was added before the request.
            Log.w("CreateShelfHandler.onError: " + event.getPrintableErrorMessage());
        }
    }



    public class DeleteShelfHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventDeleteShelf> {

        protected final int mShelfId;

        public DeleteShelfHandler(int shelfId, RpcEventProgressHelper.RpcEventHandler responseCallback) {
            super(responseCallback);
            mShelfId = shelfId;
        }

        @Override
        public void  onError(rpcEvent event) {
            Log.w("DeleteShelfHandler.onError: " + event.getPrintableErrorMessage());
        }

        @Override
        public void onSuccess(rpcEventDeleteShelf event) {
            // The position is looked up when the response arrives, not when the request is sent,
            // because the list may have changed in between; a shelf already gone is skipped.
            int pos = getPosFromId(mShelfId);
            if(pos >= 0)
            {
                mShelves.remove(pos);
            }

            // Cached products of the deleted shelf are dropped even when the shelf was no longer
            // in the list.
            ProductsModel.Instance().shelfRemoved(mShelfId);
            CoreState.getBus().post(new ShelvesEditedEvent());
        }
    }

    public class RenameShelfHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventUpdateShelf>
    {
        protected final int mShelfId;
        protected final String mOldName;

        public RenameShelfHandler(int shelfId, String oldName, RpcEventProgressHelper.RpcEventHandler callerProgressHandler)
        {
            super(callerProgressHandler);
            this.mShelfId = shelfId;
            this.mOldName = oldName;
        }

        @Override
        public void onSuccess(rpcEventUpdateShelf event)
        {
            kcShelf shelf = ProductShelvesModel.this.getShelf(mShelfId);
            if(shelf != null)
            {
                // Overwrites the optimistic name with the server's version of the shelf. The bus
                // event is posted even if the shelf has since disappeared.
                shelf.fromJson(event.getResultObject());
            }
            CoreState.getBus().post(new ShelvesEditedEvent());

        }

        @Override
        public void onError(rpcEvent event)
        {
            // Undoes the optimistic rename with the name captured at request time. No bus event is
            // posted for the failure.
            kcShelf shelf = ProductShelvesModel.this.getShelf(mShelfId);
            if(shelf != null)
            {
                shelf.setName(mOldName);
            }
        }
    }
}
