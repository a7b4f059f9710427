/*
 * Encodes a text as a fixed-size QR code through zxing's QRCodeWriter. It then copies each module
 * of the resulting BitMatrix into an ARGB pixel array, one black or white pixel per matrix cell.
 */
package com.almebex.usay.malls.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Turns a text into a QR code Bitmap with zxing.
 */
public class ZxingUtils {

    // 二维码边长，像素
    private static final int SIZE = 400;

    private ZxingUtils() {
    }

    /**
     * @return a black on white QR code of text, or null when zxing cannot encode it
     */
    public static Bitmap createBitmap(final String text) {
        try {
            final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 1 keeps the white border around the code narrow, so more of the square
            // is left for the code itself.
            hints.put(EncodeHintType.MARGIN, 1);
            final BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            final int width = matrix.getWidth();
            final int height = matrix.getHeight();
            final int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The array is filled row by row, so the cell at (x, y) lands at y * width +
                    // x. That is the layout Bitmap.createBitmap reads.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (final WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
