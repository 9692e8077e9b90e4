/*
 * Helpers shared by the Robolectric tests. They fill the contacts provider, launch CallMeActivity
 * from the manifest's launcher intent, drive it as a user would (row taps, menu picks, dialog
 * buttons) and read back the latest dialog and the next started intent. All launches in one test
 * share the app's default SharedPreferences. That is why an earlier launch leaves first-run state
 * that a later launch sees.
 */
package com.melladex.callme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as Android does, on a few contacts in the contacts stand-in. */
final class TestApp {
	/** Registers the contacts stand-in and fills it through the ContentResolver. */
	static void fillContacts() {
		// The provider must be registered under the contacts authority before addContact, because
		// the inserts reach it only through the ContentResolver.
		Robolectric.buildContentProvider(ContactsProvider.class).create("com.android.contacts");
		// The four contacts cover each tap case: one number with punctuation, two numbers, no
		// phone flag, and a phone flag without phone rows.
		addContact("Иван", 1, "+7 (912) 345-67-89");
		addContact("Анна", 1, "8 912 000-00-01", "+7 912 000-00-02");
		addContact("Яна", 0);
		addContact("Борис", 1);
	}

	static void addContact(String name, int hasPhone, String... numbers) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		contact.put(Contacts.HAS_PHONE_NUMBER, hasPhone);
		// The provider returns the inserted URI with the new row ID appended, so its last path
		// segment is the contact ID that links the phone rows.
		long id = Long.parseLong(resolver.insert(Contacts.CONTENT_URI, contact).getLastPathSegment());
		// When no numbers are passed, no phone rows are inserted.
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.NUMBER, number);
			resolver.insert(Phone.CONTENT_URI, phone);
		}
	}

	/** Launches the manifest's launcher entry. */
	static ActivityController<CallMeActivity> start() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melladex.callme");
		// Fails if the manifest's launcher entry names another activity.
		assertEquals(CallMeActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so it is fully shown when
		// returned.
		return Robolectric.buildActivity(CallMeActivity.class, intent).setup();
	}

	/** Launches past the first-run prompt with the given saved codes. */
	static CallMeActivity startWith(String prefix, String postfix, String dovplat, boolean confirm) {
		// The first launch runs the first-run prompt and its writes. Committing afterwards makes
		// the given values win, and the second launch skips the prompt.
		start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("edt_settings_prefix", prefix).putString("edt_settings_postfix", postfix)
				.putString("edt_settings_dovplat", dovplat)
				.putBoolean("chk_settings_ask_confirmation", confirm).commit();
		return start().get();
	}

	/** Taps the list row at position, as the user does. */
	static void tap(CallMeActivity activity, int position) {
		ListView list = activity.getListView();
		// No row view is passed. The click listener gets only the position and the adapter's ID
		// for it.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	/** Picks a menu item, as the user does from the activity's own menu. */
	static void select(CallMeActivity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		// The activity fills the menu itself, so findItem resolves only the IDs its own menu adds.
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(itemId));
	}

	static AlertDialog dialog() {
		// If no dialog was shown since, this returns an older one. AppTest relies on this to prove
		// no new prompt appeared.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Running the main looper's pending work lets the click's effects, such as a started
		// activity, happen before the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	/** What the activity started next: a dialed code as its tel: URI, another activity as its class. */
	static String started(CallMeActivity activity) {
		// Reading consumes the intent, so each call returns the next one, and null means nothing
		// more was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) return null;
		// Only call intents are read by their data URI. Any other intent must carry an explicit
		// component, or this throws NullPointerException.
		if (Intent.ACTION_CALL.equals(intent.getAction())) return intent.getData().toString();
		return intent.getComponent().getClassName();
	}
}
