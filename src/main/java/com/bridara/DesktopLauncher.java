/*
 * Starts Game in a desktop LWJGL3 window titled "MMA" at 480 by 800, the same screen size the
 * tests assume.
 */
package com.bridara;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("MMA");
		config.setWindowedMode(480, 800);
		new Lwjgl3Application(new Game(), config);
	}
}
