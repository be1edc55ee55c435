/*
 * Provides the removal area shown while the floating icon is dragged. It inflates a layout holding
 * a close image and label, and switches them between a normal and a highlighted look. It also
 * tests whether a point or another view overlaps the image on screen. changeFocus tracks the
 * current state in isFocusNow, so resources are swapped only when the state actually changes. Both
 * isInRange overloads reuse the same location array and Rect, so each call overwrites the Rect
 * that getMoveEdge returned last time.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.tencent.ysdk.shell.libware.ui.res.Res;

public class FloatMenuBG extends RelativeLayout {

    /**
     * A public flag for callers; nothing in this class reads or changes it.
     */
    public boolean isAdded = false;

    private static final String UI_LAYOUT_VIEW = "com_tencent_ysdk_icon_floatmenu_bg";

    //被移动到移除区域的之后显示的样子
    private static final String UI_ID_REMOVE_VIEW = "com_tencent_ysdk_icon_movetoremove_icon";
    private static final String UI_ID_REMOVE_VIEW_CLOSE_CLOSE = "com_tencent_ysdk_icon_close_text";
    private static final String UI_ID_REMOVE_VIEW_RES = "com_tencent_ysdk_icon_remove";
    private static final String UI_ID_REMOVE_VIEW_FOCUS_RES = "com_tencent_ysdk_icon_remove_focus";
    private ImageView moveToRemoveArea;
    private TextView closeAreaText;
    @ColorInt
    private int closeTextSelected;
    @ColorInt
    private int closeTextNormal;
    private boolean isFocusNow = false;

    //focus点判断
    private int[] location = new int[2];
    private Rect mRect = new Rect();

    public FloatMenuBG(Context context) {
        super(context);
        // Inflates into this view itself, so the ids below are found inside the inflated layout.
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_VIEW), this);
        moveToRemoveArea = findViewById(Res.id(UI_ID_REMOVE_VIEW));
        closeAreaText = findViewById(Res.id(UI_ID_REMOVE_VIEW_CLOSE_CLOSE));
        // The selected label is opaque white; the normal one is the same white with alpha 0xA6,
        // roughly 65% opacity.
        closeTextSelected = Color.parseColor("#FFFFFF");
        closeTextNormal = Color.parseColor("#A6FFFFFF");
    }


    public void changeFocus(boolean isFocus) {
        if (isFocus) {
            // Repeated focus events while already focused do nothing, which avoids reloading the
            // drawable on every drag move.
            if (!isFocusNow) {
                moveToRemoveArea.setImageResource(Res.drawable(UI_ID_REMOVE_VIEW_FOCUS_RES));
                ViewGroup.LayoutParams params = moveToRemoveArea.getLayoutParams();
                // Reapplying the same params requests a new layout pass after the image change.
                moveToRemoveArea.setLayoutParams(params);
                closeAreaText.setTextColor(closeTextSelected);
                isFocusNow = true;
            }
        } else {
            if (isFocusNow) {
                isFocusNow = false;
                moveToRemoveArea.setImageResource(Res.drawable(UI_ID_REMOVE_VIEW_RES));
                ViewGroup.LayoutParams params = moveToRemoveArea.getLayoutParams();
                moveToRemoveArea.setLayoutParams(params);
                closeAreaText.setTextColor(closeTextNormal);
            }
        }
    }


    /**
     * Gives the image's bounds in screen coordinates, built from its measured size. Before the
     * image is measured, width and height are 0 and the Rect is empty.
     */
    public Rect getMoveEdge() {
        moveToRemoveArea.getLocationOnScreen(location);
        mRect.left = location[0];
        mRect.top = location[1];
        mRect.right = mRect.left + moveToRemoveArea.getMeasuredWidth();
        mRect.bottom = mRect.top + moveToRemoveArea.getMeasuredHeight();
        return mRect;
    }

    /**
     * 浮标是否在这个区域
     */
    public boolean isInRange(int x, int y) {
        // Rect.contains includes the left and top edges but excludes the right and bottom ones.
        Rect reference = getMoveEdge();
        return reference.contains(x, y);
    }

    /**
     * 浮标是否在这个区域
     */
    public boolean isInRange(View view) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.getLocationOnScreen(location);
        int currentX = location[0];
        int currentY = location[1];
        Rect reference = getMoveEdge();
        // Overlap test against the dragged view's screen bounds. E.g. an image at
        // (100,500)-(200,600) and a 50x50 view at (180,580) overlap, because 180 < 200 and 580 <
        // 600.
        return reference.intersects(currentX, currentY, currentX + width, currentY + height);
    }
}
