package com.meldelix.singapore.account;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.R;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;

public class SignUpTest extends AccountTest {

    @Test
    public void whatTheUserTypedMakesTheAccountThatThenSignsIn() {
        CommonUtil.PROFILEPICFILE_TOUPLOAD = null;
        MainActivity main = openMain();
        click(main, R.id.buttonMainSignUp);
        SignUpActivity signUp = launch(SignUpActivity.class, waitForStarted(main));
        type(signUp, R.id.txtName, "Dee Ong");
        type(signUp, R.id.txtEmail, "dee@mail.example");
        type(signUp, R.id.txtPassword, "secret3");
        click(signUp, R.id.buttonSubmitByEmail);

        ProfileActivity profile = launch(ProfileActivity.class, waitForStarted(signUp));
        type(profile, R.id.txtPhone, "81234567");
        click(profile, R.id.radioGenderFemale);
        click(profile, R.id.buttonSubmit);

        assertEquals(ConsumerTabActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());
        Store.Consumer dee = store.consumerByEmail("dee@mail.example");
        assertEquals("Dee Ong", dee.name);
        assertEquals("female", dee.gender);
        assertEquals("65,81234567", dee.phone);
        assertEquals(dee.id, CommonUtil.CONSUMER_ID);
        assertEquals(ConsumerTabActivity.class.getName(),
                signIn(signInAgain(), "dee@mail.example", "secret3").getComponent().getClassName());
    }
}
