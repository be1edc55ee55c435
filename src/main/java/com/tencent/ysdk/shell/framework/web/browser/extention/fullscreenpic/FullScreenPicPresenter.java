/*
 * Shows a list of image URLs as a swipeable full-screen gallery. showPic inflates one page layout
 * per URL up front, stores the list, and gives a FullPicAdapter to the view, which then moves to
 * the start page. The adapter attaches these pre-inflated pages and downloads each page's image on
 * a background thread when the page is instantiated, posting the decoded bitmap back to the UI
 * thread. Selecting a page rewrites its "n/total" counter, and tapping an image closes the view
 * through close(). showPic must run before the adapter or close() are used, since it sets urls,
 * imageViews and mView.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FullScreenPicPresenter implements FullScreenPicContract.Presenter {
    /**
     * Zero-based index of the most recently selected page, written by onPageSelected.
     */
    private int currentPos;
    /**
     * One pre-inflated page per URL at the same index as urls; the adapter adds and removes these
     * same instances instead of inflating new ones.
     */
    private ArrayList<RelativeLayout> imageViews;
    private FullPicAdapter mAdapter;
    private FullScreenPicContract.View mView;
    private int startPos;
    private ArrayList<String> urls;

    public FullScreenPicPresenter() {
    }

    /**
     * Needs showPic to have run first, because mView is only assigned there.
     */
    public void close() {
        this.mView.close();
    }

    public void showPic(FullScreenPicContract.View view, ArrayList<String> urls, int startPos) {
        this.urls = urls;
        this.imageViews = new ArrayList<>();
        for (int index = 0; index < urls.size(); index++) {
            // Inflated with a null parent so the page stays detached until instantiateItem adds it
            // to the pager.
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(view.getContext()).inflate(Res.layout("com_tencent_ysdk_fuscreenpic_image"), (ViewGroup) null);
            this.imageViews.add(relativeLayout);
        }
        this.startPos = startPos;
        this.mView = view;
        this.mAdapter = new FullPicAdapter();
        // The adapter is set before setCurrentView so the pager has pages to move to; for example
        // startPos 2 with five URLs opens on the third page.
        this.mView.setAdapter(this.mAdapter);
        this.mView.setCurrentView(this.startPos);
    }

    public void start() {
    }

    public class FullPicAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Detaches the page from the pager but leaves it in imageViews, so a later instantiateItem
         * can add the same instance again.
         */
        public void destroyItem(View view, int i, Object obj) {
            ((ViewGroup) view).removeView((View) FullScreenPicPresenter.this.imageViews.get(i));
        }

        public void finishUpdate(View view) {
        }

        public int getCount() {
            return FullScreenPicPresenter.this.urls.size();
        }

        /**
         * Attaches the stored page for this position, sets its counter and tap-to-close handler,
         * and starts an image download; each call starts a new download, even for a page loaded
         * before.
         */
        public Object instantiateItem(View view, final int position) {
            RelativeLayout relativeLayout = FullScreenPicPresenter.this.imageViews.get(position);
            ((ViewGroup) view).addView(relativeLayout);
            final ImageView imageView = (ImageView) relativeLayout.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_imageView"));
            final ImageView loadingImageView = (ImageView) relativeLayout.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_icon"));
            final TextView loadingTextView = (TextView) relativeLayout.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_loading"));
            ((TextView) relativeLayout.findViewById(Res.id("com_tencent_ysdk_fullscreenpic_textView"))).setText(position + 1 + "/" + FullScreenPicPresenter.this.imageViews.size());
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FullScreenPicPresenter.this.close();
                }
            });
            // The download runs off the main thread, because Android does not allow network access
            // on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try (InputStream in = new URL(FullScreenPicPresenter.this.urls.get(position)).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // When the stream cannot be decoded or an exception is caught, the loading
                        // icon and text stay as they were.
                        if (bitmap != null) {
                            // Views may only be changed on the UI thread, so the bitmap is applied
                            // through post.
                            imageView.post(new Runnable() {
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                    loadingImageView.setImageBitmap(null);
                                    loadingTextView.setText("");
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // The page itself is the key object, which isViewFromObject matches by identity.
            return relativeLayout;
        }

        public boolean isViewFromObject(View view, Object obj) {
            return obj == view;
        }

        public void onPageScrollStateChanged(int i) {
        }

        public void onPageScrolled(int i, float f, int i2) {
        }

        /**
         * Only the newly selected page's counter is rewritten; other pages keep the text set in
         * instantiateItem.
         */
        public void onPageSelected(int i) {
            FullScreenPicPresenter.this.currentPos = i;
            TextView textView = (TextView) FullScreenPicPresenter.this.imageViews.get(FullScreenPicPresenter.this.currentPos).findViewById(Res.id("com_tencent_ysdk_fullscreenpic_textView"));
            StringBuilder sb = new StringBuilder();
            sb.append(FullScreenPicPresenter.this.currentPos + 1);
            sb.append("/");
            sb.append(FullScreenPicPresenter.this.imageViews.size());
            textView.setText(sb.toString());
        }

        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        /**
         * Nothing is saved, and restoreState ignores what it is given.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View view) {
        }
    }
}
