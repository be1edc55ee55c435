/*
 * Shows a full-screen, dimmed dialog that asks whether to close the floating icon, and records the
 * answer. onCreate sizes the window, inflates the layout from the plugin context, goes full screen
 * and then wires the views. The confirm and keep buttons each read the close count stored for the
 * current open_id, build a stats map, store the "no tips" mode if it was chosen, report a
 * close-window event and tell the callback. Only confirm raises the stored count, and the "no
 * tips" row appears once that count reaches the threshold.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.OnIconCloseTipClickCallback;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class IconCloseDialog extends Dialog {
    private static final String TAG = "YSDK.IconCloseDialog";

    private static final String UI_ICON_CLOSE_POP_VIEW = "com_tencent_ysdk_icon_close_pop_view";
    private static final String ID_ICON_CONFORM_CLOSE = "com_tencent_ysdk_icon_confirm_close";
    private static final String ID_ICON_CANCEL_CLOSE = "com_tencent_ysdk_icon_cancel_close";
    private static final String ID_CLOSE_ICON = "com_tencent_ysdk_close_icon";
    private static final String ID_CLOSE_ICON_NORMAL = "com_tencent_ysdk_icon_close_check_box_normal";
    private static final String ID_CLOSE_ICON_SELECTED = "com_tencent_ysdk_icon_close_check_box_selected";
    private static final String ID_CLOSE_ICON_TEXT = "com_tencent_ysdk_close_icon_text";
    private static final String ID_CLOSE_FLOATING_BALL_NOT_TIPS = "com_tencent_ysdk_ll_close_floating_ball_not_tips";

    private static final String STYLE_COMMON_DIALOG_THEME = "com_tencent_ysdk_common_dialog_theme";
    /**
     * Tip mode stored when the user picks "no tips"; isNeedShowCloseIconTipsView treats this value
     * as "do not show the dialog again".
     */
    private static final int ICON_CLOSE_NO_TIP = 1;
    /**
     * Close-count threshold. At 3 or more, the "no tips" row is made visible and stats report
     * showNoTipsBox=true. For example, a stored count of 2 keeps the row hidden, and a confirm
     * then saves 3, so the next dialog shows it.
     */
    private static final int ICON_CLOSE_TIP_MAX_SHOW_TIME = 3;

    /**
     * Flipped by clicks on the "no tips" row and read by both button handlers; each new dialog
     * starts with it false.
     */
    private boolean isNotTipsSelected;

    private
    @DrawableRes
    int closeIconSelected;
    private
    @DrawableRes
    int closeIconNormal;
    private
    @ColorInt
    int normalNotTipsColorInt;
    private
    @ColorInt
    int selectedNotTipsColorInt;

    private TextView tvCloseText;
    private ImageView ivCloseIcon;
    private View closeIconNotTips;
    private OnIconCloseTipClickCallback callback;

    /**
     * Resource ids and colors are resolved here, so they are ready before any view exists. An
     * owner activity is set only when the context is an Activity.
     */
    public IconCloseDialog(@NonNull Context context, OnIconCloseTipClickCallback callback) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity(((Activity) context));
        }
        this.callback = callback;
        this.closeIconSelected = Res.drawable(ID_CLOSE_ICON_SELECTED);
        this.closeIconNormal = Res.drawable(ID_CLOSE_ICON_NORMAL);
        this.normalNotTipsColorInt = Color.parseColor("#a6ffffff");
        this.selectedNotTipsColorInt = Color.parseColor("#ffffffff");
    }

    /**
     * Needs ivCloseIcon and tvCloseText, which are bound in initViewAndListener, so it must not
     * run before onCreate.
     */
    private void changeNotTipsUi(boolean isNotTipsSelected) {
        if (isNotTipsSelected) {
            ivCloseIcon.setImageResource(closeIconSelected);
            tvCloseText.setTextColor(selectedNotTipsColorInt);
        } else {
            ivCloseIcon.setImageResource(closeIconNormal);
            tvCloseText.setTextColor(normalNotTipsColorInt);
        }
    }

    /**
     * Stats fields shared by both buttons. Below the threshold the box was never shown, so
     * chooseNoTips is the literal string "null" rather than a boolean.
     */
    private Map<String, String> getCommonMap(int iconCloseCount) {
        Map<String, String> map = new HashMap<>();
        if (iconCloseCount >= ICON_CLOSE_TIP_MAX_SHOW_TIME) {
            map.put("showNoTipsBox", "true");
            map.put("chooseNoTips", "false");
        } else {
            map.put("showNoTipsBox", "false");
            map.put("chooseNoTips", "null");
        }
        map.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        return map;
    }

    /**
     * Confirm path. The count is read before it is incremented, so the stats describe the dialog
     * as shown. For example, a stored 2 reports showNoTipsBox=false and then saves 3. Unlike the
     * keep path, this method has no try/catch, so exceptions reach the click listener.
     */
    private void handleCloseBtnClick() {
        int iconCloseCount = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
        Map<String, String> map = getCommonMap(iconCloseCount);
        map.put("closeResult", "close");
        IconViewStorageHelper.saveIconCloseCount(UserApi.getInstance().getLoginRecord().open_id, iconCloseCount + 1);
        if (isNotTipsSelected) {
            IconViewStorageHelper.saveIconTipsMode(UserApi.getInstance().getLoginRecord().open_id, ICON_CLOSE_NO_TIP);
        }
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Close_Window_Close", 0, "icon close window close", map, System.currentTimeMillis(), true);
    }

    /**
     * Keep path. It notifies the callback first, then restores the icon window, and it does not
     * raise the close count, so choosing keep never moves toward the threshold. Any exception,
     * including one from the callback, is caught and logged at debug level, and the steps after it
     * are skipped.
     */
    private void handleNotCloseBtnClick() {
        try {
            if (callback != null) {
                callback.onNoCloseClick();
            }
            int iconCloseCount = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
            Map<String, String> map = getCommonMap(iconCloseCount);
            map.put("closeResult", "stillUse");
            IconManager.getInstance().resetAndShowIconWindow();
            if (isNotTipsSelected) {
                IconViewStorageHelper.saveIconTipsMode(UserApi.getInstance().getLoginRecord().open_id, ICON_CLOSE_NO_TIP);
            }
            StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Close_Window_Close", 0, "icon close window close", map, System.currentTimeMillis(), true);
        } catch (Exception e) {
            Logger.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Must run before setContentView, because Window.requestFeature throws once content has been
     * added. It makes the window match the parent size, with a dark translucent background.
     */
    private void initDialog() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d9000000")));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The ids are looked up by literal names that match the ID_* constants. Must run after
     * setContentView, or findViewById returns null.
     */
    private void initViewAndListener() {
        findViewById(Res.id("com_tencent_ysdk_icon_confirm_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count and mode are stored and reported before dismissing, and the callback
                // runs last, after the dialog is gone.
                handleCloseBtnClick();
                dismiss();
                if (callback != null) {
                    callback.onCloseClick();
                }
            }
        });
        findViewById(Res.id("com_tencent_ysdk_icon_cancel_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNotCloseBtnClick();
                dismiss();
            }
        });

        ivCloseIcon = (ImageView) findViewById(Res.id("com_tencent_ysdk_close_icon"));
        tvCloseText = (TextView) findViewById(Res.id("com_tencent_ysdk_close_icon_text"));
        closeIconNotTips = findViewById(Res.id("com_tencent_ysdk_ll_close_floating_ball_not_tips"));
        closeIconNotTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the choice in memory only; it is stored when the user presses one of the
                // buttons.
                isNotTipsSelected = !isNotTipsSelected;
                changeNotTipsUi(isNotTipsSelected);
                try {
                    int iconCloseCount = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
                    Map<String, String> map = getCommonMap(iconCloseCount);
                    map.put("chooseNoTips", String.valueOf(isNotTipsSelected));
                } catch (Exception e) {
                    // Failures reading the login record or storage are reported as stat errors and
                    // logged; they do not undo the toggle.
                    StatHelper.reportStatError(null, e);
                    Logger.e(TAG, e);
                }
            }
        });

        // When the count is below the threshold the row's visibility is left as the layout defines
        // it.
        int iconCloseCount = IconViewStorageHelper.getIconCloseCount(UserApi.getInstance().getLoginRecord().open_id);
        if (iconCloseCount >= ICON_CLOSE_TIP_MAX_SHOW_TIME) {
            closeIconNotTips.setVisibility(View.VISIBLE);
        }
        // The exposure event is sent once for each onCreate, that is, each time the dialog's
        // content is built.
        reportShowIconCloseDialog();
    }

    /**
     * Returns true for any stored mode except ICON_CLOSE_NO_TIP, including whatever the storage
     * returns when nothing has been saved.
     */
    public static boolean isNeedShowCloseIconTipsView() {
        int closeIconTipMode = IconViewStorageHelper.getIconCloseTipMode(UserApi.getInstance().getLoginRecord().open_id);
        return closeIconTipMode != ICON_CLOSE_NO_TIP;
    }

    /**
     * The exposure event carries only icon_source, with none of the close-count fields.
     */
    private void reportShowIconCloseDialog() {
        Map<String, String> map = new HashMap<>();

        map.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Close_Window_Exposure", 0, "icon close window show", map, System.currentTimeMillis(), true);
    }

    /**
     * Makes the window full screen with no decor padding. On API 28 and above it also lets content
     * extend into the display cutout on short edges. Any exception is swallowed, leaving the
     * window as initDialog set it.
     */
    private void setFullScreen() {
        try {
            Window window = getWindow();
            if (window == null) return;
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            // 若API>=28，允许Activity全屏时使用刘海屏的区域
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // API >= 28
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(flags);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        // Inflating through the plugin context makes Res.layout ids resolve against the plugin's
        // resources.
        View dialogView = LayoutInflater.from(YSDKSystem.getInstance().getPluginContext()).inflate(Res.layout(UI_ICON_CLOSE_POP_VIEW), null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setContentView(dialogView, layoutParams);
        // Runs after setContentView so that the decor view already exists when its padding and
        // system UI flags are set.
        setFullScreen();
        initViewAndListener();
    }
}
