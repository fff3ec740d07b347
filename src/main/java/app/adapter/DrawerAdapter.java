/*
 * Builds the rows of a drawer list from DrawerItem entries, each row showing an icon and a name.
 * getView inflates a row only when no recycled view is passed in, and stores a ViewHolder in the
 * row's tag so later binds skip the findViewById lookups. Binding then reads the item at the
 * position and sets its drawable, its text and an asset typeface. Failures in either stage are
 * logged rather than thrown.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.R;

import java.util.List;

/**
 * Adapter for app drawer
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    public Context context;
    public List<DrawerItem> items;
    public int layoutResId;

    public DrawerAdapter(Context context, int layoutResourceId, List<DrawerItem> data) {
        super(context, layoutResourceId, data);

        this.context = context;
        this.items = data;
        this.layoutResId = layoutResourceId;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        ViewHolder holder = null;

        try {
            if (row == null) {
                // The context must be an Activity, since its layout inflater is reached through a
                // cast; any other Context throws here and the error is logged.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();

                holder = new ViewHolder();
                row = inflater.inflate(layoutResId, parent, false);
                holder.nameView = row.findViewById(R.id.drawer_itemName);
                holder.iconView = row.findViewById(R.id.drawer_icon);

                row.setTag(holder);
            } else holder = (ViewHolder) row.getTag();

        } catch (Exception e) {
            ErrorLogger.log(e, "DrawerAdapter1");
        }

        try {

            DrawerItem item = items.get(position);
            holder.iconView.setImageDrawable(row.getResources().getDrawable(item.iconRes));
            holder.nameView.setText(item.name);
            // The typeface asset path comes from a string resource, and the typeface is loaded
            // again on every bind.
            holder.nameView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                    context.getResources().getString(R.string.montserrat_regular)));


        } catch (Exception e) {
            ErrorLogger.log(e, "DrawerAdapter1");
        }

        return row;
    }

    public static class ViewHolder {
        public TextView nameView;
        public AppCompatImageView iconView;
    }
}
