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
		for (int i = 0; i < getCount(); i++) {
			View listItem = getView(i, null, getListView());
			listItem.measure(
					View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}

		totalHeight += getListView().getDividerHeight()
				* (getCount() - 1);
		lp.height = totalHeight + getListView().getPaddingTop()
				+ getListView().getPaddingBottom();
		getListView().setLayoutParams(lp);
		return totalHeight;
	}
	
	
	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
        	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_menu, parent, false);
            holder = new ViewHolder();
            ViewHolder.setTitle(holder, (TextView) convertView.findViewById(R.id.item_title));
            ViewHolder.setIcon(holder, (ImageView) convertView.findViewById(R.id.item_icon));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PowerMenuItem item = (PowerMenuItem) getItem(position);
        ViewHolder.title(holder).setText(item.getTitle());
        if (item.getIcon() != 0) {
        	ViewHolder.icon(holder).setImageResource(item.getIcon());
        	ViewHolder.icon(holder).setVisibility(View.VISIBLE);
        } else {
        	ViewHolder.icon(holder).setVisibility(View.GONE);
        }
        if (item.isSelected()) {
        	ViewHolder.title(holder).setTextColor(Color.WHITE);
        	ViewHolder.title(holder).setBackgroundResource(R.drawable.menu_button_selected);
        } else {
        	ViewHolder.title(holder).setTextColor(Color.BLACK);
        	ViewHolder.title(holder).setBackgroundResource(R.drawable.menu_button);
        }
        return convertView;
    }
	
	public void onItemSelected(int index) {
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		private TextView title;
		private ImageView icon;

		static ImageView icon(ViewHolder holder) {
			return holder.icon;
		}

		static TextView title(ViewHolder holder) {
			return holder.title;
		}

		static void setIcon(ViewHolder holder, ImageView icon) {
			holder.icon = icon;
		}

		static void setTitle(ViewHolder holder, TextView title) {
			holder.title = title;
		}

	}
	
	public void addWidth(int deltaWidth) {
		ViewGroup.LayoutParams lp = getListView().getLayoutParams();
		lp.width += deltaWidth;
		getListView().setLayoutParams(lp);
	}
}
