/*
 * Caches facts about the game read from its activity: the channel id from an asset file, the
 * orientation the activity requested, and the package version code and name. init fills them in
 * and can run again to refresh them. Before init runs, the getters return the default channel, an
 * unknown direction, 0 and an empty name. getInstance uses double-checked locking on a volatile
 * field, so every thread shares one instance.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.common.EnumScreenDir;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 游戏自身信息: 渠道号(assets/channel.ini)、屏幕方向、版本.
 * channel.ini 可写 "CHANNEL=xxx", 也可只写渠道号本身; 没有文件时用默认渠道号.
 */
public class YSDKGame {
    private static final String TAG = "YSDK_GAME";
    public static final String CHANNEL_FILE = "channel.ini";
    public static final String DEFAULT_CHANNEL = "00000000";

    private static volatile YSDKGame sInstance;

    private String mChannelId = DEFAULT_CHANNEL;
    private EnumScreenDir mScreenDir = EnumScreenDir.SCREEN_DIR_UNKNOWN;
    private int mVersionCode = 0;
    private String mVersionName = "";

    private YSDKGame() {
    }

    public static YSDKGame getInstance() {
        if (sInstance == null) {
            synchronized (YSDKGame.class) {
                if (sInstance == null) {
                    sInstance = new YSDKGame();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null activity leaves every cached value as it was. The method is synchronized so that two
     * concurrent calls cannot interleave their writes.
     */
    public synchronized void init(Activity activity) {
        if (activity == null) {
            return;
        }
        mChannelId = readChannel(activity.getApplicationContext());
        mScreenDir = readScreenDir(activity);
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            mVersionCode = info.versionCode;
            mVersionName = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "package info not found");
        }
        Logger.d(TAG, "channel=" + mChannelId + ", screenDir=" + mScreenDir + ", version="
                + mVersionName + "(" + mVersionCode + ")");
    }

    /**
     * Returns the channel from the first line that settles it. Blank lines and lines starting with
     * # are skipped, and so are lines whose key is not CHANNEL. A line without '=' is returned
     * whole. A CHANNEL line (key compared without case) returns its trimmed value, or the default
     * when that value is empty. For example, "# x", "Foo=1", "channel = 1234" gives "1234". A file
     * with no such line gives the default.
     */
    private String readChannel(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(CHANNEL_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) {
                    return line;
                }
                if ("CHANNEL".equalsIgnoreCase(line.substring(0, eq).trim())) {
                    String value = line.substring(eq + 1).trim();
                    return value.length() > 0 ? value : DEFAULT_CHANNEL;
                }
            }
        } catch (IOException e) {
            // Both a missing asset and a read error partway through the file land here. Either one
            // also triggers the init-channel tip before the default is returned.
            Logger.d(TAG, "no " + CHANNEL_FILE + ", use default channel");
            UserTips.showInitChannelTips();
        } finally {
            Closer.closeStream(in);
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * 以游戏 Activity 声明的 screenOrientation 为准
     */
    private EnumScreenDir readScreenDir(Activity activity) {
        // Mirrors the orientation the activity requested. Modes not listed below, such as
        // unspecified, behind or nosensor, fall through to unknown.
        int orientation = activity.getRequestedOrientation();
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return EnumScreenDir.SCREEN_DIR_PORTRAIT;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return EnumScreenDir.SCREEN_DIR_LANDSCAPE;
            // Sensor-driven modes that allow either orientation map to SENSOR instead of a fixed
            // direction.
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                return EnumScreenDir.SCREEN_DIR_SENSOR;
            default:
                return EnumScreenDir.SCREEN_DIR_UNKNOWN;
        }
    }

    public String getChannelId() {
        return mChannelId;
    }

    /**
     * 空渠道号或默认渠道号
     */
    public boolean isDefaultChannel(String channelId) {
        // The id is trimmed before comparing, so "  00000000 " counts as the default, and so do
        // null and an all-blank string.
        return channelId == null || channelId.trim().length() == 0 || DEFAULT_CHANNEL.equals(channelId.trim());
    }

    public EnumScreenDir getGameScreenDir() {
        return mScreenDir;
    }

    public int getGameVersionCode() {
        return mVersionCode;
    }

    public String getGameVersionName() {
        return mVersionName;
    }
}
