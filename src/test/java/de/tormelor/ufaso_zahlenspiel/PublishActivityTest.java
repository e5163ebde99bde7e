/*
 * Covers PublishActivity in its two uses: asking for the first name when StartActivity has none
 * stored, and the form that publishes a record read from REKORDDATEN. The tests read the outcome
 * from SPIELERDATEN, from the next started activity and from HighscoreActivity.rekordDaten, the
 * static array PublishActivity fills before starting HighscoreActivity.
 */
package de.tormelor.ufaso_zahlenspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PublishActivityTest extends SpielTest {

	private SharedPreferences spielerdaten() {
		return context().getSharedPreferences("SPIELERDATEN", Context.MODE_PRIVATE);
	}

	/** PublishActivity as StartActivity's start opens it while no first name is stored. */
	private PublishActivity nameScreen(StartActivity start) {
		// With no first name stored, StartActivity's setup has already started PublishActivity,
		// and that intent is reused here.
		Intent intent = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
	}

	@Test
	public void theEnteredNameIsStoredAndShownByTheStartScreen() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		PublishActivity publish = nameScreen(start.get());
		((EditText) publish.findViewById(R.id.startName)).setText("Anna");
		publish.findViewById(R.id.startOk).performClick();

		assertTrue(publish.isFinishing());
		assertEquals("Anna", spielerdaten().getString("VORNAME", ""));
		// Pausing and resuming makes StartActivity check for a name again; one is stored now, so
		// nothing is started.
		start.pause().resume();
		assertEquals(null, shadowOf(start.get()).getNextStartedActivity());
		start.get().findViewById(R.id.createNumber).performClick();
		assertTrue(text(start.get(), R.id.bottomText).startsWith("Anna "));
	}

	@Test
	public void anEmptyNameIsNotStoredAndAskedForAgain() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		PublishActivity publish = nameScreen(start.get());
		// OK on an empty field still closes the screen but stores nothing, so the next resume
		// opens it again.
		publish.findViewById(R.id.startOk).performClick();

		assertTrue(publish.isFinishing());
		assertEquals("", spielerdaten().getString("VORNAME", ""));
		start.pause().resume();
		assertEquals(PublishActivity.class.getName(),
				shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
	}

	private PublishActivity rekordVeroeffentlichen() {
		nameSpeichern("Anna");
		// Record data of a 3 × 2 round; iqPunkte travels as a string extra.
		context().getSharedPreferences("REKORDDATEN", Context.MODE_PRIVATE).edit()
				.putString("RANG1", "3").putString("RANG2", "2").putString("ZEIT", "20")
				.putString("DATUM", "15.12.26, PM 17:00").commit();
		Intent intent = new Intent(context(), PublishActivity.class).putExtra("iqPunkte", "104");
		return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
	}

	@Test
	public void theFormNeedsAllFourFieldsBeforeTheRecordIsPublished() {
		PublishActivity publish = rekordVeroeffentlichen();
		assertEquals("Anna", text(publish, R.id.vorname));
		((EditText) publish.findViewById(R.id.name)).setText("Alt");
		((EditText) publish.findViewById(R.id.stadt)).setText("Bonn");
		// The country is still empty: a toast names the rule, and the form hides and comes back
		// after 2 s of looper time.
		publish.findViewById(R.id.weiterButton).performClick();

		assertEquals(context().getString(R.string.alleFelder), toastText());
		View fragebogen = publish.findViewById(R.id.fragebogen);
		assertEquals(View.INVISIBLE, fragebogen.getVisibility());
		warten(2000);
		assertEquals(View.VISIBLE, fragebogen.getVisibility());

		((EditText) publish.findViewById(R.id.land)).setText("DE");
		publish.findViewById(R.id.weiterButton).performClick();
		// The confirmation dialog's publish button stores the player data and starts
		// HighscoreActivity.
		dialog().findViewById(R.id.publishNowButton).performClick();

		assertEquals("Alt", spielerdaten().getString("NAME", ""));
		assertEquals("DE", spielerdaten().getString("LAND", ""));
		assertEquals(HighscoreActivity.class.getName(),
				shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
		// Three strings: the name with city and country, the IQ alone, and a line built from the
		// IQ, the two lengths, the time and the date up to its comma.
		assertEquals("Anna Alt, Bonn/DE, ", HighscoreActivity.rekordDaten[0]);
		assertEquals("104", HighscoreActivity.rekordDaten[1]);
		assertEquals("IQ-104, 3x2 in 20 sec, on 15.12.26", HighscoreActivity.rekordDaten[2]);
	}

	@Test
	public void withStoredDataTheSavedDataAreShownForConfirmation() {
		// With name, city and country already stored, the form is skipped and the confirmation
		// dialog opens at once; cancel closes the activity.
		spielerdaten().edit().putString("NAME", "Alt").putString("STADT", "Bonn")
				.putString("LAND", "DE").commit();
		PublishActivity publish = rekordVeroeffentlichen();

		Dialog bestaetigen = dialog();
		assertEquals("Anna", text(bestaetigen, R.id.vornameTextView));
		assertEquals("Alt", text(bestaetigen, R.id.nameTextView));
		assertEquals("104", text(bestaetigen, R.id.iqpunkteTextView));
		bestaetigen.findViewById(R.id.cancel3Button).performClick();
		assertTrue(publish.isFinishing());
	}
}
