/*
 * Binds three widgets of the presenter's Activity, a QR image, a tip text and a progress bar,
 * looked up by resource name, and toggles their visibility. Two flags make every show and hide
 * call idempotent, and the lookups happen once in the constructor. The Activity's content must
 * therefore already contain these ids when the presenter is created.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

public class QRCodeView {

	private ImageView qrCodeIm;
	private TextView tipsTv;
	private ProgressBar loadingIm;
	private boolean isQRCodeShowing;
	private boolean isLoadingShowing;
	private QRCodePresenter qrCodePresenter;

	public QRCodeView(QRCodePresenter presenter) {
		Activity activity = presenter.getActivity();
		Resources myResource = activity.getResources();
		String packageName = activity.getPackageName();
		int qrCodeImId = Res.id(myResource, "com_tencent_ysdk_qrCodeIm", packageName);
		qrCodeIm = (ImageView) activity.findViewById(qrCodeImId);

		int tipsTvId = Res.id(myResource, "com_tencent_ysdk_tipsTv", packageName);
		tipsTv = (TextView) activity.findViewById(tipsTvId);

		int loadingImId = Res.id(myResource, "com_tencent_ysdk_loadingIm", packageName);
		loadingIm = (ProgressBar) activity.findViewById(loadingImId);
	}

	public void hideQRCode() {
		if (!isQRCodeShowing) {
			return;
		}

		isQRCodeShowing = false;
		// INVISIBLE rather than GONE keeps the image's layout space, so the rest of the screen
		// does not shift.
		qrCodeIm.setVisibility(View.INVISIBLE);
		tipsTv.setText("");
	}

	public void showQRCode(byte[] qrcode) {
		// Only the first non-null image is drawn; later images are ignored until hideQRCode resets
		// the flag.
		if (isQRCodeShowing || qrcode == null) {
			return;
		}
		qrCodeIm.setVisibility(View.VISIBLE);
		Bitmap bm = BitmapFactory.decodeByteArray(qrcode, 0, qrcode.length);
		qrCodeIm.setImageBitmap(bm);
		isQRCodeShowing = true;
		tipsTv.setText("请用手机微信扫描二维码登录");
	}

	public void showScanedInfo() {
		// The scanned tip only replaces the scan prompt while a code is showing, so it cannot
		// reappear after hideQRCode cleared the text.
		if (!isQRCodeShowing) {
			return;
		}

		tipsTv.setText("请在手机上完成授权操作");
	}

	public void showLoading() {
		if (isLoadingShowing) {
			return;
		}
		isLoadingShowing = true;
		loadingIm.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (!isLoadingShowing) {
			return;
		}

		isLoadingShowing = false;
		loadingIm.setVisibility(View.INVISIBLE);
	}

}
