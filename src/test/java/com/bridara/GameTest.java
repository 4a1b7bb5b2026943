/*
 * Drives Game on libGDX's headless backend by calling create() and render() directly and faking
 * touches through a mocked Input, so each tap is handled by a single render(). Mocks for GL,
 * Graphics, Input and Audio are installed once before all tests, and the "mma" preferences are
 * cleared before each test. Every test therefore starts as a first run unless start(lvl, money)
 * seeds saved values. Helpers turn tile and cell indexes into screen points, and the tests then
 * check Game's fields and the saved preferences.
 */
package com.bridara;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import java.nio.IntBuffer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Plays Game through create(), render() and taps on the headless backend, with a stand-in GL. */
public class GameTest {
	/**
	 * Static because Gdx.audio hands this one mock to every newSound call; clearPreferences resets
	 * it so play() counts are per test.
	 */
	static Sound sound = mock(Sound.class);
	Game game;

	@BeforeClass
	public static void startBackend() {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.preferencesDirectory = ".prefs/test/";
		// A negative rate keeps the headless loop from rendering its empty listener, leaving all
		// create() and render() calls to the tests.
		config.updatesPerSecond = -1;
		new HeadlessApplication(new ApplicationAdapter() {}, config);
		Gdx.gl = Gdx.gl20 = mock(GL20.class, invocation -> {
			String name = invocation.getMethod().getName();
			if ((name.startsWith("glCreate") || name.startsWith("glGen")) && invocation.getMethod().getReturnType() == int.class) return 1;
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int pname = invocation.getArgument(1);
				if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ((IntBuffer)invocation.getArgument(2)).put(0, 1);
			}
			return RETURNS_DEFAULTS.answer(invocation);
		});
		// Reports the same 480x800 size as the desktop window, so tap coordinates match the
		// layout.
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(480);
		when(Gdx.graphics.getHeight()).thenReturn(800);
		Gdx.input = mock(Input.class);
		Gdx.audio = mock(Audio.class);
		when(Gdx.audio.newSound(any())).thenReturn(sound);
	}

	@Before
	public void clearPreferences() {
		// Clearing and flushing makes each test start with no saved lvl or money, as on a first
		// launch.
		Preferences prefs = Gdx.app.getPreferences("mma");
		prefs.clear();
		prefs.flush();
		reset(sound);
	}

	/**
	 * Writes the values before create() so Game loads them at startup.
	 */
	void start(int lvl, int money) {
		Gdx.app.getPreferences("mma").putInteger("lvl", lvl).putInteger("money", money).flush();
		start();
	}

	void start() {
		game = new Game();
		game.create();
		game.render();
	}

	/** One tap at x, y of the 480x800 screen, y pointing up, handled by one render(). */
	void tap(float x, float y) {
		when(Gdx.input.justTouched()).thenReturn(true);
		when(Gdx.input.getX()).thenReturn((int)x);
		// Input y counts from the top, so a point given with y up is flipped; tap(30, 770) reports
		// getY() 30.
		when(Gdx.input.getY()).thenReturn((int)(800 - y));
		game.render();
		// Cleared again so later render() calls don't replay the tap.
		when(Gdx.input.justTouched()).thenReturn(false);
	}

	void play() { tap(255, 390); }

	/**
	 * Tiles sit in two rows of 7, 65 px apart from x 12, at y 30 and 100; adding 30 hits the
	 * middle, so k 9 gives (172, 130).
	 */
	void tapTile(int k) { tap(12 + k % 7 * 65 + 30, (k < 7 ? 30 : 100) + 30); }

	/**
	 * Cells start at answerLeftCoord, one per answerWidth plus a 3 px gap, on the row at y 200;
	 * the tap lands on the cell's centre.
	 */
	void tapCell(int i) { tap(game.answerLeftCoord + i * (game.answerWidth + 3) + game.answerWidth / 2, 200 + game.answerWidth / 2); }

	/** A free tile of the name showing c. */
	int tile(char c) {
		// Scans all 14 tiles and returns -1 when no free answer tile shows c.
		for(int k = 0; k < 14; k++)
			if(!game.usedLetters[k] && game.answerLetters[k] && game.lettersArray[k] == c) return k;
		return -1;
	}

	/** A free decoy tile that is wrong for the given cell. */
	int wrongTile(int cell) {
		for(int k = 0; k < 14; k++)
			if(!game.usedLetters[k] && !game.answerLetters[k] && game.lettersArray[k] != game.currentName.charAt(cell)) return k;
		return -1;
	}

	/**
	 * Relies on each tapped tile filling the next empty cell, so tapping one matching tile per
	 * letter, in order, spells the name.
	 */
	void solve() {
		for(char c : game.currentName.toCharArray()) tapTile(tile(c));
	}

	/**
	 * Missing keys read as 0.
	 */
	int saved(String key) { return Gdx.app.getPreferences("mma").getInteger(key); }

	@Test
	public void firstStartSavesLevelOneAndFifteenMoneyThenLaterStartResumes() {
		start();
		assertEquals(0, game.state);
		assertEquals(1, game.LVL);
		assertEquals(1, saved("lvl"));
		assertEquals(15, saved("money"));
		start(7, 3);
		assertEquals(7, game.LVL);
		assertEquals(3, game.money);
	}

	@Test
	public void playOpensTheSavedLevel() {
		start(5, 15);
		play();
		assertEquals(1, game.state);
		assertEquals(5, game.LVL);
		assertEquals("EMELIANENKO", game.currentName);
		// EMELIANENKO has 11 letters, one answer texture each.
		assertEquals(11, game.answerTexture.size());
	}

	@Test
	public void soundTogglesAndSilencesTheGame() {
		start();
		SpriteBatch batch = game.batch = spy(game.batch);
		tap(255, 300);
		assertFalse(game.sound);
		game.render();
		// The batch is spied so the next render() can be checked for drawing the off icon.
		verify(batch).draw(game.sound_off, 125f, 297f);
		play();
		verify(sound, never()).play();
		tap(30, 770);
		tap(255, 300);
		assertTrue(game.sound);
		// Only the toggle tap after sound is re-enabled plays, once.
		verify(sound).play();
	}

	@Test
	public void everyLevelLoadsANameOfAtMostTwelveLetters() {
		start();
		// Sets LVL directly and loads each level, without solving.
		for(game.LVL = 1; game.LVL <= game.maxLVL; game.LVL++) {
			game.setNewLvlParam();
			assertTrue(game.currentName, game.currentName.matches("[A-Z]{1,12}"));
		}
	}

	@Test
	public void tileFillsFirstEmptyCellAndFilledCellGivesItBack() {
		start();
		play();
		tapTile(0);
		tapTile(1);
		assertEquals(game.lettersArray[0], game.answer[0]);
		assertTrue(game.usedLetters[0]);
		tapCell(0);
		assertEquals('\0', game.answer[0]);
		assertFalse(game.usedLetters[0]);
		// Tapping an already empty cell changes nothing, so one letter stays used.
		tapCell(0);
		assertEquals(1, game.qtUsedLetters);
		tapTile(2);
		// The new tile fills the freed cell 0 instead of appending; cell 1 keeps its letter.
		assertEquals(game.lettersArray[2], game.answer[0]);
		assertEquals(game.lettersArray[1], game.answer[1]);
	}

	@Test
	public void solvedLevelLoadsNextAndReplayKeepsSavedLevel() {
		start();
		play();
		solve();
		assertEquals(2, game.LVL);
		assertEquals("JONES", game.currentName);
		assertEquals(0, game.qtUsedLetters);
		assertEquals(2, saved("lvl"));
		start(5, 15);
		play();
		// Two left arrows go from 5 to 3; solving then reaches 4 while the best level stays 5.
		tap(40, 515);
		tap(40, 515);
		solve();
		assertEquals(4, game.LVL);
		assertEquals(5, game.maxPassedLVL);
		assertEquals(5, saved("lvl"));
	}

	@Test
	public void bonusOnFirstReachingLevelElevenOnly() {
		start(10, 15);
		play();
		solve();
		assertEquals(11, game.LVL);
		assertTrue(game.bonusTime);
		assertEquals(20, saved("money"));
		// This tap dismisses the bonus; the replay after a left arrow reaches 11 again without
		// paying again.
		tap(240, 250);
		assertFalse(game.bonusTime);
		tap(40, 515);
		solve();
		assertEquals(11, game.LVL);
		assertFalse(game.bonusTime);
		assertEquals(20, saved("money"));
	}

	@Test
	public void helpOneHidesDecoysOncePerLevelForFive() {
		start();
		play();
		tapTile(tile(game.currentName.charAt(0)));
		tapTile(wrongTile(1));
		// Costs 5 (15 to 10), empties the cells and marks every decoy used and every answer tile
		// free.
		tap(30, 370);
		assertEquals(10, saved("money"));
		assertEquals(0, game.qtUsedLetters);
		for(int k = 0; k < 14; k++) assertEquals(!game.answerLetters[k], game.usedLetters[k]);
		tap(30, 370);
		assertEquals(10, game.money);
		start(1, 4);
		play();
		// With 4 money help one is refused.
		tap(30, 370);
		assertEquals(4, game.money);
		assertFalse(game.usedLettersHelp);
	}

	@Test
	public void helpTwoLocksOneRightLetterForTwo() {
		start(1, 7);
		play();
		// Costs 2 (7 to 5) and locks S in cell 0; tapping it or using help one (5 to 0) keeps it,
		// and help two at 0 money is refused.
		tap(450, 370);
		assertEquals(5, saved("money"));
		assertEquals('S', game.answer[0]);
		tapCell(0);
		tap(30, 370);
		assertEquals('S', game.answer[0]);
		assertEquals(1, game.qtUsedLetters);
		tap(450, 370);
		assertEquals(0, game.money);
		assertEquals('\0', game.answer[1]);
	}

	@Test
	public void helpTwoClearsWrongLettersBeforeFillingACell() {
		start();
		play();
		tapTile(wrongTile(0));
		tapTile(tile('I'));
		tapTile(wrongTile(2));
		tap(450, 370);
		assertEquals("SI", new String(game.answer, 0, 2));
		assertEquals('\0', game.answer[2]);
		assertEquals(2, game.qtUsedLetters);
		assertTrue(game.isUsedLettersHelpInd[0]);
		start(1, 7);
		play();
		tap(30, 370);
		tapTile(tile('I'));
		tapTile(tile('S'));
		tapCell(0);
		tap(450, 370);
		assertEquals('S', game.answer[0]);
		assertEquals('\0', game.answer[1]);
		assertEquals(1, game.qtUsedLetters);
		assertTrue(game.isUsedLettersHelpInd[0]);
	}

	@Test
	public void arrowsStayWithinOneAndMaxPassedLevel() {
		start(2, 15);
		play();
		// Right arrow cannot pass the highest reached level, 2; left arrow stops at 1.
		tap(450, 515);
		assertEquals(2, game.LVL);
		tap(40, 515);
		tap(40, 515);
		assertEquals(1, game.LVL);
		tap(450, 515);
		assertEquals(2, game.LVL);
	}

	@Test
	public void cornerGoesBackToMenu() {
		start();
		play();
		tap(30, 770);
		assertEquals(0, game.state);
	}

	@Test
	public void lastLevelShowsFinalScreenThenMenu() {
		// Solving the last level opens state 2 without raising the saved level, and a tap returns
		// to the menu.
		start(100, 15);
		play();
		solve();
		assertEquals(2, game.state);
		assertEquals(100, saved("lvl"));
		tap(240, 400);
		assertEquals(0, game.state);
	}
}
