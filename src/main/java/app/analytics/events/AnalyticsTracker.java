/*
 * Sends user-action events to Firebase Analytics and the Facebook app-events logger. Both clients
 * live in shared static fields that are created lazily on first use: Firebase from the caller's
 * Context, and Facebook from AppContext only once the Facebook SDK reports it is initialized.
 * Until then, Facebook events are dropped. trackEvent and logViewItem refresh the Firebase user id
 * and cohort properties before logging, and they wrap each back end in its own try block. Many
 * Facebook wrappers first call trackEvent with a fixed AnalyticsEvents name, so one call yields
 * several events. The wrappers have no try/catch, so SDK exceptions reach the caller.
 */
package app.analytics.events;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;

import app.holder.AppSingleton;
import app.media.item.MediaItem;
import app.session.UserSession;
import app.core.base.AppContext;

public class AnalyticsTracker {

    /**
     * Shared Facebook logger. It stays null until a logging call runs after the SDK is
     * initialized, and every method then reuses it. Because it is public, outside code can replace
     * it.
     */
    public static AppEventsLogger facebookLogger;
    /**
     * Firebase instance, created by the first trackEvent or logViewItem call. The
     * Facebook-specific methods reach Firebase only through trackEvent.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    public static void prepare(Context context) {
    }
    public static void release(Context context) {
    }
    public static void onStart(Context context) {
    }
    public static void onStop(Context context) {
    }
    public static void validateText(String text) {
        try {
            if (FeatureFlags.isEnabled()) {
                if (TextUtils.isEmpty(text)) {
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Every logging method returns early when this is true. It returns false, so no event is
     * suppressed.
     */
    public static boolean isTrackingDisabled() {
        return false;
    }

    public static void init(Context context) {
        try {
            if (FeatureFlags.isEnabled()) {
            }
        } catch (Exception ignored) {}
    }

    /**
     * Logs a view-item event carrying itemName to both back ends. The Firebase half and the
     * Facebook half sit in separate try blocks, so an exception in one half still lets the other
     * half log.
     */
    public static void logViewItem(Context context, String itemName) {
        if (isTrackingDisabled()) return;
        try {
            // The instance is created and collection is enabled only on the first call; later
            // calls reuse the stored instance.
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
            if (firebaseAnalytics != null) {
                // The user id is set again on every call, so a change in UserSession is picked up
                // by the next event.
                firebaseAnalytics.setUserId(UserSession.getUserIdString());
                // If no cached record is found, the cohort and usertype properties keep whatever
                // values were set earlier.
                MediaItem cachedUser = AppSingleton.getInstance().get(UserSession.userId, false);
                if (cachedUser != null) {
                    // regTime is compared against the current time in seconds. A value of zero or
                    // less skips the cohort property entirely.
                    if (cachedUser.regTime > 0) {
                        // For a user registered 3 days ago, diffSeconds is 259200, which is above
                        // 86400 and at most 604800, so the cohort is new_day7. Exactly 604800 is
                        // still new_day7, while 604801 is old. A future regTime gives a negative
                        // difference and lands in new_day1.
                        long diffSeconds = (System.currentTimeMillis() / 1000L) - cachedUser.regTime;
                        if (diffSeconds > 7 * 24 * 3600) {
                            firebaseAnalytics.setUserProperty("useregs", "old");
                        } else if (diffSeconds > 24 * 3600 && diffSeconds <= 7 * 24 * 3600) {
                            firebaseAnalytics.setUserProperty("useregs", "new_day7");
                        } else {
                            firebaseAnalytics.setUserProperty("useregs", "new_day1");
                        }
                    }
                    // Any positive deposit count marks the user as paid; zero or negative counts as
                    // free.
                    if (cachedUser.depositCount > 0) {
                        firebaseAnalytics.setUserProperty("usertype", "paid");
                    } else {
                        firebaseAnalytics.setUserProperty("usertype", "free");
                    }
                }
                Bundle bundle = new Bundle();
                // Uses Firebase's standard ITEM_NAME parameter and VIEW_ITEM event. The Facebook
                // half below uses literal strings instead.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }
        } catch (Exception ignored) {}
        try {
            // If the SDK is not yet initialized, the logger stays null and this event is skipped;
            // a later call retries the creation.
            if (facebookLogger == null && com.facebook.FacebookSdk.isInitialized()) {
                facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
            }
            if (facebookLogger != null) {
                // The Facebook user id is set globally from the raw UserSession.userId through
                // String.valueOf, not from getUserIdString.
                AppEventsLogger.setUserID(String.valueOf(UserSession.userId));
                Bundle params = new Bundle();
                params.putString("item_name", itemName);
                facebookLogger.logEvent("view_item", params);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Same user-property refresh as logViewItem, then logs event_name unchanged to both back ends.
     * The wrapper methods below call this with AppContext.getContext() to get the Firebase side of
     * their events.
     */
    public static void trackEvent(Context context, String event_name) {
        if (isTrackingDisabled()) return;
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserId(UserSession.getUserIdString());
                MediaItem cachedUser = AppSingleton.getInstance().get(UserSession.userId, false);
                if (cachedUser != null) {
                    if (cachedUser.regTime > 0) {
                        long diffSeconds = (System.currentTimeMillis() / 1000L) - cachedUser.regTime;
                        if (diffSeconds > 7 * 24 * 3600) {
                            firebaseAnalytics.setUserProperty("useregs", "old");
                        } else if (diffSeconds > 24 * 3600 && diffSeconds <= 7 * 24 * 3600) {
                            firebaseAnalytics.setUserProperty("useregs", "new_day7");
                        } else {
                            firebaseAnalytics.setUserProperty("useregs", "new_day1");
                        }
                    }
                    if (cachedUser.depositCount > 0) {
                        firebaseAnalytics.setUserProperty("usertype", "paid");
                    } else {
                        firebaseAnalytics.setUserProperty("usertype", "free");
                    }
                }
                // The empty Bundle means the Firebase event carries no parameters.
                firebaseAnalytics.logEvent(event_name, new Bundle());
            }
        } catch (Exception ignored) {} // Ignore exceptions
        try {
            if (facebookLogger == null && com.facebook.FacebookSdk.isInitialized()) {
                facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
            }
            if (facebookLogger != null) {
                AppEventsLogger.setUserID(String.valueOf(UserSession.userId));
                // Facebook also receives event_name. Wrappers that call trackEvent therefore send
                // this name to Facebook in addition to their own event.
                facebookLogger.logEvent(event_name);
            }
        } catch (Exception ignored) {}
    }
    /**
     * Facebook only. amount becomes the event's value to sum, and direction is reduced to an Up or
     * Down content tag.
     */
    public static void logAchievementUnlocked(int direction, double amount) {
        if (isTrackingDisabled()) return;
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            Bundle params = new Bundle();
            // direction 1 (buy) is tagged Up, any other value Down; logCreditsSpent uses the
            // opposite mapping.
            if (direction==1){
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "Up");
            }else {
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "Down");
            }
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, amount, params);
        }
    }
    /**
     * Facebook only, with an empty parameter bundle; nothing is sent to Firebase.
     */
    public static void logRegistrationComplete() {
        if (isTrackingDisabled()) return;
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, new Bundle());
        }
    }
    public static void logSubmitApplication() {
        if (isTrackingDisabled()) return;
        // trackEvent also creates the Facebook logger when possible, so Facebook receives
        // Start_tutorial followed by SubmitApplication.
        trackEvent(AppContext.getContext(), AnalyticsEvents.startTutorial);
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            facebookLogger.logEvent("SubmitApplication");
        }
    }
    /**
     * The amount is reported in INR regardless of what currency the caller used.
     */
    public static void logAddToCart(double amount) {
        if (isTrackingDisabled()) return;
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            Bundle params = new Bundle();
            // The currency parameter is fixed, and amount is passed through unchanged as the value
            // to sum.
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, amount, params);
        }
    }
    public static void logAddPaymentInfo() {
        if (isTrackingDisabled()) return;
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            Bundle params = new Bundle();
            // The success flag is always 1, and no amount is attached.
            params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, params);
        }
    }
    /**
     * Facebook-only custom event with no parameters and no Firebase counterpart.
     */
    public static void logFindLocation() {
        if (isTrackingDisabled()) return;
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            facebookLogger.logEvent("FindLocation");
        }
    }
    public static void logCustomizeProduct() {
        if (isTrackingDisabled()) return;
        // Produces Change_asset on both back ends, then CustomizeProduct on Facebook.
        trackEvent(AppContext.getContext(), AnalyticsEvents.changeAsset);
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            facebookLogger.logEvent("CustomizeProduct");
        }
    }
    public static void logDonate() {
        if (isTrackingDisabled()) return;
        // Produces Click_deposit_all on both back ends, then Donate on Facebook.
        trackEvent(AppContext.getContext(), AnalyticsEvents.clickDepositAll);
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            facebookLogger.logEvent("Donate");
        }
    }
    public static void validateLabel(String label) {
        try {
            if (FeatureFlags.isEnabled()) {
                if (TextUtils.isEmpty(label)) {
                }
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * p equal to 1 tags the event Down, and any other value, such as 2 or 0, tags it Up. credits
     * is the value to sum.
     */
    public static void logCreditsSpent(int p,double credits) {
        if (isTrackingDisabled()) return;
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            Bundle params = new Bundle();
            if (p==1){
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "Down");
            }else {
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "Up");
            }
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, credits, params);
        }
    }
    /**
     * Sends withdrawSuccess to Firebase and a started-trial event of the amount (INR) to Facebook.
     */
    public static void logStartTrial(double amount) {
        if (isTrackingDisabled()) return;
        // Because trackEvent also logs to Facebook, Facebook receives Withdraw_success as well as
        // the started-trial event.
        trackEvent(AppContext.getContext(), AnalyticsEvents.withdrawSuccess);
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_START_TRIAL, amount, params);
        }
    }
    public static void logContact() {
        if (isTrackingDisabled()) return;
        // Produces Open_oneclick on both back ends, then Contact on Facebook.
        trackEvent(AppContext.getContext(), AnalyticsEvents.openOneclick);
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            facebookLogger.logEvent("Contact");
        }
    }
    /**
     * Facebook only. The int amount is turned into an exact BigDecimal and logged as an INR
     * purchase.
     */
    public static void logPurchase(int amount) {
        if (isTrackingDisabled()) return;
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            Bundle params = new Bundle();
            facebookLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("INR"), params);
            // A rated event with value 1.0 follows each purchase, reusing the same empty params
            // bundle.
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_RATED,1.0, params);
        }
    }

    public static void logTutorialComplete(String tutorialId, int successfully) {
        if (isTrackingDisabled()) return;
        // Finish_tutorial goes to both back ends before the completed-tutorial event.
        trackEvent(AppContext.getContext(), AnalyticsEvents.finishTutorial);
        if (facebookLogger == null && FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(AppContext.getContext());
        }
        if (facebookLogger != null) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, tutorialId);
            // successfully is passed through as given, with no range check, so any int reaches
            // Facebook as the success flag.
            params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, successfully);
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,params);
        }
    }
}
