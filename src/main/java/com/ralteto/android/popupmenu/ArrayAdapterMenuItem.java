/*
 * Adapts a list of PopupMenuItem objects into rows of an Android ListView, each built from the
 * popup_menu_item layout with a text label and an icon. The list passed to the constructor is kept
 * by reference, not copied, so its own edit methods and any outside edits to that list act on the
 * same data. Each edit method calls notifyDataSetChanged so an attached list view redraws.
 */
package com.ralteto.android.popupmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * There is one row type, so any recycled row can be reused for any position.
 */
public class ArrayAdapterMenuItem extends BaseAdapter
{
    /**
     * Cached in each row's tag so a recycled row does not need findViewById again.
     */
    public static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;

    private ArrayList<PopupMenuItem> m_data;
    private LayoutInflater m_inflater;

    /**
     * The caller keeps ownership of data, and PopupMenu relies on this when it pushes a row in and
     * then removes it during measuring.
     */
    public ArrayAdapterMenuItem(Context ctx, ArrayList<PopupMenuItem> data ) {
        m_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_data     = data;

    }

    public void clear() {
        m_data.clear();
        notifyDataSetChanged();
    }

    public void addItem( PopupMenuItem item) {
        m_data.add(item);
        notifyDataSetChanged();
    }

    public void pushFront(PopupMenuItem item) {
        m_data.add(0, item);
        notifyDataSetChanged();
    }

    public void removeItem (int pos) {
        m_data.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove finds the item with equals, and PopupMenuItem does not override it, so only
     * that exact instance is removed.
     */
    public void removeItem (PopupMenuItem item) {
        m_data.remove(item);
        notifyDataSetChanged();
    }

    public int getPosition ( PopupMenuItem item ) {
        return m_data.indexOf(item);
    }

    public ArrayList<PopupMenuItem> getItems() {
        return m_data;
    }

    @Override
    public int getItemViewType(int position) {

        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount()
    {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return m_data.size();
    }

    @Override
    public PopupMenuItem getItem(int position) {
        return m_data.get(position);
    }

    /**
     * The id is the item's own itemId, not its position, so list click listeners receive the
     * caller's menu id.
     */
    @Override
    public long getItemId(int position) {
        return m_data.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       	View view = convertView;
       	
		ViewHolder holder;
		// A null convertView means a new row is inflated and its holder is attached; otherwise the
		// holder stored on the recycled row is reused.
		if (convertView == null) {
			view = m_inflater.inflate(R.layout.popup_menu_item, null);
			view.setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT));
			holder = new ViewHolder();
			holder.textView = (TextView) view.findViewById(R.id.itemText);
			holder.imageView = (ImageView) view.findViewById(R.id.itemImage);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

        PopupMenuItem item = m_data.get(position);

        holder.textView.setTextColor(android.graphics.Color.BLACK);
        holder.textView.setText(item.getText());
        holder.textView.setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT));

        // A resource id of 0 means the item was built with a Drawable, so that drawable is shown
        // instead; a recycled row is always overwritten either way.
        if (item.getImageResourceId() != 0 ) {
            holder.imageView.setImageResource(item.getImageResourceId());
        } else {
            holder.imageView.setImageDrawable(item.getDrawable());
        }
        holder.imageView.setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT));

        return view;
    }

}
