/*
 * Runs the app from a script with no assertions. After AppActivity starts, each line of the
 * -Dcalls file that is not blank or a comment runs in order, and report prints every new effect
 * after each step. shownDialog keeps the last dialog reported, which @click acts on, and logsSeen
 * counts the Robolectric log entries already scanned. Without -Dcalls, only the start is reported.
 */
package com.mivato.MJack;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (see the README): Robolectric creates AppActivity, then each line of the file
 * named by -Dcalls is called as the game's native code calls it: a handler name and its JSON
 * parameters. "@result REQUEST RESULT" hands the activity a result, "@click BUTTON" clicks a
 * button of the dialog on screen. It prints each reply, what reached native code, the dialogs
 * shown, the activities started, the analytics hits and the errors logged.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private AppActivity activity;
    private Dialog shownDialog;
    private int logsSeen;

    @Test
    public void run() throws Exception {
        activity = NativeGame.start();
        System.out.println("AppActivity is up.");
        report();
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits only at the first whitespace, so JSON with spaces stays whole. A bare name
            // gets empty parameters, which NDKGlue treats as {}.
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            if (parts[0].equals("@result")) {
                String[] codes = rest.split("\\s+");
                // Needs two integers: "@result 1 -1" gives request 1 and result -1, and a missing
                // second code throws. The data Intent is always null.
                activity.onActivityResult(Integer.parseInt(codes[0]), Integer.parseInt(codes[1]), null);
                NativeGame.settle();
            } else if (parts[0].equals("@click")) {
                click(rest);
            } else {
                System.out.println("< " + NativeGame.call(parts[0], rest));
            }
            report();
        }
    }

    private void click(String text) {
        AlertDialog dialog = (AlertDialog) shownDialog;
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE}) {
            // Buttons match on their exact text, tried as positive, then neutral, then negative.
            // With no such button, or with no dialog reported yet, only a note is printed.
            if (dialog != null && dialog.getButton(which) != null && text.contentEquals(dialog.getButton(which).getText())) {
                dialog.getButton(which).performClick();
                NativeGame.settle();
                return;
            }
        }
        System.out.println("  no button " + text + " on screen");
    }

    private void report() {
        // takeMessages drains, so each message prints once. Messages are split on newlines, and
        // the empty piece after the last newline is skipped.
        for (String message : NativeGame.takeMessages().split("\n")) {
            if (!message.isEmpty()) {
                System.out.println("  to native code: " + message);
            }
        }
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // Only a dialog not reported before and still showing is printed, and it becomes the
        // target of later @click lines.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            CharSequence title = shadowOf(dialog).getTitle();
            System.out.println("  dialog: " + (title == null || title.length() == 0 ? "" : title + ": ")
                    + shadowOf((AlertDialog) dialog).getMessage());
        }
        ShadowActivity.IntentForResult started;
        // Drains Robolectric's queue of started activities, so each one prints only once.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            System.out.println("  activity started: " + intent + " " + intent.getExtras()
                    + " request " + started.requestCode);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            // Prints only errors and above and the GAv4 tag. logsSeen still moves past every
            // entry, so entries are never scanned twice.
            if (item.type >= Log.ERROR || item.tag.equals("GAv4")) {
                System.out.println("  log " + item.tag + ": " + item.msg
                        + (item.throwable != null ? " (" + item.throwable + ")" : ""));
            }
        }
    }
}
