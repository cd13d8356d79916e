/*
 * Sends named events to Firebase Analytics through one shared static instance, so init must run
 * before any logEvent call or that field is still null. Callers pass name and value pairs as
 * EventParam, and logEvent copies each pair into one Bundle, choosing the put method by the
 * value's runtime type.
 */
package eu.welsara.welsara.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private static FirebaseAnalytics firebaseAnalytics;

    public static class EventParam extends Pair<String, Object> {
        public EventParam(String paramName, Object paramValue) {
            super(paramName, paramValue);
        }

        /**
         * Only Integer, String and Boolean values are added; any other type, a Long for example,
         * is reported through logError and left out of the bundle.
         */
        void addTo(@NonNull Bundle bundle) {

            if(second.getClass() == Integer.class) {
                bundle.putInt(first, (Integer)second);
            } else if(second.getClass() == String.class) {
                bundle.putString(first, (String)second);
            } else if(second.getClass() == Boolean.class) {
                bundle.putBoolean(first, (Boolean)second);
            } else {
                AppUtils.logError("Unsupported parameter type");
            }
        }
    }

    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event, EventParam... params) {

        Bundle bundle = new Bundle();
        for(EventParam param : params) {
            param.addTo(bundle);
        }

        firebaseAnalytics.logEvent(event, bundle);
    }

}
