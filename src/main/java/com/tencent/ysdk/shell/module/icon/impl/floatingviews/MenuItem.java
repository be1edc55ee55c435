/*
 * Models one floating-menu entry parsed from a JSON object. It holds generic, light-mode and
 * dark-mode picture addresses, each for a normal and a clicked state, plus red-point data.
 * setSelected styles a MenuItemView: it sets the background and text color directly. For the icon,
 * it uses a cached bitmap, or downloads one on a worker thread, caches it for that state and posts
 * it to the view. The red-point flag is recomputed through IconRedPointManager each time isNew is
 * read. The nested SimpleMenuItem turns an item list into a short JSON summary of titles and
 * picture sources.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜单项Model
 */
public class MenuItem {

    private static final String TAG = "MenuItem";

    /**
     * Required key: without it the constructor leaves every field at its default.
     */
    protected static final String PARA_ID = "uniq_id";
    private static final String PARA_JUMP_URL = "jmp_url";
    private static final String PARA_PIC_URL = "pic_url";
    private static final String PARA_PIC_URL_SELECTED = "click_pic_url";
    private static final String PARA_TITLE = "title";
    private static final String PARAM_PIC_URL_LIGHT = "light_pic_url";
    private static final String PARAM_PIC_URL_LIGHT_SELECTED = "light_click_pic_url";
    private static final String PARAM_PIC_URL_DARK = "dark_pic_url";
    private static final String PARAM_PIC_URL_DARK_SELECTED = "dark_click_pic_url";
    private static final String PARAM_PIC_URL_SOURCE = "pic_url_source";

    private static final String PARAM_RED_TAG = "red_point";
    private static final String PARAM_RED_FLAG = "show_me";
    private static final String PARAM_RED_HAS_RED = "has_red";
    private static final String PARAM_RED_ID = "id";
    private static final String PARAM_RED_TS = "last_ts";

    /**
     * Empty defaults keep the getters non-null when parsing is skipped.
     */
    private String mJumpUrl = "";
    private String mPicUrl = "";
    private String mTitle = "";
    private String mUniqId = "";
    private String mClickPicUrl = "";

    private String mPicUrlLight = "";
    private String mClickPicUrlLight = "";
    private String mPicUrlDark = "";
    private String mClickPicUrlDark = "";

    //new_icon相关
    private String iconID;
    private String ts;

    private boolean isNew = false;
    private boolean isShow = false;

    /**
     * The cache is kept per state only, not per mode, so once downloaded the same bitmap is reused
     * whether or not dark mode is on.
     */
    private Bitmap mPicBitmap = null;
    private Bitmap mClickBitmap = null;

    private Bitmap mPicLightBitmap = null;
    private Bitmap mClickLightBitmap = null;

    private Bitmap mPicDarkBitmap = null;
    private Bitmap mClickDarkBitmap = null;
    private int mPicUrlSource = 0;

    public MenuItem(JSONObject jsonObject) {
        if (!jsonObject.has(PARA_ID)) {
            Logger.d("mUniqId is not exist");
            return;
        }
        try {
            // If parsing throws partway through, the fields already read keep their values and the
            // rest keep their defaults.
            parseMenuItem(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private void setBackgroundSelected(RelativeLayout layout, boolean isSelected) {
        if (isSelected) {
            layout.setBackgroundResource(Res.drawable("com_tencent_ysdk_float_window_shape_corner"));
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setTextSelected(TextView word, boolean isSelected, boolean isDarkMode) {
        // Selected text is opaque white. Unselected text is 65%-alpha white in dark mode and
        // 65%-alpha black in light mode.
        int color = 0;
        if (isSelected) {
            color = Color.parseColor("#FFFFFF");
        } else {
            if (isDarkMode) {
                color = Color.parseColor("#A6FFFFFF");
            } else {
                color = Color.parseColor("#A6000000");
            }
        }
        word.setTextColor(color);
    }

    private void setBitmapToImgView(final ImageView img, final boolean isSelected, final boolean isDarkMode) {
        Bitmap bitmap = null;

        if (isSelected) { //若是点击状态，就去获取点击的图片
            bitmap = mClickBitmap;
        } else {
            bitmap = mPicBitmap;
        }
        //若是已经下载过图片,就直接设置。
        if (null != bitmap) {
            // A recycled bitmap falls through to a fresh download instead of being set.
            if (!bitmap.isRecycled()) { //若是bitmap没有被回收
                img.setImageBitmap(bitmap);
                return;
            }
        }

        //若是没下载过,就去下载
        String picUrlLight = isDarkMode ? mPicUrlDark : mPicUrlLight;
        // Chooses the dark or light address for the state. E.g. dark mode, unselected, with
        // dark_pic_url empty, falls back to pic_url below.
        String clickPicUrlLight = isDarkMode ? mClickPicUrlDark : mClickPicUrlLight;
        //点击状态使用点击状态图，否则使用默认状态图
        String realPicUrl = isSelected ? clickPicUrlLight : picUrlLight;

        if (!TextUtils.isEmpty(realPicUrl)) {
            downloadAndSetBitmap(img, isSelected, realPicUrl);
        } else {
            // 深浅色模式的图片为空时使用通用图片
            String url = isSelected ? mClickPicUrl : mPicUrl;
            downloadAndSetBitmap(img, isSelected, url);
        }
    }

    /**
     * 在新线程下载图片之后再向控件设置，避免网络请求造成界面卡顿
     */
    private void downloadAndSetBitmap(final ImageView img, final boolean isSelected, final String url) {

        // An empty address leaves the image view's current content unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each call starts its own download, so repeated calls before a bitmap is cached can fetch
        // the same picture more than once.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                downLoadBitmap(img, isSelected, url);
            }
        });
    }

    private void downLoadBitmap(final ImageView img, final boolean isSelected, final String url) {
        InputStream stream = null;
        try {
            URL picUrl = new URL(url);
            // 获得连接
            stream = picUrl.openStream();
            // 转化为bitmap
            final Bitmap bitmap = BitmapFactory.decodeStream(stream);

            // decodeStream gives null for data it cannot decode, and then nothing is cached or
            // shown.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            // The cache field is written on the worker thread, before the view update below.
            if (isSelected) {
                //若是点击选择,设置点击状态的图
                mClickBitmap = bitmap;
            } else {
                //所有图标default状态默认保存为mPicBitmap
                mPicBitmap = bitmap;
            }
            // Views must be changed on the UI thread, so the bitmap is posted to the view's
            // thread.
            img.post(new Runnable() {
                @Override
                public void run() {
                    img.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            // Network or decode failures are only printed, and the image keeps whatever it showed
            // before.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return, and tolerates a stream that was
            // never opened.
            Closer.closeStream(stream);
        }
    }

    private void parseMenuItem(JSONObject jsonObject) {
        // optString returns an empty string for absent keys, so missing addresses stay empty.
        mJumpUrl = jsonObject.optString(PARA_JUMP_URL);
        mPicUrl = jsonObject.optString(PARA_PIC_URL);
        mTitle = jsonObject.optString(PARA_TITLE);
        mUniqId = jsonObject.optString(PARA_ID);

        //深色模式还是浅色模式对应的url
        mPicUrlDark = jsonObject.optString(PARAM_PIC_URL_DARK);
        mClickPicUrlDark = jsonObject.optString(PARAM_PIC_URL_DARK_SELECTED);

        mPicUrlLight = jsonObject.optString(PARAM_PIC_URL_LIGHT);
        mClickPicUrlLight = jsonObject.optString(PARAM_PIC_URL_LIGHT_SELECTED);

        mPicUrlSource = jsonObject.optInt(PARAM_PIC_URL_SOURCE);
        if (jsonObject.has(PARA_PIC_URL_SELECTED)) {
            mClickPicUrl = jsonObject.optString(PARA_PIC_URL_SELECTED);
        }

        if (!jsonObject.has(PARAM_RED_TAG)) {
            return;
        }

        JSONObject redObj = jsonObject.optJSONObject(PARAM_RED_TAG);
        if (redObj == null) {
            return;
        }
        parseRed(redObj);
    }

    private void parseRed(JSONObject redObj) {
        if (redObj.has(PARAM_RED_FLAG)) {
            // Any value above 0 counts as true; e.g. 2 gives true, 0 gives false, and an absent
            // key keeps the earlier false.
            isShow = redObj.optInt(PARAM_RED_FLAG) > 0;
        }

        if (redObj.has(PARAM_RED_HAS_RED)) {
            isNew = redObj.optInt(PARAM_RED_HAS_RED) > 0;
        }

        // The id and timestamp are read only for items marked has_red, so other items keep a null
        // iconID and ts.
        if (!isNew) {
            return;
        }

        if (redObj.has(PARAM_RED_ID)) {
            String id = redObj.optString(PARAM_RED_ID);
            if (!TextUtils.isEmpty(id)) {
                iconID = id;
            }
        }

        if (redObj.has(PARAM_RED_TS)) {
            String ts = redObj.optString(PARAM_RED_TS);
            if (!TextUtils.isEmpty(ts)) {
                this.ts = ts;
            }
        }
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUniqId() {
        return mUniqId;
    }

    public boolean isNew() {
        // Overwritten on every read from IconRedPointManager using iconID and ts, so a value set
        // through setIsNew lasts only until the next call here.
        isNew = IconRedPointManager.needShowRedPoint(iconID, ts);
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isShow() {
        return isShow;
    }

    public String getIconID() {
        return iconID;
    }

    public String getTs() {
        return ts;
    }

    public String getClickPicUrl() {
        return mClickPicUrl;
    }

    public int getPicUrlSource() {
        return mPicUrlSource;
    }

    /**
     * 根据是否选中状态,去加载/设置图片、背景和文字颜色
     *
     * @param item       要设置的菜单项View
     * @param isSelected 是否是点击状态
     * @param isDarkMode 是否深色模式
     */
    public void setSelected(MenuItemView item, boolean isSelected, boolean isDarkMode) {

        // Only the icon step may be asynchronous; background and text change immediately.
        setBitmapToImgView(item.itemIcon, isSelected, isDarkMode);
        setBackgroundSelected(item.getItemLayout(), isSelected);
        setTextSelected(item.itemWord, isSelected, isDarkMode);
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "mJumpUrl='" + mJumpUrl + '\'' +
                ", mPicUrl='" + mPicUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mUniqId='" + mUniqId + '\'' +
                ", isNew=" + isNew +
                ", isShow=" + isShow +
                '}';
    }


    /**
     * Carries just the title and picture source of an item; a null item gives source 0 and an
     * empty name.
     */
    public static class SimpleMenuItem {
        private int tabSource;
        private String iconName = "";

        SimpleMenuItem(MenuItem item) {
            if (item == null) {
                return;
            }
            tabSource = item.mPicUrlSource;
            iconName = item.mTitle;
        }

        public static String printMenuItemList(List<MenuItem> menuItems) {
            // A null or empty list returns an empty string rather than an empty JSON object.
            if (menuItems == null || menuItems.isEmpty()) {
                return "";
            }

            JSONArray jsonArray = new JSONArray();
            for (MenuItem item : menuItems) {
                jsonArray.put(new SimpleMenuItem(item));
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("menuItem", jsonArray);
            } catch (Exception e) {
            }
            return jsonObject.toString();
        }

        @Override
        public String toString() {
            return "SimpleMenuItem{" +
                    "tabSource=" + tabSource +
                    ", iconName='" + iconName + '\'' +
                    '}';
        }
    }
}
