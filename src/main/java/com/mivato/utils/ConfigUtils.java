/*
 * Compile-time boolean switches for debug logging, which ad networks run and whether they use test
 * mode, and Google Play game and saved-game options; as static final constants they are inlined
 * into any class that reads them.
 */
package com.mivato.utils;

public class ConfigUtils {
	public static final boolean MJACK_DEBUG = true;
	public static final boolean USE_CHARTBOOST = false;	
	public static final boolean USE_ADCOLONY = false;
	public static final boolean USE_AD_MOB = true;
	public static final boolean TEST_AD_MOB = true; 
	public static final boolean TEST_CHARTBOOST = false;
	public static final boolean USE_GOOGLE_PLAY_GAME_SERVICES = true;
	public static final boolean GOOGLE_PLAY_IN_CLOUD_SAVE = false;
	public static final boolean GOOGLE_PLAY_SAVED_GAME = false;
}
