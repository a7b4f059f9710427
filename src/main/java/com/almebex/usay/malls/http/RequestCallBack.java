/*
 * Typed callback for RequestCore's asynchronous requests. On a response, onSeccess first turns the
 * Response into a T with onParseResponse, then hands it to onSuccess, both on the OkHttp thread
 * that delivered it; network errors go to onFailure. The nested classes fix the parse step:
 * CallBackDefault passes the Response through, CallBackString reads the body as text, and
 * CallBackFile streams the body to a file while reporting onProgress. Subclasses supply onSuccess
 * and onFailure.
 */
package com.almebex.usay.malls.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class RequestCallBack<T> {

    /**
     * An IOException from parsing leaves this method before onSuccess is called.
     */
    void onSeccess(Call call, Response response) throws IOException {
        onSuccess(onParseResponse(call, response));
    }

    /**
     * 此方法子线程
     *
     * @param response 网络请求返回
     * @return 类型泛型
     */
    public abstract T onParseResponse(Call call, Response response)
            throws IOException;

    /**
     * 网络请求成功
     *
     * @param data 数据
     */
    public abstract void onSuccess(T data);

    /**
     * 网络请求失败
     *
     * @param e 错误
     */
    public abstract void  onFailure(Call call, Exception e);

    /**
     * 进度
     *
     * @param readSum 当前返回的数据
     * @param total   总数据量
     */
    public void onProgress(long readSum, long total) {

    }

    /**
     * 直接返回 Response
     */
    public abstract static class CallBackDefault extends
            RequestCallBack<Response> {

        @Override
        public Response onParseResponse(final Call call,
                                        final Response response)  {
            // The body stays open; the onSuccess implementation owns the Response and must close
            // it.
            return response;
        }

    }

    /**
     * 下载文件
     */
    public abstract static class CallBackFile extends
            RequestCallBack<File> {

        private final String fileName;

        private final String fileDir;

        public CallBackFile(String fileDir, String fileName) {

            this.fileDir = fileDir;

            this.fileName = fileName;
        }

        @Override
        public File onParseResponse(final Call call,
                                    final Response response) {

            FileOutputStream fos = null;
            InputStream is = null;
            File file = null;

            try {
                is = response.body().byteStream();

                long total = 0;
                int len;
                // 4096-byte buffer, so onProgress fires at most once per chunk read.
                byte[] buf = new byte[1024 << 2];
                // OkHttp gives -1 when the length is unknown; that value goes to onProgress
                // unchanged.
                final long fileSum = response.body().contentLength();
                final File dir = new File(fileDir);
                if (!dir.exists()) {
                    // Creates missing parent directories as well.
                    dir.mkdirs();
                }

                file = new File(dir, fileName);
                // Opening the stream truncates any existing file of the same name.
                fos = new FileOutputStream(file);

                while ((len = is.read(buf)) != -1) {
                    total += len;
                    fos.write(buf, 0, len);
                    // readSum is cumulative, e.g. after two full reads it is 8192.
                    onProgress(total, fileSum);
                }

                fos.flush();

                return file;

            } catch (final Exception ex) {
                ex.printStackTrace();
                // A partly written file is removed, and the failure is reported before the null
                // result goes to onSuccess.
                if (file != null) {
                    file.delete();
                }
                onFailure(call, ex);
            } finally {
                // The body, its stream and the file stream are each closed whether or not writing
                // succeeded; close failures are ignored.
                try {
                    response.body().close();
                    if (is != null) {
                        is.close();
                    }
                } catch (final IOException e2) {
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (final IOException e2) {
                    }
                }
            }
            // Reached only after a failure, so onSuccess then receives null.
            return null;
        }

    }

    /**
     * 返回String
     */
    public abstract static class CallBackString extends
            RequestCallBack<String> {

        @Override
        public String onParseResponse(final Call call,
                                      final Response response) throws IOException {
            // string() reads the whole body into memory and closes it.
            return response.body().string();
        }
    }

}
