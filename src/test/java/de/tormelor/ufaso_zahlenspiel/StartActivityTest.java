/*
 * Plays StartActivity through its screens: the name prompt, settings and purchase offer, length
 * entry, beginner, self-entry and expert rounds, IQ and record storage, the internet-highscore
 * control dialog, help and navigation. The helpers chain the steps: starten stores a name and
 * starts the activity, laengenEingeben opens the game area and types the lengths, and runde also
 * starts the round and types the whole product right. Each test reads results from views, dialogs,
 * toasts, SharedPreferences and StartActivity's static fields.
 */
package de.tormelor.ufaso_zahlenspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class StartActivityTest extends SpielTest {

	private StartActivity starten() {
		// A stored name keeps StartActivity from opening PublishActivity during setup.
		nameSpeichern("Anna");
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** The first press of the start button opens the game area; then the two lengths. */
	private void laengenEingeben(StartActivity activity, String laengen) {
		activity.findViewById(R.id.createNumber).performClick();
		tippen(activity, laengen);
	}

	/** From the start screen: lengths, start button, and every product digit typed right. */
	private void runde(StartActivity activity, String laengen) {
		laengenEingeben(activity, laengen);
		activity.findViewById(R.id.createNumber).performClick();
		// Digits typed units first fill the answer boxes in the order they are enabled.
		tippen(activity, produktVonRechts());
	}

	@Test
	public void launcherStartsStartActivityWhichAsksForTheNameFirst() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context().getPackageName());
		// Resolves the manifest's launcher entry, so the test fails if another activity becomes
		// the entry point.
		ResolveInfo info = context().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(StartActivity.class.getName(), info.activityInfo.name);

		StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();

		assertEquals(context().getString(R.string.kopfText1), text(activity, R.id.kopfText));
		// With no name stored yet, StartActivity opens PublishActivity at once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void settingsTakeOverBeginnerAndSelfEntry() {
		// Status starts at expert, so the switch to beginner in the dialog can be seen.
		StartActivity.status = 1;
		StartActivity activity = starten();
		activity.findViewById(R.id.neuStart).performClick();
		Dialog settings = dialog();
		((RadioGroup) settings.findViewById(R.id.radioGroup1)).check(R.id.Beginner);
		((CheckBox) settings.findViewById(R.id.selfEnter)).setChecked(true);
		settings.findViewById(R.id.settingOkButton).performClick();

		// OK takes over status and self entry, closes the dialog and shows the keypad under
		// kopfText2.
		assertEquals(0, StartActivity.status);
		assertTrue(StartActivity.selfChecked);
		assertFalse(settings.isShowing());
		assertEquals(context().getString(R.string.kopfText2), text(activity, R.id.kopfText));
		assertTrue(text(activity, R.id.bottomText).startsWith("Anna "));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboardLayout).getVisibility());
	}

	@Test
	public void paidOptionsOnlyOpenThePurchaseOffer() {
		StartActivity activity = starten();
		shadowOf(activity).clickMenuItem(R.id.settings);
		Dialog settings = dialog();
		((RadioGroup) settings.findViewById(R.id.radioGroup1)).check(R.id.Profi);
		((CheckBox) settings.findViewById(R.id.spieleInternetHighscores)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.soundOn)).setChecked(true);
		// Profi, internet highscores and sound only bring up the purchase offer; none of the three
		// settings is taken over, and its OK just closes it.
		settings.findViewById(R.id.settingOkButton).performClick();

		Dialog angebot = dialog();
		assertTrue(angebot.isShowing());
		assertTrue(angebot.findViewById(R.id.kaufenOkButton) != null);
		assertEquals(0, StartActivity.status);
		assertFalse(StartActivity.spieleHighscores);
		assertFalse(StartActivity.soundChecked);
		angebot.findViewById(R.id.kaufenOkButton).performClick();
		assertFalse(angebot.isShowing());
	}

	@Test
	public void aLengthOfZeroIsRefusedAndTheLongerLengthGoesFirst() {
		StartActivity activity = starten();
		laengenEingeben(activity, "0");
		// A length of 0 is refused with a toast; dim1 is cleared and keeps the focus for another
		// try.
		assertEquals(context().getString(R.string.dimError), toastText());
		assertEquals("", text(activity, R.id.dim1));
		assertTrue(activity.findViewById(R.id.dim1).hasFocus());

		// "25" ends with the longer length first, giving 5 and 2.
		tippen(activity, "25");
		assertEquals(5, StartActivity.lengthDim_1);
		assertEquals(2, StartActivity.lengthDim_2);
		assertEquals("5", text(activity, R.id.dim1));
	}

	@Test
	public void beginnerRoundIsPlayedDigitByDigitOnTheKeypad() {
		StartActivity activity = starten();
		laengenEingeben(activity, "32");
		activity.findViewById(R.id.createNumber).performClick();
		String digits = produktVonRechts();
		LinearLayout zahl1 = (LinearLayout) activity.findViewById(R.id.Zahl1);
		// The first factor has 3 boxes; child 2, the units digit, is expected on a LightGray
		// background.
		assertEquals(context().getColor(R.color.LightGray),
				((ColorDrawable) zahl1.getChildAt(2).getBackground()).getColor());

		// A wrong units digit is refused and cleared.
		tippen(activity, String.valueOf((digits.charAt(0) - '0' + 1) % 10));
		// StartActivity shows custom toasts, so they are read through toastText.
		assertTrue(toastText().startsWith(context().getString(R.string.leider1)));
		assertEquals("", antwortBox(activity, 0).getText().toString());

		// A right one is taken, with its column sum as the tip.
		tippen(activity, digits.substring(0, 1));
		assertTrue(toastText().startsWith(context().getString(R.string.super1)));
		LinearLayout tips = (LinearLayout) activity.findViewById(R.id.tip_Layout);
		TextView tip = (TextView) tips.getChildAt(tips.getChildCount() - 1);
		// The tip after the units box is the product of the two units digits; 7 and 8, for
		// example, give 56.
		int spalte = (int) ((StartActivity.factorA % 10) * (StartActivity.factorB % 10));
		assertEquals(" " + context().getString(R.string.zwischenSumme) + " " + spalte + " ",
				tip.getText().toString());
		assertTrue(antwortBox(activity, 1).hasFocus());

		// timerHandler and timerRunnable are read directly: the clock runs during the round and is
		// removed once it ends, when the start button reads beenden.
		assertTrue(activity.timerHandler.hasCallbacks(activity.timerRunnable));
		tippen(activity, digits.substring(1));
		assertTrue(text(activity, R.id.kopfText).startsWith(context().getString(R.string.ihreZeit)));
		assertEquals(context().getString(R.string.andStatementOk), text(activity, R.id.endText));
		assertEquals(context().getString(R.string.beenden), text(activity, R.id.createNumber));
		assertFalse(activity.timerHandler.hasCallbacks(activity.timerRunnable));
	}

	@Test
	public void selfEnteredFactorsAreTypedInAndTheTipsShowTheCarry() {
		StartActivity.selfChecked = true;
		StartActivity activity = starten();
		laengenEingeben(activity, "12");
		activity.findViewById(R.id.createNumber).performClick();
		// "12" is swapped to lengths 2 and 1, so "478" reads as the factors 47 and 8.
		tippen(activity, "478");
		assertEquals(47, StartActivity.factorA);
		assertEquals(8, StartActivity.factorB);

		// 47 × 8 = 376: the units digit 6 leaves carry 5, shown as gemerkt because the factors
		// were typed in, and "73" then fills tens and hundreds.
		tippen(activity, "6");
		LinearLayout tips = (LinearLayout) activity.findViewById(R.id.tip_Layout);
		assertEquals(" " + context().getString(R.string.gemerkt) + " 5 ",
				((TextView) tips.getChildAt(tips.getChildCount() - 1)).getText().toString());
		tippen(activity, "73");
		assertEquals(context().getString(R.string.andStatementOk), text(activity, R.id.endText));
	}

	@Test
	public void aSelfEnteredFactorKeepsItsLeadingZero() {
		StartActivity.selfChecked = true;
		StartActivity activity = starten();
		laengenEingeben(activity, "12");
		activity.findViewById(R.id.createNumber).performClick();
		// "047" gives first factor 04 and second factor 7; the leading zero keeps its own box, and
		// the product 28 is typed as "82".
		tippen(activity, "047");
		assertEquals("0", ((TextView) ((LinearLayout) activity.findViewById(R.id.Zahl1)).getChildAt(0))
				.getText().toString());
		tippen(activity, "82");
		assertEquals(context().getString(R.string.andStatementOk), text(activity, R.id.endText));
	}

	@Test
	public void helpShowsTheRulesAndItsPlayButtonRebuildsTheScreen() {
		StartActivity activity = starten();
		activity.findViewById(R.id.createNumber).performClick();
		shadowOf(activity).clickMenuItem(R.id.help);

		Dialog hilfe = dialog();
		String regeln = text(hilfe, R.id.helpText);
		assertTrue(regeln.startsWith("Spielregeln"));
		// The help text is rendered from HTML, so no literal tag is left in it.
		assertFalse(regeln.contains("<b>"));
		hilfe.findViewById(R.id.playButton).performClick();
		assertFalse(hilfe.isShowing());
		// The play button closes the help and rebuilds the start screen with the game area hidden.
		assertEquals(context().getString(R.string.kopfText1), text(activity, R.id.kopfText));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.spielBereich).getVisibility());
	}

	@Test
	public void expertRoundCountsWrongDigitsAtTheEnd() {
		StartActivity.status = 1;
		StartActivity activity = starten();
		laengenEingeben(activity, "22");
		activity.findViewById(R.id.createNumber).performClick();
		String digits = produktVonRechts();
		// Only the units digit is wrong: one error, and GAME stays empty.
		String falsch = (digits.charAt(0) - '0' + 1) % 10 + digits.substring(1);
		tippen(activity, falsch);

		assertEquals(context().getString(R.string.andStatementError1) + 1
				+ context().getString(R.string.andStatementError2), text(activity, R.id.endText));
		assertEquals(0, context().getSharedPreferences("GAME", Context.MODE_PRIVATE)
				.getInt("IQPUNKTE", 0));
	}

	@Test
	public void expertRecordIsStoredAndShownInTheIqDialog() {
		StartActivity.status = 1;
		StartActivity activity = starten();
		runde(activity, "32");

		// Expects 0 elapsed seconds, so the stored IQ is 90 % of iqBerechnen(0); RANG1 is expected
		// as 3 after this 3 × 2 round.
		int iq = (int) Math.round(StartActivity.iqBerechnen(0) * 0.9);
		assertEquals(iq, context().getSharedPreferences("GAME", Context.MODE_PRIVATE)
				.getInt("IQPUNKTE", 0));
		assertEquals("3", context().getSharedPreferences("REKORDDATEN", Context.MODE_PRIVATE)
				.getString("RANG1", ""));
		// The IQ dialog shows after 2 s of looper time; without internet highscores its OK starts
		// no activity.
		warten(2000);
		Dialog iqDialog = dialog();
		assertEquals(context().getString(R.string.iqAktualisiert_1) + iq
				+ context().getString(R.string.iqAktualisiert_2), text(iqDialog, R.id.iqAktualisiert));
		iqDialog.findViewById(R.id.iqOkButton).performClick();
		assertFalse(iqDialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aRoundBelowTheRecordKeepsTheRecord() {
		// 249 is stored beforehand, and the test relies on a quick 3 × 2 expert round not beating
		// it, so neither GAME nor REKORDDATEN changes and the dialog ends with weniger.
		context().getSharedPreferences("GAME", Context.MODE_PRIVATE).edit().putInt("IQPUNKTE", 249).commit();
		StartActivity.status = 1;
		StartActivity activity = starten();
		runde(activity, "32");

		assertEquals(249, context().getSharedPreferences("GAME", Context.MODE_PRIVATE)
				.getInt("IQPUNKTE", 0));
		assertEquals("", context().getSharedPreferences("REKORDDATEN", Context.MODE_PRIVATE)
				.getString("RANG1", ""));
		warten(2000);
		assertTrue(text(dialog(), R.id.iqAktualisiert).endsWith(context().getString(R.string.weniger)));
	}

	@Test
	public void theIqFollowsTheLengthsAndTheTime() {
		StartActivity.lengthDim_1 = 3;
		StartActivity.lengthDim_2 = 2;
		// Pins iqBerechnen at three points; it reads the static lengths, which are set directly
		// here.
		assertEquals(104, StartActivity.iqBerechnen(30));
		assertEquals(70, StartActivity.iqBerechnen(1000));
		StartActivity.lengthDim_1 = 9;
		StartActivity.lengthDim_2 = 9;
		assertEquals(250, StartActivity.iqBerechnen(0));
	}

	/**
	 * A round of 3 x 2 digits with internet highscores, then the control dialog answered with the
	 * noted subtotal: the sum of the hundreds column, with the carries of the two columns below it.
	 */
	private StartActivity kontrolleMitDerZwischensumme(int status) {
		StartActivity.status = status;
		StartActivity.spieleHighscores = true;
		StartActivity activity = starten();
		runde(activity, "32");
		long a = StartActivity.factorA, b = StartActivity.factorB;
		// For 123 × 45: the units column 3 × 5 = 15 carries 1, and the tens column 3 × 4 + 2 × 5 +
		// 1 = 23 carries 2, so uebertrag is 2. This holds only for a 3-digit a and a 2-digit b, as
		// the lengths "32" give.
		long uebertrag = ((a % 10) * (b / 10) + (a / 10 % 10) * (b % 10) + (a % 10) * (b % 10) / 10) / 10;
		// Hundreds column: 2 × 4 + 1 × 5 + 2 = 15, matching the hundreds digit 5 of 5535.
		long summe = (a / 10 % 10) * (b / 10) + (a / 100) * (b % 10) + uebertrag;

		// The control dialog is awaited for 3 s, and after OK the IQ dialog for another 2 s.
		warten(3000);
		Dialog control = dialog();
		((EditText) control.findViewById(R.id.controlText)).setText(String.valueOf(summe));
		control.findViewById(R.id.controlOkButton).performClick();
		warten(2000);
		return activity;
	}

	@Test
	public void forInternetHighscoresTheNotedSubtotalIsAskedBeforeThePublishOffer() {
		StartActivity activity = kontrolleMitDerZwischensumme(1);
		Dialog iqDialog = dialog();
		// With the right subtotal the IQ dialog ends with fragen, and its OK opens PublishActivity
		// with the score as a string extra.
		assertTrue(text(iqDialog, R.id.iqAktualisiert).endsWith(context().getString(R.string.fragen)));
		iqDialog.findViewById(R.id.iqOkButton).performClick();

		Intent publish = shadowOf(activity).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(String.valueOf(StartActivity.iqPunkte), publish.getStringExtra("iqPunkte"));
	}

	@Test
	public void aProfiAlsoPassesTheControlDialogWithTheNotedSubtotal() {
		// Status 2 takes the same control path as an expert.
		kontrolleMitDerZwischensumme(2);
		assertTrue(text(dialog(), R.id.iqAktualisiert).endsWith(context().getString(R.string.fragen)));
	}

	@Test
	public void aWrongControlValueIsRefused() {
		StartActivity.status = 1;
		StartActivity.spieleHighscores = true;
		StartActivity activity = starten();
		runde(activity, "32");
		// controlHighscore is the value the round stored, and one more than it is refused.
		int summe = StartActivity.controlHighscore;

		warten(3000);
		Dialog control = dialog();
		((EditText) control.findViewById(R.id.controlText)).setText(String.valueOf(summe + 1));
		control.findViewById(R.id.controlOkButton).performClick();

		assertEquals(context().getString(R.string.falscheZwischenzahl), toastText());
		// A wrong value closes the control dialog and returns to the start screen, and no IQ
		// dialog follows: after 2 s the latest dialog is still the control one.
		assertFalse(control.isShowing());
		assertEquals(context().getString(R.string.kopfText1), text(activity, R.id.kopfText));
		warten(2000);
		assertTrue(dialog() == control);
	}

	@Test
	public void backGoesHomeAndTheActionBarHomeRebuildsTheStartScreen() {
		StartActivity activity = starten();
		activity.onBackPressed();
		Intent home = shadowOf(activity).getNextStartedActivity();
		// Back opens the home screen instead of closing the activity.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		activity.findViewById(R.id.createNumber).performClick();
		MediaPlayer ja = StartActivity.mp_ja;
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// END is the state of a released MediaPlayer, so going home through the action bar
		// releases mp_ja and rebuilds the start screen.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ja).getState());
		assertEquals(context().getString(R.string.kopfText1), text(activity, R.id.kopfText));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.spielBereich).getVisibility());
	}
}
