package org.velterix.galmelor.fragments.clientdisplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;

/**
 * Customer display of the item (or item set) just picked: its name, description and, when images
 * are shown, its picture.
 */
public class ClientDisplayItemDetailsFragment extends BistroFragment {
    public AbstractBean item;
    public boolean avatarVisible = true;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_client_display_item_details, container, false);
        refreshViews();
        return rootView;
    }

    public void setItem(AbstractBean item) {
        this.item = item;
    }

    public void setAvatarVisible(boolean avatarVisible) {
        this.avatarVisible = avatarVisible;
        if (rootView != null) {
            rootView.findViewById(R.id.item_menu_image).setVisibility(avatarVisible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the current item; does nothing before the view exists or without an item. */
    public void refreshViews() {
        if (rootView == null || item == null) {
            return;
        }
        // the event carries only the id: the rest comes from the display's own synced data
        item.refresh();
        String name = null;
        String description = null;
        String image = null;
        if (item instanceof Item) {
            name = ((Item) item).getName();
            description = ((Item) item).getDescription();
            image = ((Item) item).getImageMediumPath();
        } else if (item instanceof ItemSet) {
            name = ((ItemSet) item).getName();
            description = ((ItemSet) item).getDescription();
            image = ((ItemSet) item).getImageMediumPath();
        }
        ((TextView) rootView.findViewById(R.id.item_name)).setText(name);
        ((TextView) rootView.findViewById(R.id.item_description)).setText(description);
        ImageView imageView = rootView.findViewById(R.id.item_menu_image);
        imageView.setVisibility(avatarVisible ? View.VISIBLE : View.GONE);
        if (avatarVisible) {
            PBLDisplayUtils.displayImage(image, imageView, ImageType.ITEM, getApp());
        }
    }
}
