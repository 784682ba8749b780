/*
 * Draws each popup menu row from an IconPowerMenuItem. It inflates the row layout only when no
 * recycled view is supplied, fills in the icon and the title, and then passes the view to the base
 * adapter.
 */
package ralretia.tech.speedtest.adapters.custom_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skydoves.powermenu.MenuBaseAdapter;

import ralretia.tech.speedtest.R;

public class IconMenuAdapter extends MenuBaseAdapter<IconPowerMenuItem> {

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();

        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_icon_menu, viewGroup, false);
        }

        IconPowerMenuItem item = (IconPowerMenuItem) getItem(index);
        ImageView iconView = view.findViewById(R.id.item_icon);
        // Visibility is set in both branches because a recycled row may still hold the previous
        // item's state; a null icon collapses the image view.
        if (item.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(item.getIcon());
            iconView.setVisibility(View.VISIBLE);
        }

        TextView titleView = view.findViewById(R.id.item_title);
        titleView.setText(item.getTitle());

        return super.getView(index, view, viewGroup);
    }
}
