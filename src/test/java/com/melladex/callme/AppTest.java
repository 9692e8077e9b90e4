/*
 * Robolectric tests of the launch screen, the first-run prompt and the options menu. Each test
 * runs on the contacts that fillContacts inserts, launches CallMeActivity through the TestApp
 * helpers, and reads back what the activity shows or started.
 */
package com.melladex.callme;

import static com.melladex.callme.TestApp.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2 and 6: opening the app, the first-run prompt and the menu. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Before
	public void setUp() {
		fillContacts();
	}

	@Test
	public void opensTheApp() {
		CallMeActivity activity = start().get();
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linearLayout1);
		// The layout must hold the contact list first and the ad view second.
		assertSame(activity.getListView(), layout.getChildAt(0));
		assertTrue(layout.getChildAt(1) instanceof AdView);
		ListAdapter adapter = activity.getListAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			names.append(c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME))).append(' ');
		}
		// Four contacts were inserted. Яна has HAS_PHONE_NUMBER 0 and is absent, and the rest come
		// back sorted by name, not in insertion order, since Иван was added first.
		assertEquals("Анна Борис Иван ", names.toString());
	}

	@Test
	public void firstRunOnlyPromptsOnceAndOpensSettings() {
		CallMeActivity activity = start().get();
		AlertDialog prompt = dialog();
		assertTrue(message(prompt).toString().startsWith("Спасибо за установку программы!"));
		// The first launch must have stored the confirmation flag as true. The default of false
		// makes this fail if the key was never written.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("chk_settings_ask_confirmation", false));
		press(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.class.getName(), started(activity));
		// A second launch must raise no new dialog, so the latest dialog is still the first
		// prompt.
		start();
		assertSame(prompt, dialog());
	}

	@Test
	public void menuOpensSettingsAndExits() {
		// Empty codes do no harm here, because neither menu item under test dials.
		CallMeActivity activity = startWith("", "", "", true);
		select(activity, R.id.settings);
		assertEquals(Settings.class.getName(), started(activity));
		select(activity, R.id.exit);
		assertTrue(activity.isFinishing());
	}
}
