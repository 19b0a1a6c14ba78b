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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	private GameScreen activity;

	@Before
	public void openGame() {
		activity = Robolectric.buildActivity(GameScreen.class).setup().get();
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private View cell(int number) {
		GridView grid = view(R.id.gsgvnumbers);
		return grid.getAdapter().getView(number - 1, null, grid);
	}

	private Set<Integer> marked() {
		Set<Integer> drawn = new HashSet<>();
		for (int n = 1; n <= 90; n++) {
			if (((ImageView) cell(n).findViewById(R.id.item_text)).getDrawable() != null) {
				drawn.add(n);
			}
		}
		return drawn;
	}

	private String lastNumber() {
		return ((TextView) view(R.id.gstvlastno)).getText().toString();
	}

	@Test
	public void opensWithAnEmptyBoardAndChecksVoiceData() {
		for (int n = 1; n <= 90; n++) {
			assertEquals("" + n, ((TextView) cell(n).findViewById(R.id.item_text2)).getText().toString());
		}
		assertEquals(90, ((GridView) view(R.id.gsgvnumbers)).getAdapter().getCount());
		assertTrue(marked().isEmpty());
		assertEquals("", lastNumber());
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}
}
