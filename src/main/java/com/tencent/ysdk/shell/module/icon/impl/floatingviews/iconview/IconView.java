/*
 * Floating icon view that shows an image with four red-dot markers, handles touches and runs fade,
 * blink, hide-at-edge and pop-back effects. Requests such as fade, popShow, enter, startShadowIcon
 * and moveToEdge only post messages to mUiHandler, which later runs the matching method. Because
 * of this, each effect can be delayed and can be dropped by removeMessages. Hiding at the edge and
 * popping back are handed to injected IHideIconViewAnimator and IPopShowIconViewAnimator objects,
 * and both receive the mEdge code. Each touch first tries to restore the pre-hide position and
 * stops the pop animation, then goes to the IconViewTouchStrategy.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.FloatingWindowAnimatorUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;

public class IconView extends LinearLayout implements IconViewInterface{

    private static final String TAG = "YSDK_ICON_VIEW";

    private static final String UI_LAYOUT_ICON_VIEW     = "com_tencent_ysdk_icon_icon_view";
    private static final String UI_ID_ICON_VIEW         = "com_tencent_ysdk_icon_icon_layout";
    private static final String UI_ID_ICON              = "com_tencent_ysdk_icon_icon";
    private static final String UI_ID_RED_LEFT          = "com_tencent_ysdk_icon_icon_redl";
    private static final String UI_ID_RED_RIGHT         = "com_tencent_ysdk_icon_icon_redr";
    private static final String UI_ID_RED_UP            = "com_tencent_ysdk_icon_icon_redu";
    private static final String UI_ID_RED_DOWN          = "com_tencent_ysdk_icon_icon_redd";

    private static final long TIME_ICON_MOVE = 800L;// 旋转周期
    private static final long TIME_DELAY_HIDE_ICON = 300L;// 吸边隐藏延迟时间
    private static final long TIME_SHOW_HIDE_ICON = 300L;// 隐藏吸边动画时长
    private static final int TIME_DELAY_SHADOW_ICON = 0;
    private static final long TIME_FADE_ICON = 300L;// 停滞半透明时长
    private static final long TIME_START_MOVE_ICON = 300L;// 开始拖动后透明度恢复到100%动画时长
    private static final long TIME_START_POP_DELAY_ICON = 200L; // 触摸后延迟弹回屏幕边缘时间
    private static final long TIME_ENTER_SHOW_ICON_DELAY_ICON = 500L; // 游戏切回前台头像停留时间

    /**
     * Message codes for mUiHandler; touch handling and onDestroy remove only the SHADOW and HIDE
     * codes.
     */
    private static final int MSG_ICON_CHANGE_ICON_WINDOW_SHADOW = 1;
    private static final int MSG_ICON_CHANGE_ICON_WINDOW_HIDE = -1;
    private static final int MSG_FADE_ICON = 448;
    private static final int MSG_POP_SHOW_ICON = 896;
    private static final int MSG_ENTER_SHOW_ICON = 1792;
    private View mLayout;
    private ImageView mBallView;
    private ImageView mRedViewL;
    private ImageView mRedViewR;
    private ImageView mRedViewU;
    private ImageView mRedViewD;
    private Animation mIconMovingAnim;// 跟随触摸，旋转动画
    private boolean isNeedBallMovingAnim = false;
    /**
     * Set by onTouchMove so that one drag starts a single alpha restore; onTouchUp clears it.
     */
    private boolean isStartShowMoveAnimator;// 是否正在执行拖动透明度恢复动画
    private Animator startMoveIconAlphaAnimator; // 触摸后恢复透明动画

    private int mViewWidth;
    private int mViewHeight;

    private IconViewTouchStrategy mTouchStrategy;
    private int[] iconLocation=new int[2];
    /**
     * Edge code shared with both animators and the red dots. When hidden, 0 and 1 shift x by minus
     * or plus half the width, and 2 and 3 shift y by minus or plus half the height.
     */
    private int mEdge = 0;
    /**
     * Every queued effect runs on the looper that YSDKSystem.getLooper(0) returns.
     */
    private Handler mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0)){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_ICON_CHANGE_ICON_WINDOW_HIDE:
                    // A hide message whose obj is not an IconViewInterface is dropped without
                    // logging.
                    if (msg.obj instanceof IconViewInterface){ // 贴边隐藏
                        hideIcon((IconViewInterface) msg.obj);
                    }
                    break;
                case MSG_ICON_CHANGE_ICON_WINDOW_SHADOW: // 闪烁提示
                    shadowIcon();
                    break;
                case MSG_FADE_ICON:
                    performFade();
                    break;
                case MSG_POP_SHOW_ICON:
                    performPopShow();
                    break;
                case MSG_ENTER_SHOW_ICON:
                    performEnterShow();
                    break;
            }
        }
    };
    /**
     * Last bitmap applied, compared by reference to skip repeated updates.
     */
    private Bitmap mIconCache;
    private YSDKThreadManager mThreadManager;

    @Nullable
    private IHideIconViewAnimator mHideIconViewAnimator;

    private IPopShowIconViewAnimator popShowIconViewAnimator;//弹回屏幕内动画管理者

    private void initIconMovingAnim() {
        if (mIconMovingAnim == null){
            // Going from 359 to 0 degrees turns the ball in the negative direction, one full turn
            // every 800 ms, without end. The animation is built once and reused.
            float fromDegrees=359.0f;
            float toDegrees=0.0f;

            int pivotXType= RotateAnimation.RELATIVE_TO_SELF; // 以控件自身为旋转中心
            float pivotXValue=0.5f;
            int pivotYType=RotateAnimation.RELATIVE_TO_SELF;
            float pivotYValue=0.5f;

            // 旋转动画
            mIconMovingAnim = new RotateAnimation(fromDegrees,toDegrees,pivotXType,pivotXValue,pivotYType,pivotYValue);
            mIconMovingAnim.setInterpolator(new LinearInterpolator()); // 动画均匀旋转
            mIconMovingAnim.setDuration(TIME_ICON_MOVE);
            mIconMovingAnim.setRepeatCount(Animation.INFINITE); // 动画重复，不停止
        }
    }

    /**
     * 弹出显示悬浮窗动画
     */
    private void performEnterShow() {
        // Reuses the pop-back path; only the 500 ms delay from enter differs from the 200 ms delay
        // of popShow.
        performPopShow();
    }

    /**
     * 淡出悬浮窗
     */
    private void performFade(){
        getLocationInWindow(iconLocation);
        // Animates the whole view rather than the ball. Alpha jumps to 0.35 and falls to 0 over
        // 300 ms, and it stays invisible until something resets alpha, as dispatchTouchEvent does.
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{0.35f, 0f});
        fade.setDuration(TIME_FADE_ICON);
        fade.start();
    }

    /**
     * 贴边隐藏方法
     * @param topView
     */
    private void hideIcon(IconViewInterface topView){

        // Sets the ball's alpha property only; the blink from shadowIcon is a separate
        // AlphaAnimation and is not cleared here.
        this.mBallView.setAlpha(1.0f);

        Logger.d(TAG, "hideIcon edge : " + mEdge);

        if(null != mHideIconViewAnimator){
            // Passes the view carried in the message, which the caller of moveToEdge picks,
            // together with this view's edge code.
            mHideIconViewAnimator.startValueAnimatorByEdge(mEdge, topView);
        }
    }

    private void shadowIcon() {
        // fillAfter keeps the ball at half opacity after 300 ms, until clearViewAnimation calls
        // clearAnimation.
        Animation animation = new AlphaAnimation(1.0F, 0.5F);
        animation.setDuration(TIME_FADE_ICON);
        animation.setFillAfter(true);
        this.mBallView.startAnimation(animation);
    }

    public IconView(Context context, IconViewTouchStrategy iconViewTouchStrategy){
        super(context);

        mThreadManager = YSDKThreadManager.getInstance();
        mTouchStrategy = iconViewTouchStrategy;
        // Inflating with this as the parent makes the views found below children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_ICON_VIEW),
                this);

        mLayout = findViewById(Res.id(UI_ID_ICON_VIEW));
        mBallView = findViewById(Res.id(UI_ID_ICON));
        mRedViewL = findViewById(Res.id(UI_ID_RED_LEFT));
        mRedViewR = findViewById(Res.id(UI_ID_RED_RIGHT));
        mRedViewU = findViewById(Res.id(UI_ID_RED_UP));
        mRedViewD = findViewById(Res.id(UI_ID_RED_DOWN));

        // 设置悬浮球宽高
        mViewWidth = mLayout.getLayoutParams().width;
        mViewHeight = mLayout.getLayoutParams().height;


        int width = FloatMenu.getMenuInstance().getIconSizeWidth();
        int height = FloatMenu.getMenuInstance().getIconSizeHeight();
        // The configured size replaces the default only when both values are positive; they are
        // converted from dp to pixels.
        if (width > 0 && height > 0) {
            mViewWidth = ViewUtils.dip2px(getContext(), width);
            mViewHeight = ViewUtils.dip2px(getContext(), height);
        }

        // The final size is written into the existing params of the container and the ball while
        // the constructor runs, before the view can be attached.
        ViewGroup.LayoutParams layoutLP = mLayout.getLayoutParams();
        layoutLP.width = mViewWidth;
        layoutLP.height = mViewHeight;

        ViewGroup.LayoutParams ballLP = mBallView.getLayoutParams();
        ballLP.width = mViewWidth;
        ballLP.height = mViewHeight;

        initIconMovingAnim();
    }

    /**
     * 清理动画效果
     */
    @Override
    public void clearViewAnimation() {
        // 清理动画
        this.mBallView.clearAnimation();
        if (null != mHideIconViewAnimator){
            mHideIconViewAnimator.cancel();
        }
        if (null != popShowIconViewAnimator){
            popShowIconViewAnimator.cancel();
        }
    }

    @Override
    public void clearIconLayoutAnimation() {
        // 清理动画
		if(mLayout.getAnimation() !=null) {
			// Only an animation that has already started is cleared; one that is set but not yet
			// started stays on the layout.
			if (mLayout.getAnimation().hasStarted()) {
				mLayout.clearAnimation();
			}
		}
    }

    /**
     * 重新进入过程，延迟弹出显示悬浮窗
     */
    @Override
    public void enter() {
        Logger.d(TAG, "enter");
        Message msg = Message.obtain();
        msg.what = MSG_ENTER_SHOW_ICON;
        // Neither touches nor onDestroy remove this message, so it still fires once its 500 ms
        // delay ends.
        mUiHandler.sendMessageDelayed(msg, TIME_ENTER_SHOW_ICON_DELAY_ICON);
    }

    /**
     * 触摸事件分发
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 清理动画效果，恢复透明度
        if(null != mHideIconViewAnimator){
            // Runs for every event, including each ACTION_MOVE. It puts the window back where it
            // was before the last hide, unless a hide is still animating, and makes the whole view
            // fully opaque.
            mHideIconViewAnimator.clearAnimator(this);
            this.setAlpha(1.0f);
        }




        // Stops any pop-back in progress so it does not move the window during the touch.
        if(null != popShowIconViewAnimator){
            popShowIconViewAnimator.cancel();
        }

        if (null != mTouchStrategy){
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    if(isNeedBallMovingAnim){
                        mBallView.startAnimation(mIconMovingAnim);
                    }

                     // Removes any pending blink or edge hide, so after the touch a new hide
                     // happens only if moveToEdge is called again.
                     mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW);
                     mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_HIDE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    clearViewAnimation();
                    break;
                default:

            }

            // The strategy receives the inner layout rather than this view, after the handling
            // above.
            mTouchStrategy.handleTouchEvent(mLayout,ev);
        }

        // super.dispatchTouchEvent is never called and true is always returned. As a result, child
        // views get no touch events, and this view takes the whole gesture even without a
        // strategy.
        return true;
    }

    /**
     * 获取触摸策略
     * @return
     */
    @Override
    public IconViewTouchStrategy getIconViewTouchStrategy() {
            return mTouchStrategy;
        }

    /**
     * 获取当前悬浮窗展示模式
     * @return
     */
    @Override
    public int getCurrentIconViewMode() {
        // Always reports mode 0.
        return 0;
    }

    /**
     * 获取iVIew展示视图
     * @return
     */
    @Override
    public View getIconView() {
        return this;
    }

    /**
     * 获取iVIew展示内容视图
     */
    @Override
    public View getIconBall() {
        return mBallView;
    }


    /**
     * 清理Touch计时器等资源
     */
    @Override
    public void onDestroy() {
        // Only blink and hide messages are removed; fade, pop-show and enter messages that are
        // already queued still run.
        mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW);
        mUiHandler.removeMessages(MSG_ICON_CHANGE_ICON_WINDOW_HIDE);
    }

    @Override
    public void fade() {
        // 淡出悬浮窗，由 Handler 执行 performFade
        mUiHandler.sendEmptyMessage(MSG_FADE_ICON);
    }

    @Override
    public void popShow() {
        // 触发Handler，执行贴边外显动画！
        Message msg = Message.obtain();
        msg.what = MSG_POP_SHOW_ICON;
        // After 200 ms the handler calls performPopShow with the edge current at that moment.
        mUiHandler.sendMessageDelayed(msg, TIME_START_POP_DELAY_ICON);
    }

    private void performPopShow(){
        try{
            if (null != popShowIconViewAnimator){
                // An IllegalArgumentException from the animator makes it cancel; other exceptions
                // reach the handler.
                popShowIconViewAnimator.popShow(mEdge,this);
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            if (null != popShowIconViewAnimator){
                popShowIconViewAnimator.cancel();
            }
        }
    }

    /**
     * 拖动Icon悬浮窗时恢复透明度
     */
    @Override
    public void onTouchMove(){

        // Only the first move of a drag starts the alpha restore; later moves return here until
        // onTouchUp clears the flag.
        if(this.isStartShowMoveAnimator){
            return;
        }

        try{
            // The flag is set before the animator is created, so if creation throws it stays set
            // and no restore runs until onTouchUp.
            this.isStartShowMoveAnimator = true;

            // Rises from 0.35 to 1.0, the same starting alpha that performFade uses.
            this.startMoveIconAlphaAnimator = FloatingWindowAnimatorUtils.getAlphaAnimator(this, 0.35F, 1.0F);
            this.startMoveIconAlphaAnimator.setDuration(TIME_START_MOVE_ICON);
            this.startMoveIconAlphaAnimator.start();
        }catch (IllegalArgumentException e){
        }

    }

    @Override
    public void onTouchUp() {
        isStartShowMoveAnimator = false;
        // 取消动画避免和弹出动画悬浮窗冲突
        if (startMoveIconAlphaAnimator != null && startMoveIconAlphaAnimator.isRunning()){
            startMoveIconAlphaAnimator.cancel();
        }
    }

    @Override
    public int getLayoutViewWidth() {
        return mViewWidth;
    }

    @Override
    public int getLayoutViewHeight() {
        return mViewHeight;
    }

    @Override
    public int getEdge() {
        return mEdge;
    }

    @Override
    public void startShadowIcon() {
        // 触发Handler，执行闪烁动画
        mUiHandler.sendEmptyMessageDelayed(MSG_ICON_CHANGE_ICON_WINDOW_SHADOW, TIME_DELAY_SHADOW_ICON);
    }

    /**
     * 更新Icon悬浮窗位置，在上下左右都有
     */
    @Override
    public void moveToEdge(boolean isDelay, IconViewInterface currentView) {

        // The target view travels in msg.obj. With isDelay the hide waits 300 ms, and a touch-down
        // during that time cancels it.
        Message msg = Message.obtain();
        msg.what = MSG_ICON_CHANGE_ICON_WINDOW_HIDE;
        msg.obj = currentView;

        // 延迟时间
        if(isDelay) {
            mUiHandler.sendMessageDelayed(msg, TIME_DELAY_HIDE_ICON);
        }else{
            mUiHandler.sendMessage(msg);
        }
    }

    @Override
    public void setEdge(int edge) {
        // Queued messages read this when they run, not when they are posted, so the latest edge is
        // the one used.
        mEdge = edge;
    }

    @Override
    public void updateIconImage(Bitmap bitmap) {
        if (bitmap == null) {
            Logger.e(TAG, "Icon bitmap is Empty can`t update");
            return;
        }
        // Compared by reference only, so a different Bitmap object with the same pixels is still
        // applied.
        if (mIconCache != null && mIconCache == bitmap){
            return;
        }
        // The cache is set before switching threads, and the posted Runnable reads the field when
        // it runs, so the newest bitmap wins if several updates are queued.
        mIconCache = bitmap;
        updateIconOnUIThread();
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator iHideIconViewAnimator){
        mHideIconViewAnimator = iHideIconViewAnimator;
    }

    @Override
    public void setPopShowIconAnimator(IPopShowIconViewAnimator iPopShowIconViewAnimator){
        popShowIconViewAnimator = iPopShowIconViewAnimator;
    }

    private void updateIconOnUIThread() {
        try {
            // 如果当前已经在主线程了
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mBallView.setImageBitmap(mIconCache);
            } else {
                // 切换悬浮图标需要在UI线程中执行
                mThreadManager.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mBallView.setImageBitmap(mIconCache);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 更新新消息通知红点的显示
     * @param redPoint
     */
    @Override
    public void updateViewContent(boolean redPoint) {

        // true shows only the dot for the current edge; false hides all four.
        if (redPoint) {
            updateRedPoint();
        } else {
            // 均不显示
            this.mRedViewR.setVisibility(View.INVISIBLE);
            this.mRedViewL.setVisibility(View.INVISIBLE);
            this.mRedViewU.setVisibility(View.INVISIBLE);
            this.mRedViewD.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * 根据贴边方向更新红点
     */
    private void updateRedPoint() {

        // 先隐藏其余红点
        ImageView redView = null;
        // Exactly one dot ends up visible, on the side opposite the hide shift. Edge 0 (x shifted
        // negative) shows the right dot, 1 the left, 2 (y shifted negative) the down dot and 3 the
        // up dot. Any code other than 0, 2 or 3 takes the edge-1 branch.
        if (this.mEdge == 2 || this.mEdge == 3) {
            // 上下边缘
            this.mRedViewR.setVisibility(View.INVISIBLE);
            this.mRedViewL.setVisibility(View.INVISIBLE);

            if (this.mEdge == 2) {
                this.mRedViewU.setVisibility(View.INVISIBLE);
                redView = mRedViewD;
            } else {
                this.mRedViewD.setVisibility(View.INVISIBLE);
                redView = mRedViewU;
            }

        } else {
            this.mRedViewU.setVisibility(View.INVISIBLE);

            // 左右边缘
            if (this.mEdge == 0) {
                this.mRedViewL.setVisibility(View.INVISIBLE);
                this.mRedViewD.setVisibility(View.INVISIBLE);
                redView = mRedViewR;
            } else {
                this.mRedViewR.setVisibility(View.INVISIBLE);
                this.mRedViewD.setVisibility(View.INVISIBLE);
                redView = mRedViewL;
            }
        }


        // Every branch assigns redView, so it is never null here.
        redView.setVisibility(View.VISIBLE);

    }

}
