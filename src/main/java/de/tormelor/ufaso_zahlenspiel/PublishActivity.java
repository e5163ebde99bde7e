/*
 * Collects, stores and confirms a player's highscore details, then hands a record to
 * HighscoreActivity. If the static start name is empty, onCreate shows only a name-entry screen.
 * Otherwise, when the intent carries "iqPunkte", it reads the stored details and shows confirm
 * dialog 3 if a surname is stored, or else the form, which leads to dialog 2. Every publish and
 * cancel button uses one listener that switches on the view ID. Publishing stores the form once,
 * builds HighscoreActivity.rekordDaten from stored details and REKORDDATEN preferences, starts the
 * top list and finishes. The activity is also a Runnable, so its handler can show the form again
 * after a warning toast.
 */
package de.tormelor.ufaso_zahlenspiel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PublishActivity extends Activity implements Runnable {

	private TextView _vorname;
	private TextView _name;
	private TextView _stadt;
	private TextView _land;
	
	/**
	 * Holds {first name, surname, city, country} as read from SPIELERDATEN; it is set only on the
	 * iqPunkte path.
	 */
	String[] daten;
	
	private String vorname;
	private String name;
	private String stadt;
	private String land;
	
	String iq = "";
	/**
	 * Static score parsed from the intent; dialog 3 and the publish case read it.
	 */
	public static int iqPunkte = 0;
	
	Dialog publishDialog1,publishDialog2,publishDialog3;
	/**
	 * Copied from StartActivity once, when this class is initialized; the start-name listener
	 * later overwrites both fields.
	 */
	public static String spielerStartName = StartActivity.spielerStartName;
	private EditText startName;
	private Button startOkButton;
	private TextView toastMessageText;
	private LinearLayout fragebogen;
	
	/**
	 * Created while the activity is constructed on the main thread, so the toast's delayed run()
	 * executes there.
	 */
	private Handler handler = new Handler();
	

	 
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// On this path the intent extras are not read; the name screen is the only content.
			if (spielerStartName.length() == 0){
				startNameEintragenShow();
			}
			else {
				Intent intent = getIntent();
				
				if (intent.getStringExtra("iqPunkte") != null) {
					iq = intent.getStringExtra("iqPunkte");
					// The extra must be a decimal integer string, e.g. "120" gives 120; otherwise
					// Integer.valueOf throws NumberFormatException.
					iqPunkte = Integer.valueOf(iq);
					daten = liesHighscoreSpielerDaten();
					
					// daten[1] is the stored surname. Any character means data exists, so only the
					// confirm dialog is shown. Otherwise the form is shown.
					if (daten[1].length() > 0) {
						publishDialog3Show();
					} else {
				 		publishShow();
					}
				}
			 }
	 }
	// Anzeige PublishShow 
	private void publishShow(){
		setContentView(R.layout.publish);
		TextView vorname =  (TextView)findViewById(R.id.vorname);
		// The form's first name is filled from VORNAME, the same key where the start name is
		// stored.
		vorname.setText(liesSpielerName());
		
		Button weiterButton = (Button) this.findViewById(R.id.weiterButton);
		weiterButton.setOnClickListener(new Listener_publishButtons());
		
		Button cancel0Button = (Button) this.findViewById(R.id.cancel0Button);
		cancel0Button.setOnClickListener(new Listener_publishButtons());
	}
	
	private void publishDialog3Show(){
		// Shows the stored details and the score; both buttons go to the shared listener.
		publishDialog3 = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		publishDialog3.setContentView(R.layout.publish_dialog3);
		TextView vorname = (TextView) publishDialog3.findViewById(R.id.vornameTextView);
		TextView name = (TextView) publishDialog3.findViewById(R.id.nameTextView);
		TextView stadt = (TextView) publishDialog3.findViewById(R.id.stadtTextView);
		TextView land = (TextView) publishDialog3.findViewById(R.id.landTextView);
		TextView iqpunkte = (TextView) publishDialog3.findViewById(R.id.iqpunkteTextView);
		
		vorname.setText(daten[0]);
		name.setText(daten[1]);
		stadt.setText(daten[2]);
		land.setText(daten[3]);
		iqpunkte.setText(Integer.toString(iqPunkte));
		
		Button publishNowButton = (Button) publishDialog3.findViewById(R.id.publishNowButton);
		publishNowButton.setOnClickListener(new Listener_publishButtons());
		
		Button cancel3Button = (Button) publishDialog3.findViewById(R.id.cancel3Button);
		cancel3Button.setOnClickListener(new Listener_publishButtons());
		
		publishDialog3.show();
	}
	
	private void publishDialog2Show(){
		// Reached only after all four form fields are non-empty.
		publishDialog2 = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		publishDialog2.setContentView(R.layout.publish_dialog2);
		
		Button publishNowButton = (Button) publishDialog2.findViewById(R.id.publishNowButton);
		publishNowButton.setOnClickListener(new Listener_publishButtons());
		
		Button cancel2Button = (Button) publishDialog2.findViewById(R.id.cancel2Button);
		cancel2Button.setOnClickListener(new Listener_publishButtons());
		
		publishDialog2.show();
	}
	
	// Startname wird erfasst
	private void startNameEintragenShow(){
		setContentView(R.layout.start_layout);
		startName = (EditText)findViewById(R.id.startName);
		startOkButton = (Button) this.findViewById(R.id.startOk);
		// The button takes half of the screen width that StartActivity records.
		startOkButton.setWidth(StartActivity.screenWidth/2);
		startOkButton.setOnClickListener(new Listener_startOkButton());
		startName.requestFocus();
		KeyboardEinblenden();
	}
	 
	private void KeyboardEinblenden(){
		InputMethodManager keyboard = (InputMethodManager) 
		getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even though the user did not tap the field.
		keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
		InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void keyboardAusblenden(){
		InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Activity.INPUT_METHOD_SERVICE); 
		// get current focused view: 
		if (getCurrentFocus() != null) { 
		        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
		}
		else { 
			getWindow().setSoftInputMode(WindowManager.LayoutParams.
			SOFT_INPUT_STATE_HIDDEN);
		}
	}
	
	private void keyboardEinblenden(){
		InputMethodManager keyboard = (InputMethodManager) 
		getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
		InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void schreibeSpielerName(String name){
		// Only VORNAME is written, so the start name and the form's first name share one stored
		// value.
		SharedPreferences pref = getSharedPreferences("SPIELERDATEN", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("VORNAME", name);
		editor.commit();
	}
	
	private void schreibeHighscoreSpielerDaten(String vorname, String name, 
	String stadt, String land){
		SharedPreferences pref = getSharedPreferences("SPIELERDATEN", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("VORNAME", vorname);
		editor.putString("NAME", name);
		editor.putString("STADT", stadt);
		editor.putString("LAND", land);
		editor.commit();
	}
	
	private void clearSpielerDaten(){
		// All five keys become empty strings; the readers use "" as their default, so this looks
		// the same to them as never-set data.
		SharedPreferences pref = getSharedPreferences("SPIELERDATEN", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("VORNAME", "");
		editor.putString("NAME", "");
		editor.putString("STADT", "");
		editor.putString("LAND", "");
		editor.putString("SPIELERNAME", "");
		editor.commit();
	}
	
	private String[] liesHighscoreSpielerDaten(){
		SharedPreferences pref = getSharedPreferences("SPIELERDATEN", MODE_PRIVATE);
		// Always returns four entries, with "" for any missing key.
		String daten[] = {pref.getString("VORNAME", ""),
		    			pref.getString("NAME", ""),
		    			pref.getString("STADT", ""),
		    			pref.getString("LAND", ""),
		                };
		return daten;
		
	}
	
	private void schreibeIqPunkte(int iqPunkte){
		// IQPUNKTE is kept in a separate GAME preference file and reads back as 0 when unset.
		SharedPreferences pref = getSharedPreferences("GAME", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("IQPUNKTE", iqPunkte);
		editor.commit();
	}

	private int liesIqPunkte(){
		SharedPreferences pref = getSharedPreferences("GAME", MODE_PRIVATE);
		return pref.getInt("IQPUNKTE", 0);
	}

	
	private void toastShow(String text, int textColor, Boolean blinking, long duration){
 		// Fragebogen für die Toastanzeige "freimachen"
 		fragebogen = (LinearLayout) findViewById(R.id.fragebogen);
 		// Requires R.id.fragebogen in the current layout, which only the publish form has; the
 		// form is hidden so the centred toast is readable.
 		fragebogen.setVisibility(View.INVISIBLE);
 		// Layout zum Anzeigen des Toast-Textes laden
   		View layout = getLayoutInflater().inflate(R.layout.toastlayout,
 	            (ViewGroup)findViewById(R.id.toastMessageTeil));
 		toastMessageText = (TextView) layout.findViewById(R.id.helpText);
 		toastMessageText.setText(text);
 		toastMessageText.setTextColor(getResources().getColor(textColor));
 		// Text blinkend machen
 	    if (blinking) toastBlinkingText(duration);
 	       
 	    // Toast mit der neuen layout-view generieren
 		Toast toast = new Toast(this);
 		toast.setGravity(Gravity.CENTER, 0, 0);
 		toast.setDuration(Toast.LENGTH_LONG);
 		toast.setView(layout);
 		toast.show();
 		// Fragebogen nach der Anzeigedauer des Toast-Textes wieder einblenden
        handler.postDelayed(this, 2000);
    }
    private void toastBlinkingText(long duration){
    	// Text blinkend anzeigen
    	Animation anim = new AlphaAnimation(0.0f, 1.0f);
    	// Alpha goes 0 to 1 and then reverses, endlessly; with the 500 ms the form passes, one
    	// full blink lasts 1000 ms.
    	anim.setDuration(duration); //You can manage the blinking time with this parameter
    	anim.setStartOffset(20);
    	anim.setRepeatMode(Animation.REVERSE);
    	anim.setRepeatCount(Animation.INFINITE);
    	toastMessageText.startAnimation(anim);  	
    }
	/**
	 * Posted 2000 ms after the toast to make the form visible again.
	 */
	@Override
	public void run() {
		// nach dem Anzeigen des Toast-Textes Fragebogen wieder einblenden
		fragebogen.setVisibility(View.VISIBLE);
	}
	
	// lies Spieler Name, falls vergeben, sonst Leerstring
	private String liesSpielerName(){
		SharedPreferences pref = getSharedPreferences("SPIELERDATEN", MODE_PRIVATE);
		return pref.getString("VORNAME", "");
	}
	
	public class Listener_startOkButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An empty entry leaves the stored name unchanged, but the screen still closes.
			if (startName.getText().length() > 0) {
		    		spielerStartName = startName.getText().toString();
		    		schreibeSpielerName(spielerStartName);
		    		// The static name is read back from preferences, so StartActivity sees exactly
		    		// the stored value.
		    		StartActivity.spielerStartName = liesSpielerName();  
			}
		 	keyboardAusblenden();
		    finish();	    
		}		
	}
	
	public class Listener_publishButtons implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The vorname, name, stadt and land fields are set only in the weiterButton case.
			// Dialog 3 appears only when a surname is already stored, so its guarded writes are
			// skipped and those fields are never stored from that path.
			switch (v.getId()){
			case R.id.weiterButton:
				_vorname = (TextView)findViewById(R.id.vorname);
				_name = (TextView)findViewById(R.id.name);
				_stadt = (TextView)findViewById(R.id.stadt);
				_land = (TextView)findViewById(R.id.land);
				String text = getString(R.string.alleFelder);
				
		   		vorname = _vorname.getText().toString();
				name = _name.getText().toString();
				stadt = _stadt.getText().toString();
				land = _land.getText().toString();
				// TextView.length() counts the displayed characters; all four must be non-empty.
				if (_vorname.length() != 0 && _name.length() != 0 && _stadt.length() != 0 && 
				_land.length() != 0 )
					 publishDialog2Show();
				else {
					// Red blinking warning, 500 ms per fade.
					toastShow(text, R.color.Red, true, 500);
				}
				break;
			case R.id.publishNowButton:
				// Only the first publish stores the form; later publishes keep the existing
				// details.
				if (liesHighscoreSpielerDaten()[1].length() == 0){
		   		schreibeHighscoreSpielerDaten(vorname, name, stadt, land);
		   		schreibeSpielerName(vorname);
				}
				// Must be set before HighscoreActivity starts, because its worker thread reads
				// this static field.
				HighscoreActivity.rekordDaten = internetRekordDatenBerechnen(iqPunkte);
				startHighscoreActivity();	
				finish();
				if (publishDialog2 != null) publishDialog2.dismiss();
				if (publishDialog3 != null) publishDialog3.dismiss();
				break;
			case R.id.cancel0Button:
				finish();
				break;
			case R.id.cancel2Button:
				// Cancelling still stores the form, so the next visit goes straight to dialog 3.
				if (liesHighscoreSpielerDaten()[1].length() == 0){
		   		   	schreibeHighscoreSpielerDaten(vorname, name, stadt, land);
		   		   	schreibeSpielerName(vorname);
				}
				finish();
				if (publishDialog2 != null) publishDialog2.dismiss();
				break;
				
			// Same guarded store as cancel2Button, but for the confirm dialog.
			case R.id.cancel3Button:
				if (liesHighscoreSpielerDaten()[1].length() == 0){
		   		   	schreibeHighscoreSpielerDaten(vorname, name, stadt, land);
		   		   	schreibeSpielerName(vorname);
				}
				finish();
				if (publishDialog3 != null) publishDialog3.dismiss();
				break;
			}
		}
	}
	
	private void startHighscoreActivity(){
		Intent dialogIntent = new Intent(this, HighscoreActivity.class);
	    startActivity(dialogIntent);
	}
	
	// Rekord-Array für die internet-Highscores füllen
	public String[] internetRekordDatenBerechnen(int iq){
		
		// Rekord Daten holen und auswerten
				String[] rek = liesRekordDaten();
				
			// Highscore Spielerdaten holen
				String[] spieler = liesHighscoreSpielerDaten();
				
			// Veröffentlichte Highscore-Daten für den Server vorbereiten    
		    String[] rekord = {
		    	spieler[0] + " " + spieler[1]+ ", " + spieler[2] + "/" +
		    	spieler[3] + ", ", Integer.toString(iq),  
		    	
		    	"IQ-" + Integer.toString(iq) + ", " + rek[0]+ "x" + rek[1] +
		        " in " + rek[2] + " sec, on " + rek[3].substring(0, 8)};
		    
		    // With spieler {"A","B","C","D"}, iq 120 and rek {"3","4","12",s}, the result is {"A
		    // B, C/D, ", "120", "IQ-120, 3x4 in 12 sec, on " + the first 8 characters of s}. DATUM
		    // must hold at least 8 characters, or substring throws.
		    return rekord;
		    
	}
	// Rekord-Daten lesen
	private String[] liesRekordDaten() {
		// Reads four REKORDDATEN values in the order the record text uses them, with "" for any
		// missing key.
		String[] rekord = new String[4];
		SharedPreferences pref = getSharedPreferences("REKORDDATEN", MODE_PRIVATE);
		rekord[0] = pref.getString("RANG1", "");
		rekord[1] = pref.getString("RANG2", "");
		rekord[2] = pref.getString("ZEIT", "");
		rekord[3] = pref.getString("DATUM", "");
		return rekord;
	}
}
