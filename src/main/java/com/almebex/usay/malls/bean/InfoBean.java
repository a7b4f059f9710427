/*
 * Mutable holder for one list entry, with three independent field groups: a launcher icon
 * (resource ids, label, package name and tip), a smart service (name, code and icon) and a mall
 * goods item (image, background, tip and name). Each getter and setter reads or writes one field
 * with no checks, so unset strings stay null and unset ints stay 0. MallPagerAdapter reads only
 * the goods group.
 */
package com.almebex.usay.malls.bean;

public class InfoBean {

    //---------------------------------------

    // 图标资源
    private int icon;
    // 图标动态效果资源
    private int iconbg;
    // 图标选选中时 icon 描述
    private String iconName;
    // app 包名称
    private String packageName;
    // 图标选中时 icon 描述
    private String iconTips;

    //----------------------------------------

    //智能服务 name
    private String serviceName;
    //智能服务 code
    private String serviceCode;
    //智能服务 iconid
    private int serviceIcon;

    //---------------------------------------

    //商品 图片id
    private int mallGoods;
    //商品 背景
    private int mallBg;
    //商品 推荐语
    private String goodsTips;
    //商品 名称
    private String goodsName;

    //---------------------------------------

    public int getIcon() {
        return icon;
    }

    public void setIcon(final int icon) {
        this.icon = icon;
    }

    public int getIconbg() {
        return iconbg;
    }

    public void setIconbg(final int iconbg) {
        this.iconbg = iconbg;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(final String iconName) {
        this.iconName = iconName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public String getIconTips() {
        return iconTips;
    }

    public void setIconTips(final String iconTips) {
        this.iconTips = iconTips;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(final String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getServiceIcon() {
        return serviceIcon;
    }

    public void setServiceIcon(final int serviceIcon) {
        this.serviceIcon = serviceIcon;
    }

    public int getMallGoods() {
        // A drawable resource id; MallPagerAdapter passes it to setBackgroundResource for the
        // goods logo, so 0 leaves the logo without an image.
        return mallGoods;
    }

    public void setMallGoods(final int mallGoods) {
        this.mallGoods = mallGoods;
    }

    public int getMallBg() {
        return mallBg;
    }

    public void setMallBg(final int mallBg) {
        this.mallBg = mallBg;
    }

    public String getGoodsTips() {
        // Shown in the page's AutoSplitTextView.
        return goodsTips;
    }

    public void setGoodsTips(final String goodsTips) {
        this.goodsTips = goodsTips;
    }

    public String getGoodsName() {
        // Shown on the page and also handed to the click callback when the buy button is pressed.
        return goodsName;
    }

    public void setGoodsName(final String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * Builds an entry with only the service group set; every other field keeps its default.
     */
    public static InfoBean newServiceInfoBeanInstance( final String serviceName, final String serviceCode, final int serviceIcon){
        // The double-brace form creates an anonymous subclass whose instance initializer calls the
        // setters, so getClass() of the result is not InfoBean.class.
        return new InfoBean(){
            { setServiceName(serviceName); setServiceCode(serviceCode); setServiceIcon(serviceIcon); }
        };
    }
}
