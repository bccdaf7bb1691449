/*
 * Binds AdItem entries to grid cells. Each cell shows the entry's name and its icon, which
 * Volley's NetworkImageView fetches through the shared AppController image loader and its bitmap
 * cache. A newly inflated row keeps a ViewHolder in its tag, so recycled rows skip the view
 * lookups.
 */
package bc.gn.video.mixer.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bc.gn.video.mixer.MitUtils.AppController;
import bc.gn.video.mixer.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class AdsGridAdapter extends ArrayAdapter<AdItem> {
    ArrayList<AdItem> items = new ArrayList<>();
    Context context;
    private int layoutResId;

    /**
     * The context must be an Activity, because getView casts it to one to get a layout inflater.
     * The list is kept by reference and also handed to ArrayAdapter.
     */
    public AdsGridAdapter(Context context, int layoutResourceId,
                       ArrayList<AdItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.icon = (NetworkImageView) row.findViewById(R.id.appicon);
            holder.appName = (TextView) row.findViewById(R.id.txt_grid_appname);
            // The selected state lets a marquee ellipsize scroll long names, if the layout sets
            // one.
            holder.appName.setSelected(true);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Position indexes the same list given to the constructor, so it must stay below that
        // list's size.
        AdItem item = items.get(position);
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        Log.e("TAG", "url" + item.getIconUrl());
        // Setting a new URL on a recycled view replaces the icon request left over from the cell
        // it showed before.
        holder.icon.setImageUrl(item.getIconUrl(), imageLoader);
        holder.appName.setText(item.getAppName());

        return row;
    }

    private class ViewHolder {
        NetworkImageView icon;
        TextView appName;
    }
}
