// Stand-in for the Facebook Android SDK 4.x (com.facebook.CallbackManager): hands an activity result to
// the callback that a dialog registered for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** What a dialog registers: it turns the result code and data into its callback's answer. */
    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public synchronized void registerCallback(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler;
            synchronized (this) {
                handler = handlers.get(requestCode);
            }
            if (handler == null) {
                return false;
            }
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
