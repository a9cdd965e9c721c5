// Stand-in for Play services' GoogleApiClient: a local client that always connects.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * No service is needed. When auto-managed it is connected while its activity is started.
 */
public final class GoogleApiClient {
    private FragmentActivity managedBy;
    private Application.ActivityLifecycleCallbacks lifecycle;
    private boolean connected;

    /** disconnect */
    public void e() {
        connected = false;
    }

    /** disconnect, as called after stopAutoManage */
    public void g() {
        e();
    }

    /** isConnected */
    public boolean j() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (activity != null && activity == managedBy) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
            managedBy = null;
            lifecycle = null;
        }
    }

    private void autoManage(final FragmentActivity activity) {
        managedBy = activity;
        connected = true;
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity a) {
                if (a == activity) {
                    connected = true;
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    connected = false;
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    stopAutoManage(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apis = new LinkedHashMap<Api<?>, Object>();
        private FragmentActivity activity;

        public Builder(Context context) {
        }

        /** The local connection cannot fail, so the failure listener is never called. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.activity = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        /** build */
        public GoogleApiClient b() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            GoogleApiClient client = new GoogleApiClient();
            if (activity != null) {
                client.autoManage(activity);
            }
            return client;
        }
    }
}
