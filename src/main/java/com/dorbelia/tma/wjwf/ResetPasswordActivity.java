/*
 * Resets a forgotten password in two steps: a code request for the entered phone number, then a
 * submit that sends the phone, new password and code. Both steps read the same phone field. A
 * receiver registered in onCreate and removed in onDestroy copies the code from an incoming SMS
 * into the code field. Success on the code request shows a sent notice, and success on the reset
 * shows a toast and closes the screen.
 */
package com.dorbelia.tma.wjwf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dorbelia.tma.util.TimeCount;
import com.dorbelia.tma.view.Result;
import com.dorbelia.tma.wjwf.httpapi.HttpProcessor;

import java.util.HashMap;

public class ResetPasswordActivity extends BaseActivity {
    private EditText phone_num;
    private EditText verify_code;
    private EditText password;
    private EditText password_con;
    private EditText real_name;
    private Button getVerifyCode;
    /**
     * Minimum trimmed phone length needed before a code can be requested; 11 or more characters
     * pass.
     */
    private int phoneLength = 11;
    private Button pre_register_button_r;
    private FrameLayout register_back_button;
    private TimeCount timeCount;
    private mybrodCastReceiver brodCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        real_name = (EditText) findViewById(R.id.user_name_r);
        phone_num = (EditText) findViewById(R.id.phone_number_r);
        verify_code = (EditText) findViewById(R.id.preregister_verify_code_r);
        password = (EditText) findViewById(R.id.password_r);
        password_con = (EditText) findViewById(R.id.password_con);
        getVerifyCode = (Button) findViewById(R.id.preregister_verify_code_button_r);
        pre_register_button_r = (Button) findViewById(R.id.pre_register_button_r);
        register_back_button = (FrameLayout) findViewById(R.id.register_back_button);
        // A 60-second countdown in one-second ticks on the code button, cancelled in onDestroy.
        timeCount = new TimeCount(60000, 1000,getVerifyCode);
        getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the phone field is checked here. The countdown starts before the request,
                // so it runs whether or not the server accepts it.
                if(phone_num.getText().toString().trim().equals("")) {
                    showResult("手机号不能为空");
                }else if (!phone_num.getText().toString().trim().equals("") && (phone_num.getText().toString().trim().length()< phoneLength)) {
                    showResult("请输入正确的手机号码");
                }else{
                    timeCount.start();
                    verifyCodeProcess();
                }
            }
        });
        register_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pre_register_button_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPasswordOk();
            }
        });
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        brodCastReceiver = new mybrodCastReceiver();
        this.registerReceiver(brodCastReceiver,intentFilter);
    }
    void verifyCodeProcess(){
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // Unlike registration, the phone is trimmed before it is sent.
        paramMap.put("loginName",phone_num.getText().toString().trim());
        // Only a success callback is given; success only shows a notice and stores nothing from
        // the reply.
        httpClient.gainVerifyCodeForResetPassword(paramMap, new HttpProcessor() {
            @Override
            public void onSuccess(Result rs) {
                sendSuccess();
            }
        });

    }
    /**
     * All three fields are checked for emptiness together and share one message, then the two
     * passwords must match. There are no length checks here, so for example a three-character
     * password is sent to the server as it is.
     */
    void resetPasswordOk(){
        String pwd = password.getText().toString().trim();
        String code = verify_code.getText().toString().trim();
        String phone = phone_num.getText().toString().trim();
        String passwordCon = password_con.getText().toString().trim();
        if(pwd.equals("") || code.equals("") || phone.equals("")){
            showResult("手机号码，验证码，新密码不能为空，请检查。");
        }else if(!pwd.equals(passwordCon)){
                showResult("两次密码输入不一致，请检查。");
        }else{
                HashMap<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("loginName",phone);
                paramMap.put("password",pwd);
                paramMap.put("verifyCode",code);
                // The phone used here is read again from the field, so it can differ from the
                // number the code was requested for if the user edited it in between.
                httpClient.passwordReset2(paramMap, new HttpProcessor() {
                    @Override
                    public void onSuccess(Result rs) {
                        success();
                    }
                });

            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This must match registerReceiver in onCreate, or the receiver stays registered after the
        // activity is gone.
        unregisterReceiver(brodCastReceiver);
        timeCount.cancel();
    }

    void showResult(String result){
        Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
    }

    private void sendSuccess() {
        showResult("验证码已发送,请注意查收.");
    }
    /**
     * The toast is shown before finish() and stays on screen after the activity closes.
     */
    private void success() {
        showResult("重置密码成功!");
        finish();
    }
    // Fills in the verification code from an incoming SMS sent by the service number.
    public class mybrodCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // Each PDU is one message part. Only parts from the same sender as on the
                // registration screen are read, and their text after the code marker is copied in
                // full.
                Object[] smsObj = (Object[])bundle.get("pdus");
                for (Object object:smsObj){
                    SmsMessage msg = SmsMessage.createFromPdu((byte[])object);
                    if(msg.getOriginatingAddress().equals("10690000000000")){
                        String[] parts = msg.getDisplayMessageBody().split("验证码是");
                        // If the marker is missing the split gives one element, and the code field
                        // is left untouched.
                        if (parts.length > 1) {
                            verify_code.setText(parts[1]);
                        }
                    }
                }
            }
        }
    }
}
