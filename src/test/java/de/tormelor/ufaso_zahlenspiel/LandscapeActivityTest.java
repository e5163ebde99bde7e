/*
 * Drives the landscape round. langeZahlen asks StartActivity for lengths 7 and 2 and takes the
 * intent it starts, and each test builds LandscapeActivity from that intent and types on its
 * keypad. The tests cover a beginner's refused digit, an expert's error count, and an expert
 * record that leads back to StartActivity's IQ dialog.
 */
package de.tormelor.ufaso_zahlenspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LandscapeActivityTest extends SpielTest {

	/** Lengths 7 and 2 on StartActivity's keypad, then the start button. */
	private Intent langeZahlen() {
		// A stored name keeps StartActivity from opening PublishActivity first; the first start
		// click opens the game area and the second starts the round.
		nameSpeichern("Anna");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.createNumber).performClick();
		tippen(start, "72");
		start.findViewById(R.id.createNumber).performClick();
		return shadowOf(start).getNextStartedActivity();
	}

	/**
	 * Overloads SpielTest.tippen for this activity's keypad, whose rows hold five keys each: digit
	 * 7 is child 2 of row 1. Calls passing a LandscapeActivity pick this more specific overload.
	 */
	private void tippen(LandscapeActivity activity, String ziffern) {
		LinearLayout keypad = (LinearLayout) activity.findViewById(R.id.keyboardLayout);
		for (char c : ziffern.toCharArray()) {
			((LinearLayout) keypad.getChildAt((c - '0') / 5)).getChildAt((c - '0') % 5).performClick();
		}
	}

	@Test
	public void longFactorsArePlayedInLandscape() {
		Intent intent = langeZahlen();
		assertEquals(LandscapeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("7", intent.getStringExtra("lengthDim_1"));
		assertEquals("2", intent.getStringExtra("lengthDim_2"));
		assertEquals(7, String.valueOf(StartActivity.factorA).length());

		LandscapeActivity activity = Robolectric.buildActivity(LandscapeActivity.class, intent).setup().get();
		assertEquals(7, ((LinearLayout) activity.findViewById(R.id.Zahl1)).getChildCount());
		String digits = produktVonRechts();
		// (d + 1) % 10 always differs from the right units digit d, with 9 turning into 0.
		tippen(activity, String.valueOf((digits.charAt(0) - '0' + 1) % 10));
		assertEquals("", antwortBox(activity, 0).getText().toString());
		// LandscapeActivity shows plain toasts, so their text is read directly and not through
		// toastText.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context().getString(R.string.leider1)));
		tippen(activity, digits);

		assertTrue(text(activity, R.id.kopfText).startsWith(context().getString(R.string.ihreZeit)));
		// A first factor of 7 digits gets andStatementSuper, which needs a lengthDim_1 of 5 or
		// more.
		assertEquals(context().getString(R.string.andStatementSuper), text(activity, R.id.endText));
	}

	@Test
	public void anExpertsWrongDigitsAreCountedAtTheEnd() {
		StartActivity.status = 1;
		LandscapeActivity activity =
				Robolectric.buildActivity(LandscapeActivity.class, langeZahlen()).setup().get();
		String digits = produktVonRechts();
		// Only the units digit is wrong, so exactly one error is counted and no score reaches
		// GAME.
		tippen(activity, (digits.charAt(0) - '0' + 1) % 10 + digits.substring(1));

		assertEquals(context().getString(R.string.andStatementError1) + 1
				+ context().getString(R.string.andStatementError2), text(activity, R.id.endText));
		assertEquals(0, context().getSharedPreferences("GAME", Context.MODE_PRIVATE)
				.getInt("IQPUNKTE", 0));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anExpertRecordInLandscapeBringsBackTheIqDialog() {
		StartActivity.status = 1;
		LandscapeActivity activity =
				Robolectric.buildActivity(LandscapeActivity.class, langeZahlen()).setup().get();
		tippen(activity, produktVonRechts());

		int iq = context().getSharedPreferences("GAME", Context.MODE_PRIVATE).getInt("IQPUNKTE", 0);
		// Expects 0 elapsed seconds and the 90 % expert share; iqBerechnen still reads the lengths
		// 7 and 2 left by the round.
		assertEquals((int) Math.round(StartActivity.iqBerechnen(0) * 0.9), iq);
		assertTrue(activity.isFinishing());
		Intent zurueck = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), zurueck.getComponent().getClassName());

		Robolectric.buildActivity(StartActivity.class, zurueck).setup();
		// The IQ dialog is looked for only after 2 s of looper time have run.
		warten(2000);
		Dialog iqDialog = dialog();
		assertEquals(context().getString(R.string.iqAktualisiert_1) + iq
				+ context().getString(R.string.iqAktualisiert_2), text(iqDialog, R.id.iqAktualisiert));
	}
}
