package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The game's side of the login tests: a launched app whose user listener records what arrives. */
class GameUser implements UserListener, UserRelationListener {
    final List<UserLoginRet> logins = new ArrayList<UserLoginRet>();
    final List<WakeupRet> wakeups = new ArrayList<WakeupRet>();
    final List<UserRelationRet> relations = new ArrayList<UserRelationRet>();
    ActivityController<AppActivity> app;

    /** Launches the app and sets the listener; returns the answer of the auto login it starts. */
    static GameUser launch() throws Exception {
        GameUser user = new GameUser();
        user.app = AppHost.start();
        YSDKApi.setUserListener(user);
        return user;
    }

    public synchronized void OnLoginNotify(UserLoginRet ret) {
        logins.add(ret);
    }

    public synchronized void OnWakeupNotify(WakeupRet ret) {
        wakeups.add(ret);
    }

    public synchronized void OnRelationNotify(UserRelationRet ret) {
        relations.add(ret);
    }

    /** Waits for the next login answer after the ones already taken. */
    UserLoginRet nextLogin(final int seen) throws Exception {
        AppHost.waitFor("login answer " + seen, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (GameUser.this) {
                    return logins.size() > seen;
                }
            }
        });
        synchronized (this) {
            return logins.get(seen);
        }
    }

    /** Runs action and waits for the login answer it brings. */
    UserLoginRet login(Runnable action) throws Exception {
        int seen;
        synchronized (this) {
            seen = logins.size();
        }
        action.run();
        return nextLogin(seen);
    }

    UserRelationRet nextRelation(final int seen) throws Exception {
        AppHost.waitFor("relation answer", new Callable<Boolean>() {
            public Boolean call() {
                synchronized (GameUser.this) {
                    return relations.size() > seen;
                }
            }
        });
        return relations.get(seen);
    }

    /** The app comes back to the front, as after a sign-in app or a launch. */
    void resume() {
        app.pause().resume();
    }

    /** Waits for the activity the app or SDK starts next (Robolectric only records it). */
    Intent nextStarted(final Activity from) throws Exception {
        final Intent[] found = new Intent[1];
        AppHost.waitFor("a started activity", new Callable<Boolean>() {
            public Boolean call() {
                found[0] = from != null ? shadowOf(from).getNextStartedActivity()
                        : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return found[0] != null;
            }
        });
        return found[0];
    }

    static String token(UserLoginRet ret, int type) {
        for (UserToken t : ret.token) {
            if (t.type == type) {
                return t.value;
            }
        }
        return null;
    }

    /** The server calls so far on path, each "path?query". */
    static List<String> calls(String path) {
        List<String> found = new ArrayList<String>();
        for (String call : BackendServer.get().getCalls()) {
            if (call.startsWith(path + "?")) {
                found.add(call);
            }
        }
        return found;
    }
}
