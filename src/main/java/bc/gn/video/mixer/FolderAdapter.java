/*
 * Feeds a list view with folder rows. setFolders replaces the whole list and asks the view to
 * redraw, and getView fills a built-in two-line row with each folder's name above its video count.
 */
package bc.gn.video.mixer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per folder: its name, and below it how many videos it holds.
 */
public class FolderAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount returns 0 until setFolders is first called.
     */
    private ArrayList<FolderInfo> folders = new ArrayList<>();

    public FolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the passed list itself rather than a copy; a null list would make getCount throw on
     * size().
     */
    public void setFolders(ArrayList<FolderInfo> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public int getCount() {
        return folders.size();
    }

    public Object getItem(int position) {
        return folders.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is, and only its two texts are rewritten below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        FolderInfo folder = folders.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(folder.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(folder.getCount()));
        return view;
    }
}
