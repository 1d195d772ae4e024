/*
 * Shows a test screen with phone and message inputs whose button posts an SMS submit form to a
 * random host on a background thread and logs the reply. init inflates the layout and wires the
 * button, so getCaseView returns null until init has run. The click handler checks both fields,
 * sendSms builds the URL-encoded body, and postForm does the blocking POST and returns the reply
 * text.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dratevik.android.testentry.ITestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;

/**
 * @Description: 短信
 *
 */
@UITestCase(title = "sms测试", enabled = true)
public class SmsCase implements ITestCase {

    private Context context;

    private View view;

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void init(Context context) {
        this.context = context;

        view = View.inflate(this.context, R.layout.dq, null);
        phoneInput = (EditText) view.findViewById(R.id.ox);
        contentInput = (EditText) view.findViewById(R.id.ow);
        view.findViewById(R.id.oy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                // An empty phone or message ends the click silently, with no feedback shown.
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                String content = contentInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                sendSms(phone, content);
            }
        });
    }

    @Override
    public View getCaseView() {
        return view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResultDelegate(int requestCode, int resultCode, Intent data) {

    }

    EditText phoneInput;

    EditText contentInput;

    /**
     * Repeats the click handler's empty check for direct callers. The POST runs on a new thread
     * because postForm blocks until the whole reply is read.
     */
    final void sendSms(final String mobiles, final String sms) {
        try {
            if (TextUtils.isEmpty(mobiles) || TextUtils.isEmpty(sms)) {
                return;
            }
            // The numbers and the message, with the suffix appended first, are URL-encoded as
            // UTF-8 so characters such as & or = in them can't split the form fields.
            final String request = "sname=SMS_ACCOUNT&spwd=SMS_PASSWORD&scorpid=&sprdid=SMS_PRODUCT_ID&sdst=" + URLEncoder.encode(mobiles, "utf-8") + "&smsg=" + URLEncoder.encode(sms + "【野鸟】", "utf-8");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String resp = postForm(request, AppConfig.getRandomHost() + "/submitdata/Service.asmx/g_Submit");
                    WBLog.debug("wbtest", "result: " + resp);
                }
            }).start();

        } catch (Throwable t) {
            // Only errors raised while building the request reach this handler; anything thrown
            // inside the thread happens after sendSms has already returned.
            WBLog.logException(t);
        }
    }


    // 发送 POST 请求
    public static String postForm(String strArg, String urlArg) {
        // Starts empty so that a non-200 status or an IOException yields an empty string rather
        // than null.
        String strRes = "";
        try {
            URL url = new URL(urlArg);
            java.net.HttpURLConnection httpConn = (java.net.HttpURLConnection)
                    url.openConnection();
            try {
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
            // The length is the character count of the body, which matches its UTF-8 byte count
            // only while the body is ASCII, as URL-encoding keeps it.
            httpConn.setRequestProperty("Content-Length", "" + strArg.length());

            // 调用 write 方法构造参数
            OutputStreamWriter out = new OutputStreamWriter(httpConn
                    .getOutputStream(), "UTF-8");
            try {
                out.write(strArg);
                out.flush();
            } finally {
                out.close();
            }

            // 处理返回值
            if (httpConn.getResponseCode() == 200) {
                // Only a 200 reply is read. Each line gets a trailing newline, so a body with
                // lines a and b comes back as a, newline, b, newline.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpConn.getInputStream(), "utf-8"));
                String line;
                try {
                    while ((line = in.readLine()) != null) {
                        strRes += line;
                        strRes += "\n";
                    }
                } finally {
                    in.close();
                }
            } else
                System.out.println("connect failed!");
            } finally {
                httpConn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace(System.out);
            strRes = "";
        }
        return strRes;
    }
}
