/*
 * Robolectric tests of the launch screen's consent flow. Each test starts MainActivity through
 * startAndGetDialog, then presses one of the dialog's three buttons or the settings button. It
 * then checks the "PrivacyAgreementAccepted" flag, the stored device id and which activities were
 * started. The preferences field reads the same "AppPreferences" file that the dialog and
 * IdManager are expected to write.
 */
package com.cyralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SharedPreferences preferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);

    private MainActivity activity;

    private AlertDialog startAndGetDialog() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when no dialog was shown, which the later-start test relies on.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The id that requestPermissionsAfterAgreement sets up, stored in this test's fresh preferences. */
    private void assertDeviceIdSetUp() {
        assertNotNull(IdManager.getInstance().getDeviceId());
        // init re-reads the preferences on every call, so this holds even if the singleton kept an
        // id from an earlier test.
        assertEquals(IdManager.getInstance().getDeviceId(), preferences.getString("DeviceId", null));
    }

    @Test
    public void firstStartAsksAndAgreeingStoresConsentAndSetsUpDeviceId() {
        AlertDialog dialog = startAndGetDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私政策", shadowOf(dialog).getTitle().toString());

        // The positive button is agreement; idling afterwards runs whatever the click posted
        // before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(preferences.getBoolean("PrivacyAgreementAccepted", false));
        assertDeviceIdSetUp();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void decliningFinishes() {
        // No idling here: the test expects the click itself to finish the activity and to store no
        // consent.
        startAndGetDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(preferences.getBoolean("PrivacyAgreementAccepted", false));
    }

    @Test
    public void viewingThePolicyOpensItsLinkAndKeepsTheDialog() {
        AlertDialog dialog = startAndGetDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://app.example/ysxy.html", intent.getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void laterStartSkipsTheDialogAndSettingsButtonOpensSettings() {
        preferences.edit().putBoolean("PrivacyAgreementAccepted", true).commit();

        // With consent already stored, the test expects no dialog and yet an initialised device
        // id.
        assertNull(startAndGetDialog());
        assertDeviceIdSetUp();

        activity.findViewById(R.id.btnSettings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    }
}
