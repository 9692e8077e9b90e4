/*
 * Lists contacts that have a phone number and, when one is tapped, dials a callback-request code
 * built from a stored prefix, the contact's digits and a stored postfix. A menu item dials a
 * separate stored payment code. Settings come from the default shared preferences in onCreate and
 * again in onResume, so edits made in Settings apply on return. onListItemClick finds the
 * contact's numbers, may ask for confirmation, and passes the chosen number to call, which keeps
 * only the digits and starts an ACTION_CALL intent. A first-run flag kept in a separate preference
 * file shows a one-time prompt to open Settings.
 */
package com.melladex.callme;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class CallMeActivity extends ListActivity {
	public static SharedPreferences mSettings;
	final String tag = "CM";
	private AdView adView;
	/**
	 * Starts as true and is overwritten by getPrefs. When true, both the contact path and the
	 * payment path ask yes or no before dialing.
	 */
	public boolean ask_confirmation = true;
	/**
	 * These mirror the preference keys read in getPrefs. An empty string means the code is not
	 * set, and dialing is replaced by a prompt to open Settings.
	 */
	public String prefix="", postfix="", dovplat="";
	/**
	 * Holds the last number read in onListItemClick. The confirmation callback reads this field
	 * when the user presses the button.
	 */
	String phoneNumber;
	/**
	 * Refilled for each contact that has several numbers. The chooser dialog indexes into it by
	 * the tapped position, so its order must match the items shown.
	 */
	ArrayList<String> numbers=new ArrayList<String>();
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        // Loads preferences before the first-run check and before any dialing path reads the
        // fields.
        getPrefs();
        
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout1);
        layout.addView(adView);
        adView.loadAd(new AdRequest());
        
    	// The flag lives in its own preference file, apart from the default preferences. A missing
    	// key reads as true, so a fresh install counts as a first run.
    	boolean firstrun = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
    		    .getBoolean("firstrun", true);
    		if (firstrun) {
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    			// Stores the confirmation flag as true in the default preferences that getPrefs
    			// reads, then clears the first-run flag so this block runs only once.
    			prefs.edit().putBoolean("chk_settings_ask_confirmation", true).commit();
    			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
    			    .putBoolean("firstrun", false).commit();
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Спасибо за установку программы! Пожалуйста, выберите своего оператора в настройках.")
			       .setCancelable(false)
			       .setPositiveButton("В настройки", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	Intent intent = new Intent();
			 			intent.setClass(CallMeActivity.this, Settings.class);
			 			startActivity(intent);			        	   
			        }
			       });
			builder.show();    		    			
    		}
        try {
        	// Selects only contacts with HAS_PHONE_NUMBER = 1, sorted by display name. The adapter
        	// uses each row's _id as the item id that onListItemClick receives.
        	Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
        	           null,
        	           ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1", null,
        	           ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        	// Ties the cursor's lifecycle to the activity, so it is deactivated and requeried
        	// along with it.
        	startManagingCursor(c);

        	ListAdapter adapter = new SimpleCursorAdapter(this, 
        	          android.R.layout.simple_list_item_1,
        	          c,
        	          new String[] {ContactsContract.Contacts.DISPLAY_NAME },
        	          new int[] { android.R.id.text1});

        	setListAdapter(adapter);
        } catch(Exception e) {
        	// If the query or adapter setup fails, the list stays empty and the failure is only
        	// logged.
        	Log.i(tag,e.getMessage());
        }		
    }
    /**
     * Each read falls back to the field's current value, so a missing key keeps the default (true
     * or an empty string) or the value loaded earlier.
     */
    private void getPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        ask_confirmation = prefs.getBoolean("chk_settings_ask_confirmation", ask_confirmation);
        prefix = prefs.getString("edt_settings_prefix", prefix);
        postfix = prefs.getString("edt_settings_postfix", postfix);
        dovplat = prefs.getString("edt_settings_dovplat", dovplat);
    }
    public void onResume() {
        super.onResume();
        // Rereads preferences here because Settings runs as a separate activity and returns to
        // this one.
        getPrefs();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.icon_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle all of the possible menu actions.
		switch (item.getItemId()) {
		case R.id.settings:
			Intent intent = new Intent();
			intent.setClass(this, Settings.class);
			startActivity(intent);
			break;
		case R.id.dovplat:
			// An empty payment code always leads to the Settings prompt, whatever ask_confirmation
			// says. A code that is set shows the yes/no dialog only when confirmation is on;
			// otherwise it is dialed at once.
			if (ask_confirmation || dovplat.equals("")) {
				if (dovplat.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Пожалуйста, выберите Вашего оператора, либо впишите код доверительного платежа вручную")
					       .setCancelable(false)
					       .setPositiveButton("В настройки", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	Intent intent = new Intent();
					 			intent.setClass(CallMeActivity.this, Settings.class);
					 			startActivity(intent);			        	   
					        }
					       });
					builder.show();    		    			
				} else {
			    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Взять доверительный (обещанный) платёж?")
					       .setCancelable(false)
					       .setPositiveButton("Да", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	    // Uri.encode("#") gives "%23", and every '#' is replaced so
					        	    // the whole code stays in the tel: URI. An unencoded '#' would
					        	    // start a URI fragment. For example, "*1#" becomes
					        	    // "tel:*1%23".
					        	    String encoded = Uri.encode("#");
					    			Intent dialIntent = new Intent(Intent.ACTION_CALL,
					    					Uri.parse("tel:" + dovplat.replaceAll("#", encoded)));
					    			startActivity(dialIntent);					        	   
					        		  dialog.cancel();
					        }
					       }).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									
								}
							});
							
					builder.show();
				}
			} else {
        	    // Uses the same '#' encoding as the confirmed branch so both paths dial the same
        	    // URI.
        	    String encoded = Uri.encode("#");
    			Intent dialIntent = new Intent(Intent.ACTION_CALL,
    					Uri.parse("tel:" + dovplat.replaceAll("#", encoded)));
    			startActivity(dialIntent);					
				
			}
			break;
		case R.id.exit:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * Needs at least one of prefix or postfix to be non-empty. If both are empty, it shows the
	 * Settings prompt and dials nothing.
	 */
	protected void call(String number) {
		if (prefix.equals("") && postfix.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Пожалуйста, выберите Вашего оператора, либо впишите USSD коды вручную")
			       .setCancelable(false)
			       .setPositiveButton("В настройки", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	Intent intent = new Intent();
			 			intent.setClass(CallMeActivity.this, Settings.class);
			 			startActivity(intent);			        	   
			        }
			       });
			builder.show();  
		} else {
			// Removes every non-digit. For example, "+7 (900) 123-45-67" becomes "79001234567";
			// that is longer than 10 digits and starts with 7, so the next step leaves
			// "9001234567".
			String num = number.replaceAll("[^0-9]+", "");
			// Drop the leading 7 or 8 of full-length numbers
			if ((num.length() > 10) && ((num.substring(0, 1).equals("7")) || 
					(num.substring(0, 1).equals("8"))))
				num = num.substring(1, num.length());
		    String encoded = Uri.encode("#");
			// For example, prefix "*1#", num "9001234567" and postfix "#" give "*1#9001234567#",
			// which is dialed as "tel:*1%239001234567%23".
			String all_num = prefix + num + postfix;
			Intent dialIntent = new Intent(Intent.ACTION_CALL, 
					         Uri.parse( "tel:" + all_num.replaceAll("#", encoded)));
			startActivity(dialIntent);
		}
	}
    @Override
    protected void onListItemClick(ListView l, View v, int position, long item) {
    	super.onListItemClick(l, v, position, item);
    	try {
    		// Selects the phone data rows whose CONTACT_ID equals the tapped item id, which is the
    		// contact's _id from the list cursor.
    		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
       	           null,
       	           ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + item, null, null);
    		try {
        		// The row count chooses the path: one number dials, with optional confirmation;
        		// several open a chooser; zero shows a notice.
        		if (c.getCount() == 1) {
        			c.moveToFirst();
        			phoneNumber = c.getString(
        					c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        			if (ask_confirmation) {
        				AlertDialog.Builder builder = new AlertDialog.Builder(this);
        					builder.setMessage("Отправить просьбу перезвонить")
        					       .setCancelable(false)
        					       .setPositiveButton("Да", new DialogInterface.OnClickListener() {
        					           public void onClick(DialogInterface dialog, int id) {
        									    call(phoneNumber);
        					        		  dialog.cancel();
        					        }
        					       }).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
        								@Override
        								public void onClick(DialogInterface dialog, int which) {
        									dialog.cancel();
        									
        								}});
        						builder.show();
        			} else {
        				call(phoneNumber);
        			}
        		} else if (c.getCount() > 1 ) {
        			// Cleared first so numbers from an earlier contact do not remain. Entries are
        			// appended in cursor order, matching the chooser's indexes.
        			numbers.clear();
        			c.moveToFirst();
        			while (!c.isAfterLast()) {
            			phoneNumber = c.getString(
            					c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            			numbers.add(phoneNumber);
        	            c.moveToNext();
        	        }        			
        			CharSequence[] items = numbers.toArray(new CharSequence[numbers.size()]);
        			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        			builder.setTitle("Выберите номер")
        			       .setItems(items, new DialogInterface.OnClickListener() {
        			           public void onClick(DialogInterface dialog, int item) {
        			        	   // A pick from the chooser calls at once, with no confirmation
        			        	   // step.
        			        	   call(numbers.get(item));
        			           }
        			    });
        			builder.show();
        		} else {	
        				AlertDialog.Builder builder = new AlertDialog.Builder(this);
        				builder.setMessage("У абонента отсутсвует номер")
        			       .setCancelable(true)
        			       .setNeutralButton("OK", new DialogInterface.OnClickListener() {
        			           public void onClick(DialogInterface dialog, int id) {
        					        		  dialog.cancel();
        					        }
        					       });
        				builder.show(); 
        		}
        	} finally {
        		// Closes this query's cursor on every branch. The dialogs need no cursor
        		// afterwards because the numbers were already copied into fields.
        		c.close();
        	}
       	} catch(Exception ee) {
    		// Logs the contact id along with the message for the failed lookup.
    		Log.i(tag,Long.toString(item));
            Log.i(tag,ee.getMessage());    		
    	}
    }
}
