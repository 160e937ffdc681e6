package com.meldelix.singapore.utilities;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of one-digit boxes for a verification code. Typing a digit moves on to the next box and
 * deleting in an empty box moves back. Once every box holds a digit the code goes to the listener.
 */
public class OtpView extends LinearLayout {

    private static final int DIGITS = 4;

    private final EditText[] fields = new EditText[DIGITS];
    private OtpListener listener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < DIGITS; i++) {
            final int index = i;
            EditText field = new EditText(context);
            field.setInputType(InputType.TYPE_CLASS_NUMBER);
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            field.setGravity(Gravity.CENTER);
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1 && index < DIGITS - 1) {
                        fields[index + 1].requestFocus();
                    }
                    String otp = getOTP();
                    if (listener != null && otp.length() == DIGITS) {
                        listener.onOtpEntered(otp);
                    }
                }
            });
            field.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && fields[index].length() == 0 && index > 0) {
                    fields[index - 1].requestFocus();
                    fields[index - 1].setText("");
                    return true;
                }
                return false;
            });
            fields[i] = field;
            addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }

    /**
     * The digits typed so far, in box order. Shorter than the box count while boxes are empty.
     */
    public String getOTP() {
        StringBuilder otp = new StringBuilder();
        for (EditText field : fields) {
            otp.append(field.getText().toString());
        }
        return otp.toString();
    }
}
