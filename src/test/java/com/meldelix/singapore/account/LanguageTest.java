/*
 * Changes the language from the More tab: picking a language in the dialog and pressing OK hands
 * over to AutoSyncActivity, whose welcome line must come out translated with the user's name
 * filled in.
 */
package com.meldelix.singapore.account;

import android.app.Dialog;
import android.content.Intent;

import com.meldelix.singapore.AutoSyncActivity;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class LanguageTest extends AccountTest {

    @Test
    public void screensComeBackInTheChosenLanguage() {
        store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "female", "01-02-1990", "65,91234567");
        ConsumerTabActivity tabs = signInToMore("ann@mail.example", "secret1");
        SelectLanguageActivity select = launch(SelectLanguageActivity.class, openFromMore(tabs, R.id.buttonchangeLanguage));
        // The language choices sit in a dialog over the select screen, so the radio button and OK
        // are clicked on the dialog itself.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.rbThai).performClick();
        choice.findViewById(R.id.btOk).performClick();

        Intent sync = waitForStarted(select);
        assertEquals(AutoSyncActivity.class.getName(), sync.getComponent().getClassName());
        AutoSyncActivity syncing = launch(AutoSyncActivity.class, sync);
        assertEquals("ようこそ、Ann Lee さん", text(syncing, R.id.labelWelcome));
    }
}
