/*
 * Keeps one JSON text in a fixed file named Malldata under the usay folder on external storage.
 * setMallData overwrites the file with the text, and getMallDatas reads it back as a single
 * string, or null. Both methods rebuild the path on each call and keep their writer or reader in
 * static fields shared across calls.
 */
package com.almebex.usay.malls.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class MainAppPackagesUtil {
    private static File cacheFile;
    private static BufferedWriter bw;
    private static BufferedReader br;

    public static void setMallData(String jsonData){
        try {
            cacheFile = new File(Environment.getExternalStorageDirectory()+"/usay/","Malldata");
            // Creates the parent folder and an empty file on first use; FileWriter below then
            // truncates any earlier content.
            if (!cacheFile.exists()){
                cacheFile.getParentFile().mkdirs();
                cacheFile.createNewFile();
            }
            bw = new BufferedWriter(new FileWriter(cacheFile));
            // A blank line precedes the JSON; getMallDatas trims and joins lines, so this empty
            // first line adds nothing.
            bw.newLine();
            bw.write(jsonData);
            Log.e("storeJson","保存数据到本地文件夹中:"+cacheFile);
            bw.close();
        }catch (Exception e){
            // Failures are only printed; the caller gets no sign that the write failed.
            e.printStackTrace();
        }finally {
            try {
                if (bw != null) bw.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            bw = null;
        }
    }
    public static String getMallDatas(){
        cacheFile = new File(Environment.getExternalStorageDirectory()+"/usay/","Malldata");
        String line = "";
        StringBuffer sb = new StringBuffer();
        if (cacheFile.exists()){
            try {
                br = new BufferedReader((new FileReader(cacheFile)));
                // Lines are trimmed and joined with no separator, e.g. a blank line followed by
                // {"a":1} reads back as {"a":1}.
                while(br.ready()){
                    line = br.readLine().trim();
                    sb.append(line);
                }
                br.close();
                Log.d("loadJsonDatafromLocal",sb.toString());
            }catch (Exception e){
                e.printStackTrace();
                try {
                    if (br != null) br.close();
                }catch (Exception e2){
                    e2.printStackTrace();
                }
                // Returns null both when the file is missing and when reading fails, so callers
                // cannot tell these cases apart.
                return null;
            }
            return sb.toString();
        }
        return null;
    }
}
