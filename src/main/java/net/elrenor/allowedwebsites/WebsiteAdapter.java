/*
 * Binds a list of WebsiteNames to RecyclerView rows. onCreateViewHolder inflates
 * allowed_website_row for each new row, WebsiteViewHolder looks up its two text views once, and
 * onBindViewHolder fills them from the entry at the row's position.
 */
package net.elrenor.allowedwebsites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;

/** Rows of AllowedWebsiteActivity: each allowed website's display name and its link. */
public class WebsiteAdapter extends RecyclerView.Adapter<WebsiteAdapter.WebsiteViewHolder> {

    /**
     * Stored as passed, not copied, so the row count and row contents follow later changes to the
     * caller's list; a null list makes getItemCount throw.
     */
    private List<WebsiteNames> websiteNames;
    Context context;

    public class WebsiteViewHolder extends RecyclerView.ViewHolder {
        public TextView displayText;
        public TextView linkText;

        public WebsiteViewHolder(View view) {
            super(view);
            // Looked up once per holder, so binding a recycled row does not search its view tree
            // again.
            displayText = (TextView) view.findViewById(R.id.txtWebsiteName);
            linkText = (TextView) view.findViewById(R.id.txtWebsite);
        }
    }

    public WebsiteAdapter(Context context, List<WebsiteNames> websiteNames) {
        this.context = context;
        this.websiteNames = websiteNames;
    }

    @Override
    public WebsiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // given so the row's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.allowed_website_row, parent, false);
        return new WebsiteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WebsiteViewHolder holder, int position) {
        // AllowedWebsiteActivity keeps the link under websiteName.
        holder.displayText.setText(websiteNames.get(position).getWebsiteDisplay());
        holder.linkText.setText(websiteNames.get(position).getWebsiteName());
    }

    @Override
    public int getItemCount() {
        return websiteNames.size();
    }
}
