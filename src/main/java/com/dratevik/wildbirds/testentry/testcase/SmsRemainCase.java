/*
 * Queries the remaining SMS balance on a background thread when the entry is tapped. It pulls the
 * number out of the reply's Remain element and shows it in a long toast on the UI thread. postForm
 * is this class's own blocking form POST and returns the body text or an empty string.
 */
package com.dratevik.wildbirds.testentry.testcase;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dratevik.android.testentry.DefaultTestCase;
import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.wildbirds.app.AppConfig;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

/**
 * @Description: 短信
 *
 */
@UITestCase(title = "sms测试", enabled = true)
public class SmsRemainCase extends DefaultTestCase {

    @Override
    public void onClick(View v) {
        querySmsRemain();
    }

    @Override
    public String getName() {
        return "短信账户余额查询";
    }

    private void querySmsRemain() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request carries only the account fields, with no destination or message.
                    final String request = "sname=SMS_ACCOUNT&spwd=SMS_PASSWORD&scorpid=&sprdid=SMS_PRODUCT_ID";
                    final String resp = postForm(request, AppConfig.getRandomHost() + "/submitdata/Service.asmx/Sm_GetRemain");
                    WBLog.debug("wbtest", "result: " + resp);
                    // An empty reply means postForm saw a non-200 status or an IOException, so
                    // there is nothing to parse.
                    if (TextUtils.isEmpty(resp)) {
                        return;
                    }
                    // When the tag is missing, lastIndexOf gives -1, so start becomes 7, which the
                    // check below rejects. With the tag at index 0, start is 8, just past the
                    // eight characters of <Remain>.
                    int start = resp.lastIndexOf("<Remain>") + 8;
                    int end = resp.indexOf("</Remain>");
                    // response without a <Remain> element
                    if (start < 8 || end < start) {
                        return;
                    }
                    // Takes the text between the last opening tag and the first closing tag, so
                    // <Remain>42</Remain> yields 42.
                    final String remain = resp.substring(start, end);
                    // The cast below needs the host context to be an Activity, because the toast
                    // has to be posted to its UI thread.
                    WBLog.debug("wbtest", "剩余短信" + remain + "条");
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "剩余短信" + remain + "条", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }).start();

        } catch (Throwable t) {
            WBLog.logException(t);
        }
    }


    // 发送 POST 请求
    public static String postForm(String strArg, String urlArg) {
        String strRes = "";
        // Declared outside the try so the finally block can disconnect it even when a later step
        // throws. It stays null if URL parsing or openConnection fails.
        java.net.HttpURLConnection httpConn = null;
        try {
            URL url = new URL(urlArg);
            httpConn = (java.net.HttpURLConnection)
                    url.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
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
                // Only a 200 reply is read, line by line, with each line followed by a newline.
                // Any other status leaves the result empty.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpConn.getInputStream(), "utf-8"));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        strRes += line;
                        strRes += "\n";
                    }
                } finally {
                    in.close();
                }
            } else
                System.out.println("connect failed!");
        } catch (IOException e) {
            e.printStackTrace(System.out);
            strRes = "";
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return strRes;
    }
}
