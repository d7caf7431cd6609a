/*
 * Stand-in for the Easemob chat SDK 2.x chat manager, written for this app; not the vendor's code.
 *
 * There is no server: accounts are kept in a map in memory (user -> password) for the life of the
 * process. Callbacks of login run on the main thread, because the app touches views from them.
 * Conversations are kept the same way (user or group id -> messages); a sent message is stored in
 * its conversation and reported sent, nobody answers.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    /** Error code the app reads as "user already exists". */
    static final int USER_ALREADY_EXISTS = -1015;
    /** Error code the app reads as "unauthorized"; given for an unknown user or a wrong password. */
    static final int UNAUTHORIZED = -1021;

    private static final EMChatManager INSTANCE = new EMChatManager();

    /** Accounts "on the server": user name -> password. */
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<String, String>();

    private static final Map<String, EMConversation> CONVERSATIONS = new ConcurrentHashMap<String, EMConversation>();

    private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();

    private volatile String currentUser;
    private volatile boolean conversationsLoaded;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void createAccountOnServer(String user, String pwd) throws EaseMobException {
        if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
            throw new EaseMobException(UNAUTHORIZED, "user name and password must not be empty");
        }
        if (ACCOUNTS.putIfAbsent(user, pwd) != null) {
            throw new EaseMobException(USER_ALREADY_EXISTS, "user already exists: " + user);
        }
    }

    public void login(final String user, final String pwd, final EMCallBack callback) {
        final boolean ok = user != null && pwd != null && pwd.equals(ACCOUNTS.get(user));
        if (ok) {
            currentUser = user;
        }
        if (callback == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(UNAUTHORIZED, "invalid user name or password");
                }
            }
        });
    }

    /** Conversations live in memory only, so loading them just marks them as loaded. */
    public void loadAllConversations() {
        conversationsLoaded = true;
    }

    public EMConversation getConversation(String username) {
        EMConversation conversation = CONVERSATIONS.get(username);
        if (conversation == null) {
            CONVERSATIONS.putIfAbsent(username, new EMConversation(username));
            conversation = CONVERSATIONS.get(username);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message, final EMCallBack callback) {
        getConversation(message.getTo()).addMessage(message);
        if (callback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    public void registerEventListener(EMEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** Name of the logged-in user, or null. */
    String getCurrentUserName() {
        return currentUser;
    }

    boolean isConversationsLoaded() {
        return conversationsLoaded;
    }

    /** Hands an event to every registered listener, on the main thread. */
    void notifyListeners(final EMNotifierEvent event) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (EMEventListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        });
    }

    private static void runOnMainThread(Runnable task) {
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            task.run();
        } else {
            new Handler(main).post(task);
        }
    }
}
