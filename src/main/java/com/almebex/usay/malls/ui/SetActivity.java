/*
 * Lets the user type the URL that MainActivity turns into the buy dialog's bitmap, and start a
 * version check by hand. The field is prefilled from the SPUtils key "Url", or left blank when
 * only the "String" marker or an empty value is stored. Save writes the text back under that key
 * and finishes, returning to the previous screen. Focus changes on the field show or hide the soft
 * keyboard.
 */
package com.almebex.usay.malls.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.almebex.usay.malls.R;
import com.almebex.usay.malls.utils.SPUtils;
import com.almebex.usay.malls.utils.VersionUtil;

public class SetActivity extends AppCompatActivity {
    private EditText url_edit;
    private Button btnSave, btnCheckNewVersion;
    private Activity mActivity = this;

    private String url = "";
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        handler = new Handler(Looper.getMainLooper());
        url_edit = (EditText) findViewById(R.id.url_edit);
        btnSave = (Button) findViewById(R.id.btnSave) ;
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            url = url_edit.getText().toString();
            // Saves even an empty string, which MainActivity then treats as unset.
            SPUtils.put(mActivity,"Url",url);
                finish();
            }
        });

        //设置输入框能获取焦点
        url_edit.setFocusable(true);
        url_edit.setFocusableInTouchMode(true);
        //获取焦点
        url_edit.requestFocus();

        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        //设置键盘弹出
        url_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //显示、隐藏输入法
                if (hasFocus) {
                    // This toggles rather than forces the keyboard, so gaining focus while it is
                    // already shown would hide it.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.hideSoftInputFromWindow(url_edit.getWindowToken(), 0);
                }
            }
        });
        // The cast throws if a non-String value is stored under "Url". The exception is caught and
        // printed, and the field keeps its initial blank state.
        try {
            url = (String) SPUtils.get(mActivity, "Url", "String");
            if ("String".equals(url) || url == null || "".equals(url)) {
                url_edit.setText("");
            }else{
                url_edit.setText(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        btnCheckNewVersion = (Button) findViewById(R.id.btnCheckNewVersion);
        btnCheckNewVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is queued on the main-thread handler, so it runs after this click
                // callback returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VersionUtil.getInstance().checkVersion(handler, true);
                    }
                });
            }
        });
    }
}
