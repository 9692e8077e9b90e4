/*
 * Robolectric tests of a tap on a contact row: the confirmation dialog, the chooser for several
 * numbers, the notice for a contact without numbers, and the hint that sends the user to Settings
 * when the codes are empty. Each test saves its codes with startWith and reads the dialed tel: URI
 * through started.
 */
package com.melladex.callme;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.melladex.callme.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a tap on a contact sends the call-back request. The list is Анна, Борис, Иван. */
@RunWith(RobolectricTestRunner.class)
public class CallBackTest {
	@Before
	public void setUp() {
		fillContacts();
	}

	@Test
	public void oneNumberAsksThenDialsPrefixDigitsPostfix() {
		CallMeActivity activity = startWith("*110#", "#", "", true);
		tap(activity, 2);
		AlertDialog ask = dialog();
		assertEquals("Отправить просьбу перезвонить", message(ask));
		press(ask, BUTTON_NEGATIVE);
		// Negative starts nothing, so the second tap below must raise a fresh dialog.
		assertNull(started(activity));
		tap(activity, 2);
		press(dialog(), BUTTON_POSITIVE);
		// Иван's "+7 (912) 345-67-89" becomes 9123456789 between prefix *110# and postfix #. Each
		// # is encoded as %23 in the URI.
		assertEquals("tel:*110%239123456789%23", started(activity));
	}

	@Test
	public void severalNumbersDialThePickedOne() {
		CallMeActivity activity = startWith("*110#", "#", "", true);
		tap(activity, 0);
		AlertDialog chooser = dialog();
		assertEquals("Выберите номер", shadowOf(chooser).getTitle());
		assertArrayEquals(new CharSequence[] {"8 912 000-00-01", "+7 912 000-00-02"},
				shadowOf(chooser).getItems());
		shadowOf(chooser).clickOnItem(1);
		// The picked second item, "+7 912 000-00-02", loses its +7 and punctuation just as Иван's
		// number does, giving 9120000002.
		assertEquals("tel:*110%239120000002%23", started(activity));
	}

	@Test
	public void noNumberRowsOnlyTellsSo() {
		CallMeActivity activity = startWith("*110#", "#", "", false);
		// Борис has HAS_PHONE_NUMBER 1 but no phone rows. The notice still appears with
		// confirmation off, and nothing is dialed.
		tap(activity, 1);
		assertEquals("У абонента отсутсвует номер", message(dialog()));
		assertNull(started(activity));
	}

	@Test
	public void emptyCodesSendTheUserToSettings() {
		CallMeActivity activity = startWith("", "", "", false);
		tap(activity, 2);
		AlertDialog hint = dialog();
		assertTrue(message(hint).toString().contains("USSD коды"));
		assertNull(started(activity));
		press(hint, BUTTON_POSITIVE);
		assertEquals(Settings.class.getName(), started(activity));
	}
}
