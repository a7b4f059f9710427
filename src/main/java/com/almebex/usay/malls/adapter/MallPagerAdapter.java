/*
 * Supplies one pager page per goods entry: each page is inflated from layout_child, filled with
 * the entry's tip, name and logo, and added to the container. The page view itself is returned as
 * the key object, which is why isViewFromObject compares by identity and destroyItem removes that
 * same view. The buy button forwards its id, the container, the position and the goods name to the
 * injected ListItemClickHelp. ToSBC is a standalone static helper for converting ASCII text to
 * full-width characters.
 */
package com.almebex.usay.malls.adapter;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almebex.usay.malls.R;
import com.almebex.usay.malls.bean.InfoBean;
import com.almebex.usay.malls.widegt.AutoSplitTextView;
import com.almebex.usay.malls.widegt.ListItemClickHelp;

import java.util.List;

public class MallPagerAdapter extends PagerAdapter {

    //是否是分屏布局
    private boolean isMultiScr;
    //商品信息列表
    private List<InfoBean> mallsData;
    //点击事件辅助回调
    private ListItemClickHelp clickHelp;


    /**
     * The list is held by reference and must be non-null, since getCount reads its size.
     */
    public MallPagerAdapter(final boolean isMultiScr, final List<InfoBean> mallsData, final ListItemClickHelp clickHelp) {
        this.isMultiScr = isMultiScr;
        this.mallsData = mallsData;
        this.clickHelp = clickHelp;
    }

    @Override
    public int getCount() {
        return mallsData.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated without a parent; the page joins the container only at addView below.
        final LinearLayout view =  (LinearLayout)LayoutInflater.from(container.getContext())
                    .inflate(R.layout.layout_child, null);
        final AutoSplitTextView tips =  (AutoSplitTextView)view.findViewById(R.id.pager_textview);
        tips.setText(mallsData.get(position).getGoodsTips());
        final Button bt = (Button) view.findViewById(R.id.buy_sure);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // position is captured from this call, so each button reports the page it was
                // built for.
                clickHelp.onClick(R.id.buy_sure, container, position, mallsData.get(position).getGoodsName());
            }
        });
        final TextView goodsname = (TextView)view.findViewById(R.id.goodsname);
        final ImageView goodslogo = (ImageView)view.findViewById(R.id.goodslogo);
        goodsname.setText(mallsData.get(position).getGoodsName());
        // A drawable resource id from the entry, used as the logo's background.
        goodslogo.setBackgroundResource(mallsData.get(position).getMallGoods());
        view.setId(R.id.item_id);
        // ARGB #05ffffff is white at alpha 5 of 255, almost fully transparent.
        view.setBackgroundColor(Color.parseColor("#05ffffff"));

        container.addView(view);

        return view;
    }


    // 半角字符转全角
    public static String ToSBC(final String input) {
        // Space (32) becomes the ideographic space U+3000 (12288); printable ASCII 33 to 126
        // shifts by 65248 into the full-width block, e.g. 'A' (65) becomes 65313, 'Ａ'. All other
        // characters pass through unchanged.
        final char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(final View arg0, final Object arg1) {
        return arg0 == arg1;
    }


}
