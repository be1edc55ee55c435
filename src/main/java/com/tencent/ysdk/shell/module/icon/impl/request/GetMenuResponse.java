/*
 * Parses the menu response into what the floating ball uses: whether the icon may be shown, the
 * menu tag, message URL, icon URL, styling values and the menu items. parseJson lets HttpResponse
 * read the common fields first and goes on only when ret is 0; then data.static is read, and menu
 * fields are filled only when icon_can_be_showed is positive and menu_list is present. Any field
 * whose key is missing, or that is reached after parsing stops early, keeps its default.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMenuResponse extends HttpResponse {
    //基础参数
    public String mMenuMsgUrl = "";
    public String mIconUrl = "";
    public String mMenuTag = "";
    /**
     * Holds only items that have a uniq id, title, jump URL and picture URL and are marked shown,
     * in server order.
     */
    public List<MenuItem> mItems = new ArrayList<>();
    //悬浮球信息
    private static final String PARAM_DATA = "data";
    private static final String PARAM_DATA_DYNAMIC = "dynamic";
    private static final String PARAM_DATA_STATIC = "static";
    private static final String PARAM_MENU_LIST = "menu_list";
    private static final String PARAM_PUSH_INFO = "push_info";
    private static final String PARAM_MENU_MSG_URL = "menu_msg_url";
    private static final String PARAM_MENU_TAG = "menu_tag";
    private static final String PARAM_ITEM_ISNEW = "tips";
    private static final String PARAM_ICON_ISNEW = "icon_tip";
    private static final String PARAM_MSG_NUM = "msg_num";
    private static final String PARAM_ICON_CAN_BE_SHOWED = "icon_can_be_showed";
    private static final String PARAM_ICON_URL = "yyb_pic_url";
    private static final String PARAM_MENU_IS_DARK_MODE = "menu_is_dark_mode";

    private static final String PARAM_MENU_CAN_BE_PRELOAD = "menu_is_preload";
    private static final String PARAM_MENU_BUFF_PIC_URL = "menu_buff_level_pic_url";

    private static final String PARAM_MENU_BACKGROUND_COLOR = "menu_background_color";
    private static final String PARAM_MENU_BACKGROUND_PIC_URL = "menu_background_pic_url";
    private static final String PARAM_ICON_SIZE_HEIGHT = "icon_size_height";
    private static final String PARAM_ICON_SIZE_WIDTH = "icon_size_width";
    private static final String PARAM_ICON_PIC_SOURCE = "icon_pic_source";

    private int mMenuIsPreload = 0;
    private String mMenuBufuPicUrl = "";
    //默认背景
    private String mMenuBackgroundColor = "";
    private String mMenuBackgroundPicUrl = "";
    private int mIconSizeHeight = 0;
    private int mIconSizeWidth = 0;
    private int mIconPicSource = 0;
    /**
     * Defaults to 1, and the optInt below also falls back to 1 when the key is missing, so the
     * value stays 1 unless the server sends another.
     */
    private int mMenuIsDarkMode = 1;

    public int msg_num = 0;
    public boolean iconIsNew = false;
    /**
     * Set from icon_can_be_showed; stays false unless the server sends a positive number.
     */
    public boolean iconCanBeShowed = false;

    /**
     * 解析菜单网络请求数据
     */
    private void parseGetMenuResponseJson(SafeJSONObject jsonObject) {

        try {
            // A missing data object only logs the whole response; data without static leaves every
            // field at its default.
            if (jsonObject.has(PARAM_DATA)) {
                JSONObject dataObj = jsonObject.getJSONObject(PARAM_DATA);
                SafeJSONObject safeJSONObject = new SafeJSONObject(dataObj);
                if (safeJSONObject.has(PARAM_DATA_STATIC)) {
                    parseResponseStaticInfo(safeJSONObject.optJSONObject(PARAM_DATA_STATIC));
                }

            } else {
                Logger.w("YSDK ICON", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理静态信息
     *
     * @param jsonObject
     */
    private void parseResponseStaticInfo(JSONObject jsonObject) {
        try {
            SafeJSONObject sJsObj = new SafeJSONObject(jsonObject);
            if (sJsObj.has(PARAM_ICON_CAN_BE_SHOWED)) {
                // Any value above 0 counts as true: 1 shows the icon, while 0 or -1 hides it.
                iconCanBeShowed = sJsObj.getInt(PARAM_ICON_CAN_BE_SHOWED) > 0;
            }
            if (iconCanBeShowed) {
                if (sJsObj.has(PARAM_MENU_LIST)) {
                    // Every menu field depends on menu_list being present; without it the other
                    // static keys are ignored even when the icon may be shown.
                    if (sJsObj.has(PARAM_MENU_TAG)) {
                        mMenuTag = sJsObj.getString(PARAM_MENU_TAG);
                    }
                    if (sJsObj.has(PARAM_MENU_MSG_URL)) {
                        mMenuMsgUrl = sJsObj.getString(PARAM_MENU_MSG_URL);
                    }
                    if (sJsObj.has(PARAM_ICON_URL)) {
                        mIconUrl = sJsObj.getString(PARAM_ICON_URL);
                    }
                    // The opt getters give 0 or an empty string for missing keys, so absent
                    // styling values fall back to those.
                    mMenuIsPreload = sJsObj.optInt(PARAM_MENU_CAN_BE_PRELOAD);
                    mMenuBufuPicUrl = sJsObj.optString(PARAM_MENU_BUFF_PIC_URL);
                    mMenuBackgroundColor = sJsObj.optString(PARAM_MENU_BACKGROUND_COLOR);
                    mMenuBackgroundPicUrl = sJsObj.optString(PARAM_MENU_BACKGROUND_PIC_URL);
                    mIconSizeHeight = sJsObj.optInt(PARAM_ICON_SIZE_HEIGHT);
                    mIconSizeWidth = sJsObj.optInt(PARAM_ICON_SIZE_WIDTH);
                    mIconPicSource = sJsObj.optInt(PARAM_ICON_PIC_SOURCE);
                    mMenuIsDarkMode = sJsObj.optInt(PARAM_MENU_IS_DARK_MODE, 1);

                    JSONArray dataArray = sJsObj.optJSONArray(PARAM_MENU_LIST);

                    // Items are built one at a time; if one throws, the outer catch ends the loop
                    // but items added before it are kept.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject itemObj = dataArray.getJSONObject(i);
                        if (itemObj != null) {
                            MenuItem item = new MenuItem(itemObj);
                            // An item missing any required text or marked hidden is logged and
                            // dropped.
                            if (TextUtils.isEmpty(item.getUniqId()) || TextUtils.isEmpty(item.getTitle())
                                    || TextUtils.isEmpty(item.getJumpUrl()) || TextUtils.isEmpty(item.getPicUrl()) || !item.isShow()) {
                                Logger.d("item info is null or not set to not show:" + item.toString());
                            } else {
                                mItems.add(item);
                            }
                        }
                    }
                }
            } else {
                Logger.d("iconCanBeShowed is false");
            }
        } catch (Exception e) {
            // Fields set before the failure keep their values, so a partly filled response is
            // possible.
            Logger.e("parseResponseStaticInfo exception");
            e.printStackTrace();
        }

    }

    public int getIconPicSource() {
        return mIconPicSource;
    }

    public int getIconSizeHeight() {
        return mIconSizeHeight;
    }

    public int getIconSizeWidth() {
        return mIconSizeWidth;
    }

    public String getMenuBackgroundColor() {
        return mMenuBackgroundColor;
    }

    public String getMenuBackgroundPicUrl() {
        return mMenuBackgroundPicUrl;
    }

    public String getMenuBufuPicUrl() {
        return mMenuBufuPicUrl;
    }

    public int getMenuDarkMode() {
        return mMenuIsDarkMode;
    }

    public int getMenuIsPreload() {
        return mMenuIsPreload;
    }

    /**
     * parseBaseJson reads the common fields, including ret; only ret 0 leads on to menu parsing,
     * and any other code just logs the body.
     */
    @Override
    public void parseJson(SafeJSONObject jsonObject) {

        super.parseBaseJson(jsonObject);
        if (ret == 0) {
            parseGetMenuResponseJson(jsonObject);
        } else {
            Logger.w("YSDK ICON", jsonObject.toString());
        }
    }
}
