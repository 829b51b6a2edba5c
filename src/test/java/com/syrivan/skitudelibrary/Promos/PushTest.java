/*
 * Follows push messages from arrival to screen. It covers the dialogs the main screen shows for
 * pending messages, a message delivered through the push broadcast receiver and its intent
 * service, and a forced-update dialog driven by a stored minimum version. Dialogs are found by the
 * text they show, through a recursive search of each shown dialog's view tree. Their buttons are
 * pressed whichever AlertDialog class built them, and the tests check the fragment, notification,
 * preference or started activity each step leaves behind.
 */
package com.syrivan.skitudelibrary.Promos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bratadex.PortePuymorens.CoorpMainActivity;
import com.syrivan.skitudelibrary.BratadexPushBroadcastReceiver;
import com.syrivan.skitudelibrary.Challenges.ChallengeDetail;
import com.syrivan.skitudelibrary.GCMIntentService;
import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.TestApp;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @ClassRule
    public static final ExternalResource SERVER = TestApp.server();

    @After
    public void reset() throws Exception {
        TestApp.reset();
    }

    /** The dialog on screen that shows the text. */
    private static android.app.Dialog dialogTitled(String text) {
        // Only dialogs still showing count, and the first match wins; null means no dialog shows
        // the text yet, which lets waitFor poll with this method.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) return dialog;
        return null;
    }

    private static boolean shows(View view, String text) {
        // The search is depth-first: a TextView matches only on equal text, a group matches if any
        // descendant does, and any other view never matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static void press(android.app.Dialog dialog, int button) {
        // The support and framework AlertDialog are unrelated classes with the same button lookup,
        // so each is cast to its own type.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
    }

    @Test
    public void thePushMessagesShowOnTheMainScreenAndOpenTheirChallengeOrPromotions() throws Exception {
        CoorpMainActivity main = TestApp.mainScreen();
        // Waiting for one dialog and then pressing the other expects both push dialogs to be up
        // once the promotion one shows.
        TestApp.waitFor(() -> dialogTitled("Lunch offer") != null);
        press(dialogTitled("New timed route"), DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_container) instanceof ChallengeDetail);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof ChallengeDetail);

        // The promotion dialog is still showing over the challenge detail, and its positive button
        // swaps that screen for the promotions list.
        press(dialogTitled("Lunch offer"), DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(500);
        PromosList promos = (PromosList) main.getFragmentManager().findFragmentById(R.id.main_container);
        ListView list = promos.getView().findViewById(R.id.list_promos);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lunch menu", ((PromosItem) list.getAdapter().getItem(0)).getTitulo());
    }

    @Test
    public void aGcmMessageIsNotifiedAndThenShownFromItsId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The intent is shaped like a GCM receive intent, with the push id, title and body as
        // string extras.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("idpush", "2")
                .putExtra("title", "Lunch offer").putExtra("message", "A warm lunch menu");
        new BratadexPushBroadcastReceiver().onReceive(app, message);
        Intent service;
        // Started services are taken from the queue until the push service is reached, skipping
        // any others the receiver or app started.
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!GCMIntentService.class.getName().equals(service.getComponent().getClassName()));
        // handleIntent runs the service's work on the test thread, so its effects can be checked
        // right after.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();

        assertTrue(SharedPreferencesHelper.getInstance(app).getBoolean("newMessage", false));
        assertEquals("2", SharedPreferencesHelper.getInstance(app).getString("idPush", ""));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());

        // A fresh main screen shows the stored message's dialog; the flag is then read with true
        // as the default, so reading false proves it was cleared.
        TestApp.mainScreen();
        TestApp.waitFor(() -> dialogTitled("Lunch offer") != null);
        assertTrue(dialogTitled("Lunch offer") != null);
        assertFalse(SharedPreferencesHelper.getInstance(app).getBoolean("newMessage", true));
    }

    @Test
    public void aMinimumVersionAboveTheAppsForcesTheUpdate() {
        Context app = RuntimeEnvironment.getApplication();
        // The minimum version is written before the activity is built, so the activity's start-up
        // check sees a version above the app's.
        SharedPreferencesHelper.getInstance(app).getEditor().putString("minVersion_android", "9.0.0").commit();
        CoorpMainActivity main = Robolectric.buildActivity(CoorpMainActivity.class).setup().get();
        android.app.Dialog update = dialogTitled(main.getString(R.string.FORCE_UPDATE_ANDROID));
        assertTrue(update.isShowing());
        press(update, DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(100);
        // Agreeing to update starts a view intent, taken from the activity's queue of started
        // activities.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
