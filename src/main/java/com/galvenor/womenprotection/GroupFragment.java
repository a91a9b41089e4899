/*
 * Shows one contact group as a pager page and lets the user add and remove its members. onCreate
 * turns the "keyPos" argument into one of four table names, and onCreateView builds the views and
 * fills the emergency-contact list. onResume reads the group table into a ContactAdapter each time
 * the page comes back. Adding goes through ShowContact for a result, which onActivityResult
 * stores; deleting goes through the adapter's button, which removes the row from the database and
 * then from the shared list.
 */
package com.galvenor.womenprotection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvenor.adapters.ShowAdapter;
import com.galvenor.database.GroupDataBase;

import java.util.ArrayList;

public class GroupFragment extends Fragment{
	
	TextView tvAddContact;
	ImageButton bt_add;
	ArrayList<Contact> list;
	ContactAdapter adapter;
	ListView listView;
	ListView listEmContacts;
	
	ArrayList<Contact> listEms;
	
	/**
	 * Stays empty when the argument is outside 0 to 3, since no case of the switch below matches.
	 */
	String tableName = "";
	int group;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The arguments bundle must be set by whoever creates this fragment; the value picks the
		// table, e.g. 2 gives "wpGroup3".
		group = getArguments().getInt("keyPos");
		switch (group) {
		case 0:
			tableName = "wpGroup1";
			break;
		
		case 1:
			tableName = "wpGroup2";
			break;
		
		case 2:
			tableName = "wpGroup3";
			break;
		
		case 3:
			tableName = "wpGroup4";
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreateView, so listView and tvAddContact are already bound here. The table
		// is re-read on every resume, which also picks up a row inserted by onActivityResult,
		// since that callback arrives before onResume.
		GroupDataBase handler = new GroupDataBase(getActivity());
		
		handler.open();
		list = handler.readContacts(tableName);
		// A null list keeps the hint visible and leaves any earlier adapter in place.
		if(list!=null)
		{
			tvAddContact.setVisibility(View.GONE);
			adapter = new ContactAdapter(getActivity(), list, tableName, group);
			listView.setAdapter(adapter);
		}else
		{
			tvAddContact.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_add_contact, container, false);
		
		listView = (ListView) view.findViewById(R.id.listContact);
		tvAddContact = (TextView) view.findViewById(R.id.tvAddContacts);
		
		listEmContacts = (ListView)view.findViewById(R.id.listEmContacts);
		// The emergency contacts come from the "emContacts" table, which Home fills from the
		// server reply; a null or empty result leaves this list without an adapter.
		listEms = readEmContacts();
		if(listEms!=null && listEms.size()>0)
		{
			ShowAdapter emContactsAdapter = new ShowAdapter(getActivity(), listEms);
			listEmContacts.setAdapter(emContactsAdapter);
		}
		
		
		bt_add = (ImageButton) view.findViewById(R.id.btnAddContact);
		bt_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Caps a group at ten: with 10 rows already read, only the toast shows and no
				// picker starts. A null list is let through to the picker.
				if(list!=null && list.size()>=10)
				{
					Toast.makeText(getActivity(),"Group can contain only 10 contacts.", Toast.LENGTH_SHORT).show();
				}else
				{
					Intent iMove = new Intent(getActivity(), ShowContact.class);
					iMove.putExtra("table", tableName);
					// The group index doubles as the request code, so onActivityResult handles
					// only the answer meant for this page.
					startActivityForResult(iMove,group);
				}
			}
		});
		
		return view;
	}
	
	private ArrayList<Contact> readEmContacts()
	{
		GroupDataBase handler = new GroupDataBase(getActivity());
		handler.open();
		return handler.readContacts("emContacts");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==group)
		{
			if(Activity.RESULT_OK==resultCode)
			{
				// ShowContact is expected to return the chosen contact under the "name" and "num"
				// extras.
				String name = data.getExtras().getString("name");
				String num = data.getExtras().getString("num");
				GroupDataBase handler = new GroupDataBase(getActivity());
				handler.open();
				// Picks the same table as onCreate did; the new row appears when onResume re-reads
				// the table.
				switch (group) {
				case 0:
					handler.insert(name, num,"wpGroup1");
					break;
				
				case 1:
					handler.insert(name, num,"wpGroup2");
					break;
				
				case 2:
					handler.insert(name, num,"wpGroup3");
					Log.i(name, num);
					break;
					
				case 3:
					handler.insert(name, num,"wpGroup4");
					break;
				}
			}
		}
	}
	
	/**
	 * list is the same ArrayList the adapter was built with, so removing from it also shrinks the
	 * adapter before the redraw. Call only after the row is gone from the database.
	 */
	public void refresh(int position)
	{
		list.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	public class ContactAdapter extends BaseAdapter
	{
		Context myContext;
		ArrayList<Contact> list;
		String tableName;
		int group;
		
		/**
		 * Holds the looked-up child views on each row through setTag, so findViewById runs only
		 * when a row is first inflated.
		 */
		class ViewHolder
		{
			TextView tvName;
			ImageButton btnDel;
		}

		public ContactAdapter(Context myContext, ArrayList<Contact> list,String tableName, int group) 
		{
			super();
			this.myContext = myContext;
			this.list = list;
			this.tableName = tableName;
			this.group = group;
		}

		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder = null;
			if(convertView==null)
			{
				LayoutInflater inflater=(LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.contact_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvConName);
				viewHolder.btnDel = (ImageButton) convertView.findViewById(R.id.ibtn_con_delete);
				
				convertView.setTag(viewHolder);
			}else
			{
				viewHolder = (ViewHolder)convertView.getTag();
				
			}
			viewHolder.tvName.setText(list.get(position).getName());
			// The listener is set again on every bind, so it always holds the position of the row
			// it is currently showing.
			viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					GroupDataBase dataBase = new GroupDataBase(myContext);
					dataBase.open();
					// The row is matched by its phone number; the list is trimmed only when the
					// delete reports at least one row removed.
					if(dataBase.delete(tableName, list.get(position).getNumber())>0)
					{
						refresh(position);
					}
				}
			});
			return convertView;
		}
		
	}
}
