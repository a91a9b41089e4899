/*
 * Sends an alert text by SMS to fixed numbers and to contacts stored in the database. sendLocation
 * reads the emergency contacts and the chosen group's contacts on the caller's thread, then does
 * all sending on a new thread.
 */
package com.galvenor.womenprotection;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.util.Log;

import com.galvenor.database.GroupDataBase;

import java.util.ArrayList;

public class SendMessgae {
	
	Context myContext;
	ArrayList<Contact> listNumber, listEmContact;
	SmsManager smsManager;
	LocationManager manager;
	
	public SendMessgae(Context activity) {

		
		myContext = activity;
	}
	
	/**
	 * Reloads both contact lists on every call, replacing those from any earlier call.
	 */
	public void sendLocation(final String msg,final String tableName)
	{
		getEmContacts();	
		getContactFromGroup(tableName);
		smsManager=SmsManager.getDefault();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Sent in as many parts as the text needs, so a long alert arrives whole.
				ArrayList<String> parts = smsManager.divideMessage(msg);
				// No sent or delivery intents are given, so the outcome of each send is not
				// reported back.
				smsManager.sendMultipartTextMessage(MoSaathiutil.CONTROL_ROOM_NUMBER, null, parts, null, null);
				smsManager.sendMultipartTextMessage("+910000000002", null, parts, null, null);
				if (listEmContact != null)
				{
					for (int i = 0; i < listEmContact.size(); i++)
					{
						Log.i("Em Contact", listEmContact.get(i).getNumber());
						smsManager.sendMultipartTextMessage(listEmContact.get(i).getNumber(),null, parts, null, null);
						
					}
					// Group contacts are reached only inside the branch where the emergency list
					// is non-null.
					if (listNumber != null)
					{
						for (int i = 0; i < listNumber.size(); i++)
						{
							Log.i("Grp Contact", listNumber.get(i).getNumber());
							smsManager.sendMultipartTextMessage(listNumber.get(i).getNumber(),null, parts, null, null);
						}
					}
				}
				
			}
		}).start();
		
	}
	
	private void getContactFromGroup(String tableName) {
		
		GroupDataBase db = new GroupDataBase(myContext);
		db.open();
		listNumber = db.readContacts(tableName);
		
	}
	
	
	private void getEmContacts()
	{

		GroupDataBase db = new GroupDataBase(myContext);
		db.open();
		listEmContact = db.readContacts("emContacts");
	
	}
	

}
