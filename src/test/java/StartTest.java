/*
 * Checks the first screen: the main menu on a 240 by 320 canvas, and a cursor that wraps (three UP
 * from 2 gives 5). FIRE on entry 0 opens game type selection, the help text scrolls, and FIRE
 * closes the about screen.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsOnTheMainMenuAndMovesItsCursor() throws Exception {
		C c = Emulator.start();
		assertEquals(DATA.SCENE_MAIN_MENU, c.scene);
		assertEquals(240, C.W);
		assertEquals(320, C.H);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.DOWN);
		assertEquals(2, c.cursor);
		Emulator.key(Canvas.UP);
		Emulator.key(Canvas.UP);
		Emulator.key(Canvas.UP);
		assertEquals(5, c.cursor);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.SCENE_GAME_SELECT_TYPE, c.scene);
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(DATA.SCENE_MAIN_MENU, c.scene);
	}

	@Test
	public void helpAndAboutShowTheirTexts() throws Exception {
		C c = Emulator.start();
		Emulator.keys(Canvas.DOWN, 2);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.SCENE_HELP, c.scene);
		assertEquals("Help", c.texts[C.T_MAIN_MENU + 2]);
		Emulator.key(Canvas.DOWN);
		// One DOWN moves the help text by 10.
		assertEquals(10, c.scroll);
		Emulator.key(Emulator.SOFT_RIGHT);
		Emulator.keys(Canvas.DOWN, 3);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.SCENE_ABOUT, c.scene);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.SCENE_MAIN_MENU, c.scene);
	}
}
