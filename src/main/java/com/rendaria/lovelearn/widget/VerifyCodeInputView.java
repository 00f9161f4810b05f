/*
 * A horizontal row with a code input field and a get-code button, inflated from
 * verify_code_input_item by every constructor. A tap on the button asks the registered
 * OnGetVerifyCode for a phone number. If BaseStringUtils.checkPhoneNum accepts it, the button is
 * disabled, a 60-second countdown starts and the listener is asked to send the code; otherwise a
 * toast asks for a valid number. The countdown rewrites the button label each second and
 * re-enables the button at the end.
 */
package com.rendaria.lovelearn.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaria.lovelearn.R;

import net.ixvetor.app.common.BaseStringUtils;

public class VerifyCodeInputView extends LinearLayout {

    @SuppressLint("NewApi")
    public VerifyCodeInputView(final Context context, final AttributeSet set,
                               final int defStyle) {
        super(context, set, defStyle);
        initView();
    }

    public VerifyCodeInputView(Context context) {
        super(context);
        initView();
    }

    public VerifyCodeInputView(final Context context, final AttributeSet set) {
        super(context, set);
        initView();
    }

    private EditText inputeText;
    private TextView get_code;
    private OnGetVerifyCode listenner;
    private GetCodeTimer mTimer;

    protected void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.verify_code_input_item, this);

        inputeText = (EditText) findViewById(R.id.inputText);
        get_code = (TextView) findViewById(R.id.get_code);

        if (get_code != null) {
            get_code.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing, so setOnGetVerifyCode must be
                    // called before the button works.
                    if (listenner != null) {
                        String phoneNum = listenner.getPhoneNum();
                        if (BaseStringUtils.checkPhoneNum(phoneNum)) {
                            // Disabling the button first keeps repeat taps from starting a second
                            // timer or a second request while the countdown runs.
                            get_code.setEnabled(false);
                            mTimer = new GetCodeTimer();
                            mTimer.start();
                            listenner.requestGetVerifyCode(phoneNum);
                        } else {
                            Toast.makeText(getContext(), "请输入合法的手机号", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        }
    }

    public void setOnGetVerifyCode(OnGetVerifyCode listenner) {
        this.listenner = listenner;
    }

    /**
     * The host calls this when the screen goes away, so the timer stops writing to the button.
     */
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public String getText() {
        return inputeText.getText().toString();
    }

    public EditText getEditText() {
        return inputeText;
    }

    /**
     * Null or empty input is ignored and the current text stays; otherwise the cursor moves to the
     * end of the new text.
     */
    public void setText(String string) {
        if (!TextUtils.isEmpty(string)) {
            inputeText.setText(string);
            inputeText.setSelection(string.length());
        }
    }

    class GetCodeTimer extends CountDownTimer {

        public GetCodeTimer() {
            super(60000, 1000);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // Shows whole seconds left after the get_verify_code text; for example, 45000 ms left
            // gives 45 in parentheses.
            get_code.setText(getContext().getString(R.string.get_verify_code) + "(" + (millisUntilFinished / 1000) + ")");
        }

        @Override
        public final void onFinish() {
            get_code.setText("获取验证码");
            get_code.setEnabled(true);
        }
    }

    public interface OnGetVerifyCode {
        public void requestGetVerifyCode(String phoneNum);

        public String getPhoneNum();
    }
}
