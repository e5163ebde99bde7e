/*
 * Base class of all tests: runs them under Robolectric and offers the helpers used throughout.
 * These store the player's name, press StartActivity's digit keys, advance the paused main looper,
 * read the texts of views, dialogs and toasts, and give the product's digits units first.
 */
package de.tormelor.ufaso_zahlenspiel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared set-up: the sounds get media info, and the static game state starts from the values a
 * fresh process has, since Robolectric keeps static fields from test to test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SpielTest {

	/**
	 * Indexed by digit, so KEYS[c - '0'] is the key for character c.
	 */
	static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
			R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

	@Before
	public void frischerProzess() {
		// Every data source gets a 100 ms clip with no preparation delay, so the players built for
		// the sounds can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Only the flags the tests change are reset; each round sets factors and lengths anew.
		StartActivity.status = 0;
		StartActivity.selfChecked = false;
		StartActivity.spieleHighscores = false;
		StartActivity.landscapeAufruf = false;
		StartActivity.spielerStatus = "";
		StartActivity.selfStatus = "";
		HighscoreActivity.rekordDaten = null;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void nameSpeichern(String vorname) {
		context().getSharedPreferences("SPIELERDATEN", Context.MODE_PRIVATE).edit()
				.putString("VORNAME", vorname).commit();
		// Both activities also keep the name in static fields, so these are set alongside the
		// preference.
		StartActivity.spielerStartName = vorname;
		PublishActivity.spielerStartName = vorname;
	}

	/** Presses the digits of zahl one by one on StartActivity's keypad. */
	static void tippen(Activity activity, String zahl) {
		for (char c : zahl.toCharArray()) {
			// A character other than 0 to 9 gives an index outside KEYS.
			activity.findViewById(KEYS[c - '0']).performClick();
		}
	}

	static void warten(long millis) {
		// Runs everything posted to the main looper within the next millis, such as the delayed
		// dialogs the tests wait for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static Dialog dialog() {
		// The most recently shown dialog, which may already be dismissed.
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the last custom toast (layout toastlayout). */
	static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.helpText))
				.getText().toString();
	}

	/** The product's digits, units first, as answer[0..length-1] expects them. */
	static String produktVonRechts() {
		// 47 × 8 = 376 gives "673".
		return new StringBuilder(String.valueOf(StartActivity.factorA * StartActivity.factorB))
				.reverse().toString();
	}

	/** Answer box k (k = 0 is the units digit) in the row answer_Layout. */
	static TextView antwortBox(Activity activity, int k) {
		LinearLayout row = (LinearLayout) activity.findViewById(R.id.answer_Layout);
		// answer[0] is the last child, so k counts from the right: with 3 boxes, k = 0 is child 2.
		return (TextView) row.getChildAt(row.getChildCount() - 1 - k);
	}
}
