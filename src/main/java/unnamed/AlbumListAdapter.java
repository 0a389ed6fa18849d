/*
 * Keeps the albums and target folder handed to setAlbums and draws each album as a single-choice
 * row. A row is checked when its album's folder equals the target. To change either value,
 * setAlbums must be called again, and it refreshes the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * The album chooser's list. The album whose folder is the target folder is shown checked.
 */
public class AlbumListAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<Album> albums = new ArrayList<Album>();
    private String targetFolder;

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    public void setAlbums(ArrayList<Album> albums, String targetFolder) {
        this.albums = albums;
        this.targetFolder = targetFolder;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        Album album = albums.get(position);
        File f = new File(album.getPath());
        // An album path may be a file or an empty folder. /x/Camera/a.jpg gives /x/Camera, while
        // the folder /x/Holiday gives itself.
        String folder = f.isDirectory() ? f.getPath() : f.getParent();
        view.setText(album.getName());
        // This is a plain string comparison, so a null target or a path spelled differently checks
        // no row.
        view.setChecked(folder.equals(targetFolder));
        return view;
    }
}
