/*
 * Runs one long-multiplication round in landscape. onCreate rebuilds the digit arrays of both
 * factors and of their product from StartActivity's static fields, lays them out as boxes and
 * enables only the units box of the answer. Each key press from ziffer fills the one enabled box,
 * and its TextWatcher calls answer_TextChanged, which judges the digit by status, carries into the
 * next column and enables the box to the left. The last box calls rundeBeenden, which stops the
 * clock, grades every box and, for a new expert or profi record, stores it and returns to
 * StartActivity.
 */
package de.tormelor.ufaso_zahlenspiel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Plays a round whose first factor is too long for the portrait screen. StartActivity has drawn
 * or read factorA and factorB and passes their lengths as the extras lengthDim_1 and lengthDim_2.
 * The rules per status are those of StartActivity.answer_TextChanged.
 */
public class LandscapeActivity extends Activity {

	private TextView kopfText, uhr, endText, tipText;
	/**
	 * One box per product digit, with the same index as in rightAnswer; at most one box is enabled
	 * at a time, because a box is disabled before the next one is enabled.
	 */
	private EditText[] answer;
	/**
	 * Digits units first: both factors padded to lengthDim_1 digits, and the product.
	 */
	private int[] u1, u2, rightAnswer;
	private int length;
	/**
	 * The carry of the last accepted column into the next one.
	 */
	private int reminder;
	private long anfangsZeit;
	private Handler timerHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landscape);
		// The lengths arrive as strings and are written back into StartActivity's static fields,
		// which the layout loops, the subtotal check and the closing text below read. A missing or
		// non-numeric extra makes parseInt throw here.
		StartActivity.lengthDim_1 = Integer.parseInt(getIntent().getStringExtra("lengthDim_1"));
		StartActivity.lengthDim_2 = Integer.parseInt(getIntent().getStringExtra("lengthDim_2"));

		kopfText = (TextView) findViewById(R.id.kopfText);
		uhr = (TextView) findViewById(R.id.uhr);
		endText = (TextView) findViewById(R.id.endText);
		((TextView) findViewById(R.id.bottomText)).setText(StartActivity.spielerStartName + " "
				+ StartActivity.spielerStatus + StartActivity.selfStatus);
		kopfText.setText(getString(R.string.spielVerlauf1) + StartActivity.lengthDim_1
				+ getString(R.string.spielVerlauf2) + StartActivity.lengthDim_2
				+ getString(R.string.spielVerlauf3));

		// Zero-padding both factors to lengthDim_1 digits gives u2 as many entries as u1, so one
		// column index is valid in both: with lengthDim_1 = 7, factorB 42 becomes "0000042".
		String format = "%0" + StartActivity.lengthDim_1 + "d";
		u1 = StartActivity.getIntegerValue(String.format(format, StartActivity.factorA));
		u2 = StartActivity.getIntegerValue(String.format(format, StartActivity.factorB));
		// The product is not padded, so length is its own digit count: 1234567 × 42 = 51851814
		// gives 8 boxes.
		rightAnswer = StartActivity.getIntegerValue(
				String.valueOf(StartActivity.factorA * StartActivity.factorB));
		length = rightAnswer.length;

		LinearLayout zahl1 = (LinearLayout) findViewById(R.id.Zahl1);
		LinearLayout zahl2 = (LinearLayout) findViewById(R.id.Zahl2);
		// Adding from the highest index down puts the most significant digit leftmost in each row.
		for (int i = StartActivity.lengthDim_1 - 1; i >= 0; i--) {
			zahl1.addView(box(new TextView(this), String.valueOf(u1[i])));
			zahl2.addView(box(new TextView(this), String.valueOf(u2[i])));
		}
		tipText = new TextView(this);
		((LinearLayout) findViewById(R.id.tip_Layout)).addView(tipText);

		// The product's boxes from the units up: answer[0] is the rightmost one and takes input
		// first.
		LinearLayout answer_Layout = (LinearLayout) findViewById(R.id.answer_Layout);
		answer = new EditText[length];
		for (int i = length - 1; i >= 0; i--) {
			answer[i] = box(new EditText(this), "");
			// Only answer[0] starts enabled; ziffer and answer_TextChanged rely on that to find
			// the box that takes the next key.
			answer[i].setEnabled(i == 0);
			// Each listener keeps its box's index, so answer_TextChanged knows which digit of
			// rightAnswer to compare.
			answer[i].addTextChangedListener(new Listener_answerTextChanged(i));
			answer_Layout.addView(answer[i]);
		}
		answer[0].requestFocus();

		anfangsZeit = System.currentTimeMillis();
		timerHandler.post(timerRunnable);
	}

	/**
	 * Generic, so one styling routine serves both the fixed digit TextViews and the answer
	 * EditTexts and hands back the same typed view; sizes scale with StartActivity.massstab.
	 */
	private <T extends TextView> T box(T view, String text) {
		view.setText(text);
		view.setHeight((int) (35 * StartActivity.massstab));
		view.setWidth((int) (24 * StartActivity.massstab));
		view.setPadding(0, 0, 0, 0);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundResource(R.drawable.back);
		view.setTextColor(getResources().getColor(R.color.Black));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		return view;
	}

	/**
	 * android:onClick of the digit keys: the key's digit replaces the text of the one enabled
	 * answer box.
	 */
	public void ziffer(View taste) {
		// Once rundeBeenden has run no box is enabled, so further key presses change nothing.
		for (EditText box : answer) {
			if (box.isEnabled()) {
				box.setText(((Button) taste).getText());
				return;
			}
		}
	}

	// A digit in box i: beginners only get past a right one, experts and profis always move on.
	private void answer_TextChanged(int i) {
		// Clearing a wrong digit fires the watcher again with empty text, and finished boxes are
		// disabled; both cases return here, so each digit is judged once.
		if (answer[i].getText().length() == 0 || !answer[i].isEnabled()) {
			return;
		}
		int status = StartActivity.status;
		int ziffer = Integer.parseInt(answer[i].getText().toString());
		// A beginner's wrong digit leaves the box enabled and empty for another try, and the carry
		// is left untouched.
		if (status == 0 && ziffer != rightAnswer[i]) {
			toast(getString(R.string.leider1) + ziffer + getString(R.string.leider2));
			answer[i].setText("");
			return;
		}
		answer[i].setEnabled(false);
		// The leftmost box ends the round; no carry or tip is needed past it.
		if (i == length - 1) {
			rundeBeenden();
			return;
		}

		// Column sum of column i with the carry of column i - 1.
		int tipInt = StartActivity.multiply(StartActivity.part(i + 1, u1),
				StartActivity.part(i + 1, u2), reminder);
		reminder = StartActivity.modulo(tipInt);
		if (status == 0) {
			toast(getString(R.string.super1) + ziffer + getString(R.string.super2));
			tipText.setText(StartActivity.selfChecked
					? " " + getString(R.string.gemerkt) + " " + reminder + " "
					: " " + getString(R.string.zwischenSumme) + " " + tipInt + " ");
		}
		// At the first factor's top column, a right digit from an expert or profi stores the
		// column sum as controlHighscore, the value StartActivity's control dialog later asks for
		// before an internet highscore.
		if (i == StartActivity.lengthDim_1 - 1 && status > 0 && ziffer == rightAnswer[i]) {
			StartActivity.controlHighscore = tipInt;
			if (StartActivity.spieleHighscores && !StartActivity.selfChecked) {
				final Dialog zwischensummeDialog =
						new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				zwischensummeDialog.setContentView(R.layout.zwischensumme_dialog);
				zwischensummeDialog.findViewById(R.id.zwischensummeOkButton)
						.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						zwischensummeDialog.dismiss();
					}
				});
				zwischensummeDialog.show();
			}
		}
		answer[i + 1].setEnabled(true);
		answer[i + 1].requestFocus();
	}

	private void rundeBeenden() {
		timerHandler.removeCallbacks(timerRunnable);
		findViewById(R.id.keyboardLayout).setVisibility(View.GONE);
		// Whole seconds, rounded down: 75 400 ms gives 75.
		int s = (int) ((System.currentTimeMillis() - anfangsZeit) / 1000);

		int answerError = 0;
		for (int i = 0; i < length; i++) {
			if (Integer.parseInt(answer[i].getText().toString()) != rightAnswer[i]) {
				answerError++;
			}
		}
		// Any wrong digit colours each box green or red, shows the count and ends here: no time,
		// no IQ and no record, whatever the status.
		if (answerError > 0) {
			for (int i = 0; i < length; i++) {
				answer[i].setBackgroundResource(
						Integer.parseInt(answer[i].getText().toString()) == rightAnswer[i]
						? R.drawable.back_green : R.drawable.back_red);
			}
			endText.setTextColor(getResources().getColor(R.color.Red));
			endText.setText(getString(R.string.andStatementError1) + answerError
					+ getString(R.string.andStatementError2));
			return;
		}

		for (int i = 0; i < length; i++) {
			answer[i].setTextColor(getResources().getColor(R.color.Lime));
		}
		// 75 s reads as 1 minute and 15 seconds; 45 s reads as 45 seconds with no minutes part.
		kopfText.setText(getString(R.string.ihreZeit)
				+ (s >= 60 ? s / 60 + getString(R.string.minutes) : "")
				+ s % 60 + getString(R.string.seconds));
		endText.setText(StartActivity.lengthDim_1 < 5 ? R.string.andStatementOk
				: R.string.andStatementSuper);
		if (StartActivity.status == 0) {
			return;
		}

		// Experts (status 1) keep 90 % of the points, rounded: 120 becomes 108. Profis keep all of
		// them.
		int iqPunkte = StartActivity.iqBerechnen(s);
		if (StartActivity.status == 1) {
			iqPunkte = (int) Math.round(iqPunkte * 0.9);
		}
		SharedPreferences game = getSharedPreferences("GAME", MODE_PRIVATE);
		if (StartActivity.selfChecked) {
			endText.setText(R.string.iqNichtMoeglich);
		} else if (iqPunkte > game.getInt("IQPUNKTE", 0)) {
			// A record: stored where StartActivity keeps it, which then shows the IQ dialog, or
			// with internet highscores first the control dialog.
			game.edit().putInt("IQPUNKTE", iqPunkte).commit();
			// Reached only for a score strictly above the stored one (0 if none is stored). The
			// four strings are stored with commit, so they are in place when StartActivity reads
			// them.
			String[] rekord = StartActivity.rekordDatenBerechnen(StartActivity.lengthDim_1,
					StartActivity.lengthDim_2, s);
			getSharedPreferences("REKORDDATEN", MODE_PRIVATE).edit()
					.putString("RANG1", rekord[0]).putString("RANG2", rekord[1])
					.putString("ZEIT", rekord[2]).putString("DATUM", rekord[3]).commit();
			StartActivity.landscapeAufruf = true;
			Intent startScreen = new Intent(this, StartActivity.class);
			// CLEAR_TOP closes whatever sits above an existing StartActivity in the task, and
			// finish drops this screen.
			startScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startScreen.putExtra("spieleHighscores", StartActivity.spieleHighscores);
			startActivity(startScreen);
			finish();
		} else {
			endText.setText(getString(R.string.iqWert) + iqPunkte + getString(R.string.punkte)
					+ getString(R.string.weniger));
		}
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_landscape, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Back to StartActivity, whose onResume rebuilds a fresh start screen.
		if (item.getItemId() == R.id.neuStartLandscape) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// Without this the runnable would keep posting itself after the activity is gone.
		timerHandler.removeCallbacks(timerRunnable);
		super.onDestroy();
	}

	public class Listener_answerTextChanged implements TextWatcher {
		private final int i;

		Listener_answerTextChanged(int i) {
			this.i = i;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only afterTextChanged acts, once the box holds its new text.
			answer_TextChanged(i);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// Ticks twice a second in uhr until the round ends, as StartActivity's clock in saati does.
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			int s = (int) ((System.currentTimeMillis() - anfangsZeit) / 1000);
			// 125 s shows as "2:05".
			uhr.setText(String.format("%d:%02d", s / 60, s % 60));
			timerHandler.postDelayed(this, 500);
		}
	};
}
