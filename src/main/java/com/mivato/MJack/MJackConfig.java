/*
 * Holds compile-time settings shared across the app: a storage key prefix, a preferences file
 * name, database flags, switches for third-party game, ad and save services, and a version number.
 * SECRET and MJACK_VERSION are not final, so other code can reassign them.
 */
package com.mivato.MJack;

public class MJackConfig {

	public static final byte[] obfuscationSalt = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0};
	public static final boolean MJACK_DEBUG = false;
	public static final String DB_KEY_PREFIX = "mjack.";
	public static final String PREFS_NAME = "mjack.prefs";
	public static final String DB_INITIALIZED = "db_initialized";
	public static final boolean DB_DELETE = false;
    public static final boolean USE_GOOGLE_PLAY_GAME_SERVICES = true;
    public static final boolean USE_AD_MOB = true;
    public static final boolean GOOGLE_PLAY_SAVED_GAME = true;
    public static String SECRET = "YOUR_SECRET";
    public static int MJACK_VERSION = 2;
    public static final boolean USE_CHARTBOOST = true;
    public static final boolean USE_ADCOLONY = true;
}
