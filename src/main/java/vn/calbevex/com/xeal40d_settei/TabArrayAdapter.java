/*
 * Adapter that draws each TabItem as one list row, putting its name, its explanation text and its
 * '>' symbol into three text views of the given row layout. A row is inflated only when no
 * recycled view is offered, and getTabItem gives callers the item behind a position.
 */
package vn.calbevex.com.xeal40d_settei;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TabArrayAdapter extends ArrayAdapter<TabItem> {
    private Context context;
    private int layoutId;
    private List<TabItem> TabItems;

    public TabArrayAdapter(Context context,
                           int layoutId, List<TabItem> items) {
        super(context, layoutId, items);

        this.context = context;
        this.layoutId = layoutId;
        TabItems = items;
    }

    public TabItem getTabItem(int position) {
        // Reads the list passed to the constructor, so an out-of-range position throws as List.get
        // does.
        return TabItems.get(position);
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater)context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutId, null);
        }

        TabItem item = TabItems.get(position);

        // Null items and text views missing from the layout are skipped, which leaves a recycled
        // row's earlier text in place.
        if (item != null) {
            TextView slotView =
                    (TextView) view.findViewById(R.id.TextView01);
            TextView usedView =
                    (TextView) view.findViewById(R.id.TextView02);
            TextView proceedView =
                    (TextView) view.findViewById(R.id.TextView03);
            if (slotView != null) {
                slotView.setText(item.getName());
            }
            if (usedView != null) {
                usedView.setText(item.getData());
            }
            if (proceedView != null) {
                proceedView.setText(item.getGoSymbol());
            }
        }

        return view;
    }
}
