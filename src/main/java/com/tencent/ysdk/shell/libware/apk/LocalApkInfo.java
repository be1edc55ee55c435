/*
 * Holds one APK's metadata and carries it across processes as a Parcelable. Identity for equals
 * and hashCode comes from getLocalApkInfoKey, which joins the package name, version code and gray
 * version code. writeToParcel and CREATOR must handle the same fields in the same order. Fields
 * outside that list, such as mGrayVersionCode, mApkState, mLastModified and mInstall, return to
 * their defaults after a round trip, which also changes the key when mGrayVersionCode was nonzero.
 * getAppType classifies the record from the ApplicationInfo bits copied into flags.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

public class LocalApkInfo implements Parcelable
{

	public String mAppName;
	public String mPackageName;
	public String mVersionName;

	public int mVersionCode;

	/**
	 * 程序图标资源
	 * 
	 */
	public int mAppIconRes;

	/**
	 * 已经启动的次数
	 */
	public int launchCount;

	/**
	 * ApplicationInfo 标志位
	 */
	public int flags;
	public String mSortKey;
	public long occupySize = 0;
	public long mInstallDate;
	public String signature;
	/**
	 * 文件manifest的md5值
	 */
	public String manifestMd5;

	/**
	 * 最后使用时间
	 */
	public long mLastLaunchTime = -1;

	/**
	 * 次最后使用时间
	 */
	public long mFakeLastLaunchTime = -1;

	/**
	 * 数据用量
	 */
	public long mDataUsage = 0;
	/**
	 * 电池用量
	 */
	public long mBatteryUsage = 0;

	public String mLocalFilePath;

	/**
	 * 安装位置，使用INSTALL_LOCATION_PHONE 和 INSTALL_LOCATION_SDCARD
	 */
	public byte mInstalleLocation = INSTALL_LOCATION_PHONE;
	public long mLastModified = 0;
	public boolean mInstall = false;
	/**
	 * 是否已选中
	 */
	public boolean mIsSelect = false;
	/**
	 * Holds one of the APK_STATE_ constants; it is not written to the parcel.
	 */
	public int mApkState = APK_STATE_NORMAL;
	/**
	 * Part of the identity key; defaults to 0.
	 */
	public int mGrayVersionCode = 0;
	public boolean mIsInternalDownload = true;
	public boolean mIsEmpty = false;
	public boolean mIsHistory = false;

	/**
	 * 是否为智能选择
	 */
	public boolean mIsSmartSlect = false;

	/**
	 * 是否为更新的apk
	 */
	public boolean mIsUpdateApk = false;

	/**
	 * 是否可用程序
	 */
	public boolean mIsEnabled = true;
	/**
	 * apk 安装状态
	 */
	public static final int APK_STATE_NORMAL = 1;
	public static final int APK_STATE_INSTALL = 2;
	public static final int APK_STATE_SILENT_INSTALL = 3;

	public int mUid;

	/**
	 * 无效的启动时间
	 */
	public static final int ILLEGAL_LAUNCH_TIME = -1;
	/**
	 * 手机内存
	 */
	public static final int INSTALL_LOCATION_PHONE = 1;
	/**
	 * sdcard
	 */
	public static final int INSTALL_LOCATION_SDCARD = 2;

	/**
	 * 系统应用。
	 */
	public static final byte APP_INSTALL_TYPE_SYSTEM = (byte) 2;
	/**
	 * 非系统应用
	 */
	public static final byte APP_INSTALL_TYPE_NO_SYSTEM = (byte) 1;

	@Override
	public boolean equals(Object o)
	{

		// Two records are equal whenever their keys match, regardless of name, path or any other
		// field.
		if (o != null && o instanceof LocalApkInfo)
		{
			return ((LocalApkInfo) o).getLocalApkInfoKey().equals(this.getLocalApkInfoKey());
		}
		return false;
	}

	/**
	 * 是系统应用还是非系统应用
	 * 
	 * @return 返回类型
	 */
	public byte getAppType()
	{
		// Tests only the FLAG_SYSTEM bit: flags 0x81 returns APP_INSTALL_TYPE_SYSTEM (2), while
		// 0x80 returns APP_INSTALL_TYPE_NO_SYSTEM (1).
		byte flag = (this.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? APP_INSTALL_TYPE_SYSTEM : APP_INSTALL_TYPE_NO_SYSTEM;
		return flag;
	}

	public String getLocalApkInfoKey()
	{
		// When ckIsEmpty reports the name empty, the name is returned unchanged, so the key can be
		// null and hashCode then yields 0.
		if (YSDKTextUtils.ckIsEmpty(mPackageName))
		{
			return mPackageName;
		}
		// Plain concatenation with no separator: "com.a" with version code 12 and gray version 0
		// gives "com.a120".
		return mPackageName + mVersionCode + mGrayVersionCode;
	}

	/**
	 * 获取启动该应用的意图
	 */
	public Intent getStartIntent(Context context)
	{
		PackageManager pm = context.getPackageManager();
		// Returns null when the package is not installed or has no launcher activity.
		Intent intent = pm.getLaunchIntentForPackage(mPackageName);
		return intent;
	}

	@Override
	public int hashCode()
	{
		String key = getLocalApkInfoKey();
		// Handles the null key that an empty package name can produce.
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags)
	{
		// This order is the parcel layout; createFromParcel reads in exactly the same order, so
		// any new field must go at the same position in both.
		dest.writeString(mPackageName);
		dest.writeString(mVersionName);
		dest.writeString(mAppName);
		dest.writeString(mSortKey);
		dest.writeInt(mAppIconRes);
		dest.writeInt(mVersionCode);
		dest.writeInt(launchCount);
		dest.writeInt(flags);
		dest.writeLong(occupySize);
		dest.writeLong(mInstallDate);
		dest.writeString(signature);
		dest.writeString(manifestMd5);
		dest.writeString(mLocalFilePath);
		dest.writeLong(mLastLaunchTime);
		dest.writeLong(mFakeLastLaunchTime);
		dest.writeLong(mDataUsage);
		dest.writeLong(mBatteryUsage);
		dest.writeByte(mInstalleLocation);
		dest.writeInt(mUid);
		// Booleans travel as single bytes, 1 for true and 0 for false.
		dest.writeByte((byte) (mIsSelect ? 1 : 0));
		dest.writeByte((byte) (mIsSmartSlect ? 1 : 0));
		dest.writeByte((byte) (mIsEnabled ? 1 : 0));

	}

	public static final Parcelable.Creator<LocalApkInfo> CREATOR = new Parcelable.Creator<LocalApkInfo>()
	{
		@Override
		public LocalApkInfo createFromParcel(Parcel in)
		{
			LocalApkInfo info = new LocalApkInfo();
			info.mPackageName = in.readString();
			info.mVersionName = in.readString();
			info.mAppName = in.readString();
			info.mSortKey = in.readString();
			info.mAppIconRes = in.readInt();
			info.mVersionCode = in.readInt();
			info.launchCount = in.readInt();
			info.flags = in.readInt();
			info.occupySize = in.readLong();
			info.mInstallDate = in.readLong();
			info.signature = in.readString();
			info.manifestMd5 = in.readString();
			info.mLocalFilePath = in.readString();
			info.mLastLaunchTime = in.readLong();
			info.mFakeLastLaunchTime = in.readLong();
			info.mDataUsage = in.readLong();
			info.mBatteryUsage = in.readLong();
			info.mInstalleLocation = in.readByte();
			info.mUid = in.readInt();
			// Any nonzero byte reads back as true.
			info.mIsSelect = in.readByte() == 0 ? false : true;
			info.mIsSmartSlect = in.readByte() == 0 ? false : true;
			info.mIsEnabled = in.readByte() == 0 ? false : true;

			return info;
		}

		@Override
		public LocalApkInfo[] newArray(int size)
		{
			return new LocalApkInfo[size];
		}
	};

}
