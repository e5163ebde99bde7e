/*
 * Runs HighscoreActivity against a local HighscoreServer that is started before and stopped after
 * each test, then reads the rows its adapter builds. topliste sets the record data, starts the
 * activity and polls until the fetching thread has set the list's adapter; zeile renders one row.
 * Records sent by earlier calls in the same test stay on the server, so one test can build up a
 * list.
 */
package de.tormelor.ufaso_zahlenspiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import example.highscore.HighscoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HighscoreActivityTest extends SpielTest {

	private HighscoreServer server;

	@Before
	public void serverStarten() throws Exception {
		server = new HighscoreServer(0);
		// The standard java.net proxy properties route plain HTTP connections to the local server
		// on the port it reports.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void serverStoppen() {
		// Clearing the properties keeps later tests from reaching a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** HighscoreActivity as PublishActivity starts it; waits for the list its thread fetches. */
	private ListView topliste(String[] rekordDaten) throws InterruptedException {
		HighscoreActivity.rekordDaten = rekordDaten;
		HighscoreActivity activity = Robolectric.buildActivity(HighscoreActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Polls at most 200 × 50 ms, about 10 s; idling the main looper each time runs what the
		// background thread posted. After a timeout the list comes back without an adapter.
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	private String zeile(ListView list, int position, int id) {
		// A null convertView makes getView inflate a fresh row.
		View zeile = list.getAdapter().getView(position, null, list);
		return ((TextView) zeile.findViewById(id)).getText().toString();
	}

	@Test
	public void recordsComeBackAsAToplistWithTheHigherIqFirst() throws Exception {
		topliste(new String[] {"Anna Alt, Bonn/DE, ", "104", "IQ-104, 3x2 in 20 sec, on 15.12.26"});
		// The higher record is sent second, so the ranking and not the order of arrival puts it
		// first; the name field joins the first and third record strings.
		ListView list = topliste(new String[] {"Bert Berg, Graz/AT, ", "121",
				"IQ-121, 4x3 in 30 sec, on 15.12.26"});

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1", zeile(list, 0, R.id.platz));
		assertEquals("Bert Berg, Graz/AT, IQ-121, 4x3 in 30 sec, on 15.12.26", zeile(list, 0, R.id.name_));
		assertEquals("121", zeile(list, 0, R.id.punkte));
		assertEquals("2", zeile(list, 1, R.id.platz));
		assertTrue(zeile(list, 1, R.id.name_).startsWith("Anna Alt"));
	}

	@Test
	public void withoutRecordDataTheStoredListIsShownAndNothingAdded() throws Exception {
		topliste(new String[] {"Anna Alt, Bonn/DE, ", "104", "IQ-104, 3x2 in 20 sec, on 15.12.26"});
		// Null record data only fetches the list, and a count that stays at 1 shows nothing was
		// sent.
		ListView list = topliste(null);

		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("104", zeile(list, 0, R.id.punkte));
	}
}
