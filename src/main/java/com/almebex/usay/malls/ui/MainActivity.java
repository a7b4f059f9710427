/*
 * Shows four goods in a horizontally looping carousel and changes the outer layout's background to
 * match the page in view. Tapping a page's buy button reads the URL saved under the SPUtils key
 * "Url". If none is saved, it opens the URL setup dialog; otherwise it opens a dialog showing the
 * bitmap that ZxingUtils builds from that URL. A version check is posted to a main-thread handler
 * at startup, and any pending posts are removed on destroy. Remote-control keys go through a list
 * of counting handlers, so pressing MENU eight times opens SetActivity, where the URL is edited.
 */
package com.almebex.usay.malls.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tmall.ultraviewpager.UltraViewPager;
import com.almebex.usay.malls.R;
import com.almebex.usay.malls.adapter.MallPagerAdapter;
import com.almebex.usay.malls.bean.InfoBean;
import com.almebex.usay.malls.utils.CommonUtility;
import com.almebex.usay.malls.utils.SPUtils;
import com.almebex.usay.malls.utils.VersionUtil;
import com.almebex.usay.malls.utils.ZxingUtils;
import com.almebex.usay.malls.widegt.ListItemClickHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private PagerAdapter adapter;
    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context without
     * writing MainActivity.this.
     */
    private Activity mActivity = this;
    private UltraViewPager ultraViewPager;
    /**
     * getData fills this list once in onCreate. The same instance is shared with the adapter and
     * the page listener, so its order is the order of the parallel arrays below.
     */
    private List<InfoBean> mallsData;
    private LinearLayout malls_layout;
    private Dialog appconflictBuilder;
    /**
     * The buy handler writes url from stored preferences, and showBuyDialog reads it, so the
     * handler must assign it before the dialog is built.
     */
    private String data, url = "";
    private String[] icontips = {"这是一款带屏幕可触控的语音音箱，支持语音控制房间设备、音乐点播、天气查询等，还可随时随地陪您聊天，也可以点击屏幕触控，潘多拉致力于做您最聪明的语音助手。",
            "U-SAY智慧语音盒子，标配语音遥控器。想看什么，不用复杂的操作，直接说就行，“我想看中央一套”，“帮我查下上海到北京的机票”。。。都能立刻帮您找到。还能让您体验用语音控制智能设备的乐趣。",
            "极简款墙面嵌入式设计，不占空间，仿若无物。高拾音灵敏度超强抗干扰能力，轻松实现远场唤醒。内置强大语音处理器，毫秒级语音识别，精准控制客房设备。",
            "86X86mm简约矩形，小巧玲珑。磨砂质感外壳，黑色超轻薄PC，宛如艺术品，尽显奢华本色。0布线，0门槛安装，即可实现情景联动。一贴即用，一触倾情。"};
    /**
     * getData indexes iconbg, mallbg, icontips and goodsname together and loops up to
     * iconbg.length, so the other three arrays need at least as many entries.
     */
    private int[] iconbg = {R.mipmap.g_pandor, R.mipmap.g_usay, R.mipmap.ai, R.mipmap.suiyi};
    private int[] mallbg = {R.mipmap.bg_pandor, R.mipmap.bg_usay, R.mipmap.bg_ai, R.mipmap.bg_suiyi};
    private String[] goodsname = {"潘多拉", "U Say", "智能AI语音管家", "Smart 随意贴面板"};

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runnables posted here run on the UI thread, and versionCheckNotify uses this field, so
        // it must be set before that call.
        handler = new Handler(Looper.getMainLooper());
        //版本更新通知
        versionCheckNotify();

        // keyCodeHandlers is initialised where it is declared, and field initialisers run before
        // onCreate, so the list already exists here.
        keyCodeHandlers.add(new KeyCodeHandler_SettingUrl());

        mallsData = new ArrayList<>();
        // The list is filled before the adapter is created below, so the first layout already has
        // all four pages; calling getData again would append four more items.
        getData();
        malls_layout = (LinearLayout) findViewById(R.id.malls_layout);
        ultraViewPager = (UltraViewPager) findViewById(R.id.ultra_viewpager);
        //initialize UltraPagerAdapter，and add child view to UltraViewPager
        ultraViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        // The adapter gets the same list instance and the click callback that handles buy taps on
        // each page.
        adapter = new MallPagerAdapter(false, mallsData, clickmyClickHelp);
        ultraViewPager.setAdapter(adapter);

        ultraViewPager.setInfiniteLoop(true);
        ultraViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                System.out.println(position + "：L:多少" + mallsData.size());
                // Maps the looped pager position back to a list index, as the adapter's pages do:
                // the position modulo the item count. With four items, position 802 gives 2, the
                // third item's background.
                malls_layout.setBackgroundResource(mallsData.get(position % mallsData.size()).getMallBg());//跟随viewpager变换
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    private void versionCheckNotify() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This runs after onCreate returns, because it is queued on the handler rather
                // than called directly.
                VersionUtil.getInstance().checkVersion(handler, true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (handler != null) {
                // Passing null removes every pending post, including a version check that has not
                // run yet, so none of them runs after the activity is gone.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            CommonUtility.handleException(this, "", e, "");
        }
    }

    /**
     * Appends one InfoBean per index and returns that same list. It never clears the list, so each
     * call adds another four entries.
     */
    public List<InfoBean> getData() {
        for (int i = 0; i < iconbg.length; i++) {
            InfoBean infoBean = new InfoBean();
            infoBean.setGoodsTips(icontips[i]);
            infoBean.setMallBg(mallbg[i]);
            infoBean.setMallGoods(iconbg[i]);
            infoBean.setGoodsName(goodsname[i]);
            mallsData.add(infoBean);
        }

        return mallsData;
    }

    ListItemClickHelp clickmyClickHelp = new ListItemClickHelp() {
        @Override
        public void onClick(int viewId, ViewGroup level, int position, String tag) {
            switch (viewId) {
                case R.id.buy_sure:
                    // The default "String" marks that nothing is stored. An empty string, which
                    // SetActivity saves when the field is left blank, is also treated as unset, so
                    // either case opens the setup dialog instead of the buy dialog.
                    url = (String) SPUtils.get(mActivity, "Url", "String");
                    if ("String".equals(url) || url == null || "".equals(url)) {
                        showSetRemarkDialog();
                        return;
                    }
                    showBuyDialog();
                    break;
            }
        }
    };

    private void showBuyDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.buy_goods_dialog, null);

        final Dialog conflictBuilder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_DARK).create();
        conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // Because the dialog is not cancelable, the default back handling does not close it; the
        // key listener below dismisses it instead.
        conflictBuilder.setCancelable(false);
        conflictBuilder.show();

        conflictBuilder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        conflictBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The content is installed after show(). The findViewById call below only finds the image
        // view once this layout is in the window.
        conflictBuilder.getWindow().setContentView(layout);

        ImageView imageView = (ImageView) conflictBuilder.findViewById(R.id.zxing_imag);
        // Renders the url that the click handler just read; it is known here to be non-empty and
        // not the "String" marker.
        imageView.setImageBitmap(ZxingUtils.createBitmap(url));

        //监听物理返回键
        conflictBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Dismisses explicitly, since the dialog is not cancelable. Returning false leaves
                // the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    conflictBuilder.dismiss();
                }
                return false;
            }
        });

    }

    /**
     * Uses the same dialog setup as showBuyDialog but with the URL setup layout. No views inside
     * that layout are bound here, and the back key is the dismissal path handled in this method.
     */
    private void showSetRemarkDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.set_url_dialog, null);

        final Dialog conflictBuilder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_DARK).create();
        conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        conflictBuilder.setCancelable(false);
        conflictBuilder.show();

        conflictBuilder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        conflictBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        conflictBuilder.getWindow().setContentView(layout);


        //监听物理返回键
        conflictBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    conflictBuilder.dismiss();
                }
                return false;
            }
        });

    }

    // 处理摇控器
    private abstract class BaseKeyCodeHandler {
        /**
         * Counts presses of this handler's key. It starts at 1, so the press that finds count
         * equal to the trigger is the trigger-th press.
         */
        int count = 1;

        void click() {
            int triggerCondition = getTriggerCondition();
            Log.d(TAG, String.format(Locale.CHINA, "%s：count：%d，TriggerCondition：%d", getClass().getSimpleName(), count, triggerCondition));
            // With a trigger of 8, presses one to seven raise count from 1 to 8, and the eighth
            // press executes and resets count to 1. Presses of other keys never reset the count.
            if (count == triggerCondition) {
                excute();
                count = 1;
            } else
                count++;
        }

        // 获取触发条件
        protected abstract int getTriggerCondition();

        // 执行
        protected abstract void excute();

        protected abstract int getKeyCode();
    }

    // 按摇控器"menu"键8次，进行重新配置
    private class KeyCodeHandler_SettingUrl extends BaseKeyCodeHandler {

        @Override
        protected int getTriggerCondition() {
            return 8;
        }

        @Override
        protected void excute() {
            startActivity(new Intent(mActivity, SetActivity.class));
        }

        @Override
        protected int getKeyCode() {
            return KeyEvent.KEYCODE_MENU;
        }
    }

    private List<BaseKeyCodeHandler> keyCodeHandlers = new ArrayList<>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first handler whose key code matches is clicked, because of the break.
        for (BaseKeyCodeHandler handler : keyCodeHandlers) {
            if (handler.getKeyCode() == keyCode) {
                handler.click();
                break;
            }
        }

        // The key is still passed to the default handling even after a handler fires.
        return super.onKeyDown(keyCode, event);
    }
}
