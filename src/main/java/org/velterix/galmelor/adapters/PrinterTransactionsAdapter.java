package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.TransactionPriorityContainer;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterAbstractCommand;

import java.util.List;

import org.velterix.galmelor.R;

/**
 * <p>
 * Adapter for list of printer transactions (orders to print/kitchens/notifications etc)
 * </p>
 *
 */
public class PrinterTransactionsAdapter extends ArrayAdapter<TransactionPriorityContainer> {

    /**
     * <p>
     * Constructor
     * </p>
     *
     * @param context of application
     * @param resource id of top view
     * @param list of data to display
     */
    public PrinterTransactionsAdapter(Context context, int resource, List<TransactionPriorityContainer> list) {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        TransactionPriorityContainer item = getItem(position);
        PrinterTransactionsHolder holder;
        if (view == null) {

            view = LayoutInflater.from(getContext()).inflate(R.layout.listview_printer_transaction_item, parent, false);
            holder = new PrinterTransactionsHolder(view);
            view.setTag(holder);

        } else {

            holder = (PrinterTransactionsHolder) view.getTag();
        }


        // Item and printer must be non-null. Unlike the other adapters, there is no null check
        // before binding.
        holder.printer.setText(item.getPrinter().getPrinterName());
        // The kitchen command is cast to AbstractCommand, so any other runtime type throws a
        // ClassCastException here.
        AbstractCommand command = (AbstractCommand) item.getTransaction().getKitchenCommand();
        holder.cashier.setText("");
        holder.message.setText("");
        if (command != null) {
            // A missing cashier shows an empty string rather than leaving the old text from a
            // recycled row.
            holder.cashier.setText(command.getOrder().getCashier() != null ? command.getOrder().getCashier().getNameOrEmail() : "");
            // Star raster commands never set the message, so the row keeps the cleared
            // message text.
            if (!StarRasterAbstractCommand.class.isAssignableFrom(command.getClass())){
                holder.message.setText(command.getMessage());
            }
        }

        return view;
    }

    /**
     * <p>
     * View holder class to optimize listview list
     * </p>
     *
     */
    public class PrinterTransactionsHolder {

        @BindView(R.id.printer)
        TextView printer;

        @BindView(R.id.cashier)
        TextView cashier;

        @BindView(R.id.message)
        TextView message;

        public PrinterTransactionsHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
