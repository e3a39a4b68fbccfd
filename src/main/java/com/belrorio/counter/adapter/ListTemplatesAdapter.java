/*
 * Binds a list of Template objects to list rows and turns each tap or long press on a row into a
 * broadcast Intent that carries the row position, so the list itself never changes a counter.
 * getView reuses recycled rows through a ViewHolder kept in the view tag, fills in the value, name
 * and description, then styles the minus and plus buttons from the static sorting and selection
 * flags read on ListTemplatesActivity. The item list is held by reference, so the caller sees and
 * controls the same list that setItems was given.
 */
package com.belrorio.counter.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrorio.counter.ListTemplatesActivity;
import com.belrorio.counter.R;
import com.belrorio.counter.model.Template;
import com.belrorio.counter.util.Globals;
import com.belrorio.counter.util.ThemeHelper;

import java.util.List;

public class ListTemplatesAdapter extends BaseAdapter
{
	public static final String TAG = "ListTemplatesAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Template> mItems;
	private Resources res;

	public ListTemplatesAdapter(Context c, List<Template> items)
	{
		setItems(items);
		mInflater = LayoutInflater.from(c);
		mContext = c;
		res = c.getResources();
	}

	@Override
	public int getCount()
	{
		// A null list and an empty list both report zero rows.
		return (getItems() != null && !getItems().isEmpty() ? getItems().size() : 0);
	}

	@Override
	public Template getItem(int position)
	{
		// Returns null when there is no list; a position outside a non-empty list throws from
		// List.get.
		return (getItems() != null && !getItems().isEmpty() ? getItems().get(position) : null);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the template's database id when a list exists, and falls back to the position
		// itself otherwise.
		return (getItems() != null && !getItems().isEmpty() ? getItems().get(position).getId() : position);
	}

	public List<Template> getItems()
	{
        return mItems;
    }
	
	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view, and its holder is cached with
		// setTag so findViewById runs once per row view rather than on every bind.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item_template, parent, false);
			holder = new ViewHolder();
			holder.vItem = convertView.findViewById(R.id.vItem);
			holder.tValue = convertView.findViewById(R.id.tValue);
			holder.tName = convertView.findViewById(R.id.tName);
			holder.tDescription = convertView.findViewById(R.id.tDescription);
			holder.bMinus = convertView.findViewById(R.id.bMinus);
			holder.bPlus = convertView.findViewById(R.id.bPlus);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		Template item = getItem(position);
		if (item != null)
		{
			// Stores the current row index on the model each time the row is bound.
			item.setPosition(position);
			
			// Shows the start value until the template has a timestamp. For example, timestamp 0,
			// start 5 and value 9 displays 5, while any timestamp above 0 displays 9.
			int value = (item.getTimestamp() > 0 ? item.getValue() : item.getStartValue());
			holder.tValue.setText(String.valueOf(value));
			holder.tValue.setTextColor(ThemeHelper.getValueTextColor(item.getColor(), mContext));
			
			holder.tName.setText(item.getName());
			// GONE collapses the empty name line instead of leaving a blank gap.
			holder.tName.setVisibility((Globals.isValidValue(item.getName()) ? View.VISIBLE : View.GONE));
			
			holder.tDescription.setText(item.getDescription());
			holder.tDescription.setVisibility((Globals.isValidValue(item.getDescription()) ? View.VISIBLE : View.GONE));
			
			// Listeners are set on every bind because a recycled view still holds the listeners of
			// the row it last showed; each one captures this call's position.
			holder.vItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					sendActionBroadcast("com.belrorio.counter.TEMPLATE_PREVIEW", position);					
				}
			});
			
			// Returning true consumes the long press, so the plain click broadcast is not also
			// sent.
			holder.vItem.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					sendActionBroadcast("com.belrorio.counter.TEMPLATE_EXTRA_OPTIONS", position);
					return true;
				}
			});
			
			holder.bMinus.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					sendActionBroadcast("com.belrorio.counter.MINUS", position);
				}
			});
			
			holder.bMinus.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					sendActionBroadcast("com.belrorio.counter.TEMPLATE_SUB_VALUE", position);
					return true;
				}
			});
			
			holder.bPlus.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					sendActionBroadcast("com.belrorio.counter.PLUS", position);
				}
			});
			
			holder.bPlus.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					sendActionBroadcast("com.belrorio.counter.TEMPLATE_ADD_VALUE", position);
					return true;
				}
			});
			
			holder.bPlus.setBackgroundResource(ThemeHelper.getControlBackgroundResource(item.getColor(), "500_circle_drawable", mContext));
			
			// Sorting mode is checked before selection mode and wins if both flags are set. The
			// row being moved gets an amber minus button and the others blue-grey, the icon is
			// cleared, and INVISIBLE hides plus while keeping its space in the layout.
			if (ListTemplatesActivity.sortingContext)
			{
				if (ListTemplatesActivity.templateToMove != null && ListTemplatesActivity.templateToMove.getId() == item.getId())
					holder.bMinus.setBackgroundResource(res.getIdentifier("amber_500_circle_drawable", "drawable", mContext.getPackageName()));
				else
					holder.bMinus.setBackgroundResource(res.getIdentifier("blue_grey_500_circle_drawable", "drawable", mContext.getPackageName()));
				holder.bMinus.setImageResource(android.R.color.transparent);
				holder.bPlus.setVisibility(View.INVISIBLE);
			}
			else if (ListTemplatesActivity.selectionContext)
			{
				// Selected rows turn blue-grey; unselected rows keep the template's own color.
				if (item.isSelected())
					holder.bMinus.setBackgroundResource(res.getIdentifier("blue_grey_500_circle_drawable", "drawable", mContext.getPackageName()));
				else					
					holder.bMinus.setBackgroundResource(ThemeHelper.getControlBackgroundResource(item.getColor(), "500_circle_drawable", mContext));
				holder.bMinus.setImageResource(res.getIdentifier("ic_remove_white_24dp", "mipmap", mContext.getPackageName()));
				holder.bPlus.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Normal mode must restore the icon, color and plus visibility, because a recycled
				// view may still carry the sorting or selection styling.
				holder.bMinus.setBackgroundResource(ThemeHelper.getControlBackgroundResource(item.getColor(), "500_circle_drawable", mContext));
				holder.bMinus.setImageResource(res.getIdentifier("ic_remove_white_24dp", "mipmap", mContext.getPackageName()));
				holder.bPlus.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	public void setItems(List<Template> items)
	{
		this.mItems = items;
	}
	
	/**
	 * Receivers match on the action string and read the row index from the "POSITION" extra.
	 */
	private void sendActionBroadcast(String action, int position)
	{
		Intent i = new Intent();
		i.setAction(action);	
		i.putExtra("POSITION", position);
		mContext.sendBroadcast(i);
	}
	
	/**
	 * Caches a row's child views so rebinding avoids repeated lookups.
	 */
	class ViewHolder
	{
		View vItem;
		TextView tValue;
		TextView tName;
		TextView tDescription;
		ImageButton bMinus, bPlus;
	}
}
