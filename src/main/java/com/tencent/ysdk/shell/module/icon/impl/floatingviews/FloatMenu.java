/*
 * Holds the floating icon's menu model as one lazily created instance. The model covers the menu
 * address, version, tag, item list, message count, visibility flags, and display settings taken
 * from a server menu response. parseFloatMenuData overwrites only the display settings; the other
 * fields change only through their setters. Whether the icon counts as new is worked out on every
 * call from each item's red-point data.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;

import java.util.List;

/**
 * 浮标菜单Model
 */
public class FloatMenu {

    private String mMenuUrl;
    private String mMenuVersion;
    private String mMenuTag;
    private List<MenuItem> mMenuItems;

    private boolean mIconIsNew = false;
    private boolean mIconCanBeShowed = false; //浮标是否可以显示
    /**
     * Unlike the general flag above, this defaults to allowing display.
     */
    private boolean mSandboxIconCanBeShowed = true; //沙箱环境下浮标是否可以显示
    private int mMsgNum;

    /**
     * Dark mode is on by default until a parsed response says otherwise.
     */
    private boolean mMenuIsDarkMode = true; //是否深色模式
    private boolean mMenuCanBePreload = false; //是否需要提前拉取浮标
    private String mMenuBufuPicUrl = ""; //浮标图标
    private String mMenuBackgroundColor = ""; //菜单背景色
    private String mMenuBackgroundPicUrl = ""; //菜单背景图url
    private int mIconSizeHeight = 0; //浮标大小height
    private int mIconSizeWidth = 0; //浮标大小width
    private int mIconPicSource = 0; //浮标图片来源

    /**
     * Created on the first call to getMenuInstance, with no synchronization around the null check.
     */
    private static FloatMenu instance;

    private FloatMenu() {
    }

    public static FloatMenu getMenuInstance() {
        if (instance == null) {
            instance = new FloatMenu();
        }
        return instance;
    }

    public boolean getIconIsNew() {
        // A null item list gives false. Otherwise the first item for which IconRedPointManager
        // reports a red point returns true, and later items are not checked.
        if (getMenuItems() != null) {
            for (MenuItem item : mMenuItems) {
                if (IconRedPointManager.needShowRedPoint(item.getIconID(), item.getTs())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setIconIsNew(boolean mIconIsNew) {
        this.mIconIsNew = mIconIsNew;
    }

    public boolean isIconCanBeShowed() {
        return mIconCanBeShowed;
    }

    public void setIconCanBeShowed(boolean mIconCanBeShowed) {
        this.mIconCanBeShowed = mIconCanBeShowed;
    }

    public String getMenuUrl() {
        return mMenuUrl;
    }

    public void setMenuUrl(String mMenuUrl) {
        this.mMenuUrl = mMenuUrl;
    }

    public String getMenuVersion() {
        return mMenuVersion;
    }

    public void setMenuVersion(String mMenuVersion) {
        this.mMenuVersion = mMenuVersion;
    }

    public String getMenuTag() {
        return mMenuTag;
    }

    public void setMenuTag(String mMenuTag) {
        this.mMenuTag = mMenuTag;
    }

    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    public void setMenuItems(List<MenuItem> mMenuItems) {
        this.mMenuItems = mMenuItems;
    }

    public int getMsgNum() {
        return mMsgNum;
    }

    public void setMsgNum(int mMsgNum) {
        this.mMsgNum = mMsgNum;
    }

    public boolean isSandboxIconCanBeShowed() {
        return mSandboxIconCanBeShowed;
    }

    public void setSandboxIconCanBeShowed(boolean sandboxIconCanBeShowed) {
        mSandboxIconCanBeShowed = sandboxIconCanBeShowed;
    }

    public boolean isMenuDarkMode() {
        return mMenuIsDarkMode;
    }

    public boolean isMenuCanBePreload() {
        return mMenuCanBePreload;
    }

    public String getMenuBufuPicUrl() {
        return mMenuBufuPicUrl;
    }

    public String getMenuBackgroundColor() {
        return mMenuBackgroundColor;
    }

    public String getMenuBackgroundPicUrl() {
        return mMenuBackgroundPicUrl;
    }

    public int getIconSizeHeight() {
        return mIconSizeHeight;
    }

    public int getIconSizeWidth() {
        return mIconSizeWidth;
    }

    public int getIconPicSource() {
        return mIconPicSource;
    }

    public void parseFloatMenuData(GetMenuResponse response) {
        // The flags arrive as ints, and only the value 1 turns them on, so 0, 2 or -1 all give
        // false.
        mMenuIsDarkMode = response.getMenuDarkMode() == 1;
        mMenuCanBePreload = response.getMenuIsPreload() == 1;
        // The strings are replaced with whatever the response returns, so the empty-string
        // defaults hold only until the first parse.
        mMenuBufuPicUrl = response.getMenuBufuPicUrl();
        mMenuBackgroundColor = response.getMenuBackgroundColor();
        mMenuBackgroundPicUrl = response.getMenuBackgroundPicUrl();
        // Sizes are copied as given; 0 remains possible if the response carries 0.
        mIconSizeHeight = response.getIconSizeHeight();
        mIconSizeWidth = response.getIconSizeWidth();
        mIconPicSource = response.getIconPicSource();
    }

}
