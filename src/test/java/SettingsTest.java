/*
 * Walks the settings screen, changing sound, difficulty, table colour, replay and ball numbers,
 * and checks each change. Leaving must save a record store, and the exit entry must terminate and
 * null the shadow image and the 3D world. restart() relaunches through the emulator, and the test
 * checks that every setting comes back. Another menu entry must then set the platform request flag
 * and terminate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.Common;

public class SettingsTest {
	// the emulator starts the MIDlet again, its classes' statics as a new run would load them
	static C restart() throws Exception {
		// Resets the statics to values other than the saved ones (difficulty 1, sound and ball
		// numbers on). The asserts after the restart can then pass only if the settings are read
		// back.
		M._bTerminated = false;
		C._instance = null;
		C.m_iGameDifficulty = 1;
		C.game_view_num_balls = true;
		Snd._bEnabled = true;
		// Common keeps its instance in a private static field, reached here by reflection to call
		// initMIDlet.
		Field emulator = Common.class.getDeclaredField("instance");
		emulator.setAccessible(true);
		((Common) emulator.get(null)).initMIDlet(true);
		return Emulator.start();
	}

	@Test
	public void settingsReachTheGameAndSurviveARestartExitAndMoreGamesEndTheMidlet() throws Exception {
		C c = Emulator.start();
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE);
		assertEquals(DATA.SCENE_SETTINGS, c.scene);
		Emulator.key(Canvas.FIRE);
		assertFalse(Snd._bEnabled);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.RIGHT);
		assertEquals(2, C.m_iGameDifficulty);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.LEFT);
		assertEquals(2, c.table_color);
		assertNotNull(C.w3d.tableTexture);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE);
		assertFalse(c.replay_on);
		Emulator.key(Canvas.DOWN);
		Emulator.key(Canvas.FIRE);
		assertFalse(C.game_view_num_balls);
		Emulator.key(Emulator.SOFT_RIGHT);
		assertEquals(DATA.SCENE_MAIN_MENU, c.scene);
		assertTrue(Utils.hasRS(C.RS_NAME));

		Emulator.keys(Canvas.DOWN, 5);
		Emulator.key(Canvas.FIRE);
		assertTrue(M._bTerminated);
		assertFalse(C._bDoPlatformRequest);
		assertNull(C.img_ball_shadow);
		assertNull(C.w3d.world);

		C again = restart();
		assertNotSame(c, again);
		assertFalse(Snd._bEnabled);
		assertEquals(2, C.m_iGameDifficulty);
		assertEquals(2, again.table_color);
		assertFalse(again.replay_on);
		assertFalse(C.game_view_num_balls);

		assertEquals("the manifest's url", "http://localhost/", C.url);
		Emulator.keys(Canvas.DOWN, 4);
		Emulator.key(Canvas.FIRE);
		assertTrue(C._bDoPlatformRequest);
		assertTrue(M._bTerminated);
	}
}
