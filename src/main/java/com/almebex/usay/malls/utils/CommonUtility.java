/*
 * Static helpers shared across the app: a storage folder created under external storage when the
 * class loads, lazy lookup of keys in a properties resource bundled with the app, a per-device
 * identifier kept encrypted in a file on external storage, whole-file reading, and exception
 * logging with an optional toast. getDeviceNo gets its encryption seed from getGlobalConfig and
 * its cipher from SecurityUtil. It holds an exclusive file lock while it reads or creates the
 * identifier, so concurrent processes end up with one value. The loaded properties and the last
 * device number sit in static fields shared by every caller.
 */
package com.almebex.usay.malls.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class CommonUtility {
    private static final String TAG = "launcher_cu";
    /**
     * Last identifier read or generated by getDeviceNo; returned unchanged when a later call
     * fails.
     */
    private  static String deviceNo;
    private static String videoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/usay";
    static {
        // Runs once when the class loads, so the folder exists before getVideoFilePath hands it
        // out; mkdirs also creates missing parents, and its result is ignored.
        File f = new File(videoFilePath);
        if (!f.exists()) {
            f.mkdirs();
        }
    }
    /**
     * Loaded on the first getGlobalConfig call and reused afterwards.
     */
    private static Properties props;
    private static ConcurrentHashMap<String, Properties> propsMap = new ConcurrentHashMap<>();

    /**
     * 通过时间戳获取日期
     * @param timestamp 时间戳 XXXXXXXXXXXXXXXMS
     * @return 日期时间
     */
    public static Date getDateByTimestamp(long timestamp) throws ParseException {
        // Formatting and reparsing at whole-second precision drops the milliseconds, e.g. a
        // timestamp of 1500 comes back as 1000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);//设置日期格式
        String date = sdf.format(timestamp);//格式化
        return sdf.parse(date);
    }
    public static String getGlobalConfig(String key) throws IOException {
        // Only the first call reads the bundled resource; later calls look the key up in the
        // cached properties, and a missing key yields null.
        if (props == null) {
            InputStream is = CommonUtility.class.getResourceAsStream("/assets/global.appConfig");
            props = new Properties();
            props.load(is);
            is.close();
        }
        return props.getProperty(key);
    }
    public static String getDeviceNo() {
        //读取文件锁，预防取设备号时的冲突问题
        File file = null;
        RandomAccessFile raf = null;
        FileChannel fileChannel = null;
        FileLock fileLock = null;
        try {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/deviceNo.txt");
            // Mode rws creates the file if it is absent and writes both content and metadata to
            // the device synchronously on each write.
            raf = new RandomAccessFile(file, "rws");
            fileChannel = raf.getChannel();
            //尝试获取文件锁
            while (true) {
                // Requests an exclusive lock over every possible byte of the file; tryLock returns
                // null at once instead of blocking while another process holds it, and the else
                // branch then sleeps and retries.
                fileLock = fileChannel.tryLock(0, Long.MAX_VALUE, false);
                if (fileLock != null) {
                    long len = fileChannel.size();
                    String seed = getGlobalConfig("aesSeed");
                    StringBuilder stringBuilder = new StringBuilder();
                    Log.d(TAG, String.format(Locale.CHINA, "成功获取文件锁，文件路径：%s，文件大小：%s", file.getAbsolutePath(), len));
                    // An empty file means no identifier exists yet, so a random UUID is generated,
                    // encrypted with the configured aesSeed and written as the file's only
                    // content; otherwise the stored text is decrypted with the same seed.
                    if (len == 0) {
                        //文件为空时生成设备号
                        deviceNo = UUID.randomUUID().toString();
                        stringBuilder.append(SecurityUtil.encrypt(seed, deviceNo));
                        fileChannel.write(ByteBuffer.wrap(stringBuilder.toString().getBytes()));
                        Log.d(TAG, String.format(Locale.CHINA, "成功写入的文件内容：%s", stringBuilder));
                    } else {
                        // Reads in 48-byte chunks until end of file; each byte is cast straight to
                        // a char, so the stored ciphertext must consist of single-byte characters
                        // to survive the round trip.
                        ByteBuffer bb = ByteBuffer.allocate(48);//设置一个Buffer，可被复用
                        int sRead = fileChannel.read(bb);
                        while (sRead != -1) {
                            bb.flip();
                            while (bb.hasRemaining()) {
                                stringBuilder.append((char) bb.get());
                            }
                            bb.clear();
                            sRead = fileChannel.read(bb);
                        }
                        Log.d(TAG, String.format(Locale.CHINA, "成功读取的文件内容：%s", stringBuilder));
                        deviceNo = SecurityUtil.decrypt(seed, stringBuilder.toString());
                    }
                    Log.d(TAG, String.format(Locale.CHINA, "解密后的内容：%s", deviceNo));
                    break;
                } else {
                    Log.d(TAG, "有其他进程占据锁");
                    // Waits 10 microseconds before polling again; the loop ends only when the lock
                    // is acquired or an exception escapes.
                    TimeUnit.MICROSECONDS.sleep(10);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the method returns whatever deviceNo already
            // held, or null if no call has succeeded.
            e.printStackTrace();
            Log.e(TAG, e.toString());
        } finally {
            //释放资源
            if (fileLock != null) {
                // The lock is released before its channel and file are closed, the reverse of the
                // order in which they were opened.
                try {
                    fileLock.release();
                    Log.d(TAG, "成功释放文件锁");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
       return  deviceNo;
    }
    public static byte[] fileToBytes(File file) throws Exception {
        // Returns null for a null or non-existent file; otherwise copies it into memory in 1 KB
        // reads, so the whole file must fit in the heap.
        if(file!=null && file.exists()){
            FileInputStream in=null;
            ByteArrayOutputStream out=null;
            try{
                int len=0;byte[]tmp=new byte[1024];
                in=new FileInputStream(file);
                out=new ByteArrayOutputStream(1024);
                while((len=in.read(tmp))!=-1){
                    out.write(tmp,0,len);
                }
                return out.toByteArray();
            }finally {
                // Both streams are closed whether the copy succeeds or throws; a failure to close
                // propagates to the caller.
                if(in!=null){
                    in.close();
                }
                if (out!=null){
                    out.close();
                }
            }
        }
        return null;

    }


    /**
     * 异常处理，顺带记录异常日志
     * @param context 上下文
     * @param tag 日志标签
     * @param e Exception
     * @param message  气泡吐司的文本内容，如果为""或者null者不气泡吐司
     */
    public static void handleException(Context context, String tag, Exception e, String message){
        e.printStackTrace();
        // The stack trace always prints, but the log line and the toast each appear only when
        // their text is non-null and non-empty.
        if (null != e.getMessage() && e.getMessage().length()>0){
            android.util.Log.e(tag,e.getMessage());
        }
        if (null != message && message.length()>0){
            try {
                // A failure to show the toast is printed and swallowed, so reporting one exception
                // does not raise another.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }catch (Exception err){
                err.printStackTrace();
            }
        }
    }
    /**
     * Returns the folder fixed and created when the class loaded.
     */
    public static String getVideoFilePath(ContextWrapper context){
        return videoFilePath;
    }

}
