/*
 * Robolectric tests that drive the housie GameScreen activity through its real UI: each test
 * builds a fresh activity, answers the text-to-speech data check it starts, taps buttons and
 * dialog controls, and then reads the board back through the number grid's adapter. Clicks go
 * through tap(), which drains the main looper so that posted work and dialogs settle before any
 * assertion. Timed auto play is checked by advancing the paused main looper's clock with idleFor.
 * Private state is touched only once, through reflection on the interstitial ad field.
 */
package com.obriza.housie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	/**
	 * The controller is kept as well as the activity so a test can drive the lifecycle past setup,
	 * as the leave-screen test does with pause, stop and destroy.
	 */
	private ActivityController<GameScreen> screen;
	private GameScreen activity;

	@Before
	public void openGame() {
		screen = Robolectric.buildActivity(GameScreen.class).setup();
		activity = screen.get();
	}

	/**
	 * Delivers the result as if the voice-data check activity started at launch had returned it;
	 * tests that later read speech() first answer with PASS.
	 */
	private void answerVoiceCheck(int result) {
		shadowOf(activity).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), result, null);
	}

	/**
	 * Always the most recently constructed engine, so after a second check it reflects the newer
	 * instance.
	 */
	private ShadowTextToSpeech speech() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * performClick runs the listener at once; idling the main looper then runs anything it posted,
	 * such as prompts or a next draw.
	 */
	private void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a detached cell from the adapter with no recycled view, so it works without layout;
	 * number 1 maps to position 0 and 90 to position 89.
	 */
	private View cell(int number) {
		GridView grid = view(R.id.gsgvnumbers);
		return grid.getAdapter().getView(number - 1, null, grid);
	}

	/**
	 * A number counts as drawn when its cell's item_text image has a drawable; a fresh board
	 * yields an empty set.
	 */
	private Set<Integer> marked() {
		Set<Integer> drawn = new HashSet<>();
		for (int n = 1; n <= 90; n++) {
			if (((ImageView) cell(n).findViewById(R.id.item_text)).getDrawable() != null) {
				drawn.add(n);
			}
		}
		return drawn;
	}

	/**
	 * Throws NumberFormatException unless a number is showing, so call it only after a draw.
	 */
	private int drawnNumber() {
		return Integer.parseInt(((TextView) view(R.id.gstvthenumbersis)).getText().toString());
	}

	private String lastNumber() {
		return ((TextView) view(R.id.gstvlastno)).getText().toString();
	}

	private Dialog openSettings() {
		tap(view(R.id.gsbtnsettings));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * switch2 toggles, so this turns auto play on only when called on a dialog where it is off;
	 * the delay must lie within 4 to 20 or the dialog stays open.
	 */
	private void setAutoPlay(Dialog settings, String seconds) {
		settings.findViewById(R.id.switch2).performClick();
		((EditText) settings.findViewById(R.id.editText1)).setText(seconds);
		settings.findViewById(R.id.cp_b_set).performClick();
	}

	/**
	 * The title is checked before clicking so the wrong prompt fails the test instead of being
	 * answered; in these tests NEGATIVE confirms and POSITIVE cancels.
	 */
	private void answerPrompt(String title, int button) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(prompt).getTitle().toString());
		prompt.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The resource id the drawable came from tells the play icon from the pause icon.
	 */
	private int playIcon() {
		return shadowOf(((ImageButton) view(R.id.gsbtngetit)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensWithAnEmptyBoardAndChecksVoiceData() {
		for (int n = 1; n <= 90; n++) {
			// Each cell's label shows its own number, "1" through "90" in position order.
			assertEquals("" + n, ((TextView) cell(n).findViewById(R.id.item_text2)).getText().toString());
		}
		assertEquals(90, ((GridView) view(R.id.gsgvnumbers)).getAdapter().getCount());
		assertTrue(marked().isEmpty());
		assertEquals("", lastNumber());
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void passedVoiceCheckSetsUpSpeech() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Text-To-Speech engine is initialized", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedVoiceCheckOpensInstallAndInitErrorIsShown() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		// After a failed check the install activity is started, and drawing still marks a number
		// before any engine is set up.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
				shadowOf(activity).getNextStartedActivity().getAction());
		tap(view(R.id.gsbtngetit));
		assertEquals(1, marked().size());

		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// A later passing check makes a new engine whose init error gives its own toast.
		speech().getOnInitListener().onInit(TextToSpeech.ERROR);
		assertEquals("Error occurred while initializing Text-To-Speech engine", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawShowsSpeaksMarksAndNeverRepeats() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		tap(view(R.id.gsbtngetit));
		int first = drawnNumber();
		assertEquals("" + first, speech().getLastSpokenText());
		assertEquals(Set.of(first), marked());
		assertEquals("" + first, lastNumber());

		tap(view(R.id.gsbtngetit));
		int second = drawnNumber();
		assertEquals("" + second, speech().getLastSpokenText());
		assertEquals(Set.of(first, second), marked());
		assertEquals("" + second, lastNumber());
	}

	@Test
	public void allNinetyAreDrawnOnceThenTheGameIsOver() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		Set<Integer> shown = new HashSet<>();
		// Set.add returns false on a repeat, so 90 taps with no duplicate prove each number comes
		// up once.
		for (int i = 0; i < 90; i++) {
			tap(view(R.id.gsbtngetit));
			assertTrue(shown.add(drawnNumber()));
		}
		assertEquals(90, marked().size());

		// The 91st tap has nothing left to draw and brings up Game Over instead of a number.
		tap(view(R.id.gsbtngetit));
		answerPrompt("Game Over", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(marked().isEmpty());
		assertEquals("", lastNumber());
	}

	@Test
	public void tapOnTheNumberHidesItUntilTheNextDraw() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		tap(view(R.id.gsbtngetit));
		// Tapping the shown number hides it, and the next draw shows it again.
		tap(view(R.id.gstvthenumbersis));
		assertEquals(View.INVISIBLE, view(R.id.gstvthenumbersis).getVisibility());
		tap(view(R.id.gsbtngetit));
		assertEquals(View.VISIBLE, view(R.id.gstvthenumbersis).getVisibility());
	}

	@Test
	public void settingsShowTheDelayAndCloseOnOk() {
		Dialog settings = openSettings();
		EditText seconds = settings.findViewById(R.id.editText1);
		assertEquals(View.INVISIBLE, seconds.getVisibility());
		settings.findViewById(R.id.switch2).performClick();
		assertEquals(View.VISIBLE, seconds.getVisibility());
		// The delay field starts at 4 seconds once auto play is switched on.
		assertEquals("4", seconds.getText().toString());
		settings.findViewById(R.id.cp_b_set).performClick();
		assertFalse(settings.isShowing());
	}

	@Test
	public void delayOutside4To20IsRefusedOnlyWithAutoPlayOn() {
		Dialog settings = openSettings();
		settings.findViewById(R.id.switch2).performClick();
		EditText seconds = settings.findViewById(R.id.editText1);
		// Below range, above range and not a number; the toast is reset each time so the assertion
		// sees the one from this click.
		for (String bad : new String[] {"3", "21", "abc"}) {
			ShadowToast.reset();
			seconds.setText(bad);
			settings.findViewById(R.id.cp_b_set).performClick();
			assertEquals("It must be between 4 to 20 seconds", ShadowToast.getTextOfLatestToast());
			assertTrue(settings.isShowing());
		}
		// With auto play off the same invalid text is accepted and the dialog closes.
		settings.findViewById(R.id.switch2).performClick();
		settings.findViewById(R.id.cp_b_set).performClick();
		assertFalse(settings.isShowing());
	}

	@Test
	public void audioOffDrawsSilently() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		Dialog settings = openSettings();
		settings.findViewById(R.id.switch1).performClick();
		settings.findViewById(R.id.cp_b_set).performClick();
		tap(view(R.id.gsbtngetit));
		assertEquals(1, marked().size());
		assertNull(speech().getLastSpokenText());
	}

	@Test
	public void autoPlayDrawsEveryNSecondsUntilPaused() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		setAutoPlay(openSettings(), "5");
		tap(view(R.id.gsbtngetit));
		assertEquals(1, marked().size());
		assertEquals(android.R.drawable.ic_media_pause, playIcon());
		// Five seconds at a five-second delay gives exactly one timed draw, so the count goes from
		// 1 to 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, marked().size());

		// This tap pauses instead of drawing, and 20 idle seconds then add nothing.
		tap(view(R.id.gsbtngetit));
		assertEquals(android.R.drawable.ic_media_play, playIcon());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(2, marked().size());

		tap(view(R.id.gsbtngetit));
		Dialog settings = openSettings();
		settings.findViewById(R.id.switch2).performClick();
		settings.findViewById(R.id.cp_b_set).performClick();
		tap(view(R.id.gsbtngetit));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Reaching 4 means the two later taps and the 20 seconds after them add exactly two draws,
		// with auto play switched off in between.
		assertEquals(4, marked().size());
	}

	@Test
	public void leavingTheScreenStopsAutoPlayAndSpeech() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		setAutoPlay(openSettings(), "5");
		tap(view(R.id.gsbtngetit));
		// Once destroyed, 20 seconds pass with no timed draw and the engine is shut down.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(1, marked().size());
		assertTrue(speech().isShutdown());
	}

	@Test
	public void restartOkClearsTheBoardAndReloadsTheAd() throws Exception {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		tap(view(R.id.gsbtngetit));
		// Renaming the private interstitial field breaks this lookup.
		Field ad = GameScreen.class.getDeclaredField("interstitial");
		ad.setAccessible(true);
		Object shownAd = ad.get(activity);

		tap(view(R.id.gsbtnrefresh));
		answerPrompt("Restart", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(marked().isEmpty());
		assertEquals("", lastNumber());
		// The ad held before the restart ends up not loaded, and the field then holds a different
		// instance.
		assertFalse(((com.google.android.gms.ads.InterstitialAd) shownAd).isLoaded());
		assertNotSame(shownAd, ad.get(activity));
	}

	@Test
	public void restartCancelKeepsTheBoard() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		tap(view(R.id.gsbtngetit));
		Set<Integer> before = marked();
		String last = lastNumber();
		tap(view(R.id.gsbtnrefresh));
		answerPrompt("Restart", DialogInterface.BUTTON_POSITIVE);
		assertEquals(before, marked());
		assertEquals(last, lastNumber());
	}

	@Test
	public void afterRestartDuringAutoPlayTheNextTapDrawsAtOnce() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// 4 is the smallest delay the settings accept.
		setAutoPlay(openSettings(), "4");
		tap(view(R.id.gsbtngetit));
		tap(view(R.id.gsbtnrefresh));
		answerPrompt("Restart", DialogInterface.BUTTON_NEGATIVE);
		// Restart drops auto play back to the play state, so the next tap draws at once rather
		// than resuming a timer.
		assertEquals(android.R.drawable.ic_media_play, playIcon());
		tap(view(R.id.gsbtngetit));
		assertEquals(1, marked().size());
	}
}
