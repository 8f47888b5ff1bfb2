// Stands in for Firebase Cloud Messaging's FirebaseMessaging: hands out, keeps and deletes this install's token.
package com.google.firebase.messaging;

import android.content.SharedPreferences;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import unnamed.AppHandle;
import unnamed.EventBus;
import unnamed.EventCallback;
import unnamed.NamedThreads;

/** One per app. The token is made on first use and kept in the app's preferences until deleted. */
public class FirebaseMessaging {
    private static final Map<AppHandle, FirebaseMessaging> INSTANCES = new HashMap<>();

    /** The app. */
    public final AppHandle a;
    /** Automatic initialisation. */
    public final AutoInit e;
    /** Runs the token work. */
    public final Executor f;

    private FirebaseMessaging(AppHandle app) {
        a = app;
        e = new AutoInit(this, app.eventBus);
        f = Executors.newSingleThreadExecutor(new NamedThreads("Firebase-Messaging-Init"));
    }

    public static synchronized FirebaseMessaging getInstance(AppHandle app) {
        FirebaseMessaging instance = INSTANCES.get(app);
        if (instance == null) {
            instance = new FirebaseMessaging(app);
            INSTANCES.put(app, instance);
        }
        return instance;
    }

    private SharedPreferences store() {
        return a.getApplicationContext().getSharedPreferences("com.google.firebase.messaging", 0);
    }

    /** The kept token, or null, without making one. */
    public String e() {
        return store().getString("token", null);
    }

    /** With automatic initialisation on, makes sure a token exists. */
    public void h() {
        if (store().getBoolean("auto_init", false)) {
            f.execute(this::blockingGetToken);
        }
    }

    /** The kept token; a new random one when there is none. */
    public synchronized String blockingGetToken() {
        String token = e();
        if (token == null) {
            token = UUID.randomUUID().toString();
            store().edit().putString("token", token).commit();
        }
        return token;
    }

    public synchronized void blockingDeleteToken() {
        store().edit().remove("token").commit();
    }

    /** Whether tokens are made automatically; until it is set, follows the data collection default. */
    public static final class AutoInit {
        public Object handler;
        public Object subscriber;
        public Object messaging;
        public Boolean enabled;
        private boolean initialized;

        AutoInit(FirebaseMessaging messaging, EventBus subscriber) {
            this.messaging = messaging;
            this.subscriber = subscriber;
        }

        /** Reads the kept choice; without one, listens for data collection default changes. */
        public synchronized void init() {
            if (initialized) {
                return;
            }
            SharedPreferences store = ((FirebaseMessaging) messaging).store();
            if (store.contains("auto_init")) {
                enabled = store.getBoolean("auto_init", false);
            } else {
                handler = new EventCallback() {};
                ((EventBus) subscriber).subscribe(handler);
            }
            initialized = true;
        }
    }
}
