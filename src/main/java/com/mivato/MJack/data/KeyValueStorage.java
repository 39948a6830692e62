/*
 * Keeps string values in one SQLite table whose rows are keyed by the key together with an
 * encrypted flag, so the same key can hold an encrypted value and a plain value side by side.
 * Every read, write and delete opens the database through DbHelper, runs one statement and closes
 * it again. An encrypted value is stored as Base64 text of a random 16-byte IV followed by the
 * AES/CBC ciphertext, and decrypt splits that layout apart again.
 */
package com.mivato.MJack.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.mivato.MJack.AppActivity;
import com.mivato.MJack.MJackConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game's stored values: one SQLite table of keys and values in the app's database. The
 * encrypted accessors keep their values AES-encrypted, apart from the plain entries of the same
 * key. A missing key reads as null.
 */
public class KeyValueStorage
{
    private static final String DB_NAME = "mjack.db";
    private static final String TABLE = "key_values";

    private static class DbHelper extends SQLiteOpenHelper
    {
        DbHelper(Context context) {
            // Schema version 1, and onUpgrade does nothing.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key lets CONFLICT_REPLACE overwrite only the row with the same
            // key and flag, and it allows at most one row per pair.
            db.execSQL("CREATE TABLE " + TABLE + " (key TEXT NOT NULL, encrypted INTEGER NOT NULL, value TEXT,"
                    + " PRIMARY KEY (key, encrypted))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase open() {
        return new DbHelper(AppActivity.getAppContext()).getWritableDatabase();
    }

    private static String read(String key, boolean encrypted) {
        SQLiteDatabase db = open();
        try (Cursor c = db.query(TABLE, new String[] {"value"}, "key = ? AND encrypted = ?",
                new String[] {key, encrypted ? "1" : "0"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static void write(String key, boolean encrypted, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("encrypted", encrypted ? 1 : 0);
        row.put("value", value);
        SQLiteDatabase db = open();
        try {
            // With CONFLICT_REPLACE, a second write of the same key and flag overwrites the row
            // instead of failing on the primary key.
            db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    private static void delete(String key, boolean encrypted) {
        SQLiteDatabase db = open();
        try {
            db.delete(TABLE, "key = ? AND encrypted = ?", new String[] {key, encrypted ? "1" : "0"});
        } finally {
            db.close();
        }
    }

    /**
     * AES/CBC; the key is the SHA-256 digest of MJackConfig.SECRET and MJackConfig.obfuscationSalt.
     */
    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        // The key is derived again on every call. The same inputs always give the same 32-byte
        // SHA-256 digest, which makes an AES-256 key, so values written earlier stay readable.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(MJackConfig.SECRET.getBytes(StandardCharsets.UTF_8));
        digest.update(MJackConfig.obfuscationSalt);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest.digest(), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static String encrypt(String value) {
        try {
            byte[] iv = new byte[16];
            // Each write gets a fresh random IV, so the same value encrypts to different stored
            // text each time.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
            // copyOf lengthens the IV with zeros and the ciphertext then fills that tail. For
            // example, a 5-byte value pads to 16 bytes of ciphertext, so out is 32 bytes and its
            // Base64 is 44 characters.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot encrypt", e);
        }
    }

    private static String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            // The first 16 bytes are the IV and the rest is ciphertext. A different key or damaged
            // text throws here, and it reaches the caller of getValue as IllegalStateException.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot decrypt", e);
        }
    }

    public static String getValue(String key) {
        String stored = read(key, true);
        // A missing row is null without using the cipher, and a row written with a null value also
        // reads as null.
        return stored == null ? null : decrypt(stored);
    }

    public static void setValue(String key, String value) {
        // A null value is stored as a row with a null value, not as a deletion.
        write(key, true, value == null ? null : encrypt(value));
    }

    public static void deleteKeyValue(String key) {
        delete(key, true);
    }

    public static String getNonEncryptedKeyValue(String key) {
        return read(key, false);
    }

    public static void setNonEncryptedKeyValue(String key, String value) {
        write(key, false, value);
    }

    public static void deleteNonEncryptedKeyValue(String key) {
        delete(key, false);
    }

    /**
     * Deletes every entry.
     */
    public static void purge() {
        SQLiteDatabase db = open();
        try {
            // Removes plain and encrypted rows alike.
            db.delete(TABLE, null, null);
        } finally {
            db.close();
        }
    }
}
