/*
 * Modal progress dialog that starts a file download as soon as it is created and closes itself
 * when the download ends. onCreate runs init, which builds the views and a main-thread Handler,
 * then download, which issues an async GET whose CallBackFile writes the body into the configured
 * folder. Progress arrives on the network thread and is posted to the Handler for the views.
 * Success, error and back-key cancel go to the DownloadParam's callback, and clear() drops call
 * and param and dismisses.
 */
package com.almebex.usay.malls.download;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almebex.usay.malls.MyApplication;
import com.almebex.usay.malls.R;
import com.almebex.usay.malls.http.RequestCallBack;
import com.almebex.usay.malls.http.RequestUtil;
import com.almebex.usay.malls.utils.CommonUtility;

import java.io.File;
import java.util.Locale;

import okhttp3.Call;

public class DownloadDialog extends AlertDialog {

    private static final String TAG = "launcher_downdia";

    private DownloadParam param;

    private TextView tvReadSum;
    private TextView tvFileLength;
    private TextView tvFileName;
    private ProgressBar pbLarge;

    private Call call;

    private Handler handler;

    public DownloadDialog(final Context context, final DownloadParam param) {
        super(context);

        this.param = param;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            init();
            download();
        } catch (final Exception e) {
            // Any failure while building the views or starting the request is shown through
            // CommonUtility and reported as a download error.
            CommonUtility.handleException(MyApplication.getApplication(), TAG, e, "下载失败");
            param.getDownloadCallback().DownloadError(e);
            // dismiss() does nothing while show() is still creating the dialog, so clear() is posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back cancels the HTTP call and reports cancel. Once clear() has nulled param the download
        // has ended, and there is nothing left to report.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (call != null) {
                // A cancelled OkHttp call ends in onFailure below, which also reports an error and
                // runs clear().
                call.cancel();
            }

            final DownloadParam downloadParam = param;
            if (downloadParam != null) {
                downloadParam.getDownloadCallback().DownloadCancel(null);
            }
            Toast.makeText(MyApplication.getApplication(), "下载已取消", Toast.LENGTH_LONG).show();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        // Non-cancelable, so neither back nor an outside touch dismisses the dialog; onKeyDown
        // handles back instead, and closing is left to clear().
        setCancelable(false);

        // Bound to the main looper because the download callbacks run on OkHttp worker threads,
        // while views must be touched on the main thread.
        handler = new Handler(Looper.getMainLooper());

        // A system alert window needs no activity token, so the dialog can be shown from a
        // non-activity context, given the overlay permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.dialog_download);
        pbLarge = (ProgressBar) this.findViewById(R.id.pbLarge);
        tvFileName = (TextView) this.findViewById(R.id.tvFileName);
        tvReadSum = (TextView) this.findViewById(R.id.tvReadSum);
        tvFileLength = (TextView) this.findViewById(R.id.tvFileLength);

        final String fileName = param.getFileName();

        // 缩小文件名
        String str;
        final String[]  temp = fileName.split("\\.");
        // Only a name with exactly one dot and a base over 15 characters is shortened, e.g.
        // "abcdefghijklmnopqr.apk" shows as "abcdefghijklmno....apk"; other names are shown whole.
        if ((temp.length == 2) && (temp[0].length() > 15)) {
            str = String.format("%s....%s", temp[0].substring(0, 15), temp[1]);
        } else {
            str = fileName;
        }
        tvFileName.setText(String.format(Locale.CHINA,
                "文件：%s 正在下载", str));
    }

    private void download() throws Exception {

        // No query parameters; the access token, if any, goes into the authorization header. The
        // returned Call is kept so the back key can cancel it.
        call = RequestUtil.asyncGet(param.getUrl(),
                param.getAccessToken(), null,
                new RequestCallBack.CallBackFile(param.getFolderPath(), param.getFileName()) {
            @Override
            public void onSuccess(final File file) {
                // A null file means writing failed inside CallBackFile, which has already reported
                // it through onFailure.
                if (file != null) {
                    param.getDownloadCallback().DownloadSuccess(file);
                }
                // Dialog.dismiss() may be called off the main thread, so clear() runs directly on
                // this worker thread.
                clear();
            }

            @Override
            public void onFailure(final Call call, final Exception e) {
                param.getDownloadCallback().DownloadError(e);
                clear();
            }

            @Override
            public void onProgress(final long readSum, final long total) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, readSum 524288 of total 2097152 gives 25 percent, and the
                        // texts read "512" and "/2048 KB".
                        pbLarge.setProgress((int) ((readSum * 1.0 / total) * 100));
                        tvReadSum.setText(String.valueOf(readSum / 1024));
                        tvFileLength.setText(String.format(Locale.CHINA, "/%d KB", total / 1024));
                    }
                });
            }
        });
    }

    private void clear() {
        // With call null a later back press cancels nothing, and with param null it reports
        // nothing.
        call = null;
        param = null;
        dismiss();
    }
}
