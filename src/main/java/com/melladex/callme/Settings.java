/*
 * Preference screen for the codes the main activity dials: text entries for prefix, postfix and
 * payment code, plus an operator list. Each text entry shows its value as its summary and updates
 * it on change. Picking a preset operator writes fixed codes into all three entries and refreshes
 * their summaries. Picking the manual entry clears the three codes and shows hint summaries
 * instead. Values are stored under the same keys that CallMeActivity.getPrefs reads.
 */
package com.melladex.callme;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {

@Override
protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);

   // The preferences must be loaded from XML before findPreference can return them.
   addPreferencesFromResource(R.xml.settings);
   final EditTextPreference prefix = (EditTextPreference) findPreference("edt_settings_prefix");
   final EditTextPreference postfix = (EditTextPreference) findPreference("edt_settings_postfix");
   final EditTextPreference dovplat = (EditTextPreference) findPreference("edt_settings_dovplat");
   final ListPreference list_operators = (ListPreference) findPreference("lp_settings_operator_choose");
   // Shared by the three text entries. Returning true lets the new value be saved after the
   // summary is updated.
   Preference.OnPreferenceChangeListener refreshSummary = new Preference.OnPreferenceChangeListener() {
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	       preference.setSummary((CharSequence) newValue);
           return true;
	} };
	// Sets the initial summaries from the stored text, because the listener fires only on later
	// changes.
	prefix.setSummary(prefix.getText());
	prefix.setOnPreferenceChangeListener(refreshSummary);
	postfix.setSummary(postfix.getText());
	postfix.setOnPreferenceChangeListener(refreshSummary);
	dovplat.setSummary(dovplat.getText());
	dovplat.setOnPreferenceChangeListener(refreshSummary);
	list_operators.setSummary(list_operators.getValue());
    list_operators
        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		
			public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stays false for preset operators so the summaries mirror the new codes. The
                // manual entry sets it to true so its hint summaries are not replaced by blank
                // text.
                boolean no_refresh = false;
				String operator = newValue.toString();
				if (operator.equals("Билайн")) {
                    prefix.setText("*144#");
                    postfix.setText("#");
                    dovplat.setText("*141#");
				} else if (operator.equals("Мегафон")) {
                    prefix.setText("*144#+7");
                    postfix.setText("#");
                    dovplat.setText("*106#");
				} else if (operator.equals("МТС")) {
                    prefix.setText("*110#");
                    postfix.setText("#");                   
                    dovplat.setText("*111*123#");
				} else if (operator.equals("Другой оператор")) {
					no_refresh = true;
                    prefix.setText("");
                    postfix.setText("");
                    dovplat.setText("");
                    prefix.setSummary("Введите код до номера");
                    postfix.setSummary("Введите код после номера");
                    dovplat.setSummary("Введите код доверит. платежа");
				} 
			    preference.setSummary(operator);
			    if (!no_refresh) {
	                prefix.setSummary(prefix.getText());
	                postfix.setSummary(postfix.getText());
				    dovplat.setSummary(dovplat.getText());
			    }
			    // Returning true saves the selected operator as the list's value.
			    return true;
			}
		});
   }
}
