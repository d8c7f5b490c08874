/*
 * Backs a list of sent messages held in memory, which callers fill through addItem, removeItem and
 * clear; each of these calls notifyDataSetChanged. getView recycles rows with a ViewHolder stored
 * as the row tag. When a DropDownMenu is set, the row is wrapped by it, so the holder must be
 * recovered through the menu's parent view. Each row shows the contact's photo and name when the
 * number resolves to a contact, falling back to the raw number. It also shows formatted sent and
 * delivery dates and a state icon.
 */
package com.ralteto.android.smsdeliverynotifier.arrayadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralteto.android.dropdownmenu.DropDownMenu;
import com.ralteto.android.smsdeliverynotifier.R;
import com.ralteto.android.smsdeliverynotifier.datatypes.ContactInfo;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;

import java.text.DateFormat;
import java.util.ArrayList;

public class SentMessagesArrayAdapter extends BaseAdapter
{
	private ArrayList<SentMessage> 	m_data;
	private LayoutInflater			m_inflater;
	private LocalService			m_service;
	private DropDownMenu			m_dropDownMenu;

	public static class ViewHolder
	{
		public TextView				textViewDestination;
		public TextView				textViewBody;
		public TextView				textViewSentDate;
		public TextView				textViewDeliveryDate;
		public ImageView			imageViewContact;
		public ImageView			imageViewState;
	}

	public SentMessagesArrayAdapter(LocalService service) 
	{
		m_inflater = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_data = new ArrayList<SentMessage>();
		m_service = service;
	}

	/**
	 * getView consults this for both new and recycled rows.
	 */
	public void setDropDownMenu(DropDownMenu dropDownMenu)
	{
		m_dropDownMenu = dropDownMenu;
	}

	public void addItem(final SentMessage item) 
	{
		m_data.add(item);
		notifyDataSetChanged();
	}

	public void addItem(int index, SentMessage item) 
	{
		m_data.add(index, item);
		notifyDataSetChanged();
	}

	/**
	 * Java picks this overload for an int argument, so it removes by position, not by equality.
	 */
	public void removeItem(int pos)
	{
		m_data.remove(pos);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first element equal to item; does nothing if none matches.
	 */
	public void removeItem(SentMessage item)
	{
		m_data.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Returns -1 when the item is not in the list.
	 */
	public int getPosition(SentMessage item)
	{
		return m_data.indexOf(item);
	}

	public void clear()
	{
		m_data.clear();
		notifyDataSetChanged();
	}

	/**
	 * All rows share one layout, matching TYPE_MAX_COUNT of 1.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount()
	{
		return m_data.size();
	}

	@Override
	public SentMessage getItem(int position)
	{
		return m_data.get(position);
	}

	/**
	 * The id is the position, so ids shift whenever items are inserted or removed.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = m_inflater.inflate(R.layout.row_sent_message, null);
			holder = new ViewHolder();
			holder.textViewDestination = (TextView) convertView.findViewById(R.id.RowTextViewDestination);
			holder.textViewBody = (TextView) convertView.findViewById(R.id.RowTextViewBody);
			holder.textViewSentDate = (TextView) convertView.findViewById(R.id.RowTextViewSentDate);
			holder.textViewDeliveryDate = (TextView) convertView.findViewById(R.id.RowTextViewDeliveryDate);
			holder.imageViewContact = (ImageView) convertView.findViewById(R.id.RowImageViewContact);
			holder.imageViewState = (ImageView) convertView.findViewById(R.id.RowImageViewState);

			// The tag goes on the inner row before wrapping, so for wrapped rows getParentView
			// must be used to reach it.
			convertView.setTag(holder);

			if(m_dropDownMenu != null)
			{
				convertView = m_dropDownMenu.init(convertView);
			}
		}
		else
		{
			if(m_dropDownMenu != null)
			{
				holder = (ViewHolder)m_dropDownMenu.getParentView(convertView).getTag();
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
		}

		if(m_dropDownMenu != null)
		{
			// Called on every bind, new or recycled, so the menu is refreshed for the current
			// position.
			m_dropDownMenu.refresh(convertView, position);
		}

		SentMessage sentMessage = m_data.get(position);

		// The contact is looked up on every bind and may be null, hence the fallbacks below.
		ContactInfo contact = m_service.getContactsMgr().getContactFromNumber(sentMessage.getDestination());
		if(contact != null && contact.getPhoto() != null) 
		{
			holder.imageViewContact.setImageBitmap(contact.getPhoto());
		}
		else
		{
			holder.imageViewContact.setImageResource(R.drawable.ic_action_user);
		}

		if(contact != null && contact.getDisplayName() != null)
		{
			holder.textViewDestination.setText(contact.getDisplayName());
		}
		else if(sentMessage.getDestination() != null)
		{
			holder.textViewDestination.setText(sentMessage.getDestination());
		}
		else
		{
			holder.textViewDestination.setText("");
		}

		if(sentMessage.getBody() != null) 
		{
			holder.textViewBody.setText(sentMessage.getBody());
		}
		else
		{
			holder.textViewBody.setText("");
		}

		if(sentMessage.getSentDate() != null) 
		{
			// SHORT date and MEDIUM time style, formatted in the default locale.
			holder.textViewSentDate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(sentMessage.getSentDate()));
		}
		else
		{
			holder.textViewSentDate.setText("");
		}

		if(sentMessage.getDeliveryDate() != null) 
		{
			holder.textViewDeliveryDate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(sentMessage.getDeliveryDate()));
		}
		else
		{
			holder.textViewDeliveryDate.setText("");
		}

		// A delivery date without the delivered flag means a failed delivery in SentMsgMgr, so the
		// cancel icon shows; no date means still pending.
		if(sentMessage.getDelivered())
		{
			holder.imageViewState.setImageResource(R.drawable.ic_action_tick);
		}
		else if(sentMessage.getDeliveryDate() != null)
		{
			holder.imageViewState.setImageResource(R.drawable.ic_action_cancel);
		}
		else
		{
			holder.imageViewState.setImageResource(R.drawable.ic_action_pending);
		}

		return convertView;
	}
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_MAX_COUNT = 1;
}
