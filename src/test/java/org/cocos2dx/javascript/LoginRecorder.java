package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The game's login listener, for the tests: it keeps the login answers that reach the game. */
class LoginRecorder implements UserListener {
    final List<UserLoginRet> answers = Collections.synchronizedList(new ArrayList<UserLoginRet>());

    /** Sets it as the game's listener once the launch's own answer (no login yet) has gone by. */
    static LoginRecorder listen() {
        LoginRecorder recorder = new LoginRecorder();
        YSDKApi.setUserListener(recorder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recorder.answers.clear();
        return recorder;
    }

    public void OnLoginNotify(UserLoginRet ret) { answers.add(ret); }
    public void OnWakeupNotify(WakeupRet ret) { }
    public void OnRelationNotify(UserRelationRet ret) { }

    void guestLogin() {
        answers.clear();
        YSDKApi.login(ePlatform.Guest);
    }

    /** Waits for the login's answer, then makes sure no second answer follows. */
    UserLoginRet answer() throws Exception {
        AppHost.waitFor("login answer", new Callable<Boolean>() {
            public Boolean call() { return !answers.isEmpty(); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, answers.size());
        return answers.get(0);
    }
}
