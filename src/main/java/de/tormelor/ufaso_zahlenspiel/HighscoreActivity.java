/*
 * Fetches and shows an online top list. onCreate sets the toplist layout and starts a worker
 * thread running HoleHighscores, which calls internetHighscores with the static rekordDaten and
 * max. That method sends the pending record, or placeholders, as query parameters of one HTTP GET
 * and turns each response line into a list entry. It then posts ZeigeTopliste to the UI thread to
 * attach the adapter. rekordDaten is shared static state that the publishing screen fills before
 * starting this activity.
 */
package de.tormelor.ufaso_zahlenspiel;

import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class HighscoreActivity extends Activity{

	private ListView list;
	private ToplistAdapter adapter;
	
	/**
	 * Holds {display text, IQ, detail text}, and only indices 0 to 2 are read; null means
	 * placeholders are sent instead.
	 */
	public static String[] rekordDaten = null;
	public static int max = 30;
	private static final String HIGHSCORESERVER_GAME_ID = "zahlenspiel";
	private static final String HIGHSCORE_SERVER_BASE_URL =
        "http://highscore.example/a1serverzahlenspiel";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toplist);

        internetHighscoresAnzeigen();
        
    }
    
    // Führt einen Client aus, um Daten vom
	// HighscoreServer zu holen
	private void internetHighscores(String[] rekordDaten, int max) {
		// Defaults used when no record is pending.
		String nickname = "test";
		String iq = "0";
		String daten = "wert";
		if (rekordDaten != null){
		    nickname = rekordDaten[0];
		    iq =  rekordDaten[1];
		    daten = rekordDaten[2];
		}
		final AndroidHttpClient client = AndroidHttpClient.newInstance("ZahlenSpiel");
		
		HttpResponse response;
		try {
		    // Only name and daten are URL-encoded; iq is sent raw, so with the values built by the
		    // publishing screen it holds only digits, e.g. "120".
		    final HttpGet getToplist =
		        new HttpGet(HIGHSCORE_SERVER_BASE_URL +
		                "?tamashi=" + HIGHSCORESERVER_GAME_ID +
		                "&name=" + URLEncoder.encode(nickname) +
		                "&iq=" + iq +
		                "&daten=" + URLEncoder.encode(daten) +
		                "&max=" + max);
		    response = client.execute(getToplist);
		    // The record is sent once; a later or recreated list sends the placeholders.
		    HighscoreActivity.rekordDaten = null;
		    final HttpEntity entity = response.getEntity();
		    final InputStreamReader input = new
		    InputStreamReader(entity.getContent(), "UTF-8");
		    final BufferedReader reader =
		    new BufferedReader(input, 2000);
		    String line;
		    List<String> highscoreList = new ArrayList<String>();
		    // Lines are kept in server order, one entry per line, including empty lines.
		    for (line = reader.readLine(); 
		    line != null; line = reader.readLine()) {
		    	highscoreList.add(line);
		    }
		    
		    
		    // list and adapter are assigned on this worker thread and read later by ZeigeTopliste
		    // on the UI thread.
		    if (findViewById(R.id.list) != null) {
		    	list = (ListView)findViewById(R.id.list);
		    	adapter = new ToplistAdapter(this, 0, highscoreList);
		    	
		     	runOnUiThread(new ZeigeTopliste());
		    }
		
		} 
		catch (IOException e) {
		    Log.e("Client", "IOException", e);
		}
		finally {
		        // Runs after both success and IOException, so the client is always released.
		        client.close();
		}
	}
	
	private class HoleHighscores implements Runnable {
		@Override
		public void run() {
	    	internetHighscores(rekordDaten,max);
		}
	}
	
	private class ZeigeTopliste implements Runnable {
		@Override
		public void run() {
	    	// Runs through runOnUiThread because Android views may only be changed on the main
	    	// thread.
	    	list.setAdapter(adapter);
	    	adapter.notifyDataSetChanged();
		}
	}
	
	// Starting a Thread to send and fetch the highscore data
	private void internetHighscoresAnzeigen(){
		// Android rejects network calls on the main thread, so the request runs on this separate
		// thread.
		Thread internetHighScoresAnzeigen = new Thread(new HoleHighscores());
		internetHighScoresAnzeigen.start();	
	}

}
