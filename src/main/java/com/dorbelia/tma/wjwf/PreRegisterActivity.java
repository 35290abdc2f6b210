/*
 * Drives self-registration: the user enters name, phone, SMS code, password twice and two optional
 * fields, asks the server for a code, and then submits once every local check passes. A successful
 * code request stores the server's seqId in registerId, and registerProcess sends it back, so a
 * code request is expected before submitting. A receiver registered in onCreate copies the code
 * from an incoming SMS into the code field. Submitting greys out the button, and any text change
 * turns it blue again. On success a dialog leads to the login screen and saves the phone number.
 */
package com.dorbelia.tma.wjwf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorbelia.tma.util.ResultDialog;
import com.dorbelia.tma.util.TimeCount;
import com.dorbelia.tma.util.UpdateDialog;
import com.dorbelia.tma.view.Result;
import com.dorbelia.tma.wjwf.httpapi.HttpProcessor;

import java.util.HashMap;

public class PreRegisterActivity extends BaseActivity implements TextWatcher{
    private EditText userName = null;
    private EditText mobile = null;
    private EditText password = null;
    private EditText con_password = null;
    private EditText verifyCode = null;
    private EditText tuiguangren = null;
    private EditText expendDepartment;
    private TimeCount timeCount;
    private mybrodCastReceiver brodCastReceiver;
    private Button mSignInButton;
    private Button verifyCodeButton;
    private TextView saleRual;
    private CheckBox box;
    /**
     * These are minimum lengths, not exact ones: a trimmed phone of 10 characters is rejected,
     * while 11 or 12 both pass.
     */
    private int phoneLength = 11;
    private int passwordLength = 6;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;
    /**
     * Holds the seqId from the last successful code request and stays 0 until one succeeds;
     * registerProcess sends whatever value it holds at the time.
     */
    private int registerId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preregister);

        userName = (EditText) findViewById(R.id.user_name);
        mobile = (EditText) findViewById(R.id.phone_number);
        password = (EditText) findViewById(R.id.password);
        con_password = (EditText) findViewById(R.id.con_password);
        verifyCode = (EditText) findViewById(R.id.preregister_verify_code);
        tuiguangren = (EditText) findViewById(R.id.tuiguangren);
        saleRual = (TextView) findViewById(R.id.sale_rual);
        saleRual.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        box = (CheckBox) findViewById(R.id.checkBox);
        expendDepartment = (EditText) findViewById(R.id.expendDepartment);

        userName.addTextChangedListener(this);
        mobile.addTextChangedListener(this);
        password.addTextChangedListener(this);
        con_password.addTextChangedListener(this);
        verifyCode.addTextChangedListener(this);
        tuiguangren.addTextChangedListener(this);
        // saleRual is a TextView, but it is watched too, so any change to its text also re-enables
        // the submit button.
        saleRual.addTextChangedListener(this);
        expendDepartment.addTextChangedListener(this);

        saleRual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("HTML_PAGE","rual_page");
                intent.setClass(PreRegisterActivity.this,HtmlActivity.class);
                startActivity(intent);
            }
        });

        FrameLayout backButton =(FrameLayout) findViewById(R.id.register_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        verifyCodeButton = (Button) findViewById(R.id.preregister_verify_code_button);
        // Counts down 60000 ms in 1000 ms ticks on the code button; onDestroy cancels it so it
        // cannot keep ticking after the screen is gone.
        timeCount=new TimeCount(60000, 1000,verifyCodeButton);

        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the phone number is checked before asking for a code. The countdown starts
                // before the request is sent, so it runs whatever the server answers.
                if(mobile.getText().toString().trim().equals("")) {
                    showResult("手机号不能为空");
                }else if (!mobile.getText().toString().trim().equals("") && (mobile.getText().toString().trim().length()<phoneLength)) {
                    showResult("请输入正确的手机号码");
                }else{
                    timeCount.start();
                    verifyCodeProcess();
                }
            }
        });

        TextView login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSignInButton = (Button) findViewById(R.id.pre_register_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and only the first failing one is shown: name,
                // phone present, phone length, code, password present, password length, passwords
                // equal, rules box ticked. The referrer and department fields are optional.
                if(userName.getText().toString().trim().equals("")) {
                    showResult("真实名称不能为空。");
                }else if(mobile.getText().toString().trim().equals("")) {
                        showResult("手机号不能为空。");
                    }else if (!mobile.getText().toString().trim().equals("") && (mobile.getText().toString().trim().length()<phoneLength)) {
                        showResult("请输入正确的手机号码。");
                    } else if(verifyCode.getText().toString().trim().equals("")){
                        showResult("验证码不能为空。");
                    }else if (password.getText().toString().trim().equals("")){
                        showResult("密码不能为空。");
                        }else if(!password.getText().toString().trim().equals("") && (password.getText().toString().trim().length()<passwordLength)){
                            showResult("密码长度不得少于6个字符。");
                        } else if(!password.getText().toString().trim().equals(con_password.getText().toString().trim()) ) {
                            showResult("两次密码输入不一致，请检查。");
                        } else if(!box.isChecked()){
                            showResult("请先同意交易规则。");
                        }else{
                            // Disabling and greying the button stops a second tap from sending a
                            // duplicate request; editing any watched field re-enables it through
                            // onTextChanged.
                            mSignInButton.setClickable(false);
                            mSignInButton.setBackgroundResource(R.drawable.gray_button_slt);
                            registerProcess();
                        }

            }
        });
        // The SMS receiver lives as long as this activity and is unregistered in onDestroy;
        // without that pairing it would stay registered after the screen closes.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        brodCastReceiver = new mybrodCastReceiver();
        this.registerReceiver(brodCastReceiver,intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; the onResume and onPause calls must stay paired.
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
        unregisterReceiver(brodCastReceiver);
        timeCount.cancel();
    }

    void showResult(String result){
        Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends the raw field text, while the checks above compared trimmed text; registerId ties this
     * request to the earlier code request.
     */
    void registerProcess(){
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("registerId",registerId);
        paramMap.put("loginName",mobile.getText().toString());
        paramMap.put("verifyCode",verifyCode.getText().toString());
        paramMap.put("userName",userName.getText().toString());
        paramMap.put("password",password.getText().toString());
        paramMap.put("tuiguangren",tuiguangren.getText().toString());
        paramMap.put("expendDepartment",expendDepartment.getText().toString());
        httpClient.register(paramMap, new HttpProcessor() {
            @Override
            public void onSuccess(Result rs) {
                // On success the server's message is toasted first, and then the success dialog
                // offers the way back to login.
                showResult(rs.getMessage());
                if(rs!=null && !rs.equals("")){
                    mSignInButton.setClickable(true);
                }
                success();
            }

            @Override
            public void onAfterFailure(int errCode, String message, String data) {
                // Only error code 140 gets a dialog here, and messages containing "Exception" are
                // replaced by a generic ask-the-administrator text. The submit button stays grey
                // after a failure until the user edits a field.
                if(errCode==140){
                    ResultDialog sd = new ResultDialog(PreRegisterActivity.this, new ResultDialog.ResultDialogListener() {
                        @Override
                        public void resultDialog() {

                        }
                    }, "");
                    if(message!=null && message.contains("Exception")){
                        sd.show("数据异常，请联系管理员");
                    }else{
                        sd.show(message);
                    }
                }
            }
        });
    }
    void verifyCodeProcess(){
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("loginName",mobile.getText().toString());
        httpClient.gainVerifyCode(paramMap, new HttpProcessor() {
            @Override
            public void onSuccess(Result rs) {
                String message = rs.getMessage();
                String data = rs.getData();
                // The reply's data is parsed as a JSON object. Its seqId, which the cast needs to
                // be an Integer, becomes registerId for the following registration.
                HashMap<String,Object> mapRet = JSON.parseObject(data, HashMap.class);
                registerId = (int)mapRet.get("seqId");
                showResult(message);
            }

            @Override
            public void onAfterFailure(int errCode, String message, String data) {
                if(errCode==140){
                    ResultDialog sd = new ResultDialog(PreRegisterActivity.this, new ResultDialog.ResultDialogListener() {
                        @Override
                        public void resultDialog() {

                        }
                    }, "");
                    if(message!=null && message.contains("Exception")){
                        sd.show("数据异常，请联系管理员");
                    }else{
                        sd.show(message);
                    }
                }
            }
        });

    }
    /**
     * The dialog button opens LoginActivity, finishes this screen and stores the phone under
     * loginName in the driver_info preferences.
     */
    private void success() {
        UpdateDialog sd = new UpdateDialog(PreRegisterActivity.this , new UpdateDialog.UpdateDialogListener() {
            @Override
            public void updateDialog() {
                Intent intent = new Intent(PreRegisterActivity.this , LoginActivity.class);
                startActivity(intent);
                finish();
                // This still runs after finish(), because finish() only schedules the teardown and
                // the mobile field can still be read here.
                SharedPreferences settings = getSharedPreferences("driver_info", MODE_PRIVATE);
                settings
                        .edit()
                        .putString("loginName", String.valueOf(mobile.getText()))
                        .commit();
            }
        },"返回");
        sd.show("注册成功！返回登陆界面。");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms close the screen. For example, a press at t=10000 shows
        // the hint and a press at 11500 (diff 1500) finishes; a press at 13000 instead would have
        // shown the hint again.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if((System.currentTimeMillis()-mExitTime) > 2000){
                Toast.makeText(PreRegisterActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        // The menu key is consumed and does nothing.
        if(keyCode == KeyEvent.KEYCODE_MENU){
             return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Any edit in a watched field re-enables the submit button, undoing the grey state set
        // when a registration was sent.
        mSignInButton.setClickable(true);
        mSignInButton.setBackgroundResource(R.drawable.blue_button_slt);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    // Fills in the verification code from an incoming SMS sent by the service number.
    public class mybrodCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // "pdus" holds one raw PDU per message part, and each part is decoded on its own.
                Object[] smsObj = (Object[])bundle.get("pdus");
                for (Object object:smsObj){
                    SmsMessage msg = SmsMessage.createFromPdu((byte[])object);
                    // Only messages from this exact sender are read; all others are ignored.
                    if(msg.getOriginatingAddress().equals("10690000000000")){
                        // split uses the marker text meaning "the code is". For example, a body
                        // "X验证码是123456" gives ["X","123456"], so the field gets "123456", and any
                        // text after the code would be copied too.
                        String[] parts = msg.getDisplayMessageBody().split("验证码是");
                        // Without the marker the array has one element and the field is left
                        // unchanged.
                        if (parts.length > 1) {
                            verifyCode.setText(parts[1]);
                        }
                    }
                }
            }
        }
    }
}
