/*
 * Main screen listing sent messages, kept in step with LocalService through the service's event
 * bus. onCreate starts the service and binds to it; once connected the activity registers on the
 * bus, posts events asking for a message check and for notifications to be cleared, and builds the
 * list. Message events arriving on the bus trigger a refresh that is run on the UI thread.
 * onResume and onPause register and unregister the activity so the list updates while it is in the
 * foreground. Deleting goes through a per-row drop-down menu and a confirmation dialog, then the
 * service's sent-message manager.
 */
package com.ralteto.android.smsdeliverynotifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.WelvoVik.HoloEverywhere.app.AlertDialog;
import com.WelvoVik.HoloEverywhere.sherlock.SActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ralteto.android.dropdownmenu.DropDownMenu;
import com.ralteto.android.smsdeliverynotifier.arrayadapter.SentMessagesArrayAdapter;
import com.ralteto.android.smsdeliverynotifier.datatypes.SentMessage;
import com.ralteto.android.smsdeliverynotifier.events.CheckMessagesEvent;
import com.ralteto.android.smsdeliverynotifier.events.ClearNotificationsEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeletedEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeliveredEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageDeliveryFailedEvent;
import com.ralteto.android.smsdeliverynotifier.events.MessageTimeoutEvent;
import com.ralteto.android.smsdeliverynotifier.events.NewSentMessageEvent;
import com.ralteto.android.smsdeliverynotifier.service.LocalService;

import java.util.ArrayList;

public class MainActivity extends SActivity implements DropDownMenu.DropDownCallbacks {
	private ListView m_listView;
	private SentMessagesArrayAdapter m_sentMessagesArrayAdapter;
	private DropDownMenu m_dropDownMenu;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; methods that touch
	 * it from lifecycle callbacks check for null first.
	 */
	public LocalService m_boundService;
	private boolean m_isBound = false;

	 private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			m_boundService = ((LocalService.LocalBinder)service).getService();
				
		    try {
		    	// Any exception from registering is ignored; onResume registers too, so both paths
		    	// may run for the same instance.
		    	m_boundService.getEventBus().register(MainActivity.this);
		    } catch (Exception ex) {
		    }

		    m_boundService.getEventBus().post(new CheckMessagesEvent());
		    m_boundService.getEventBus().post(new ClearNotificationsEvent());
		    
		    // On the first connection this also creates the adapter and drop-down menu through
		    // initializeList.
		    asyncRefreshSentMessagesList();
		}

		public void onServiceDisconnected(ComponentName className) {
			m_boundService = null;
		}
	};
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Starting the service as well as binding keeps it running after doUnbindService in
		// onDestroy, since a started service outlives its bindings.
		startService(new Intent(this, LocalService.class));
		getSupportActionBar().setTitle(R.string.app_name);
		
		doBindService();
		
		// Binding callbacks are delivered later on the main thread, so m_listView is set before
		// onServiceConnected can reach initializeList.
		m_listView = (ListView)findViewById(R.id.ListViewSentMessages);
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// On the first resume the service is usually not bound yet, so this block is skipped and
    	// registration comes from onServiceConnected instead.
    	if(m_boundService != null) {
    		try {
    			m_boundService.getEventBus().register(this);
		    } catch (Exception ex) {
		    }
    		
    		refreshSentMessagesList();
		    m_boundService.getEventBus().post(new ClearNotificationsEvent());
		}
    }
    
	@Override
	public void onPause() {
		super.onPause();
	
		if(m_boundService != null) {
			try {
				m_boundService.getEventBus().unregister(this);
		    } catch (Exception ex) {
		    }
		}
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();

	    doUnbindService();
	}
	   
	
	/**
	 * The bus may call these handlers on whichever thread posted the event, so each refresh goes
	 * through runOnUiThread.
	 */
	public void onEvent(NewSentMessageEvent e) {
		asyncRefreshSentMessagesList();
	}
	
	public void onEvent(MessageDeliveredEvent e) {
		asyncRefreshSentMessagesList();
	}
	
	public void onEvent(MessageDeliveryFailedEvent e) {
		asyncRefreshSentMessagesList();
	}
	
	public void onEvent(MessageTimeoutEvent e) {
		asyncRefreshSentMessagesList();
	}

	public void onEvent(MessageDeletedEvent e) {
		asyncRefreshSentMessagesList();
	}
	
	@Override
	public void onDropDownItemSelected(View view, int itemId, Object tag) {
    	// The tag is treated as a row position and checked against the current adapter count,
    	// since the list may have been refreshed after the menu opened.
    	int position = (Integer)tag;
    	
    	if(position >= 0 && position < m_sentMessagesArrayAdapter.getCount()) {
	    	SentMessage sentMessage = m_sentMessagesArrayAdapter.getItem(position);
	    	
	    	if(sentMessage != null) {
				if(itemId == getResources().getInteger(R.integer.action_delete)) {
					deleteMessage(sentMessage);
				}
	    	}
    	}
	}

	@Override
	public void onItemsDisplayed(Object tag) {
	}
	
	@Override
	public boolean onDisplayItem(int itemId, Object tag) {
		// Returning true lets every menu item show for every row.
		return true;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The settings item has an empty title and always shows as an action bar icon.
    	menu.add(0, getResources().getInteger(R.integer.action_settings), 0, "").setIcon(R.drawable.ic_action_settings).setShowAsAction(
    			MenuItem.SHOW_AS_ACTION_ALWAYS);

    	return super.onCreateOptionsMenu(menu);    	
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retVal = false;
	    
	    if (item.getItemId() == getResources().getInteger(R.integer.action_settings)) {
	        startActivity(new Intent(this, Preferences.class));
	        retVal = true;
	    }
	    else {
	        retVal = super.onOptionsItemSelected(item);
	    }

	    return retVal;
	}
	
	/**
	 * The drop-down is hidden before the dialog appears; this method does not refresh the list
	 * itself, the list only changes when a refresh runs.
	 */
	private void deleteMessage(final SentMessage sentMessage) {
		m_dropDownMenu.hide();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
		alertDialogBuilder.setTitle(R.string.delete_message);
 
		alertDialogBuilder.setMessage(R.string.delete_message_question);
		
		alertDialogBuilder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog,int which) {
				m_boundService.getSentMsgMgr().deleteMessage(sentMessage);
				dialog.dismiss();
		    }
		});

		alertDialogBuilder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		 
		alertDialogBuilder.create().show();	
	}
	
	/**
	 * Called once, lazily, from refreshSentMessagesList; the adapter is assigned before the nested
	 * refresh call, so that call skips this method and the recursion ends. The outer refresh then
	 * clears and reloads the list again.
	 */
	private void initializeList() {
		m_sentMessagesArrayAdapter = new SentMessagesArrayAdapter(m_boundService);
		refreshSentMessagesList();
		m_listView.setAdapter(m_sentMessagesArrayAdapter);
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		m_dropDownMenu = new DropDownMenu(this, this, true, false, 4);
		m_dropDownMenu.setBackgroundColor(Color.WHITE);
		m_dropDownMenu.addItem(getString(R.string.delete), getResources().getInteger(R.integer.action_delete), R.drawable.ic_action_trash);
		m_sentMessagesArrayAdapter.setDropDownMenu(m_dropDownMenu);

		// The hint texts are hidden only if the list is non-empty at this moment; later refreshes
		// never change their visibility.
		if(m_sentMessagesArrayAdapter.getCount() != 0) {
			findViewById(R.id.TextViewDeliveryMessage).setVisibility(View.GONE);
			findViewById(R.id.TextViewDeliveryMessage2).setVisibility(View.GONE);
		}
	}
	
	private void asyncRefreshSentMessagesList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshSentMessagesList();
			}
	    });
	}

	private void refreshSentMessagesList() {
		if(m_boundService != null) {
			if(m_sentMessagesArrayAdapter == null) {
				initializeList();
			}
			
			ArrayList<SentMessage> sentMessages = m_boundService.getSentMsgMgr().getSentMessagesDb().getSentMessages();
			
			// The adapter is rebuilt from the database on every refresh rather than updated in
			// place.
			m_sentMessagesArrayAdapter.clear();
			
			if(sentMessages != null) {
				for(SentMessage sentMessage : sentMessages) {
					// Inserting each message at index 0 reverses the database order: messages
					// returned as A, B, C are shown as C, B, A.
					m_sentMessagesArrayAdapter.addItem(0, sentMessage);
				}
			}
		}
	}

	void doBindService() {
	    bindService(new Intent(this, LocalService.class), mConnection, Context.BIND_AUTO_CREATE);
	    // m_isBound is set whether or not bindService succeeds, and guards doUnbindService against
	    // unbinding twice.
	    m_isBound = true;
	}

	void doUnbindService() {
	    if (m_isBound) {
	        unbindService(mConnection);
	        m_isBound = false;
	    }
	}
	
}
