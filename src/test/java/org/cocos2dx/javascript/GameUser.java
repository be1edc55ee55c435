package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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

    /** Launches the app and sets the listener; the auto login this starts answers as login 0. */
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

    /** A step of the game or of the user. */
    interface Action {
        void run() throws Exception;
    }

    /** Runs action and waits for the login answer it brings. */
    UserLoginRet login(Action action) throws Exception {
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
        synchronized (this) {
            return relations.get(seen);
        }
    }

    /** The app comes back to the front, as after a sign-in app or a launch. */
    void resume() {
        app.pause().resume();
    }

    /** Waits for the app or SDK to start the activity (Robolectric only records the start). */
    Intent started(final Activity from, final Class<? extends Activity> activity) throws Exception {
        final Intent[] found = new Intent[1];
        AppHost.waitFor("start of " + activity.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                pass(100);
                Intent next;
                do {
                    next = from != null ? shadowOf(from).getNextStartedActivity()
                            : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                } while (next != null && (next.getComponent() == null
                        || !activity.getName().equals(next.getComponent().getClassName())));
                found[0] = next;
                return next != null;
            }
        });
        return found[0];
    }

    /** Lets time pass on the main looper, where the stand-ins answer a short while later. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
