/*
 * Binds a list of admin message entries to list rows for an AdapterView, inflating the given row
 * layout once per new view and caching its child views in a holder stored as the view's tag. The
 * list passed in is kept by reference and read directly by getItem, getCount and getView, so
 * changes to it appear once the adapter is told to redraw. Each row shows a colored rounded badge
 * with the first character of the admin's name, plus the name, the message text and an optional
 * time.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.customview.RoundedCornerLayout;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AdminMessageEntities;

public class AdminMessageAdapter extends ArrayAdapter<AdminMessageEntities> {

    /**
     * Static and shared by every instance: each new adapter overwrites it with the application
     * context. getView inflates with the adapter's own context.
     */
    public static Context currentContext;

    /**
     * The same list handed to the superclass; the overrides below read this field rather than
     * going through the superclass.
     */
    private List<AdminMessageEntities> messages;
    private int layoutResource;

    public AdminMessageAdapter(Context context, int layoutResourceId, List<AdminMessageEntities> data) {
        super(context, layoutResourceId, data);
        currentContext = context.getApplicationContext();
        messages = data;
        layoutResource = layoutResourceId;
    }

    @Override
    public AdminMessageEntities getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        AdminMessageViewHolder dataViewHolder = new AdminMessageViewHolder();

        // A null convertView means there is no row to reuse: inflate a fresh one with no parent
        // and store its holder in the tag, so later calls with a recycled row skip the
        // findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = inflater.inflate(layoutResource, null);

            dataViewHolder.firstLetterText = (TextView) view.findViewById(R.id.txtFirstLatter);
            dataViewHolder.adminNameText = (TextView) view.findViewById(R.id.txtAdminName);
            dataViewHolder.messageTimeText = (TextView) view.findViewById(R.id.txtMessageTime);
            dataViewHolder.adminMessageText = (TextView) view.findViewById(R.id.txtAdminMessage);
            LinearLayout rootLinearlayout = (LinearLayout) view.findViewById(R.id.rootLinearlayout);
            dataViewHolder.roundedLayout = (RoundedCornerLayout) view.findViewById(R.id.roundedView);

            view.setTag(dataViewHolder);
        } else {
            view = convertView;
            dataViewHolder = (AdminMessageViewHolder) view.getTag();

        }

        messages.get(position).getIsRead();
        int randomColor = messages.get(position).getRandomColor();
        dataViewHolder.roundedLayout.setBackgroundColor(randomColor);

        //Admin Name
        String adminName = messages.get(position).getAdminName();
        // The name also feeds the badge letter below through substring(0, 1), which needs at least
        // one character.
        dataViewHolder.adminNameText.setText(adminName);

        //Message Time
        dataViewHolder.messageTimeText.setText(messages.get(position).getMessageTime());
        // Visibility is set in both branches because a recycled row may still be GONE from an
        // earlier entry that had no time.
        if(dataViewHolder.messageTimeText.getText().toString().equals("")) {
            dataViewHolder.messageTimeText.setVisibility(View.GONE);
        }
        else {
            dataViewHolder.messageTimeText.setVisibility(View.VISIBLE);
        }

        //Admin Message
        dataViewHolder.adminMessageText.setText(messages.get(position).getAdminMessage());

        //First latter
        dataViewHolder.firstLetterText.setText(adminName.substring(0, 1));

        return view;
    }

    /**
     * Holds the row's child views so a recycled row is rebound without searching the view tree
     * again.
     */
    public class AdminMessageViewHolder {
        TextView adminNameText;
        TextView adminMessageText;
        RoundedCornerLayout roundedLayout;
        TextView firstLetterText;
        TextView messageTimeText;
    }
}
