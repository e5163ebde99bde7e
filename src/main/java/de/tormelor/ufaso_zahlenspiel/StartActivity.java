/*
 * Runs a long-multiplication trainer: after a level is chosen, the player sets the digit counts of
 * two factors, the factors are drawn at random or typed in, and the product is then entered one
 * digit per box from the ones place upwards. A custom digit keypad writes into the focused box,
 * and TextWatchers route every change to dim1_TextChanged, dim2_TextChanged, number1_TextChanged,
 * number2_TextChanged or answer_TextChanged, which move the input along. The column sums shown as
 * hints come from part, multiply and modulo, and the correct digits come from calculate. Game
 * state lives in static fields, which survive the full screen rebuild that loadActivity performs
 * on each resume, restart and home or settings menu action. Scores, records, player data and a
 * license limit are kept in SharedPreferences.
 */
package de.tormelor.ufaso_zahlenspiel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Random;

/**
 * Implements Runnable so toastShow can post the activity itself to bring back the rows it hides,
 * and OnClickListener so the activity handles the createNumber button directly.
 */
public class StartActivity extends Activity implements Runnable, OnClickListener {

	/**
	 * The two factors of the current round: set by random generation in onClick or parsed from
	 * typed digits in setClientNumbers, then read by calculate, fillDigitsLayouts and
	 * createTipAndAnswerBoxes.
	 */
	public static long factorA, factorB;

	/**
	 * status is the level from the settings radio group, 0 Beginner, 1 Expert and 2 Profi as
	 * mapped in settingDialogShow. length is the digit count of factorA * factorB. lengthDim_1 and
	 * lengthDim_2 are the digit counts of the factors, read in dim2_TextChanged after the swap
	 * that keeps lengthDim_1 the larger.
	 */
	public static int status, length, lengthDim_1, lengthDim_2;
	/**
	 * Scratch arrays for calculate: res holds the product modulo falling powers of ten, and re
	 * holds its single digits from the highest place down.
	 */
	public static long[] res;
	/**
	 * Digits of the product with the lowest place first, so index i lines up with answer[i] and
	 * tip[i]; calculate replaces the initial 20 slots with an array of exactly length entries.
	 */
	public static long rightAnswerLong[] = new long[20];
	public static long[] re = new long[20];
	/**
	 * Number of answer boxes that differ from the product digits, counted once the last box is
	 * filled; onClick sets it back to 0 at the start of each round because answer_TextChanged only
	 * adds to it.
	 */
	public static int answerError = 0;
	/**
	 * Carry out of each product column: reminder[i] is tipInt[i] / 10 and enters column i + 1 as
	 * multiply's q argument. Twenty slots cover a product of two nine-digit factors, which has at
	 * most 18 digits.
	 */
	public static int[] reminder = new int[20];
	public static String spielerStartName = "", selfStatus = "",  spielerStatus = "";
	/**
	 * Settings and display flags. lang and kurz, and blinken and nichtBlinken, are fixed true and
	 * false values passed to toastShow for long or short duration and for blinking. When
	 * landscapeAufruf is set, the next loadActivity runs the score dialogs and clears it.
	 */
	public static Boolean selfChecked = false, soundChecked = false, istRekord = false, spieleHighscores = false, lang = true,
			kurz = false, blinken = true, nichtBlinken = false, landscapeAufruf = false;
	/**
	 * iqPunkte is the score of the last solved scored round from iqBerechnen; controlHighscore is
	 * the column sum that the player must type again in controlDialog before an online record
	 * continues.
	 */
	public static int iqPunkte, controlHighscore;
	/**
	 * Display density, used to turn dp sizes into pixels for the digit, tip and answer boxes and
	 * for the control field width.
	 */
	public static float massstab;
	public static int screenWidth, screenHeight;
	public static String zwischensumme = "";
	/**
	 * Sound players shared across rebuilds; loadActivity releases and recreates them on every
	 * call, and onDestroy releases them.
	 */
	public static MediaPlayer mp_ja, mp_nein, mp_sazeimo;
	/**
	 * Times in epoch seconds for the license check: the current time, the stored limit read by
	 * liesLizenzLimit, and the limit compared against it.
	 */
	Long aktuelleZeitInSec, zeitLimit, lizenzZeitInSec;

	/**
	 * While this stays false, onCreate skips the license branch.
	 */
	Boolean lizenzNoetig = false;
	/**
	 * Days added to the current time when a new license limit is written; with 1 the limit lies
	 * 86400 seconds ahead.
	 */
	final int lizenzDays = 1;
	/**
	 * SharedPreferences key of the license limit inside the TIMELIMIT file.
	 */
	final String timeLimit = "TIME";

	Dialog settingDialog, iqDialog;
	Dialog helpDialog, bestWertDialog, zwischensummeDialog, controlDialog, kaufenDialog, publishDialog;

	public Handler iqHandler = new Handler();
	/**
	 * startTime feeds the menu clock and anfangsZeit the measured solving time; verstricheneZeit
	 * is the elapsed milliseconds computed from anfangsZeit when the last answer box is accepted.
	 */
	private long startTime = 0, anfangsZeit = 0, verstricheneZeit = 0;
	/**
	 * Digit strings of both factors rebuilt by calculate. The second is read over lengthDim_1
	 * boxes, so it carries the zero padding from addNullBoxes and getIntegerValue turns both into
	 * digit arrays of equal length.
	 */
	String z1 = "";
	String z2 = "";

	/**
	 * Dimensions, seconds and date of the current result, built by rekordDatenBerechnen and saved
	 * by schreibeRekordDaten when a new best score is reached.
	 */
	String[] rekordDaten = new String[4];
	private TextView multiGross, dim1_Zahl1, dim2_Zahl2, endText, kopfText, bottomText;
	private Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9;
	private LinearLayout keaboardPortrait;
	/**
	 * Written only by the layout listener installed in keaboardShown().
	 */
	static boolean keaboardShown;
	private Button settingOkButton, createNumber, neuStart;
	/**
	 * et is the box the custom keypad writes into; et1 is an EditText never added to a layout,
	 * used as target while the root layout has focus, so keypad presses then change no visible
	 * box.
	 */
	private EditText et, et1, dim1, dim2;
	public LinearLayout toast_Layout;
	private LinearLayout zahl1_Layout, zahl2_Layout, tip_Layout, answer_Layout, spielBereich,
	rangs, statement2, topMarginStatement2;
	private GridLayout tip2_Layout, gridZahlenBlock;
	private FrameLayout toastMessageTeil;
	private LinearLayout root;
	private TextView toastMessageText, iqText, helpText;
	CheckBox rekordSehen, reset, selfEnter, soundOn,
	zeigeInternetHighscores, spieleInternetHighscores;
	private EditText controlText;

	/**
	 * Sized from the static lengths when the activity object is built; answer_TextChanged
	 * reallocates all four once the product length and the factor length of the round are known.
	 */
	int[] answerInt = new int[length];
	int[] tipInt = new int[length];
	int[] u1 = new int[lengthDim_1];
	int[] u2 = new int[lengthDim_1];
	/**
	 * Placeholders whose slots stay null until dim1Index, tipIndex and answerIndex replace them
	 * with arrays of fresh views sized for the current round.
	 */
	EditText[] zahl_1 = new EditText[10];
	EditText[] zahl_2 = new EditText[10];
	EditText[] answer = new EditText[20];
	TextView[] tip = new TextView[20];
	
	/**
	 * timerHandler ticks the menu clock, controlHandler posts the delayed control dialog, and
	 * wackelnHandler posts the delayed wobble of createNumber.
	 */
	Handler timerHandler = new Handler(), controlHandler = new Handler(), wackelnHandler = new Handler();
	
	private Runnable wackelnRunnable = new WackleButton();

	/**
	 * Posts the activity's own run() two seconds after each custom toast.
	 */
	private Handler handler = new Handler();
	TextView iqAktualisiert;
	private Button iqOkButton, iqNoButton;
	RadioGroup radio;
	MenuItem saati;
	/**
	 * seconds holds the total solving time in seconds and minutes its whole minutes, both set when
	 * the last answer box is accepted.
	 */
	private int seconds;
	private int minutes;
	private Animation animationEinblenden, animationWackeln;

	/**
	 * loadActivity runs before the license branch so that toastShow finds the tip and answer
	 * layouts it hides. With the check enabled, an expired limit shows a toast and finishes the
	 * activity, and fewer than 2 * 86400 = 172800 seconds left shows a warning.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadActivity();
		
		//Lizenz
		if (lizenzNoetig) {
			if (!lizenzGueltig()){
				toastShow(getString(R.string.lizenzAbgelaufen), R.color.Red, nichtBlinken, 300, lang);
				finish();	
			}
			if (lizenzGueltig() && lizenzZeitInSec - aktuelleZeitInSec < 2* 86400) {
				toastShow(getString(R.string.lizenzBaldAbgelaufen), R.color.Red, nichtBlinken, 300, lang);
			}
		}
	}


	/**
	 * Shows the up arrow in the action bar; selecting it arrives as android.R.id.home in
	 * onOptionsItemSelected, which rebuilds the screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
	}

	/**
	 * Each resume rebuilds the screen through neuStart, so returning from another activity lands
	 * in the setup state again; when no player name is stored, PublishActivity is opened to enter
	 * one.
	 */
	@Override 
	protected void onResume() {
		super.onResume();
		
		neuStart();
		
		//Spielername feststellen
		spielerStartName = liesSpielerName();

		// liesSpielerName returns an empty string when the VORNAME key has never been written.
		if (spielerStartName.length() == 0 || spielerStartName == "") {
			// The empty name is copied into PublishActivity's static field before that activity is
			// started.
			PublishActivity.spielerStartName = spielerStartName;
			startNameEintragen();
		}

		keyboardAusblenden();
	}

	//Layout, Sounds und Controls initialisieren
	public void loadActivity(){
		// Called from onCreate and, through neuStart, on every resume, menu reset and dialog
		// close. Each call sets a fresh content view, releases the previous players and creates new
		// players and dialogs; state held only in views is lost, while static fields survive.
		setContentView(R.layout.main);

		// The first call finds no players yet; later calls release the three previous players
		// before replacing them, since loadActivity creates all three together.
		if (mp_ja != null) {
			mp_ja.release();
			mp_nein.release();
			mp_sazeimo.release();
		}
		mp_ja = MediaPlayer.create(this, R.raw.ja);
		mp_nein = MediaPlayer.create(this, R.raw.nein);
		mp_sazeimo = MediaPlayer.create(this, R.raw.sazeimo);

		// Relative volumes: the cheer plays at full level, the wrong-answer sound at 0.2 and the
		// right-answer sound at 0.05.
		mp_sazeimo.setVolume(1f, 1f);
		mp_ja.setVolume(0.05f, 0.05f);
		mp_nein.setVolume(0.2f, 0.2f);
		
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Raises the music stream, which MediaPlayer uses by default, to its maximum; flag 0
		// suppresses any volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

		// Default label for the bottom line until settingReadAndRun or spielenRun sets the level
		// label.
		if (spielerStatus.length() == 0) {
			spielerStatus = getString(R.string.beginnerPlays);
		}

		bottomText = (TextView) findViewById(R.id.bottomText);
		kopfText = (TextView) findViewById(R.id.kopfText);
		rangs = (LinearLayout) findViewById(R.id.rangs);
		root = (LinearLayout) findViewById(R.id.portraitHauptTeil);
		// Lets the root layout take focus, so dim2_TextChanged can pull focus off the input boxes
		// by requesting it, which Listener_keyboard then maps to et1.
		root.setFocusableInTouchMode(true);


		// Pixels per dp; a box of 24 dp becomes 48 px at density 2.
		massstab = getResources().getDisplayMetrics().density;	

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		Log.e("zweite Activity", screenWidth +"."+ screenHeight + "." + massstab);

		// Keypad button height: a fifth of the screen width on screens taller than 1200 px,
		// otherwise 60 percent of that. A 1080 px wide screen gives 216 px; a 480 x 800 screen
		// gives (int)(96 * 0.6) = 57 px.
		int faktor;
		if (screenHeight > 1200) {
			faktor = screenWidth / 5;
		} else {
			faktor = (int)((screenWidth / 5) * 0.6);
		}

		//Animation
		animationEinblenden = AnimationUtils.loadAnimation(this, R.anim.einblenden);
		animationWackeln = AnimationUtils.loadAnimation(this, R.anim.wackeln);


		spielBereich = (LinearLayout) findViewById(R.id.spielBereich);
		keaboardPortrait = (LinearLayout) findViewById(R.id.keyboardLayout);
		toastMessageTeil = (FrameLayout) findViewById(R.id.toastMessageTeil);

		tip_Layout = (LinearLayout) findViewById(R.id.tip_Layout);
		answer_Layout = (LinearLayout) findViewById(R.id.answer_Layout);


		//Die Buttons im Layout Activity mit OnClick belegen
		createNumber = (Button) findViewById(R.id.createNumber);
		// Each of the two action buttons takes two fifths of the screen width.
		createNumber.setWidth(2 * screenWidth /5);
		createNumber.setOnClickListener(this);


		neuStart = (Button) findViewById(R.id.neuStart);
		neuStart.setWidth(2 * screenWidth /5);
		// neuStart starts labelled as the settings button; NeuStart.onClick chooses its action
		// from this label, and dim1_TextChanged relabels it as the restart button.
		neuStart.setText(R.string.settings);
		neuStart.setOnClickListener(new NeuStart());


		button0 = (Button) findViewById(R.id.button0);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);
		button5 = (Button) findViewById(R.id.button5);
		button6 = (Button) findViewById(R.id.button6);
		button7 = (Button) findViewById(R.id.button7);
		button8 = (Button) findViewById(R.id.button8);
		button9 = (Button) findViewById(R.id.button9);

		button0.setHeight(faktor);
		button1.setHeight(faktor);
		button2.setHeight(faktor);
		button3.setHeight(faktor);
		button4.setHeight(faktor);
		button5.setHeight(faktor);
		button6.setHeight(faktor);
		button7.setHeight(faktor);
		button8.setHeight(faktor);
		button9.setHeight(faktor);

		// Each digit button gets its own listener instance; Listener_keyboard tells them apart by
		// comparing view ids.
		button0.setOnClickListener(new Listener_keyboard());
		button1.setOnClickListener(new Listener_keyboard());
		button2.setOnClickListener(new Listener_keyboard());
		button3.setOnClickListener(new Listener_keyboard());
		button4.setOnClickListener(new Listener_keyboard());
		button5.setOnClickListener(new Listener_keyboard());
		button6.setOnClickListener(new Listener_keyboard());
		button7.setOnClickListener(new Listener_keyboard());
		button8.setOnClickListener(new Listener_keyboard());
		button9.setOnClickListener(new Listener_keyboard());

		// The settings dialog is built once per rebuild, and its controls are cached in fields for
		// settingDialogShow and settingReadAndRun.
		settingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		settingDialog.setContentView(R.layout.settingdialog);

		selfEnter = (CheckBox) settingDialog.findViewById(R.id.selfEnter);
		reset = (CheckBox) settingDialog.findViewById(R.id.reset);
		rekordSehen = (CheckBox) settingDialog.findViewById(R.id.bestWert);
		radio = (RadioGroup) settingDialog.findViewById(R.id.radioGroup1);
		soundOn = (CheckBox) settingDialog.findViewById(R.id.soundOn);
		zeigeInternetHighscores = (CheckBox) settingDialog.findViewById(R.id.zeigeInternetHighscores);
		spieleInternetHighscores = (CheckBox) settingDialog.findViewById(R.id.spieleInternetHighscores);

		//Controls initialisieren
		gridZahlenBlock = (GridLayout) findViewById(R.id.gridZahlenBlock);
		multiGross = (TextView) findViewById(R.id.multiGross);
		dim1_Zahl1 = (TextView) findViewById(R.id.dim1_Zahl1);
		dim2_Zahl2 = (TextView) findViewById(R.id.dim2_Zahl2);
		statement2 = (LinearLayout) findViewById(R.id.statement2);
		topMarginStatement2 = (LinearLayout) findViewById(R.id.topMarginStatement2);

		controlDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		controlDialog.setContentView(R.layout.control_dialog);
		controlText = (EditText) controlDialog.findViewById(R.id.controlText);
		endText = (TextView) findViewById(R.id.endText);

		dim1 = (EditText) findViewById(R.id.dim1);
		dim2 = (EditText) findViewById(R.id.dim2);
		et = new EditText(this);
		et1 = new EditText(this);

		// Dimension-Editfelder ablegen
		dim1.addTextChangedListener(new Listener_dim1TextChanged());
		// Both watchers fire on every text change, including setText calls from the keypad and the
		// swap in dim2_TextChanged, so those calls re-enter the dim handlers.
		dim2.addTextChangedListener(new Listener_dim2TextChanged());

		// Setup state: play area and result line hidden and the keypad removed from the layout
		// until settingReadAndRun or spielenRun show them.
		statement2.setVisibility(View.INVISIBLE);
		spielBereich.setVisibility(View.INVISIBLE);
		keyboardGone();

		// With landscapeAufruf set, the stored IQ score is reused and the round is counted as a
		// record; the intent must carry extras with spieleHighscores, which chooses the control
		// dialog after 3 s or the IQ dialog after 2 s. Clearing the flag keeps later rebuilds from
		// repeating this.
		if (landscapeAufruf) {
			iqPunkte = liesIqPunkte();
			istRekord = true;
			spieleHighscores = getIntent().getExtras().getBoolean("spieleHighscores");
			if (spieleHighscores) {
				controlHandler.postDelayed(controlDialogRunnable, 3000);
			} else {
				iqHandler.postDelayed(iqDialogRunnable, 2000);
			}
			landscapeAufruf = false;
		}

		keyboardAusblenden();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		// The clock item is kept so timerRunnable can write the running time into its title and
		// clockStopAndRead can read it back.
		saati = menu.findItem(R.id.saati);

		return super.onCreateOptionsMenu(menu);
	}
	

	/**
	 * Home and settings both clear the header and rebuild the screen, and settings then opens the
	 * dialog; the clock item consumes the click with no action, and help shows the rules dialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch(item.getItemId()) {
	   
	    case android.R.id.home:
	    	kopfText.setText("");
	    	keyboardAusblenden();
			neuStart();
	    	break;
	    case R.id.settings:
	    	kopfText.setText("");
	    	keyboardAusblenden();
			neuStart();
	        settingDialogShow();
	        break;
	    case R.id.saati:
	        break;
	    case R.id.help:
	    	kopfText.setText("");
	    	helpDialogShow(R.string.playRules);
			keyboardAusblenden();
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	
	//LISTENER FUER DIM1-BOX

	//dim1 wird beendet
	private void dim1_TextChanged() {
		// Runs after each change of dim1. Empty text keeps focus there. A parsed zero shows an
		// error and is cleared, which re-enters this method with empty text. Any other value locks
		// dim1, enables and focuses dim2 and relabels neuStart.
		if (dim1.getText().toString().length() == 0) {
			dim1.requestFocus();
		} else if (dim1.getText().toString().length() != 0 
				&& Integer.parseInt(dim1.getText().toString()) == 0) {
			toastShow(getString(R.string.dimError), R.color.Red, nichtBlinken, 300, kurz);
			dim1.setText("");
			dim1.requestFocus();
		} else {
			neuStart.setText(getString(R.string.neuStart));
			dim2.setEnabled(true);
			dim2.requestFocus();
			keyboardOn();
			dim1.setEnabled(false);
		}
	}//private void dim1_TextChanged() ENDE
	


	//LISTENER FUER DIM2-BOX
	//dim2 wird beendet
	private void dim2_TextChanged() {
		if (dim2.getText().toString().length() == 0) {
			dim2.requestFocus();		
		} else if (dim2.getText().toString().length() != 0 
				&& Integer.parseInt(dim2.getText().toString()) == 0) {
			toastShow(getString(R.string.dimError), R.color.Red, nichtBlinken, 300, kurz);
			dim2.setText("");
			dim2.requestFocus();
		}  else {
			// Swaps the counts so the first factor is never shorter than the second; addNullBoxes
			// and the column code pad only the second factor and need m >= n. Both setText calls
			// re-fire the dim watchers.
			if (dim2.getText().length() > 0) {
				if (Integer.parseInt(dim2.getText().toString()) 
						> Integer.parseInt(dim1.getText().toString())) {
					Editable temp = dim1.getText();
					dim1.setText(dim2.getText());
					dim2.setText(temp);
					dim2.setEnabled(false);
				}	
			}
			// Focus moves to the root, so keypad presses go to the detached et1 until the round
			// starts and no dimension is overwritten by accident.
			root.requestFocus();
			keyboardAusblenden();
			// Nudges the player towards createNumber with a wobble three seconds later.
			wackelnHandler.postDelayed(new WackleButton(), 3000);

			// Read after a possible swap, so lengthDim_1 >= lengthDim_2 holds from here on.
			lengthDim_1 = Integer.parseInt(dim1.getText().toString());
			lengthDim_2 = Integer.parseInt(dim2.getText().toString());
		
		}
	}//private void dim2_TextChanged() ENDE
	
	//WACKELN
	private class WackleButton implements Runnable {
		/**
		 * Plays the wobble animation on createNumber; posted with a delay from dim2_TextChanged.
		 */
		@Override
		public void run() {
			createNumber.startAnimation(animationWackeln);
		}
	}




	//ZAHLEN-BOXEN FUELLEN 
	//Nach der Eingabe der ersten Zahl
	private void number1_TextChanged () {
		// Walks the self-entry cursor through the first factor: each filled box that is still
		// enabled is locked and the next one enabled and focused, so digits go in left to right,
		// one per box. A non-digit entry is cleared and refocused, and the method returns.
		for (int i = 0; i < lengthDim_1 - 1; i++) {
			if ( zahl_1[i].getText().length() > 0 && zahl_1[i].isEnabled() ) {
				if (!TextUtils.isDigitsOnly(zahl_1[i].getText())) {
					toastShow(getString(R.string.enter2), R.color.DarkMagenta, blinken, 300, kurz);
					zahl_1[i].setText("");
					zahl_1[i].requestFocus();
					keyboardOn();
					return;	
				}
				zahl_1[i].setEnabled(false);
				zahl_1[i+1].setEnabled(true);
				zahl_1[i+1].requestFocus();
				keyboardOn();
			} 
		}
		// The last box of the first factor hands input over to the first box of the second factor
		// instead of a next box in this row.
		if ( zahl_1[lengthDim_1 - 1].getText().length() > 0 && 
				!TextUtils.isDigitsOnly(zahl_1[lengthDim_1 - 1].getText()) ) {
			Toast.makeText(getBaseContext(), getString(R.id.help), Toast.LENGTH_LONG).show();
			zahl_1[lengthDim_1 - 1].setText("");
			zahl_1[lengthDim_1 - 1].requestFocus();
			keyboardOn();
		} else if ( zahl_1[lengthDim_1 - 1].getText().length() > 0 && 
				zahl_1[lengthDim_1 - 1].isEnabled() ) {	
			zahl_1[lengthDim_1 - 1].setEnabled(false);
			zahl_2[0].setEnabled(true);
			zahl_2[0].requestFocus();	
			keyboardOn();

		} 	
	}//private void number1_TextChanged () ENDE




	//Nach der Eingabe der zweiten Zahl
	private void number2_TextChanged () {
		// Mirrors number1_TextChanged for the second factor, moving focus one box at a time
		// through the row.
		for (int i = 0; i < lengthDim_1 - 1; i++) {
			if ( zahl_2[i].getText().length() > 0 && zahl_2[i].isEnabled() ) {	
				if (!TextUtils.isDigitsOnly(zahl_1[i].getText())) {
					toastShow(getString(R.string.enter2), R.color.DarkMagenta, blinken, 300, kurz);
					zahl_2[i].setText("");
					zahl_2[i].requestFocus();
					keyboardOn();
					return;	
				}
				zahl_2[i].setEnabled(false);
				zahl_2[i+1].setEnabled(true);
				zahl_2[i+1].requestFocus();	
				keyboardOn();
			}
		}
		if ( zahl_2[lengthDim_2 - 1].getText().length() > 0 && 
				!TextUtils.isDigitsOnly(zahl_2[lengthDim_2 - 1].getText()) ) {
			toastShow(getString(R.string.enter2), R.color.DarkMagenta, blinken, 300, kurz);			
			zahl_2[lengthDim_1 - 1].setText("");
			zahl_2[lengthDim_1 - 1].requestFocus();
			keyboardOn();
		} else if ( zahl_2[lengthDim_2 - 1].getText().length() > 0 && 
				zahl_2[lengthDim_1 - 1].isEnabled() ) {
			zahl_2[lengthDim_2 - 1].setEnabled(false);
			// Once the last box is filled, the typed digits become factorA and factorB. A first
			// factor of more than six digits continues in LandscapeActivity; otherwise the digit
			// rows and the tip and answer boxes are built here.
			setClientNumbers();
			if (lengthDim_1 > 6) {
				startLandscapeActivity();
			} else {
			fillDigitsLayouts();
			createTipAndAnswerBoxes();
			}

		} 
	} // private void number2_TextChanged ENDE



	//PRODUKT-ALGORITHMUS
	//Produkt teilen in A, B, C
	static int[] part(int k, int[] m) {
		// Returns the digits of one factor that enter product column k - 1; m holds lengthDim_1
		// digits, lowest place first. Up to k = lengthDim_1 that is the lowest k digits; above it,
		// the 2 * lengthDim_1 - k top digits from index k - lengthDim_1. With lengthDim_1 = 3 and
		// m = [3,2,1] for 123: k = 2 gives [3,2], k = 4 gives [2,1], k = 5 gives [1].
		int[] temp = new int[ k ];
		if (k < lengthDim_1 + 1) {
			for (int i = 0; i < k; i++) {
				temp[i] = m[i]; 
			}
			return temp; 
		} else {
			temp = new int[ 2 * lengthDim_1 - k];
			if (k > lengthDim_1) {
				for (int i = 0; i < 2 * lengthDim_1 - k; i++) {
					temp[i] = m[i + k - lengthDim_1]; 
				}
				return temp;	
			}
		}
		return temp;
	}//teilen ENDE


	
	//Die letzte Ziffer entfernen (Uebertrag)
	static int modulo(int t) {
		// Drops the last decimal digit to get a column's carry: 23 gives (23 - 3) / 10 = 2. For
		// non-negative t this equals t / 10.
		return (t - t % 10) / 10;
	}
	
		
	
	//Stellenweise Multiplikation je einer Ziffer mit einer anderen
	//und Addieren der Ergebnisse
	//Voraussetzung sind gleiche Stellenzahlen der beiden Ziffern-Arrays
	static int multiply(int[] a, int[] b, int q) {
		// Adds the cross products of one product column and the incoming carry q. a and b come
		// from part with the same k, lowest place first, so a[i] pairs with b[m-1-i] and every
		// pair's place indices add up to the same column. For 123 * 45 (padded to 045): column 1
		// uses [3,2] and [5,4], 3*4 + 2*5 = 22, plus carry 1 from column 0 (3*5 = 15) gives 23.
		int t = 0;
		int m = a.length;
		int[] c = new int[m];
		for (int i = 0; i < m; i++) {
			c[i] += a[i]*b[m-1-i];
		}
		for (int i = 0; i < m; i++) {
			t += c[i];
		}
		return t + q;
	}//Multiplikation ENDE

	
	
	//Ziffern einer Integer-Zahl in ein Array einsetzen
	static int[] getIntegerValue (String z) {
		// Splits a digit string into an int array with the lowest place first; the length comes
		// from the string, so leading zeros stay as digits. For "045": res = [45, 45, 5], re = [0,
		// 4, 5], result [5, 4, 0].
		long a = Long.parseLong(z);
		int x = z.length();
		long[] res = new long[x];
		long[] re = new long[x];
		
		for (int i = 0; i < x; i++) {
			res[i] = a % (long) Math.pow(10, x-i);
		}
		
		for (int i = 0; i < x; i++) {
			re[i] = i < x - 1 ? (res[i] - res[i + 1])/ (long) Math.pow(10, x - 1- i) 
					: res[i];
		}
		
		int[] resp = new int[x];
		
		for (int i = 0; i < x; i++) {
			resp[i] = (int) re[x-1-i];
		}
		return resp;
	}
	
	
	/**
	 * Returns the digits of factorA * factorB, lowest place first, and sets length to their count;
	 * it also rebuilds z1 and z2 from the digit boxes. For 123 * 45 = 5535: res = [5535, 535, 35,
	 * 5], re = [5, 5, 3, 5], result [5, 3, 5, 5].
	 */
	private long[] calculate() {
		z1 = "";
		z2 = "";
		for (int i = 0; i < lengthDim_1; i++) {
			z1 = z1 + zahl_1[i].getText().toString();
		}
		// The second row is read over lengthDim_1 boxes, which after fillDigitsLayouts include the
		// zero boxes from addNullBoxes.
		for (int i = 0; i < lengthDim_1; i++) {
			z2 = z2 + zahl_2[i].getText().toString();
		}

		String r = String.valueOf(factorA * factorB);
		length = r.length();

		res = new long[length];
		re = new long[length];		

		for (int i = 0; i < length; i++) {
			res[i] = factorA * factorB % (long) Math.pow(10, length - i);
		}

		for (int i = 0; i < length; i++) {
			re[i] = i < length - 1 ? (res[i] - res[i + 1])/ (long) Math.pow(10, length - 1- i) 
					: res[i];
		}

		long[] resp = new long[length];

		for (int i = 0; i < length; i++) {
			resp[i] = re[length - 1 - i];
		}
		return resp;
	} //private long[] calculate ENDE


	//Liest die Ziffern aus den Boxen (oben 2-Zahlen) und erstellt eine lange Zahl
	private void setClientNumbers() {
		// Joins the typed digits of each row and parses them; leading zeros vanish in the parsed
		// value, so "045" becomes 45 while the boxes still show three digits.
		String temp1 = "";
		for (int i = 0; i < lengthDim_1; i++) {
			temp1 = temp1 + zahl_1[i].getText();
		}
		factorA = Long.parseLong(temp1);

		String temp2 = "";
		for (int i = 0; i < lengthDim_2; i++) {
			temp2 = temp2 + zahl_2[i].getText();
		}
		factorB = Long.parseLong(temp2);
	} //private void setClientNumbers() ENDE



	private void startHighscoreActivity() {
		Intent startScreen = new Intent(this, HighscoreActivity.class);
		startActivity(startScreen);
	}



	public void test() {
		controlText.setText("37");
	}





	/**
	 * Copies the static settings into the dialog controls before showing it, so it opens with the
	 * current sound, online, self-entry and level values, while reset and best value start
	 * unticked. A new OK listener is attached on each show.
	 */
	public void settingDialogShow() {
		keyboardAusblenden();

		if (soundChecked) {soundOn.setChecked(true);} else {soundOn.setChecked(false);}
		if (spieleHighscores) {spieleInternetHighscores.setChecked(true);} else {spieleInternetHighscores.setChecked(false);}
		if (selfChecked) {selfEnter.setChecked(true);} else {selfEnter.setChecked(false);}
		if (status == 0) {radio.check(R.id.Beginner);}	
		if (status == 1) {radio.check(R.id.Expert);}
		else if (status == 2) {radio.check(R.id.Profi);}
		reset.setChecked(false);
		rekordSehen.setChecked(false);

		settingOkButton = (Button) settingDialog.findViewById(R.id.settingOkButton);
		settingOkButton.setOnClickListener(new Listener_settingOkButton());
		settingDialog.show();

	}

	/**
	 * When a box gains or loses focus, forces the system keyboard for it; the request is posted to
	 * the view's queue, so it runs after the focus change has been handled.
	 */
	public class EditTextFocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			final EditText editText = (EditText) v;
			editText.post( new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				}
			}); 
		}
	}
	

	//DAS SPIEL STARTET
	@Override
	public void onClick(View v) {

		// Handles createNumber. The first branch enters the setup step, the second closes the
		// activity once a round has ended, the next two ask for a missing dimension, and the last
		// starts a round.
		if (kopfText.getText().toString() == getString(R.string.kopfText1)) {
			spielenRun();
		}	else if (createNumber.getText().toString() == getString(R.string.beenden)) {
			finish();
		} else if (dim1.getText().length() == 0) {
			toastShow(getString(R.string.enter), R.color.DarkMagenta, blinken, 300, kurz);
			dim1.requestFocus();
			keyboardOn();
		} else if (dim2.getText().length() == 0) {
			dim2.requestFocus();
			keyboardOn();	
		} else {
			// Starts the menu clock and the solving timer together; answerError is cleared here
			// because answer_TextChanged only adds to it.
			clockOn();
			anfangsZeit = System.currentTimeMillis();
			answerError = 0;
			topMarginStatement2.setVisibility(View.GONE);
			String spielVerlauf = getString(R.string.spielVerlauf1) +
					dim1.getText().toString() +
					getString(R.string.spielVerlauf2) +
					dim2.getText().toString() +
					getString(R.string.spielVerlauf3);

			showTextViewAnimation(kopfText, spielVerlauf, R.color.Blue, false, 300, 6);

			statement2.setVisibility(View.GONE);
			dim1_Zahl1.setVisibility(View.INVISIBLE);
			dim2_Zahl2.setVisibility(View.INVISIBLE);
			gridZahlenBlock.setVisibility(View.VISIBLE);

			zahl1_Layout = (LinearLayout) findViewById(R.id.Zahl1);
			zahl2_Layout = (LinearLayout) findViewById(R.id.Zahl2);
			zahl1_Layout.removeAllViews();
			zahl2_Layout.removeAllViews();

			//Zufaellige Zahlen erzeugen, wenn selfChecked == false
			Random random = new Random();

			// Random factors: factorA is drawn from [10^(n-1), 10^n), for n = 3 that is 100 + r *
			// 900, floored to 100..999; factorB comes from Random.nextInt over [10^(m-1), 10^m),
			// for m = 2 that is 10..99.
			if (selfChecked == false) {
				factorA = (long) ((Math.random() * (Math.pow(10, lengthDim_1) - 
						(Math.pow(10, lengthDim_1 - 1))) + (Math.pow(10, lengthDim_1 - 1))));
				
				int randomInt = random.nextInt(10000);

				int min = (int) Math.round((Math.pow(10, lengthDim_2 - 1)));
				int	max = (int) Math.round((Math.pow(10, lengthDim_2)));
				randomInt = random.nextInt(max-min) + min; 
				
				factorB = randomInt;

				length = Long.toString(factorA * factorB).length();
			}


			//Arrays fuer die Ziffern anlegen
			zahl_1 = dim1Index();
			zahl_2 = dim1Index();




			// Screens under 1000 px high send generated first factors of six or more digits to
			// LandscapeActivity, taller screens those of seven or more; self-entered rounds are
			// sized later by number2_TextChanged.
			if (screenHeight < 1000) {
				if (lengthDim_1 < 6)	{
					gridZahlenBlock.setColumnCount(3);
				}
				if (lengthDim_1 > 5 && selfChecked == false) {
					startLandscapeActivity();
					keyboardAusblenden();
					return;
				}
			} else {
				if (lengthDim_1 < 7)	{
					gridZahlenBlock.setColumnCount(3);
				}
				if (lengthDim_1 > 6  && selfChecked == false) {
					startLandscapeActivity();
					keyboardAusblenden();
					return;
				}
			}

			//Keyboard fuer Zahleneingabe vorbereiten nach dem Beenden von dim2
			if (selfChecked) {

				// Self entry: all boxes are laid out locked with the number watchers attached,
				// then only the first one is enabled and focused, and the watchers move input
				// along from there.
				for (int i = 0; i < lengthDim_1; i++) {
					zahl_1[i].setHeight(100);
					zahl_1[i].setWidth(70);

					zahl_1[i].setEnabled(false);
					zahl_1[i].setInputType(InputType.TYPE_CLASS_NUMBER);
					zahl_1[i].setTextColor(getResources().getColor(R.color.Black));
					zahl_1[i].setBackgroundResource(R.drawable.back);
					zahl_1[i].setPadding(0, 0, 0, 0);
					zahl_1[i].setGravity(Gravity.CENTER );
					zahl_1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					zahl_1[i].addTextChangedListener(new Listener_number1TextChanged());
					zahl1_Layout.addView(zahl_1[i]);				
				}

				for (int i = 0; i < lengthDim_2; i++) {
					zahl_2[i].setHeight(100);
					zahl_2[i].setWidth(70);

					zahl_2[i].setEnabled(false);
					zahl_2[i].setInputType(InputType.TYPE_CLASS_NUMBER);
					zahl_2[i].setTextColor(getResources().getColor(R.color.Black));
					zahl_2[i].setBackgroundResource(R.drawable.back);
					zahl_2[i].setPadding(0, 0, 0, 0);
					zahl_2[i].setGravity(Gravity.CENTER );
					zahl_2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					zahl_2[i].addTextChangedListener(new Listener_number2TextChanged());
					zahl2_Layout.addView(zahl_2[i]);
				}

				zahl_1[0].setEnabled(true);
				zahl_1[0].setFocusable(true);
				zahl_1[0].requestFocus();
				keyboardOn();

			} else {
				// Generated factors go straight to the digit rows and the answer boxes.
				fillDigitsLayouts();
				createTipAndAnswerBoxes();
				keyboardAusblenden();
			}


		}
	} //public void onClick(View v) ENDE

	/**
	 * Posting with delay 0 runs timerRunnable at once; it then reposts itself every 500 ms until
	 * clockStopAndRead or onPause removes it.
	 */
	private void clockOn() {

		startTime = System.currentTimeMillis();
		timerHandler.postDelayed(timerRunnable, 0);
	}



	/**
	 * The dimensions travel as string extras. The screen is rebuilt before the other activity
	 * starts, so this one shows the setup state when the player returns.
	 */
	private void startLandscapeActivity() {
		Intent startScreen = new Intent(this, LandscapeActivity.class);
		startScreen.putExtra("lengthDim_1", Integer.toString(lengthDim_1));
		startScreen.putExtra("lengthDim_2", Integer.toString(lengthDim_2));
		neuStart();
		startActivity(startScreen);
	} 



	private void fillDigitsLayouts() {

		// Shows the factors digit by digit from the left. Generated factors are written into the
		// boxes, so factorA must have exactly lengthDim_1 digits, or substring throws; self-entered
		// boxes keep the typed digits, leading zeros included. The second row is then padded with
		// zeros to lengthDim_1 boxes.
		zahl1_Layout.removeAllViews();
		zahl2_Layout.removeAllViews();
		for (int i = 0; i < lengthDim_1; i++) {
			zahl_1[i].setHeight((int)(35 * massstab));
			zahl_1[i].setWidth((int)(24 * massstab));

			zahl_1[i].setEnabled(false);
			zahl_1[i].setTextColor(getResources().getColor(R.color.Black));
			zahl_1[i].setBackgroundResource(R.drawable.back);
			zahl_1[i].setPadding(0, 0, 0, 0);
			zahl_1[i].setGravity(Gravity.CENTER );
			zahl_1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			if (!selfChecked) {
				zahl_1[i].setText(String.valueOf(factorA).substring(i, i+1));
			}
			zahl1_Layout.addView(zahl_1[i]);	
		} 

		for (int i = 0; i < lengthDim_2; i++) {
			if (!selfChecked) {
				zahl_2[i].setText( String.valueOf(factorB).substring(i, i+1));
			}

		}
		// With lengthDim_1 = 3 and factorB = 45, the boxes 4 and 5 become the new array 0, 4, 5,
		// whose views are then styled and attached.
		zahl_2 = addNullBoxes(lengthDim_1, lengthDim_2, zahl_2);
		for (int i = 0; i < lengthDim_1; i++) {
			zahl_2[i].setHeight((int)(35 * massstab));
			zahl_2[i].setWidth((int)(24 * massstab));

			zahl_2[i].setEnabled(false);
			zahl_2[i].setTextColor(getResources().getColor(R.color.Black));
			zahl_2[i].setBackgroundResource(R.drawable.back);
			zahl_2[i].setPadding(0, 0, 0, 0);
			zahl_2[i].setGravity(Gravity.CENTER );
			zahl_2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			zahl2_Layout.addView(zahl_2[i]);
		}
	} //private	void fillDigitsLayouts()ENDE
	

			
	

	//ANTWORTEN IN DIE BOXEN EINLESEN U PRUEFEN
	private void answer_TextChanged () {

		// Runs on every text change of any answer box, including the clearing setText calls
		// further down, which re-enter it. Factor highlights are reset to white here and
		// re-applied for the current column below.
		for (int i = 0; i < lengthDim_1; i++) {
			zahl_1[i].setBackgroundColor(getResources().getColor(R.color.White));
			zahl_2[i].setBackgroundColor(getResources().getColor(R.color.White));
		}



		//Product-Algorithm
		if (answer[0].isEnabled()) {
			// While the ones box is still open, the product digits and the padded digit arrays u1
			// and u2 are rebuilt, so every later column works from the same values.
			rightAnswerLong = calculate();

			answerInt = new int[length];
			tipInt = new int[length];
			u1 = new int[lengthDim_1];
			u2 = new int[lengthDim_1];

			try {	
				u1 = getIntegerValue(z1);
				u2 = getIntegerValue(z2);
			} catch (Exception  e) {
			}
		}

		//Eingabe in der letzten Box auswerten
		if (answer[length - 1].getText().length() > 0) {
			if (!TextUtils.isDigitsOnly(answer[length-1].getText())) {
				toastShow(getString(R.string.enter2), R.color.Red, nichtBlinken, 300, kurz);
				answer[length-1].setText("");
				answer[length-1].requestFocus();
				keyboardOn();
				return;	
			}		
			answerInt[length - 1] = Integer.parseInt(answer[length-1].getText().toString());

			if ( answer[length-1].isEnabled()) {

				// A filled last box ends the round. Beginners must get this digit right to reach
				// the summary; Expert and Profi accept any digit here and are judged only by the
				// comparison of every box below.
				if (answerInt[length - 1] == rightAnswerLong[length - 1] || status == 1 || status == 2) {
					keyboardAusblenden();
					keyboardGone();
					clockStopAndRead();
					// Elapsed time in whole seconds, split into minutes and m for the header: 135
					// s shows as 2 minutes and 15 seconds, while the full 135 goes into
					// rekordDaten and iqBerechnen.
					verstricheneZeit = System.currentTimeMillis() - anfangsZeit;
					int s = (int)(verstricheneZeit / 1000);
					minutes = s / 60;
				    int m = s % 60;
				    seconds = s;
				    rekordDaten = rekordDatenBerechnen(lengthDim_1, lengthDim_2, s);
					answer[length-1].setEnabled(false);
					if (length > 1){
						tip[length- 2].setVisibility(View.INVISIBLE);
					}
					statement2.setVisibility(View.VISIBLE);
					topMarginStatement2.setVisibility(View.INVISIBLE);
					topMarginStatement2.getLayoutParams().height = 60;
					statement2.setGravity(Gravity.CENTER_HORIZONTAL);
					tip_Layout.removeAllViews();
					
					//Entsprechende Darstellung der Zahlen nach der Loesung
					for (int i = 0; i < length; i++) {
						// Rebuilds the tip row as the correct digits, highest place on the left,
						// and adds one to answerError for each answer box that differs from its
						// digit.
						tip[length - 1 - i].setHeight(answer[0].getHeight());
						tip[length - 1 - i].setWidth(answer[0].getWidth());
						tip[length - 1 - i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						tip[length - 1 - i].setText(String.valueOf(rightAnswerLong[length - 1 - i]));
						tip_Layout.addView(tip[length - 1 - i]);
						tip[i].setVisibility(View.VISIBLE);
						if (Integer.parseInt(tip[length - 1 - i].getText().toString()) != Integer.parseInt(answer[length - 1 - i].getText().toString())) {
							answerError++;
						}
					}
					// No wrong digit: the header shows the time, createNumber becomes the close
					// button, and the answer digits blink green. Rounds whose first factor has
					// five or more digits get the stronger praise text.
					if (answerError == 0)	{
						if (soundChecked) {
						if (status == 0) { //Nur fuer status == 0 logisch
							mp_ja.start();
						}
						}
						String endKopfZeit;
						if (minutes > 0) {
							endKopfZeit = 
									getString(R.string.ihreZeit)+ 
									minutes + getString(R.string.minutes) +
									m + getString(R.string.seconds); 
						} else {
							endKopfZeit = 
									getString(R.string.ihreZeit)+ 
									m + getString(R.string.seconds); 
						}

						//Zeit zeigen
						createNumber.setText(getString(R.string.beenden));

						for (int i = 0; i < length; i++) {
							showTextViewAnimation(answer[i], answer[i].getText().toString(), R.color.Lime,
									true, 30, 20);
						}
						kopfText.setText(endKopfZeit);

						if (lengthDim_1 < 5) {
							endText.setText(R.string.andStatementOk);		
							
							showTextViewAnimation(endText, endText.getText().toString(), R.color.Teal,
									true, 300, 6);
						} else {
							endText.setText(R.string.andStatementSuper);
							showTextViewAnimation(endText, endText.getText().toString(), R.color.Teal,
									true, 300, 6);
						}


						if (status == 1 || status == 2) {
							
							//Anfeuerung des Gewinners
							if (soundChecked) {
								mp_sazeimo.start();
							}


							//Highscore-Dialog oder Interneteintrag
							iqPunkte = iqBerechnen(s);
							
							// Scored levels only. Profi keeps the full iqBerechnen score and
							// Expert gets 90 percent of it, rounded: 101 becomes 91.
							if (status == 1) {
								iqPunkte = (int) Math.round(iqPunkte*0.9);
							}

							// A score above the stored best, in a generated round, is saved
							// together with its round data and counts as a record; otherwise
							// istRekord is cleared for the dialogs.
							if (iqPunkte > liesIqPunkte() && selfChecked == false) {
								istRekord = true;
								schreibeIqPunkte(iqPunkte);
								schreibeRekordDaten(rekordDaten);

							} else {
								istRekord = false;
							}

							
							// An online record first asks for the control sum after 3 s; otherwise
							// the IQ dialog follows after 2 s. Either dialog reads iqPunkte and
							// istRekord when it runs.
							if (spieleHighscores && istRekord && selfChecked == false) {
								controlHandler.postDelayed(controlDialogRunnable, 3000);

							} else {
								iqHandler.postDelayed(iqDialogRunnable, 2000);
							}

							return;
						}


					} else
					{
						// Some digits wrong: the close button and error count are shown, and each
						// box is marked green or red against its correct digit in tip.
						if (soundChecked) {
						mp_nein.start();
						}
						createNumber.setText(getString(R.string.beenden));
						String andStatementError = getString(R.string.andStatementError1) +
								answerError + getString(R.string.andStatementError2);
						endText.setText(andStatementError);
						showTextViewAnimation(endText, endText.getText().toString(), R.color.Red,
								true, 300, 6);

						//Richtige Ziffern gruen, falsche rot darstellen
						for (int i = 0; i < length; i++) {
							if (Integer.parseInt(tip[i].getText().toString()) == Integer.parseInt(answer[i].getText().toString())) {
								answer[i].setBackgroundResource(R.drawable.back_green);
								showTextViewAnimation(answer[i], answer[i].getText().toString(), R.color.Black,
										true, 30, 20);
							}
							else
							{
								answer[i].setBackgroundResource(R.drawable.back_red);
								showTextViewAnimation(answer[i], answer[i].getText().toString(), R.color.Black,
										true, 30, 20);
							}

						}	
						return;
					}

				} else {
					// Beginner with a wrong last digit: the box is cleared and refocused so the
					// digit can be tried again; the round does not end.
					if (status == 0) { // Nur bei Beginner

						if (soundChecked) {
							mp_nein.start();
						}
						String meldung = getString(R.string.leider1) + answer[length - 1].getText().toString() +
								getString(R.string.leider2);

						toastShow(meldung, R.color.Red, nichtBlinken, 300, kurz);
						answer[length - 1].setText("");
						answer[length - 1].requestFocus();
						keyboardOn();
					}
				}
			}
		} else { // Alle Stellen vor der letzten


			// Counts wrong digits seen during this call only; it decides below whether the middle
			// column's sum becomes the control value.
			int controlError = 0;
			for (int i = 0; i < length - 1; i++) {
				if (answer[i].getText().length() > 0 && answer[i].isEnabled()) {
					if (!TextUtils.isDigitsOnly(answer[i].getText())) {
						//Keinen Toast in diesem Fall
						answer[i].setText("");
						answer[i].requestFocus();
						keyboardOn();
						return;	
					}
					answerInt[i] = Integer.parseInt(answer[i].getText().toString());
					if (answerInt[i] != (int) rightAnswerLong[i]) {
						controlError = controlError + 1;
					}	
					// Beginners get feedback per digit and a cleared box on a wrong digit. Experts
					// move on without feedback. Status 2 (the else branch) advances and only keeps
					// the column sum, unseen, for the control value.
					if (status == 0 || status == 1) { // Nur bei Beginnern und Experten


						// A correct beginner digit is confirmed with a toast and sound, its tip is
						// shown, and input moves one box to the left.
						if (answerInt[i] == (int) rightAnswerLong[i] && status == 0) { //Nur fuer status == 0 logisch
							String meldung = getString(R.string.super1) + answer[i].getText().toString() +
									getString(R.string.super2);

							toastShow(meldung, R.color.Blue, nichtBlinken, 300, kurz);
							if (soundChecked) {
								mp_ja.start();
							}
							tip[i].setVisibility(View.VISIBLE);
							answer[i].setEnabled(false);
							answer[i+1].setEnabled(true);
							answer[i+1].requestFocus();	
							keyboardOn();

						}

						// A wrong beginner digit clears its box, which re-enters this method with
						// that box empty. For column 0 the ones digits are highlighted again and
						// the call ends; above it, i steps back so the highlight and tip code
						// below redraws the previous column.
						if (answerInt[i] != (int) rightAnswerLong[i] && status == 0) { //Nur fuer status == 0 logisch
							String meldung = getString(R.string.leider1) + answer[i].getText().toString() +
									getString(R.string.leider2);

							toastShow(meldung, R.color.Red, nichtBlinken, 300, kurz);
							answer[i].setText("");
							answer[i].requestFocus();	
							if (soundChecked) {
								mp_nein.start();
							}
							keyboardOn();
							if (i <= 0) {
								zahl_1[lengthDim_1 - 1].setBackgroundColor(getResources().getColor(R.color.LightGray));
								zahl_2[lengthDim_1 - 1].setBackgroundColor(getResources().getColor(R.color.LightGray));
								return;
							}

							i--;
						} //if (answerInt[i] != (int) rightAnswerLong[i]) ENDE

						// Expert moves on after any digit, with no feedback and the tip hidden.
						if (status == 1) {
							answer[i].setEnabled(false);
							answer[i+1].setEnabled(true);
							answer[i+1].requestFocus();	
							keyboardOn();
							tip[i].setVisibility(View.INVISIBLE);
						}



						// Nach der richtigen Ziffereingabe, Hoch- Setzung der richtigen Box
						if (i < lengthDim_1 - 1 && status < 2) {
							// Highlights the digits that enter the next column, counted from the
							// right of each row: after column i, the lowest i + 2 digits. With
							// lengthDim_1 = 3, column 0 turns boxes 2 and 1 gray, and column 1
							// turns boxes 2, 1 and 0 gray.
							for (int j = 0; j < i + 2; j++) {
								zahl_1[lengthDim_1 - 1 - j].setBackgroundColor(getResources().getColor(R.color.LightGray));
								zahl_2[lengthDim_1 - 1 - j].setBackgroundColor(getResources().getColor(R.color.LightGray));
							}
						}

						// Past the middle the range shrinks from the right: after column i, the 2
						// * lengthDim_1 - i - 2 leftmost boxes. With lengthDim_1 = 3, column 2
						// turns boxes 1 and 0 gray, column 3 only box 0.
						if (i > lengthDim_1 - 2 && status < 2) {
							for (int j = 0; j < 2 * lengthDim_1 - i - 2; j++) {
								zahl_1[2*lengthDim_1 - j - i - 3].setBackgroundColor(getResources().getColor(R.color.LightGray));
								zahl_2[2*lengthDim_1 - j - i - 3].setBackgroundColor(getResources().getColor(R.color.LightGray));
							}	
						}

						// Nach der richtigen Stellenberechnung,
						//anzeigen der Zwischensumme

						tipInt[0] = multiply( part(1, u1), part(1, u2), 0);
						// Column 0 has no incoming carry, so its sum and carry are recomputed on
						// every call; higher columns use the carry stored for the column below.
						// For 123 * 45: column 0 gives 15 and carry 1, column 1 gives 23 and carry
						// 2, column 2 gives 15 and carry 1.
						reminder[0] = modulo( tipInt[0] );


						if (i > 0) {
							tip[i - 1].setVisibility(View.INVISIBLE);
							tip[i - 1].setWidth(zahl_1[0].getWidth());

							tipInt[i] = multiply( part(i + 1, u1), part(i + 1, u2), reminder[i - 1]);
							reminder[i] = modulo( tipInt[i] );

						}

						//Zwischensumme anzeigen
						if (selfChecked) {
							// Self-entered rounds show only the carry as the hint; generated
							// rounds show the full column sum, carry included.
							tip[i].setText(" " +getString(R.string.gemerkt)+ " " + reminder[i] + " ");
						} else {
							tip[i].setText(" " +getString(R.string.zwischenSumme)+ " " + String.valueOf(tipInt[i]) + " ");
						}
						
					} else {
						// Profi keeps the column sum and carry for later columns and the control
						// value but shows nothing, and input moves one box to the left.
						tipInt[i] = multiply( part(i + 1, u1), part(i + 1, u2), i > 0 ? reminder[i - 1] : 0);
						reminder[i] = modulo( tipInt[i] );
						answer[i].setEnabled(false);
						answer[i+1].setEnabled(true);
						answer[i+1].requestFocus();
						keyboardOn();
					}
				
					// When the middle column lengthDim_1 - 1 is accepted at Expert or Profi with
					// no wrong digit counted in this call, its sum becomes the control value, 15
					// for column 2 of 123 * 45. Generated online rounds then show the
					// intermediate-sum dialog, and focus returns to the next answer box.
					if (i == lengthDim_1 - 1 && status > 0 && controlError == 0) {
						controlHighscore = tipInt[lengthDim_1 - 1];
						if (spieleHighscores && selfChecked == false) {
							zwischensummeDialogShow();
							answer[i+1].requestFocus();
						}
					}
				} // schluss initial if
			}// schluss for loop
		} // ende else
	} // private void answer_TextChanged()ENDE



	/**
	 * Stops the clock ticks; the returned title is the last time timerRunnable wrote.
	 */
	private String clockStopAndRead() {
		timerHandler.removeCallbacks(timerRunnable);
		return saati.getTitle().toString();
	}


	private void createTipAndAnswerBoxes() {
		//TIP
		length = String.valueOf(factorA * factorB).length();
		// One tip view and one answer box per product digit. Views are added from the highest
		// index down, so the highest place sits on the left and answer[0], the ones place, on the
		// right; all share one params object with a top margin of 20 dp.
		tip = tipIndex();
		tip_Layout.removeAllViews();
		tip_Layout.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int) (massstab * 20), 0, 0);
		for (int i = 0; i < length; i++) { 
			tip[length - 1 - i].setLayoutParams(params);

			tip[length - 1 - i].setHeight((int)(28 * massstab));
			tip[length - 1 - i].setEnabled(false);
			tip[length - 1 - i].setInputType(InputType.TYPE_CLASS_NUMBER);
			tip[length - 1 - i].setTextColor(getResources().getColor(R.color.Black));
			tip[length - 1 - i].setBackgroundResource(R.drawable.back);
			tip[length - 1 - i].setPadding(0, 0, 0, 0);
			tip[length - 1 - i].setGravity(Gravity.CENTER );
			tip[length - 1 - i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Tips start hidden and are revealed column by column by answer_TextChanged.
			tip[i].setVisibility(View.INVISIBLE);
			tip_Layout.addView(tip[length - 1-i]);
		}

		// ANSWER
		answer = answerIndex();
		answer_Layout.removeAllViews();
		answer_Layout.setGravity(Gravity.RIGHT);


		//Boxen nach Ziffer fuer Antworteingabe

		for (int i = 0; i < length; i++) {
			answer[length - 1 - i].setLayoutParams(params);

			answer[length - 1 - i].setHeight((int)(35 * massstab));
			answer[length - 1 - i].setWidth((int)(24 * massstab));
			answer[length - 1 - i].setEnabled(false);
			answer[length - 1 - i].setInputType(InputType.TYPE_CLASS_NUMBER);
			answer[length - 1 - i].setTextColor(getResources().getColor(R.color.Black));
			answer[length - 1 - i].setBackgroundResource(R.drawable.back);
			answer[length - 1 - i].setPadding(0, 0, 0, 0);
			answer[length - 1 - i].setGravity(Gravity.CENTER );
			answer[length - 1 - i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			answer[length - 1 - i].addTextChangedListener(new Listener_answerTextChanged());
			answer_Layout.addView(answer[length - 1 - i]);

		}

		// Input starts at the ones place; answer_TextChanged moves it one box to the left at a
		// time.
		answer[0].setEnabled(true);
		answer[0].requestFocus();	
		keyboardOn();

		// Beginner and Expert see the two ones digits highlighted for column 0; Profi gets no
		// highlights.
		if (status == 0 || status == 1 ) {
			zahl_1[lengthDim_1 - 1].setBackgroundColor(getResources().getColor(R.color.LightGray));
			zahl_2[lengthDim_1 - 1].setBackgroundColor(getResources().getColor(R.color.LightGray));
		}

	} //private void createTipAndAnswerBoxes()ENDE


	//Nullfelder ergaenzen
	private EditText[] addNullBoxes(int m, int n, EditText[] box) {
		// Returns m new boxes: the first m - n hold "0" and the rest copy the n texts of box in
		// order, so the shorter factor is right-aligned. Needs m >= n, and the returned views are
		// not yet attached to any layout.
		EditText[] temp = new EditText[m];
		for (int i = 0; i < m; i++) {
			temp[i] = new EditText(this);
		}
		for (int i = 0; i < m - n; i++) {
			temp[i].setText("0");
		}
		for (int i = m - n; i < m; i++) {
			temp[i].setText(box[i - m + n].getText());
		}
		return temp;
	}






	//Alles neuvorbereiten
	public void neuStart() {
		loadActivity();
	}


	/**
	 * Used for both factor rows, so the second row also starts with lengthDim_1 boxes.
	 */
	private EditText[] dim1Index() {
		EditText[] dim = new EditText[lengthDim_1];
		for (int i = 0; i < lengthDim_1; i++) {
			dim[i] = new EditText(this);
		}
		return dim;
	}



	/**
	 * With length 0 the current array is returned unchanged and no new boxes are made.
	 */
	private EditText[] answerIndex() {
		if (length > 0) {
			answer = new EditText[length];
			for (int i = 0; i < length; i++) {
				answer[i] = new EditText(this);
			}
		}
		return answer;
	}


	private TextView[] tipIndex () {
		if (length > 0) {
			tip = new TextView[length];
			for (int i = 0; i < length; i++) {
				tip[i] = new TextView(this);
			}	
		}
		return tip;
	}



	/**
	 * Hides the system keyboard for the focused window or, with no focused view, asks the window
	 * to start with it hidden; the game takes its digits from its own keypad.
	 */
	private void keyboardAusblenden() {

		InputMethodManager inputManager =   (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if ( getCurrentFocus() != null){		
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);	
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/**
	 * Forces the system keyboard on; controlDialogShow uses it for the control entry, which the
	 * in-app keypad does not serve.
	 */
	private void KeyboardEinblenden() {
		InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_FORCED);
	}

	//Setzt alle Positionen der Eingangsboxen zurueck
	private void numbersClear() {	

		if (zahl_1 != null && zahl_2 != null) {	
			for (int i = 0; i < lengthDim_1; i++) {
				zahl_1[i].setText("");
			}
			for (int i = 0; i < lengthDim_2; i++) {
				zahl_2[i].setText("");
			}
		} else {
			return;
		}
	}


	//Setzt alle Positionen der Ergebnisboxen zurueck
	private void settingClear() {
		if (zahl1_Layout != null) {zahl1_Layout.removeAllViews();}
		if (zahl2_Layout != null) {zahl2_Layout.removeAllViews();}
		if (tip_Layout != null) {tip_Layout.removeAllViews();}
		if (answer_Layout != null) {answer_Layout.removeAllViews();}
		if (statement2 != null) {statement2.setVisibility(View.INVISIBLE);}
		if (dim1 != null) {dim1.setText("");}
		if (dim2 != null) {dim2.setText("");}
	}



	// Eigener Toast mit Layout
	private void toastShow(String text, int textColor, Boolean blinking, long duration, 
			Boolean longTime) {
			
		// Hides the tip and answer rows while the toast shows; run() makes them visible again 2000
		// ms later through handler, whatever duration the toast has.
		tip_Layout.setVisibility(View.INVISIBLE);
		answer_Layout.setVisibility(View.INVISIBLE);


		// Inflates the custom toast layout into a view that serves as the toast's content.
		View layout = getLayoutInflater().inflate(R.layout.toastlayout,
				(ViewGroup) findViewById(R.id.toastMessageTeil));
		toast_Layout = (LinearLayout) layout.findViewById(R.id.toast_Layout);
		toastMessageText = (TextView) layout.findViewById(R.id.helpText);
		toastMessageText.setText(text);
		toastMessageText.setTextColor(getResources().getColor(textColor));
		// Blinking fades the text in and out for as long as the toast is visible.
		if (blinking) {
			toastBlinkingText(duration);
		}
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0,0);
		if (longTime) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setView(layout);
		toast.show();
		handler.postDelayed(this, 2000);
	}



	// Blendet die Boxen nach dem Toast wieder ein
	@Override
	public void run() {
		tip_Layout.setVisibility(View.VISIBLE);
		answer_Layout.setVisibility(View.VISIBLE);
	}


	/**
	 * Builds a new IQ dialog on every call. The checks run in order and later ones overwrite
	 * iqStand, so the self-entry message wins over the record messages. Only a record in generated
	 * online play keeps both buttons; every other case shows a single continue button.
	 */
	private void iqDialogShow(int iqPunkte, Boolean textColor) {

		//IqShow
		iqDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		iqDialog.setContentView(R.layout.iqdialog);

		iqAktualisiert = (TextView) iqDialog.findViewById(R.id.iqAktualisiert);
		iqOkButton = (Button) iqDialog.findViewById(R.id.iqOkButton);
		iqOkButton.setOnClickListener(new Listener_iqButtons());
		iqNoButton = (Button) iqDialog.findViewById(R.id.iqNoButton);
		iqNoButton.setOnClickListener(new Listener_iqButtons());
		String  iqStand = "";

		iqAktualisiert.setVisibility(View.VISIBLE);

		if (istRekord && spieleHighscores && selfChecked == false) {

			iqStand = getString(R.string.iqAktualisiert_1) +
					iqPunkte +	getString(R.string.iqAktualisiert_2) +
					"\n\r"+ getString(R.string.fragen);
		}
		if (istRekord && spieleHighscores == false && selfChecked == false) {

			iqStand = getString(R.string.iqAktualisiert_1) +
					iqPunkte +	getString(R.string.iqAktualisiert_2);
			iqNoButton.setVisibility(View.GONE);
			iqOkButton.setText(R.string.weiter);
		}
		if (istRekord == false) {
			iqStand = getString(R.string.iqWert)+iqPunkte+ getString(R.string.punkte) +
					getString(R.string.weniger);
			iqNoButton.setVisibility(View.GONE);
			iqOkButton.setText(R.string.weiter);

		}
		if (selfChecked == true) {

			iqStand = getString(R.string.iqNichtMoeglich);
			iqNoButton.setVisibility(View.GONE);
			iqOkButton.setText(R.string.weiter);

		}

		iqAktualisiert.setText(iqStand);

		// The caller passes istRekord here, so records are shown in dark magenta and other results
		// in black.
		if (textColor) {
			iqAktualisiert.setTextColor(getResources().getColor(R.color.DarkMagenta));
		} else {
			iqAktualisiert.setTextColor(getResources().getColor(R.color.Black));
		}
		iqDialog.show();

		keyboardAusblenden();
	}




	/**
	 * The score travels as a string extra named iqPunkte.
	 */
	private void publishShow() {
		Intent publishScreen = new Intent(this, PublishActivity.class);
		publishScreen.putExtra("iqPunkte", Integer.toString(iqPunkte));
		startActivity(publishScreen);
	}


	// Fuer den animierten Hellwechsel des toastBlinkingText
	private void toastBlinkingText(long duration) {

		// Fades in and out without end; the animation stops only when the toast view goes away.
		// Each half cycle lasts duration ms.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(duration); 
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		toastMessageText.startAnimation(anim);
	}

	/**
	 * Sets text and colour, and with blinking runs an alpha animation repeatCount extra times in
	 * reverse: with 6 and 300 ms that is 7 runs, about 2.1 s.
	 */
	private void showTextViewAnimation(TextView view, String text, int textColor, Boolean blinking,
			long duration, int repeatCount) {


		view.setText(text);
		view.setTextColor(getResources().getColor(textColor));
		if (blinking) {
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(duration); 
			anim.setStartOffset(20);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(repeatCount);
			view.startAnimation(anim);
		}
	}


	/**
	 * The listener compares root and view heights on each later layout pass and treats a
	 * difference above 100 px as a shown keyboard; the returned value is whatever the last pass
	 * stored.
	 */
	private boolean keaboardShown() {


		final View activityRootView = findViewById(R.layout.main);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override public void onGlobalLayout() {
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 100) {
					keaboardShown = true;
				}
				else {
					keaboardShown = false;
				}						 
			}       	
		});		
		return keaboardShown;
	}




	//Die Daten vom Setting auslesen und agieren
	private void settingReadAndRun() {
		
		// Applies the dialog: Beginner sets status 0 and its label directly, while Expert, Profi,
		// reset, best value, sound and both online options each open kaufenDialog and leave their
		// settings as they were. Self entry is read into selfChecked and its label.
		int selectedId = radio.getCheckedRadioButtonId();

		switch (selectedId) {
		case R.id.Beginner:
			status = 0;
			spielerStatus = getString(R.string.beginnerPlays);
			break;
		case R.id.Expert: 
			kaufenDialogShow();
			break;
		case R.id.Profi:
			kaufenDialogShow();
			break;
		}
		
		if (reset.isChecked()) {
		kaufenDialogShow();
		}

		if (rekordSehen.isChecked()){
			kaufenDialogShow();
		}

		if (soundOn.isChecked()) {
			kaufenDialogShow();
		}




		if ( zeigeInternetHighscores.isChecked()) {	
			kaufenDialogShow();
		}


		selfChecked = selfEnter.isChecked();
		selfStatus = selfChecked ? getString(R.string.selfEntered) : "";

		if ( spieleInternetHighscores.isChecked()) {
			kaufenDialogShow();
		}



		// The bottom line shows player, level and either the highscore note or the self-entry
		// note.
		if (spieleHighscores) {
			bottomText.setText(spielerStartName + " " + spielerStatus + getString(R.string.forHighscore));
		} else {
			bottomText.setText(spielerStartName + " " + spielerStatus + selfStatus);
		}
		
		// Closes the dialog and starts the setup step: dim1 enabled and focused, dim2 locked until
		// a dimension is given.
		settingDialog.dismiss();
		spielBereich.setVisibility(View.VISIBLE);
		gridZahlenBlock.setVisibility(View.INVISIBLE);
		dim1.setEnabled(true);
		
		showTextViewAnimation(kopfText, getString(R.string.kopfText2), R.color.Red, true, 300, 6);
		dim1.requestFocus();
		dim2.setEnabled(false);
		keyboardOn();
		
	}



	/**
	 * Same setup step as the end of settingReadAndRun, but for the current level and without the
	 * dialog; each level sets the matching label for the bottom line.
	 */
	private void spielenRun() {

		switch (status) {
		case 0:
			spielerStatus = getString(R.string.beginnerPlays);
			break;
		case 1:
			spielerStatus = getString(R.string.expertPlays);
			break;
		case 2:
			spielerStatus = getString(R.string.profiPlays);
		default:
		}
		if (spieleHighscores) {
			bottomText.setText(spielerStartName + " " + spielerStatus + getString(R.string.forHighscore));
		} else {
			bottomText.setText(spielerStartName + " " + spielerStatus + selfStatus);
		}
		
		spielBereich.setVisibility(View.VISIBLE);
		gridZahlenBlock.setVisibility(View.INVISIBLE);
		dim1.setEnabled(true);
		
		showTextViewAnimation(kopfText, getString(R.string.kopfText2), R.color.Red, true, 300, 6);
		dim1.requestFocus();
		dim2.setEnabled(false);
		keyboardOn();
	
		
	}

	/**
	 * Back sends the user to the home screen instead of finishing this activity, so the activity
	 * stays in place underneath.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	//Hilfe-Dialog

	public void helpDialogShow(int intText) {

		//HilfeDialog
		helpDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// The help text is a string resource rendered as HTML; closing by the play button or by
		// Back rebuilds the screen.
		helpDialog.setContentView(R.layout.help_layout);
		helpText = (TextView) helpDialog.findViewById(R.id.helpText);
		helpText.setText(getHtmlSpanned(intText));


		Button button = (Button) helpDialog.findViewById(R.id.playButton);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				helpDialog.dismiss();
				neuStart();
			}
		});
		helpDialog.show();

		helpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
					result = true;
					neuStart();
				}
				return result;

			}
		}); 		
	}


	/**
	 * Puts subText1 and subText2 in place of the tags {1} and {2} and styles them; the second
	 * offset is taken after the first replacement, so it matches the final text. "x{1}y{2}" with
	 * "ab" and "cd" gives "xabycd" with spans [1,3) and [4,6). text must contain {1}.
	 */
	private SpannableString formatStyles(String text,
			String subText1, int style1, String subText2, int style2 ) {

		String tag1 = "{1}";
		int startLocation1 = text.indexOf(tag1);
		String s = text.replace(tag1, subText1);
		String tag2 = "{2}";
		int startLocation2 = s.indexOf(tag2);
		String s1;
		if (subText2 != null && subText2.equals("") == false) {
			s1 = s.replace(tag2, subText2);
		} else {
			s1 = s;
		}

		SpannableString styledText = new SpannableString(s1);

		styledText.setSpan(new TextAppearanceSpan(this, style1), 
				startLocation1, startLocation1 + subText1.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (subText2 != null && subText2.equals("") == false) {
			styledText.setSpan(new TextAppearanceSpan(this, style2), 
					startLocation2, startLocation2 + subText2.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return styledText;
	}

	private Spanned getHtmlSpanned(int stringResid) {
		String str = getString(stringResid);
		return Html.fromHtml(str);
	}
	
	
	/**
	 * Shows the in-app digit keypad and hides the system keyboard, so digits come from the keypad
	 * buttons.
	 */
	private void keyboardOn() {
		keaboardPortrait.setVisibility(View.VISIBLE);
		keyboardAusblenden();
	}
	
	private void keyboardOff() {
		keaboardPortrait.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * GONE frees the keypad's space in the layout, while keyboardOff's INVISIBLE keeps it.
	 */
	private void keyboardGone() {
		keaboardPortrait.setVisibility(View.GONE);
	}


	/**
	 * Stops the clock ticks while the activity is in the background; onResume rebuilds the screen
	 * and clockOn starts the clock again with the next round.
	 */
	@Override
	public void onPause() {
		super.onPause();
		timerHandler.removeCallbacks(timerRunnable);
	}


	/**
	 * Score from the digit counts and the solving time: faktor falls from 1.0 by 0.1 per digit of
	 * length difference, and any other difference leaves 0. With lengthDim_1 = 3, lengthDim_2 = 2
	 * and 40 s: faktor 0.9, dim 5, (50 - 80 / 5) * 0.9 = 30.6, rounded 31, result 101.
	 */
	public static int iqBerechnen(int zeit) {
		double faktor = 0;

		if (lengthDim_1 - lengthDim_2 == 0) {faktor = 1.0;}
		if (lengthDim_1 - lengthDim_2 == 1) {faktor = 0.9;}
		if (lengthDim_1 - lengthDim_2 == 2) {faktor = 0.8;}
		if (lengthDim_1 - lengthDim_2 == 3) {faktor = 0.7;}
		if (lengthDim_1 - lengthDim_2 == 4) {faktor = 0.6;}
		if (lengthDim_1 - lengthDim_2 == 5) {faktor = 0.5;}
		if (lengthDim_1 - lengthDim_2 == 6) {faktor = 0.4;}
		if (lengthDim_1 - lengthDim_2 == 7) {faktor = 0.3;}
		if (lengthDim_1 - lengthDim_2 == 8) {faktor = 0.2;}


		int dim = lengthDim_1 + lengthDim_2;

		//IQ
		int temp = (int) Math.round(((dim * 10) - (zeit * 2 / dim)) * faktor);
		// The raw value is clamped to 0..180, so the result lies between 70 and 250; zeit * 2 /
		// dim is integer division.
		int temp2 = 0;
		if (temp > 0 && temp < 180) {
			temp2 = temp;
		}
		if (temp >= 180) {
			temp2 = 180;
		}

		if (temp <= 0) {
			temp2 = 0;
		}

		return 70 + temp2;
	}

	private void startNameEintragen(){
		Intent startScreen = new Intent(this, PublishActivity.class);
		startActivity(startScreen);
	}


	/**
	 * Player name from the SPIELERDATEN file, or an empty string when none is stored.
	 */
	private String liesSpielerName() {
		SharedPreferences pref = getSharedPreferences("SPIELERDATEN", Context.MODE_PRIVATE);
		return pref.getString("VORNAME", "");
	}


	/**
	 * Returns 0 when nothing is stored, so in generated play the first scored round, which
	 * iqBerechnen scores at 70 or more, counts as a record.
	 */
	private int liesIqPunkte() {
		SharedPreferences pref = getSharedPreferences("GAME", Context.MODE_PRIVATE);
		return pref.getInt("IQPUNKTE", 0);
	}


	/**
	 * commit writes synchronously, so a following liesIqPunkte sees the new value.
	 */
	private void schreibeIqPunkte(int iqPunkte) {
		SharedPreferences pref = getSharedPreferences("GAME", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt("IQPUNKTE", iqPunkte);
		editor.commit();
	}


	private void clearSpielerDaten() {
		SharedPreferences pref = getSharedPreferences("SPIELERDATEN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("VORNAME", "");
		editor.putString("NAME", "");
		editor.putString("STADT", "");
		editor.putString("LAND", "");
		editor.putString("SPIELERNAME", "");
		editor.commit();
	}


	/**
	 * Fills the best-result dialog from the stored record, best score and player data; an empty
	 * first name leaves the name line blank.
	 */
	private void bestWertDialogShow() {

		bestWertDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		bestWertDialog.setContentView(R.layout.bestwert_dialog);

		TextView  rekordSpielerDaten = (TextView) bestWertDialog.findViewById(R.id.rekordSpielerDaten);
		TextView  iqPunkteZahl = (TextView) bestWertDialog.findViewById(R.id.iqPunkteZahl);
		TextView  rangsZahl = (TextView) bestWertDialog.findViewById(R.id.rangsZahl);
		TextView  zeitZahl = (TextView) bestWertDialog.findViewById(R.id.zeitZahl);
		TextView  datumZahl = (TextView) bestWertDialog.findViewById(R.id.datumZahl);

		String[] rekord = liesRekordDaten();
		int iq = liesIqPunkte();
		String[] spielerDaten = liesHighscoreSpielerDaten();

		if (spielerDaten[0].length() == 0) {
			rekordSpielerDaten.setText("");}
		else {
			rekordSpielerDaten.setText(" " + spielerDaten[0] + " " + spielerDaten[1]);
		}
		iqPunkteZahl.setText(" " + Integer.toString(iq));
		rangsZahl.setText(" " + rekord[0] + "x" + rekord[1]);
		zeitZahl.setText(" " + rekord[2] + " sec");
		datumZahl.setText(" " + rekord[3]);

		Button okButton = (Button) bestWertDialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new Listener_bestWertOkButton());
		bestWertDialog.show();
	}


	/**
	 * The date pattern gives day.month.two-digit year, the AM/PM marker and hour kk with minutes;
	 * its first 8 characters are the dd.MM.yy part.
	 */
	public static String[] rekordDatenBerechnen(int lengthdim1, int lengthdim2, int zeit) {
		String datum = DateFormat.format("dd.MM.yy, a kk:mm", new Date()).toString();
		String rekord[] = {Integer.toString(lengthdim1), Integer.toString(lengthdim2),
				Integer.toString(zeit), datum};
		return rekord;
	}


	/**
	 * Builds the online entry strings from stored player and record data; the stored date must
	 * hold at least 8 characters, since substring(0, 8) takes its date part.
	 */
	public String[] internetRekordDatenBerechnen(int iq) {
		String[] rek = liesRekordDaten();
		String[] spieler = liesHighscoreSpielerDaten();
		String rekord[] = {spieler[0] + " " + spieler[1] + ", " +spieler[2] + "/" +spieler[3] + ", " ,
				Integer.toString(iq), 
				"IQ-"+Integer.toString(iq) + ", " +rek[0]+"x"+rek[1]+ " in " + rek[2] +" sec, on "
						+ rek[3].substring(0, 8)};
		return rekord;
	}


	/**
	 * Stores one record under four keys in the REKORDDATEN file, overwriting the previous one.
	 */
	private void schreibeRekordDaten(String[] rekord) {
		SharedPreferences pref = getSharedPreferences("REKORDDATEN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("RANG1", rekord[0]);
		editor.putString("RANG2", rekord[1]);
		editor.putString("ZEIT", rekord[2]);
		editor.putString("DATUM", rekord[3]);
		editor.commit();
	}

	private void clearRekordDaten() {
		SharedPreferences pref = getSharedPreferences("REKORDDATEN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("RANG1", "");
		editor.putString("RANG2", "");
		editor.putString("ZEIT", "");
		editor.putString("DATUM", "");
		editor.commit();
	}

	/**
	 * Unset keys come back as empty strings.
	 */
	private String[] liesRekordDaten() {
		String[] rekord = new String[4];
		SharedPreferences pref = getSharedPreferences("REKORDDATEN", Context.MODE_PRIVATE);
		rekord[0] = pref.getString("RANG1", "");
		rekord[1] = pref.getString("RANG2", "");
		rekord[2] = pref.getString("ZEIT", "");
		rekord[3] = pref.getString("DATUM", "");

		return rekord;
	}




	private String[] liesHighscoreSpielerDaten() {
		SharedPreferences pref = getSharedPreferences("SPIELERDATEN", Context.MODE_PRIVATE);
		String[] daten = {pref.getString("VORNAME", ""),
		pref.getString("NAME", ""),
		pref.getString("STADT", ""),
		pref.getString("LAND", "")};
		return daten;
	}


	/**
	 * The dialog's only button uses the shared listener, which for any id other than
	 * controlOkButton just dismisses this dialog.
	 */
	private void zwischensummeDialogShow() {

		zwischensummeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		zwischensummeDialog.setContentView(R.layout.zwischensumme_dialog);

		Button zwischensummeOkButton = 
				(Button) zwischensummeDialog.findViewById(R.id.zwischensummeOkButton);
		zwischensummeOkButton.setOnClickListener(new Listener_zwischensummeFertigButton());

		zwischensummeDialog.show();
	}


	/**
	 * Acts by its current label: the close label finishes the activity, the settings label
	 * rebuilds the screen, opens the settings and changes the label to close, and any other label
	 * just rebuilds the screen.
	 */
	public class NeuStart implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (neuStart.getText().toString() == getString(R.string.beenden)) {
				finish();
			} else if (neuStart.getText().toString() == getString(R.string.settings)) {
				kopfText.setText("");
				keyboardAusblenden();
				neuStart();
				settingDialogShow();
				neuStart.setText(getString(R.string.beenden));
			}
			else {
				neuStart();
			}
		}
	}
	

	
	/**
	 * Sizes the control field to the digit count of the value: 18 dp per digit, or 22 dp per digit
	 * for two digits. At density 2 a three-digit value gives 108 px and a two-digit value 88 px.
	 */
	private void controlDialogShow() {

		int zahlenCount = String.valueOf(controlHighscore).length();
		int breiteM = Math.round(30 * massstab * zahlenCount);
		if (zahlenCount == 1) { 
			breiteM = Math.round(30 * massstab * zahlenCount);
			}
		int breiteA;
		if (zahlenCount == 2) {
			breiteA = Math.round(22 * massstab * zahlenCount);
		} else { 
			breiteA = Math.round(18 * massstab * zahlenCount);
		}
		controlText.getLayoutParams().width = breiteA;

		controlText.requestFocus();

		Button controlOkButton = 
				(Button) controlDialog.findViewById(R.id.controlOkButton);
		controlOkButton.setOnClickListener(new Listener_zwischensummeFertigButton());


		keyboardGone();
		// The flag is cleared here as well, so a rebuild while this dialog is open does not
		// schedule it again.
		landscapeAufruf = false;

		controlDialog.show();

		FrameLayout v = (FrameLayout) controlDialog.findViewById(R.id.control_wurzel);
		v.startAnimation(animationEinblenden);

		// The system keyboard is forced on because the in-app keypad was removed above and does
		// not write into the control field.
		KeyboardEinblenden();

	}
	
	
	
	//zwischensummeDialog und controlDialog OnClick-Listener
	
	public class Listener_zwischensummeFertigButton implements OnClickListener {

		/**
		 * Shared by the intermediate-sum and control dialogs and told apart by view id. A matching
		 * control entry schedules the IQ dialog after 2 s; an empty or wrong entry shows an error
		 * toast and rebuilds the screen, so no score dialog follows.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.controlOkButton) {
				keyboardAusblenden();
				if (controlText.getText().length() > 0  && controlHighscore 
						== Integer.valueOf(controlText.getText().toString())) {
					iqHandler.postDelayed(iqDialogRunnable, 2000);
					controlDialog.dismiss();
					keyboardAusblenden();
				} else {
					toastShow(getString(R.string.falscheZwischenzahl), R.color.Red, nichtBlinken, 300, lang);
					controlDialog.dismiss();
					neuStart();
				}	
			} else {
				zwischensummeDialog.dismiss();
			}
		}
	}
	
	
	
	
	//settingOkButton-Listener
	
	public class Listener_settingOkButton implements OnClickListener {
		@Override
		public void onClick(View v) {
			settingReadAndRun();
		}
	}


	public class Listener_dim1TextChanged implements TextWatcher {
		/**
		 * Only afterTextChanged acts, so the handler sees the text after the change is complete.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			dim1_TextChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}


	public class Listener_dim2TextChanged implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			dim2_TextChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}


	public class Listener_number1TextChanged implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			number1_TextChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}


	public class Listener_number2TextChanged implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			number2_TextChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}


	public class Listener_answerTextChanged implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			answer_TextChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Reads iqPunkte and istRekord when it runs, not when it is posted.
	 */
	public Runnable iqDialogRunnable = new Runnable() {
		@Override
		public void run() {
			iqDialogShow(iqPunkte, istRekord);
		}
	};

	/**
	 * Posted with a delay by answer_TextChanged and loadActivity.
	 */
	public Runnable controlDialogRunnable = new Runnable() {
		@Override
		public void run() {
			controlDialogShow();
		}
	};


	/**
	 * Shows the time since startTime as minutes and zero-padded seconds, 75 s as "1:15", and
	 * reposts itself every 500 ms so each new second appears within half a second.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			int s = (int)((System.currentTimeMillis() - startTime) / 1000);
			int m = s / 60;
			s = s % 60;		
			saati.setTitle(String.format("%d:%02d", m, s));
			timerHandler.postDelayed(this, 500);
		}
	};


	/**
	 * Stores the current epoch seconds plus lizenzDays * 86400 as the new limit.
	 */
	private void lizenzZeitSchreiben() {

		long t = ( System.currentTimeMillis() / 1000) + (86400 * lizenzDays);
		SharedPreferences pref = getSharedPreferences("TIMELIMIT", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putLong(timeLimit, t);
		editor.commit();
	}


	private void clearLizenzLimit(String limit) {
		SharedPreferences pref = getSharedPreferences("TIMELIMIT", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putLong(limit, 0);
		editor.commit();
	}


	/**
	 * An absent limit reads as 0; that value, or 300000, makes it write a new limit, and the
	 * stored value is read again so the new limit is returned.
	 */
	private Long liesLizenzLimit() {
		SharedPreferences pref = getSharedPreferences("TIMELIMIT", Context.MODE_PRIVATE);
		zeitLimit = pref.getLong(timeLimit, 0);
		if (zeitLimit == 0 || zeitLimit == 300000) {
			lizenzZeitSchreiben();
		}
		return pref.getLong(timeLimit, 0);
	}

	/**
	 * The license counts as valid while the current epoch second is below the stored limit.
	 */
	private Boolean lizenzGueltig() {
		Boolean gueltig = false;
		aktuelleZeitInSec = (new Date().getTime())/ 1000;
		lizenzZeitInSec = liesLizenzLimit();
		if (aktuelleZeitInSec < lizenzZeitInSec ) gueltig = true; else gueltig = false;
		return gueltig;

	}
	
	/**
	 * A one-button alert whose confirmation closes both the dialog and the activity.
	 */
	private void alertDialogShow(String text) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		
		DialogInterface.OnClickListener positivListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		};
		
		builder.setPositiveButton("akzeptiert", positivListener);
		builder.show();
	}
	

	/**
	 * Builds a fresh dialog on each call and keeps it in kaufenDialog, where
	 * Listener_kaufenOkButton finds it to dismiss.
	 */
	private void kaufenDialogShow() {

		kaufenDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		kaufenDialog.setContentView(R.layout.kaufen_dialog);
		Button kaufenOkButton = 
				(Button) kaufenDialog.findViewById(R.id.kaufenOkButton);
		kaufenOkButton.setOnClickListener(new Listener_kaufenOkButton());
		kaufenDialog.show();
	}	
	
	
	//kaufenDialog OnClick-Listener

	public class Listener_kaufenOkButton implements OnClickListener {
		@Override
		public void onClick(View v) {
			kaufenDialog.dismiss();
		}
	}
	
	//bestWertDialog OnClick-Listener
	
	public class Listener_bestWertOkButton implements OnClickListener {
		@Override
		public void onClick(View v) {
			bestWertDialog.dismiss();
		}
	}
	
		
	
	//iqDialog OnClick-Listener
	
	public class Listener_iqButtons implements OnClickListener {

		/**
		 * Both buttons close the dialog; only OK after an online record opens PublishActivity with
		 * the score.
		 */
		@Override
		public void onClick(View v) {


			if (v.getId() == R.id.iqOkButton) {
				if (istRekord && spieleHighscores) {
					publishShow();
				}
			}
			iqDialog.dismiss();
		}		
	}
	
	
	
	
	/**
	 * Releases the three players; loadActivity has created them by the time the activity can be
	 * destroyed.
	 */
	@Override 
	public void onDestroy(){
		mp_ja.release();
		mp_nein.release();
		mp_sazeimo.release();
		super.onDestroy();
	}
	
	
	
	//buttons OnClick listener
	
	public class Listener_keyboard implements OnClickListener {
		@Override
		public void onClick(View v) {


			// Finds the focused box; a later match wins, and et keeps its last target when nothing
			// matches. Before a round the arrays still hold null slots, so hasFocus throws and the
			// catch keeps the previous target.
			try {
				if (root.hasFocus()) {
					et = et1;
				}
				if (dim1.hasFocus()) {
					et = dim1;
				}
				if (dim2.hasFocus()) {
					et = dim2;
				}
				for (int i = 0; i < lengthDim_1; i++) {
					if (zahl_1[i].hasFocus()) {
						et = zahl_1[i];
					}
					if (zahl_2[i].hasFocus()) {
						et = zahl_2[i];
					}					
				}

				for (int i = 0; i < length; i++) {
					if (answer[i].hasFocus()) {
						et = answer[i];
					}	
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


			// Each press replaces the whole text with one digit instead of appending, so every box
			// holds a single digit and the box's watcher fires once per press.
			if (et != null) {

				if (v.getId() == button0.getId()) {
					et.setText("0"); 
				} else if (v.getId() == button1.getId()) {
					et.setText("1");
				} else if (v.getId() == button2.getId()) {
					et.setText("2");
				} else  if (v.getId() == button3.getId()) {
					et.setText("3");
				} else if (v.getId() == button4.getId()) {
					et.setText("4");
				} else if (v.getId() == button5.getId()) {
					et.setText("5");
				} else if (v.getId() == button6.getId()) {
					et.setText("6");
				} else if (v.getId() == button7.getId()) {
					et.setText("7");	
				} else if (v.getId() == button8.getId()) {
					et.setText("8");
				} else if (v.getId() == button9.getId()) {
					et.setText("9");
				} 

			}
		}
	}



	
}
