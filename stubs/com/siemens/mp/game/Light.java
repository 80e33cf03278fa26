/*
 * Stand-in for the phone's backlight API (com.siemens.mp.game.Light), which the emulator lacks.
 * It turns no light on; it only says that the menus asked for it.
 */
package com.siemens.mp.game;

public class Light {
	public static void setLightOn() {
		System.out.println("Light: backlight on");
	}
}
