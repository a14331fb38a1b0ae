/*
 * Feeds cloud export and import history entries into a RecyclerView, one row per entry from a list
 * held by reference. Each row shows the cloud id, a timestamp labeled by status, and an upload or
 * download icon tinted with the primary color from the app settings. Row clicks go to the listener
 * along with the row's adapter position. The list-only constructor sets no listener, so clicks do
 * nothing, and leaves the context to be taken from the parent when the first holder is created.
 * Callers change the list in place and then call refreshItems.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.OnItemClickListener;
import net.elrenor.enterprisedevicekiosklockdown.pojo.EntitiesCloudHistory;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class CloudHistoryAdapter extends RecyclerView.Adapter<CloudHistoryAdapter.CloudHistoryViewHolder> {

    private List<EntitiesCloudHistory> cloudHistories;
    /**
     * May be null after the list-only constructor until onCreateViewHolder fills it;
     * onBindViewHolder needs it to read the color setting.
     */
    Context context;
    OnItemClickListener itemClickListener;

    public class CloudHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView cloudIdText;
        public TextView dateTimeText;
        public ImageView cloudImage;

        public CloudHistoryViewHolder(View view) {
            super(view);
            cloudIdText = (TextView) view
                    .findViewById(R.id.txtCloudID);
            dateTimeText = (TextView) view.findViewById(R.id.txtDateTime);
            cloudImage = view.findViewById(R.id.imgCloud);
        }
    }

    public CloudHistoryAdapter(Context context, ArrayList<EntitiesCloudHistory> cloudHistories, OnItemClickListener itemClickListener) {
        this.cloudHistories = cloudHistories;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public CloudHistoryAdapter(List<EntitiesCloudHistory> cloudHistories) {
        this.cloudHistories = cloudHistories;
    }

    @Override
    public void onBindViewHolder(CloudHistoryViewHolder holder, int position) {
        EntitiesCloudHistory cloudHistory = cloudHistories.get(position);
        holder.cloudIdText.setText("Cloud ID: "+cloudHistory.getCloudId());
        // Status 1 means exported and 2 imported; for any other value the date text and icon are
        // left as they were, which on a recycled row is the previous entry's.
        if(cloudHistory.getStatus() == 1) {
            holder.dateTimeText.setText("Exported At: "+ cloudHistory.getUpdatedAt());
            holder.cloudImage.setImageResource(R.drawable.ic_cloud_upload);
        }
        else if(cloudHistory.getStatus() == 2) {
            holder.dateTimeText.setText("Imported At: "+cloudHistory.getUpdatedAt());
            holder.cloudImage.setImageResource(R.drawable.ic_cloud_download);
        }

        //COLOR
        int colorPrimary = KioskUtil.getAppSettingInt(context, "strPrimaryColor", 0);
        // A stored 0 is treated as no setting and replaced by the built-in fallback color, so the
        // icon is tinted on every bind.
        if (colorPrimary == 0) {
            colorPrimary = Color.parseColor("#990D00");
        }
        holder.cloudImage.setColorFilter(colorPrimary);

    }

    @Override
    public CloudHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cloud_history_raw, parent, false);
        // Filling the context here works because onCreateViewHolder runs before the first
        // onBindViewHolder for that holder.
        if (context == null) context = parent.getContext();
        final CloudHistoryViewHolder viewHolder = new CloudHistoryViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is built, so it
                // follows rows that moved; it can be RecyclerView.NO_POSITION while the row is
                // being removed.
                if (itemClickListener != null) itemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return cloudHistories.size();
    }

    /**
     * Rebinds every row, since the adapter keeps no record of which entries changed.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }
}
