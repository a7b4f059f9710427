/*
 * Checks a remote update service for a newer build of this app and drives the upgrade flow. It
 * reads hotel and room identifiers from the cached mall data, requests the latest version for them
 * and compares it with the installed versionName. On the handler's thread it then either starts
 * the download at once or first asks through a system alert dialog. The single instance keeps two
 * flags so that only one confirmation dialog or one download is active; showDownloadDialog sets
 * the download flag and each Callback outcome clears it. A downloaded APK goes to the installer
 * only if its package name and signatures match the installed app.
 */
package com.almebex.usay.malls.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.almebex.usay.malls.MyApplication;
import com.almebex.usay.malls.R;
import com.almebex.usay.malls.download.DownloadCallback;
import com.almebex.usay.malls.download.DownloadDialog;
import com.almebex.usay.malls.download.DownloadParam;
import com.almebex.usay.malls.http.RequestCallBack;
import com.almebex.usay.malls.http.RequestUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

public class VersionUtil {
    private static final String TAG = "launcher_Mall";
    /**
     * Set once the confirmation dialog is shown and cleared by either of its buttons; while it is
     * set, checkVersion returns without doing anything.
     */
    private boolean isAlertDialogShow;
    /**
     * True from showDownloadDialog until the download is cancelled, fails or completes; while it
     * is set, checkVersion only shows a toast.
     */
    private boolean isDownloadDialogShow;
    private String url;
    /**
     * Kept between calls: when the cached mall data is missing, the values from an earlier
     * successful read are used again.
     */
    private String hotelID,roomNo,environment,data;

    /**
     * Outcome of the latest version comparison; the response handler treats 1 as an upgrade, -2 as
     * an invalid version string and anything else as up to date.
     */
    private int results;
    private VersionUtil() {

    }

    public static VersionUtil getInstance() {
        return SingletonHolder.mInstance;
    }

    /**
     * Reads the versionName of this app's own package; NameNotFoundException propagates to the
     * caller.
     */
    public String getVersionByGradle(Context context) throws PackageManager.NameNotFoundException {
        //这个版本号是gradle配置的
        return context.getApplicationContext().getPackageManager().
                getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public void checkVersion(Handler handler, boolean isAutomatic) {
        try {
            // A pending confirmation dialog suppresses the check entirely; an active download
            // posts a toast to the handler instead of checking again.
            if (isAlertDialogShow) {
                return;
            }
            if (isDownloadDialogShow) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getApplication(), String.format(Locale.CHINA,
                                "%s 正在下载最新版本", MyApplication.getApplication().getResources().
                                        getString(R.string.app_name)), Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            // A missing cache file leaves the identifiers as they were; a cache lacking hotelID,
            // roomNo or environment makes getString throw, which the outer catch handles.
            data = MainAppPackagesUtil.getMallDatas();
            if (data != null ){
                JSONObject jsonObject = new JSONObject(data);
                hotelID = jsonObject.getString("hotelID") ;
                roomNo = jsonObject.getString("roomNo");
                environment = jsonObject.getString("environment");
            }

            // A null or "online" environment selects the production host and any other value the
            // QA host; the path then ends in hotelID and roomNo, e.g. hotel 12 and room 305 give
            // .../CheckAndroidAppVersion/12/305.
            if (environment == null){
                url = String.format(Locale.CHINA,"%s/%s/%s","http://updates.example/app/CheckAndroidAppVersion",hotelID,roomNo);
            }else if ("online".equals(environment)){
                url = String.format(Locale.CHINA,"%s/%s/%s","http://updates.example/app/CheckAndroidAppVersion",hotelID,roomNo);
            }else {
                url = String.format(Locale.CHINA,"%s/%s/%s","http://updates-qa.example/app/CheckAndroidAppVersion",hotelID,roomNo);
            }

            // Appends this app's package name as the appName query parameter.
            url = url+"?appName="+ MyApplication.getApplication().getPackageName();
            Log.d(TAG, "checkVersion: "+url);
            RequestUtil.asyncGet(url, null, null, new RequestCallBack.CallBackString() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Log.d(TAG, "onSuccess: apk升级：："+result);
                        final JSONObject jsonObj = new JSONObject(result);
                        final String msgFailure = String.format(Locale.CHINA, "%s 已是最新版本",
                                MyApplication.getApplication().getResources().getString(R.string.app_name));
                        // The response must carry a boolean Result; only when it is true is
                        // Data.Version read and compared, otherwise the up-to-date toast is shown.
                        if (jsonObj.getBoolean("Result")) {
                            String httpVersion = jsonObj.getJSONObject("Data").getString("Version");
                            results = VersionUtils.compareVersions(getVersionByGradle(MyApplication.getApplication()),httpVersion);
                            String nativeVersion = getVersionByGradle(MyApplication.getApplication());
                            Log.v("----vssvssv",httpVersion+"::"+nativeVersion);
                            if(results == 1){ //需要升级
                                // Dialogs and toasts are posted to the caller's handler rather
                                // than run inside the callback, so all UI work happens on the
                                // handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Automatic checks go straight to the download dialog;
                                        // manual checks first ask the user.
                                        if (isAutomatic) {
                                            try {
                                                showDownloadDialog(jsonObj);
                                            } catch (Exception e) {
                                                CommonUtility.handleException(MyApplication.getApplication(), TAG, e, "");
                                            }
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getApplication());
                                            // Not cancelable, so the dialog closes only through
                                            // its two buttons, and each button clears
                                            // isAlertDialogShow.
                                            builder.setCancelable(false);
                                            builder.setTitle("提示");
                                            builder.setMessage(String.format(Locale.CHINA,
                                                    "%s 检测到新版本，是否需要升级？", MyApplication.getApplication().getResources().getString(R.string.app_name)));
                                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    isAlertDialogShow = false;
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        isAlertDialogShow = false;
                                                        showDownloadDialog(jsonObj);
                                                    } catch (Exception e) {
                                                        CommonUtility.handleException(MyApplication.getApplication(), TAG, e, "");
                                                    }
                                                }
                                            });
                                            AlertDialog alertDialog = builder.create();
                                            // The dialog is built on the application context
                                            // rather than an activity, so it needs a system alert
                                            // window type before it can be shown.
                                            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                            alertDialog.show();
                                            isAlertDialogShow = true;
                                        }
                                    }
                                });
                            } else if (results == -2) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyApplication.getApplication(),"传入版本号错误",Toast.LENGTH_LONG).show();
                                    }
                                });

                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyApplication.getApplication(), msgFailure, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }else {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyApplication.getApplication(), msgFailure, Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    } catch (Exception e) {
                        CommonUtility.handleException(MyApplication.getApplication(), TAG, e, "");
                    }
                }
                @Override
                public void onFailure(Call call, Exception e) {
                    // Network failures are only logged; the empty message means no toast appears.
                    CommonUtility.handleException(MyApplication.getApplication(), TAG, e, "");
                }
            });
        } catch (Exception e) {
            // Any exception before the request is sent resets both flags, so a later check can
            // run.
            CommonUtility.handleException(MyApplication.getApplication(), TAG, e, "");
            isAlertDialogShow = false;
            isDownloadDialogShow = false;
        }
    }

    private void showDownloadDialog(JSONObject jObject) throws Exception {
        //得到下载路径
        Log.d(TAG, "showDownloadDialog: -"+jObject);
        // Data.Url gives the APK location; the file is always saved under the external storage
        // root with the same fixed name.
        final String downloadUrl = jObject.getJSONObject("Data").getString("Url");
        final DownloadParam downloadParam = new DownloadParam.Builder()
                .setFolderPath(Environment.getExternalStorageDirectory().getAbsolutePath())
                .setFileName("com.almebex.usay.malls.apk")
                .setUrl(downloadUrl)  //apk下载路径
                .setDownloadCallback(new Callback())
                .builder();
        final DownloadDialog downloadDialog = new DownloadDialog(MyApplication.getApplication(), downloadParam);
        // The flag is raised before the dialog shows; the Callback below is responsible for
        // lowering it.
        isDownloadDialogShow = true;
        downloadDialog.show();
    }

    private boolean isSignedLikeInstalledApp(File file) {
        PackageManager pm = MyApplication.getApplication().getPackageManager();
        String packageName = MyApplication.getApplication().getPackageName();
        // Parses the downloaded archive with its signatures; an unreadable file, missing
        // signatures or a different package name rejects it before the installed app is consulted.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !packageName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both packages must list the
            // same signatures in the same sequence.
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Inner class so that each download outcome can clear the outer instance's
     * isDownloadDialogShow; every path through each method clears it.
     */
    private class Callback implements DownloadCallback {
        @Override
        public void DownloadCancel(File file) { //用户不下载
            if (null == file) {
                isDownloadDialogShow = false;
                return;
            }
            try {
                // A cancelled download's file is deleted; the flag is cleared in finally even if
                // deletion throws.
                file.delete();
            } catch (Exception e) {
                CommonUtility.handleException(MyApplication.getApplication(), TAG, e, "");
            } finally {
                isDownloadDialogShow = false;
            }
        }

        @Override
        public void DownloadSuccess(File file) { //下载成功
            if (null == file) {
                isDownloadDialogShow = false;
                return;
            }
            try {
                // A mismatched package is deleted, and the SecurityException goes to the same
                // handler as other failures, so the installer is never opened for it.
                if (!isSignedLikeInstalledApp(file)) {
                    file.delete();
                    throw new SecurityException("安装包签名与当前应用不一致");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the installer activity is started from the
                // application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file:///" + file.getAbsolutePath()), "application/vnd.android.package-archive");
                MyApplication.getApplication().getApplicationContext().startActivity(intent);
                Log.d(TAG, file.getAbsolutePath());
            } catch (Exception e) {
                CommonUtility.handleException(MyApplication.getApplication(), TAG, e, "");
            } finally {
                isDownloadDialogShow = false;
            }
        }

        @Override
        public void DownloadError(Exception e) { //下载中有异常
            // Clears the flag before reporting, so a later check can start a new download.
            isDownloadDialogShow = false;
            CommonUtility.handleException(MyApplication.getApplication(), TAG, e, "");
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily, and JVM class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final VersionUtil mInstance = new VersionUtil();
    }

}
