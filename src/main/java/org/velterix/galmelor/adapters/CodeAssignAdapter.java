/*
 * Shows code assignments grouped by CodeAssignType in an expandable list with a pinned header.
 * Each entry of the items map is one group: its key is the group and its list holds the children.
 * Every group and child lookup resolves a position through PBLUtils.getObjectFromSet on the entry
 * set, so positions follow the map's iteration order, which must stay the same between calls.
 * Child rows use a layout chosen by the kind of item, each with a tm variant, and the header is
 * checked when its group is the dialog fragment's selected position.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kuterna.phelv.PinnedHeaderExpListAdapter;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.CodeAssignDialogFragment;
import org.velterix.galmelor.utils.helpers.CodeAssignButton;

public class CodeAssignAdapter extends PinnedHeaderExpListAdapter {
    /**
     * A raw Map that the constructor types as CodeAssignType to a list of CodeAssign. The lookups
     * cast its entries back to that shape.
     */
    public final Map items;
    public final LayoutInflater inflater;
    public final CodeAssignDialogFragment dialogFragment;
    public final Context context;
    public final boolean tmMode;

    public CodeAssignAdapter(final CodeAssignDialogFragment dialogFragment, Context context, final Map<CodeAssignType, List<CodeAssign>> items, final boolean tmMode) {
        this.dialogFragment = dialogFragment;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.tmMode = tmMode;
    }

    /**
     * Repeats the group title on the floating header and checks it only for the group the dialog
     * fragment reports as selected.
     */
    @Override
    public void configurePinnedHeader(View header, int groupPosition, int alpha) {
        ((TextView) header.findViewById(R.id.name)).setText(CodeAssignButton.getCodeAssignTypeString(getGroup(groupPosition), header.getContext()));
        ((CheckedTextView) header.findViewById(R.id.name)).setChecked(this.dialogFragment.getSelectedPosition() == groupPosition);
        header.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_tm_discount_list));
    }

    /**
     * Each call inflates a new row, so nothing set for an earlier child carries over.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        final CodeAssign childTmp = getChild(groupPosition, childPosition);
        final CodeAssignType codeAssignType = getGroup(groupPosition);
        // UserRoles is tested first, so a user child always takes the user layout whatever its
        // code type. It is also the only kind whose avatar image is loaded here.
        if (childTmp instanceof UserRoles) {
            // With a null root, the attach flag has no effect and the inflated row itself is
            // returned.
            convertView = inflater.inflate(tmMode ? R.layout.cell_tm_code_assign_child_user : R.layout.cell_code_assign_child_user, null, true);
            childViewHolder = new ChildViewHolder(convertView);
            PBLDisplayUtils.displayImage(((UserRoles) childTmp).getUser().getImageMediumPath(), childViewHolder.avatar, ImageType.USER, dialogFragment.getApp());
        } else if (childTmp.getCodeType() == CodeAssignType.order_assign || childTmp.getCodeType() == CodeAssignType.open_order_assign || childTmp instanceof Order) {
            convertView = inflater.inflate(tmMode ? R.layout.cell_tm_code_assign_child_order : R.layout.cell_code_assign_child_order, null, true);
            childViewHolder = new ChildViewHolder(convertView);
        } else if (childTmp.getCodeType() == CodeAssignType.client_loyalty_card) {
            convertView = inflater.inflate(tmMode ? R.layout.cell_tm_code_assign_child_card : R.layout.cell_code_assign_child_card, null, true);
            childViewHolder = new ChildViewHolder(convertView);
        } else if (childTmp.getCodeType() == CodeAssignType.table_assign || childTmp instanceof Table) {
            convertView = inflater.inflate(tmMode ? R.layout.cell_tm_code_assign_child_table : R.layout.cell_code_assign_child_table, null, true);
            childViewHolder = new ChildViewHolder(convertView);
        } else {
            convertView = inflater.inflate(tmMode ? R.layout.cell_tm_code_assign_child : R.layout.cell_code_assign_child, null, true);
            childViewHolder = new ChildViewHolder(convertView);
        }
        // Children of the relation_assigned group show a remove icon in place of the layout's
        // assign background.
        if (codeAssignType == CodeAssignType.relation_assigned) {
            childViewHolder.assign.setBackground(ContextCompat.getDrawable(context, R.drawable.code_remove));
        }
        childViewHolder.name.setText(childTmp.getName(context));
        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return ((Map.Entry<CodeAssignType, List<CodeAssign>>) PBLUtils.getObjectFromSet(items.entrySet(), groupPosition)).getValue().size();
    }

    @Override
    public int getGroupCount() {
        // One group per map key.
        return items.keySet().size();
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final CodeAssignType codeAssignType = getGroup(groupPosition);
        final GroupViewHolder groupViewHolder;
        // Unlike child rows, group rows are recycled through the holder kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(tmMode ? R.layout.cell_tm_code_assign_group : R.layout.cell_code_assign_group, null, true);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // A null type leaves the text as it was inflated or as an earlier group set it.
        if (codeAssignType == null) {
            return convertView;
        }

        groupViewHolder.name.setText(CodeAssignButton.getCodeAssignTypeString(codeAssignType, context));
        return convertView;
    }

    public Map<CodeAssignType, List<CodeAssign>> getItems() {
        return items;
    }

    @Override
    public CodeAssign getChild(final int groupPosition, final int childPosition) {
        return ((Map.Entry<CodeAssignType, List<CodeAssign>>) PBLUtils.getObjectFromSet(items.entrySet(), groupPosition)).getValue().get(childPosition);
    }

    /**
     * All children share id 0 and group ids are positions, which matches hasStableIds returning
     * false.
     */
    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return 0;
    }

    @Override
    public CodeAssignType getGroup(final int groupPosition) {
        return ((Map.Entry<CodeAssignType, List<CodeAssign>>) PBLUtils.getObjectFromSet(items.entrySet(), groupPosition)).getKey();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    /**
     * The fields stay package-private so the binding class can assign them. ButterKnife.bind fills
     * them from the row and fails if an id is missing.
     */
    public class ChildViewHolder {
        @BindView(R.id.avatar) ImageView avatar;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.assign) ImageView assign;

        public ChildViewHolder(final View v) {
            ButterKnife.bind(this, v);
        }
    }

    public class GroupViewHolder {
        @BindView(R.id.name) CheckedTextView name;

        public GroupViewHolder(final View v) {
            ButterKnife.bind(this, v);
        }
    }
}
