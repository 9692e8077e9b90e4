/*
 * Robolectric tests of the Settings screen and of the trusted-payment menu item. openSettings
 * launches the app, picks the Settings menu item and builds Settings from the intent that pick
 * recorded. The main activity is left paused, so a later resume makes it reread what Settings
 * saved. choose copies a preference dialog: it calls the change listener and then stores the
 * value, and the tests expect choosing an operator to fill the other codes and their summaries.
 */
package com.melladex.callme;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.melladex.callme.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 3 and 5: Settings fills the codes the list reads back, and the trusted payment dials its code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Main activity that opened Settings. Tests resume it so it reloads the saved codes.
	 */
	private ActivityController<CallMeActivity> app;
	private Settings settings;

	@Before
	public void setUp() {
		fillContacts();
	}

	private Settings openSettings() {
		// The first launch only gets the one-time first-run prompt out of the way, so the second
		// one starts with no prompt pending.
		start();
		app = start();
		select(app.get(), R.id.settings);
		// Pausing here lets app.resume() later run the activity's resume step after Settings has
		// changed the preferences.
		app.pause();
		return Robolectric.buildActivity(Settings.class, shadowOf(app.get()).getNextStartedActivity())
				.setup().get();
	}

	/** Sets a preference as its dialog does: the change listener first, then the value. */
	private Preference choose(String key, String value) {
		Preference preference = settings.findPreference(key);
		// callChangeListener is protected, hence the reflective call. A preference stores a value
		// only when its listener returns true, so a rejected value fails the test here.
		assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(preference, "callChangeListener",
				ClassParameter.from(Object.class, value)));
		// Any preference that is not a ListPreference is cast to EditTextPreference, so a checkbox
		// key would throw ClassCastException.
		if (preference instanceof ListPreference) ((ListPreference) preference).setValue(value);
		else ((EditTextPreference) preference).setText(value);
		return preference;
	}

	private String summary(String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	@Test
	public void operatorFillsCodesThatTheListUses() {
		settings = openSettings();
		assertEquals("Мегафон", choose("lp_settings_operator_choose", "Мегафон").getSummary());
		// Choosing Мегафон must fill prefix *144#+7, postfix # and trusted-payment code *106#.
		assertEquals("*144#+7", summary("edt_settings_prefix"));
		assertEquals("#", summary("edt_settings_postfix"));
		assertEquals("*106#", summary("edt_settings_dovplat"));
		assertEquals("*", choose("edt_settings_postfix", "*").getSummary());
		((CheckBoxPreference) settings.findPreference("chk_settings_ask_confirmation")).setChecked(false);
		app.resume();
		tap(app.get(), 2);
		// The digits 9123456789 sit between *144#+7 and the new postfix *. Only # is encoded, and
		// the + stays as is.
		assertEquals("tel:*144%23+79123456789*", started(app.get()));
	}

	@Test
	public void otherOperatorClearsCodesAndShowsHints() {
		settings = openSettings();
		choose("lp_settings_operator_choose", "Билайн");
		// An operator is chosen first, so Другой оператор replaces an earlier choice rather than
		// the starting state.
		choose("lp_settings_operator_choose", "Другой оператор");
		assertEquals("Введите код до номера", summary("edt_settings_prefix"));
		assertEquals("Введите код после номера", summary("edt_settings_postfix"));
		assertEquals("Введите код доверит. платежа", summary("edt_settings_dovplat"));
		app.resume();
		// One concatenation checks all three fields. Any leftover code, or a null field (which
		// joins as "null"), fails it.
		assertEquals("", app.get().prefix + app.get().postfix + app.get().dovplat);
	}

	@Test
	public void trustedPaymentAsksThenDialsTheCode() {
		CallMeActivity activity = startWith("*110#", "#", "*111*123#", true);
		select(activity, R.id.dovplat);
		AlertDialog ask = dialog();
		assertEquals("Взять доверительный (обещанный) платёж?", message(ask));
		press(ask, BUTTON_NEGATIVE);
		assertNull(started(activity));
		select(activity, R.id.dovplat);
		press(dialog(), BUTTON_POSITIVE);
		// The code *111*123# is dialed as is, with its # encoded as %23.
		assertEquals("tel:*111*123%23", started(activity));
	}

	@Test
	public void trustedPaymentWithoutCodeSendsTheUserToSettings() {
		// The missing-code hint must appear whether confirmation is on or off. Each pass saves its
		// own preferences and starts a fresh activity.
		for (boolean confirm : new boolean[] {true, false}) {
			CallMeActivity activity = startWith("*110#", "#", "", confirm);
			select(activity, R.id.dovplat);
			AlertDialog hint = dialog();
			assertTrue(message(hint).toString().contains("код доверительного платежа"));
			assertNull(started(activity));
			press(hint, BUTTON_POSITIVE);
			assertEquals(Settings.class.getName(), started(activity));
		}
	}

	@Test
	public void trustedPaymentWithoutConfirmationDialsAtOnce() {
		CallMeActivity activity = startWith("*110#", "#", "*106#", false);
		select(activity, R.id.dovplat);
		// Confirmation is off, so the code is dialed without any dialog.
		assertEquals("tel:*106%23", started(activity));
	}
}
