/*
 * Shows printers found on app terminals in a pinned-header expandable list, with one group per map
 * key and one child per printer in that key's list. Groups and children are found by position in
 * the map's entry set, so positions hold only while the map and its iteration order stay the same.
 * Each child row keeps its Printer in an AppDeviceHolder tag. Tapping the row or its add button
 * fills in the printer with this location's organization, this terminal and a cashier, then hands
 * it to the serial-number listener.
 */
package org.velterix.galmelor.adapters.printers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kuterna.phelv.PinnedHeaderExpListAdapter;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.interfaces.OnObtainDeviceSerialNumberListener;

public class AppPrinterAdapter extends PinnedHeaderExpListAdapter {

    public SettingsActivity settingsActivity;
    public LayoutInflater inflater;
    public OnObtainDeviceSerialNumberListener serialNumberListener;
    public Map<String, List<Printer>> groups;

    public AppPrinterAdapter(SettingsActivity settingsActivity, Map<String, List<Printer>> groups, OnObtainDeviceSerialNumberListener serialNumberListener) {
        this.settingsActivity = settingsActivity;
        this.inflater = LayoutInflater.from(settingsActivity);
        this.serialNumberListener = serialNumberListener;
        this.groups = groups;
    }

    @Override
    public Printer getChild(int groupPosition, int childPosition) {
        // Takes the group entry at groupPosition through PBLUtils.getObjectFromSet, then the
        // printer at childPosition in that group's list.
        return PBLUtils.getObjectFromSet(groups.entrySet(), groupPosition).getValue().get(childPosition);
    }

    @Override
    public void configurePinnedHeader(View Header, int groupPosition, int alpha) {
        TextView dateLabel = Header.findViewById(R.id.date_label);
        dateLabel.setText(settingsActivity.getString(R.string.settings_printers_app_terminal) + " " + getGroup(groupPosition));
    }

    @Override
    public String getGroup(int groupPosition) {
        return PBLUtils.getObjectFromSet(groups.entrySet(), groupPosition).getKey();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        String terminalShortId = getGroup(groupPosition);
        if (convertView == null) {
            // The layout depends on isTm; a recycled view reuses the holder already stored in its
            // tag.
            convertView = inflater.inflate(settingsActivity.isTm() ? R.layout.cell_tm_printer_group : R.layout.cell_printer_group, null, true);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // A null key leaves the header text as it was inflated or last set.
        if (terminalShortId == null) {
            return convertView;
        }

        viewHolder.terminalShortId.setText(settingsActivity.getString(R.string.settings_printers_app_terminal) + " " + terminalShortId);

        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.keySet().size();
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public int getChildrenCount(int i) {

        return PBLUtils.getObjectFromSet(groups.entrySet(), i).getValue().size();
    }

    public class GroupViewHolder {
        @BindView(R.id.date_label)
        TextView terminalShortId;


        public GroupViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AppDeviceHolder appDeviceHolder;
        if (convertView == null) {
            // The holder also goes on the add button's tag, so the shared click listener can reach
            // it from either the button or the row.
            convertView = inflater.inflate(settingsActivity.isTm() ? R.layout.listview_tm_settings_app_device_item : R.layout.listview_settings_app_device_item, parent, false);
            appDeviceHolder = new AppDeviceHolder(convertView);
            appDeviceHolder.imageButtonAddPrinter.setTag(appDeviceHolder);
            convertView.setTag(appDeviceHolder);
        } else {
            appDeviceHolder = (AppDeviceHolder) convertView.getTag();
        }
        final Printer printer = getChild(groupPosition, childPosition);

        // The target column shows the protocol's enum name and the type column shows the
        // connection type.
        appDeviceHolder.textViewTarget.setText(printer.getProtocol().name());
        appDeviceHolder.textViewType.setText(printer.getConnectionType().toString());

        String address = printer.getDeviceAddress();
        // For a OBDERA printer on the loopback address, the device name is shown instead of the
        // address.
        if (printer.getProtocol() == Printer.Protocol.OBDERA && !TextUtils.isEmpty(printer.getDevice()) &&
                "127.0.0.1".equals(printer.getDeviceAddress())) {
            address = printer.getDevice();
        }

        appDeviceHolder.textViewIP.setText(address);
        appDeviceHolder.textViewName.setText(printer.getPrinterName());
        // Stores the printer on the holder on every bind, because a recycled row can show a
        // different position.
        appDeviceHolder.printer = printer;
        appDeviceHolder.imageButtonAddPrinter.setOnClickListener(clickListener);
        appDeviceHolder.itemView.setOnClickListener(clickListener);

        return convertView;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row and the add button both carry the holder as their tag, so either click lands
            // here with the same printer.
            AppDeviceHolder holder = (AppDeviceHolder) view.getTag();
            Printer printer = holder.printer;
            printer.setOrganizationId(settingsActivity.getApp().getCurrentLocation().getOrganizationId());
            // The order matters: the printer's old terminal short id is kept as its device serial
            // number before it is replaced with this terminal's id.
            printer.setDeviceSerialNumber(printer.getTerminalShortId());
            printer.setTerminalShortId(settingsActivity.getApp().getTerminalShortId());
            printer.setDeviceAddress(printer.getDevice());
            printer.setConnectionType(DeviceConnectionType.app);
            final User creator;
            final Date now = PBLDateUtils.getDate();
            // The creator is the activity's cashier, or getCurrentCashier when that is null. The
            // same user and timestamp fill both the created and the checked fields.
            if (settingsActivity.getCashier() != null) {
                creator = settingsActivity.getCashier();
            } else {
                creator = settingsActivity.getCurrentCashier();
            }
            printer.setCreatedBy(creator);
            printer.setCheckedBy(creator);
            printer.setCreatedAt(now);
            printer.setCheckedAt(now);
            // Nothing else is done with the printer here; it is only passed to the listener.
            serialNumberListener.onDeviceSerialIdRetrieveListener(printer);
        }
    };

    /**
     * Views of one child row bound by ButterKnife, plus the row view itself and the printer it
     * currently shows.
     */
    public class AppDeviceHolder {
        @BindView(R.id.device_printer_ip)
        TextView textViewIP;
        @BindView(R.id.device_printer_type)
        TextView textViewType;
        public View itemView;
        @BindView(R.id.device_printer_target)
        TextView textViewTarget;
        @BindView(R.id.device_printer_name)
        TextView textViewName;
        @BindView(R.id.add_printer)
        ImageButton imageButtonAddPrinter;
        public Printer printer;

        public AppDeviceHolder(View view) {
            ButterKnife.bind(this, view);
            itemView = view;
        }
    }
}
