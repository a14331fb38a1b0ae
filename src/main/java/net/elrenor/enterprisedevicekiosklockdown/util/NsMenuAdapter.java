/*
 * Backs a menu list whose NsMenuItem entries mix selectable item rows and non-selectable header
 * rows. A row's isHeader flag decides its view type (0 item, 1 header), which layout getView
 * inflates, and whether the row can be clicked. Recycled views are reused only when their tag
 * holder matches that type.
 */
package net.elrenor.enterprisedevicekiosklockdown.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.elrenor.enterprisedevicekiosklockdown.R;

// this class allows to have 2 Row types : header and items
public class NsMenuAdapter extends ArrayAdapter<NsMenuItem> {
    public NsMenuAdapter(Context context) {
        // Resource id 0 is never inflated because getView builds every row itself; the adapter
        // starts empty and gets its items through ArrayAdapter.
        super(context, 0);
    }


    // type of rows : row or header
    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns, so the list keeps
        // a separate recycle pool per type.
        return 2;
    }

    // returns type of row : row or header
    @Override
    public int getItemViewType(int position) {
        NsMenuItem row = getItem(position);
        return (row.isHeader ? 1 : 0);
    }

    @Override
    public boolean isEnabled(int position) {
        NsMenuItem row = getItem(position);
        // Headers return false, so they cannot be clicked or selected.
        return (!row.isHeader);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NsMenuItem row = getItem(position);
        int rowType = getItemViewType(position);
        switch (rowType) {
            case 0:
                NsMenuRowHolder cellRow = null;
                // A recycled view is reused only if its tag holds an item holder. Otherwise a
                // fresh ns_menu_row is inflated and its views cached in the tag, so later binds
                // skip findViewById.
                if (convertView != null)
                    if (convertView.getTag() instanceof NsMenuRowHolder)
                        cellRow = (NsMenuRowHolder) convertView.getTag();
                if (convertView == null || cellRow == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.ns_menu_row, null);
                    TextView title = (TextView) convertView.findViewById(R.id.menurow_title);
                    SquareView square = (SquareView) convertView.findViewById(R.id.menurow_square);
                    cellRow = new NsMenuRowHolder(title, square);
                    convertView.setTag(cellRow);
                }
                if (row != null && cellRow != null) {
                    if (cellRow.title != null)
                        cellRow.title.setText(row.title);
                    if (cellRow.square != null) {
                        // A color of 0 counts as unset, so the square falls back to ColorUtil's
                        // default color.
                        if (row.color != 0)
                            cellRow.square.setBackgroundColor(row.color);
                        else
                            cellRow.square.setBackgroundColor(ColorUtil.getDefaultColor());
                    }
                }
                break;

            case 1:
                NsMenuHeaderHolder header = null;
                // Headers follow the same reuse rule, checking for a header holder instead.
                if (convertView != null)
                    if (convertView.getTag() instanceof NsMenuHeaderHolder)
                        header = (NsMenuHeaderHolder) convertView.getTag();
                if (convertView == null || header == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.ns_menu_row_header, null);
                    TextView title = (TextView) convertView.findViewById(R.id.menurow_title);
                    header = new NsMenuHeaderHolder(title);
                    convertView.setTag(header);
                }
                if (row != null && header != null)
                    if (header.title != null)
                        header.title.setText(row.title);
                break;
        }
        return convertView;
    }

}
