/*
 * Builds the view for one menu entry by inflating the landscape or portrait item layout into
 * itself. It keeps references to the background layout, the icon and the label inside it.
 * MenuItem.setSelected reads the icon and label through these protected fields and gets the
 * background through getItemLayout.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

public class MenuItemView extends RelativeLayout {

    private static final String UI_LAYOUT_ITEM_VIEW_PORTRAIT = "com_tencent_ysdk_icon_item_view_portrait";//竖屏
    private static final String UI_LAYOUT_ITEM_VIEW_LANDSCAPE = "com_tencent_ysdk_icon_item_view_landscape";//横屏

    private static final String UI_ID_LAYOUT = "com_tencent_ysdk_float_window_tab_layout";
    private static final String UI_ID_ITEM = "com_tencent_ysdk_icon_item_icon";
    private static final String UI_ID_WORD = "com_tencent_ysdk_icon_item_word";

    private RelativeLayout itemLayout;
    protected TextView itemWord;
    protected ImageView itemIcon;

    public MenuItemView(Context context, boolean isLandScape) {
        super(context);
        // Orientation is chosen once at construction; a view built for portrait keeps that layout
        // after rotation.
        LayoutInflater.from(context).inflate(
                Res.layout(isLandScape ? UI_LAYOUT_ITEM_VIEW_LANDSCAPE : UI_LAYOUT_ITEM_VIEW_PORTRAIT), this);
        initView();
    }

    private void initView() {
        // The cast assumes the layout's tab element is a RelativeLayout, and inflating a layout
        // without it fails here.
        itemLayout = (RelativeLayout) this.findViewById(Res.id(UI_ID_LAYOUT));
        itemIcon = this.findViewById(Res.id(UI_ID_ITEM));
        itemWord = this.findViewById(Res.id(UI_ID_WORD));
    }

    public RelativeLayout getItemLayout() {
        return itemLayout;
    }
}
