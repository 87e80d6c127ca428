/*
 * Drives a popup menu list whose rows show a title and an optional icon, with selected rows drawn
 * white on a highlighted background. The list's height is set to fit its rows exactly. It measures
 * every row at the list's width and adds the dividers and the padding. The same adapter can widen
 * the list in place.
 */
package account;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravidex.logoplus.R;

import com.skydoves.powermenu.MenuBaseAdapter;
import com.skydoves.powermenu.PowerMenuItem;

public class MenuAdapter extends MenuBaseAdapter<PowerMenuItem> {
	
	@Override
	public int getContentViewHeight () {
		ViewGroup.LayoutParams lp = getListView().getLayoutParams();
		int totalHeight = 0;
		// Each row is built with a fresh view and measured at exactly lp.width with no height
		// limit. This gives each row its natural height.
		for (int i = 0; i < getCount(); i++) {
			View listItem = getView(i, null, getListView());
			listItem.measure(
					View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}

		// n rows have n-1 dividers between them.
		totalHeight += getListView().getDividerHeight()
				* (getCount() - 1);
		// The list gets the padding added to its height, but the value returned is the content
		// height alone.
		lp.height = totalHeight + getListView().getPaddingTop()
				+ getListView().getPaddingBottom();
		getListView().setLayoutParams(lp);
		return totalHeight;
	}
	
	
	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so only new rows are inflated
        // and looked up.
        if (convertView == null) {
        	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_menu, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.item_title);
            holder.icon = convertView.findViewById(R.id.item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PowerMenuItem item = (PowerMenuItem) getItem(position);
        holder.title.setText(item.getTitle());
        // An icon resource of 0 means no icon, and the view is hidden so it takes no space.
        if (item.getIcon() != 0) {
        	holder.icon.setImageResource(item.getIcon());
        	holder.icon.setVisibility(View.VISIBLE);
        } else {
        	holder.icon.setVisibility(View.GONE);
        }
        if (item.isSelected()) {
        	holder.title.setTextColor(Color.WHITE);
        	holder.title.setBackgroundResource(R.drawable.menu_button_selected);
        } else {
        	holder.title.setTextColor(Color.BLACK);
        	holder.title.setBackgroundResource(R.drawable.menu_button);
        }
        return convertView;
    }
	
	public void onItemSelected(int index) {
		// The index is not used; refreshing the list redraws every row with its current selected
		// state.
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		private TextView title;
		private ImageView icon;
	}
	
	public void addWidth(int deltaWidth) {
		ViewGroup.LayoutParams lp = getListView().getLayoutParams();
		// The change is relative, so calling this twice adds both deltas.
		lp.width += deltaWidth;
		getListView().setLayoutParams(lp);
	}
}
