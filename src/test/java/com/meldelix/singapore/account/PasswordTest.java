/*
 * Changes the password from the More tab: the right old password replaces the store's password and
 * the new one then signs in, while a wrong old one leaves it as it was.
 */
package com.meldelix.singapore.account;

import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;

import org.junit.Before;
import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;

public class PasswordTest extends AccountTest {

    private Store.Consumer ann;
    private ChangePasswordActivity change;

    @Before
    public void openChangePassword() {
        ann = store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "female", "01-02-1990", "65,91234567");
        ConsumerTabActivity tabs = signInToMore("ann@mail.example", "secret1");
        change = launch(ChangePasswordActivity.class, openFromMore(tabs, R.id.buttonChangePassword));
    }

    /**
     * The new password goes into both the new and the confirm field, so the two always agree and
     * only the old password can differ from what the screen expects.
     */
    private void changePassword(String oldPassword, String newPassword) {
        type(change, R.id.txtOldPassword, oldPassword);
        type(change, R.id.txtNewPassword, newPassword);
        type(change, R.id.txtConfirmPassword, newPassword);
        click(change, R.id.buttonSubmit);
    }

    @Test
    public void newPasswordSignsIn() {
        changePassword("secret1", "secret9");

        assertEquals("Your password has been changed.", waitForAlert());
        assertEquals("secret9", ann.password);
        assertEquals(ConsumerTabActivity.class.getName(),
                signIn(signInAgain(), "ann@mail.example", "secret9").getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        changePassword("guess", "secret9");

        assertEquals("The old password is incorrect.", waitForAlert());
        // The refusal leaves the store's password untouched.
        assertEquals("secret1", ann.password);
    }
}
