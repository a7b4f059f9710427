/*
 * Drives MainActivity under Robolectric with native graphics. The tests check the first carousel
 * page, the background that follows the page in view, the buy dialog with and without a stored
 * "Url", and the menu-key sequence that opens SetActivity. The helpers find the page in view, read
 * which resource created a view's background, and advance the main looper two seconds after each
 * action. This lets posted work and animations settle before the test asserts.
 */
package com.almebex.usay.malls.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.almebex.usay.malls.R;
import com.almebex.usay.malls.utils.SPUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The two lists are paired by index: the page showing LOGOS[i] must give the layout
     * BACKGROUNDS[i].
     */
    private static final List<Integer> LOGOS = Arrays.asList(R.mipmap.g_pandor, R.mipmap.g_usay, R.mipmap.ai, R.mipmap.suiyi);
    private static final List<Integer> BACKGROUNDS = Arrays.asList(R.mipmap.bg_pandor, R.mipmap.bg_usay, R.mipmap.bg_ai, R.mipmap.bg_suiyi);

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // This advances the paused main looper's clock by two seconds, running every message and
        // animation frame due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The carousel page that is on screen. */
    private static ViewGroup visiblePage(MainActivity activity) {
        ViewGroup pager = ((UltraViewPager) activity.findViewById(R.id.ultra_viewpager)).getViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is the child whose left edge equals the pager's scroll offset. The
            // other children are the pages laid out beside it.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static int resId(View view) {
        // This gives the id of the resource the background drawable was loaded from. It works only
        // for backgrounds created from a resource.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static Dialog tapBuy(MainActivity activity) {
        visiblePage(activity).findViewById(R.id.buy_sure).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each tap must leave a dialog showing, and the caller inspects that dialog.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Back must close the dialog. This also keeps the later round in
        // buyWithoutUrlShowsSetUrlDialog from finding the old dialog still showing.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startShowsFirstGoodsPage() {
        MainActivity activity = start();
        ViewGroup page = visiblePage(activity);

        assertEquals(R.mipmap.g_pandor, resId(page.findViewById(R.id.goodslogo)));
        assertEquals("潘多拉", ((TextView) page.findViewById(R.id.goodsname)).getText().toString());
        String tip = ((TextView) page.findViewById(R.id.pager_textview)).getText().toString();
        // Breaks come from width-based wrapping, so the text is compared with them removed.
        assertTrue("the tip is broken into lines by width", tip.contains("\n"));
        assertTrue(tip.replace("\n", "").startsWith("这是一款带屏幕可触控的语音音箱"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.buy_sure).getVisibility());
        assertFalse(((Button) page.findViewById(R.id.buy_sure)).getText().toString().isEmpty());
        assertEquals(R.mipmap.bg_pandor, resId(activity.findViewById(R.id.malls_layout)));
    }

    @Test
    public void backgroundFollowsPageBothWaysPastTheEnds() {
        MainActivity activity = start();
        UltraViewPager pager = activity.findViewById(R.id.ultra_viewpager);
        View mallsLayout = activity.findViewById(R.id.malls_layout);
        // With four goods, five forward moves pass the last page and wrap, and seven backward
        // moves pass the first page the other way.
        int[] moves = {1, 1, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1};
        for (int move : moves) {
            if (move > 0) {
                pager.scrollNextPage();
            } else {
                pager.scrollLastPage();
            }
            idle();
            pager.getViewPager().computeScroll(); // what the next drawn frame does on a device
            int goods = LOGOS.indexOf(resId(visiblePage(activity).findViewById(R.id.goodslogo)));
            assertEquals((int) BACKGROUNDS.get(goods), resId(mallsLayout));
        }
    }

    @Test
    public void buyWithoutUrlShowsSetUrlDialog() {
        // The first round leaves "Url" unset and the second stores an empty string. Both must open
        // the dialog that has no QR image.
        for (String stored : new String[]{null, ""}) {
            if (stored != null) {
                SPUtils.put(RuntimeEnvironment.getApplication(), "Url", stored);
            }
            Dialog dialog = tapBuy(start());
            // The QR image view exists only in the dialog that shows a QR code, so its absence
            // identifies the other dialog.
            assertNull(dialog.findViewById(R.id.zxing_imag));
            pressBack(dialog);
        }
    }

    @Test
    public void buyWithUrlShowsQrCodeOfUrl() throws Exception {
        String url = "http://shop.example/buy?goods=1";
        SPUtils.put(RuntimeEnvironment.getApplication(), "Url", url);
        Dialog dialog = tapBuy(start());

        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.zxing_imag)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The dialog's bitmap is decoded back with zxing's reader. This proves the code holds
        // exactly the stored URL, not merely that an image is shown.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(binary).getText());
        pressBack(dialog);
    }

    @Test
    public void eighthMenuPressOpensSettings() {
        MainActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        // Seven MENU presses, each followed by DPAD_DOWN, must not yet start any activity.
        for (int i = 0; i < 7; i++) {
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The eighth MENU press must start SetActivity, so the DPAD_DOWN presses in between do not
        // reset the count.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), started.getComponent().getClassName());
    }
}
