/*
 * Sends requests built from a UserAccount through an EventDispatcher and handles every reply in
 * one shared listener, which also clears the gate set by trigger. Unless locked, `available`
 * allows only one request in flight at a time, and `pendingCount` counts requests that have not
 * finished yet. canShow and hasEnoughPoints compare counts from Preparer against the required
 * counts and show a toast when the limit is reached. Separately, parseConfig turns
 * newline-separated "min|max|offset" rows into parallel arrays, and adjustByRange reads them to
 * add an offset to a rate.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import com.app.client.R;

import app.account.login.AccountMapper;
import app.core.biz.store.local.DetailStore;
import app.session.UserSession;
import app.ui.platform.DialogUtils;
import app.analytics.events.AnalyticsTracker;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.event.QuadCallback;
import app.event.bus.EventBus;
import app.task.schedule.TaskLauncher;
import app.task.schedule.Preparer;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;
import app.verify.UserAccount;

import market.kline.model.KLineQuote;

/*广告管理
 */
public class AdController {
    public QuadCallback callback;
    public Context context;
    /**
     * Starts equal to defaultRequired; hasEnoughPoints compares against this field and canShow
     * against defaultRequired, and setRequiredCount sets both.
     */
    public int requiredCount = 8;
    public int defaultRequired = 8;
    /**
     * Counts successful replies; the fourth success in a row launches task 2 and resets it.
     */
    public int shownCount = 0;
    public int pendingCount = 0;
    public boolean available = true;
    public boolean locked = false;
    /**
     * Holds a min,max pair for each config row at index 2i and 2i+1, while rangeValues holds the
     * offset for row i.
     */
    public int[] ranges;
    public int[] rangeValues;

    public boolean isLocked() {
        return this.locked;
    }

    public PayloadListener listener = new PayloadListener() {
        @Override
        public void onPayload(Payload payload) {
            // A payload that was not posted is converted through AccountMapper, queued again as
            // primary on the same dispatcher and rescheduled; pendingCount is not decremented on
            // this path, so the request still counts as in flight.
            if (!payload.posted) {
                payload.getOwnerDispatcher().addPrimary(AccountMapper.toPayload((UserAccount)payload.getThird()));
                payload.getOwnerDispatcher().scheduleHandlerMessage(); //再次发送一个请求
            } else {
                // The gate reopens before the result is examined, so a failure reply also allows
                // the next trigger; while locked the gate is left alone.
                if (!AdController.this.locked) {
                    AdController.this.available = true;
                }
                if (AdController.this.callback != null) {
                    AdController.this.callback.invoke(2, null, null, null);
                }
                if (payload.getFirst() != null) {
                    UserAccount model;
                    // FALSE shows the third item as an error toast, and TRUE with a UserAccount
                    // counts as success; any other first value only finishes the request.
                    if (payload.getFirst().equals(Boolean.FALSE)) {
                        DialogUtils.showToast(AdController.this.context, payload.getThird().toString());
                    } else if (payload.getFirst().equals(Boolean.TRUE)) {
                        if (payload.getThird() instanceof UserAccount) {
                            model = (UserAccount) payload.getThird();
                            KLineQuote returnModel = new KLineQuote();
                            String returnCode = payload.getSecond().toString();
                            AnalyticsTracker.logCreditsSpent(model.getDirection(), model.getAmount());
                            if (AdController.this.callback != null) {
                                AdController.this.callback.invoke(1, model.getTimestamp(), returnModel, model.getTimestamp());
                            }
                            // Example: starting at 0, the first three successes raise the count to
                            // 1, 2 and 3; the fourth fails the check, launches task 2 and resets
                            // the count to 0.
                            if (AdController.this.shownCount < 3) {
                                AdController.this.shownCount++;
                            } else {
                                TaskLauncher.launch(2, true);
                                AdController.this.shownCount = 0;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("nofince", 170);
                            EventBus.getDefault().postEvent(171, intent);
                        }
                    }
                }
                AdController.this.pendingCount--;
            }
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRequiredCount(int count) {
        this.requiredCount = count;
        this.defaultRequired = count;
    }

    public void setLocked(boolean v) {
        this.locked = v;
    }

    /**
     * When locked, every call sends a request; otherwise a call is dropped until the listener sets
     * `available` back to true.
     */
    public void trigger(UserAccount model) {
        if (this.locked) {
            this.pendingCount++;
            sendRequest(model);
        } else if (this.available) {
            this.available = false;
            this.pendingCount++;
            sendRequest(model);
        }
    }

    public void setCallback(QuadCallback callback) {
        this.callback = callback;
    }

    public int getDefaultRequired() {
        return this.defaultRequired;
    }

    public boolean canShow() {
        if (Preparer.getCount() < this.defaultRequired) {
            return true;
        }
        DialogUtils.showToast(this.context, ResourceUtils.getFormattedString(R.string.advert_after, Integer.valueOf(this.defaultRequired)));
        return false;
    }

    public boolean hasEnoughPoints() {
        // In-flight requests count toward the limit, so rapid taps cannot overshoot it: with 6
        // points, 2 pending and 8 required, 8 < 8 is false and the toast is shown.
        if (Preparer.getPoints() + this.pendingCount < this.requiredCount) {
            return true;
        }
        DialogUtils.showToast(this.context, ResourceUtils.getFormattedString(R.string.advert_after, Integer.valueOf(this.requiredCount)));
        return false;
    }

    public boolean isExhausted() {
        return !this.available;
    }

    public int getRequiredCount() {
        return this.requiredCount;
    }

    public String getDemoOrderKey() {
        return DetailStore.DEMO_KEY;
    }

    public String getRealOrderKey() {
        return "real_orders_" + UserSession.userId;
    }

    public final void sendRequest(UserAccount model) {
        Payload payload = new Payload();
        payload.setThird(model);
        EventDispatcher eventDispatcher = new EventDispatcher();
        eventDispatcher.addSecondary(payload);
        // The same listener is passed for both callback slots, so each reply goes through the
        // posted/not-posted branch above.
        eventDispatcher.setCallbacks(this.listener, this.listener);
        eventDispatcher.dispatchAsync();
    }

    public synchronized void parseConfig(String config) {
        if (!StringUtils.isEmpty(config)) {
            // Each line is one row; with "0|100|5\n100|0|10", ranges becomes [0,100,100,0] and
            // rangeValues [5,10].
            String[] array = config.split("\n");
            if (array != null && array.length > 0) {
                this.ranges = new int[(array.length * 2)];
                this.rangeValues = new int[array.length];
                int ix = 0;
                int iy = 0;
                for (String item : array) {
                    // Blank or malformed rows still take their slots, filled with zeros, so
                    // indexes keep matching the line order; adjustByRange skips zero pairs.
                    if (StringUtils.isEmpty(item)) {
                        this.ranges[ix] = 0;
                        ix++;
                        this.ranges[ix] = 0;
                        ix++;
                        this.rangeValues[iy] = 0;
                    } else {
                        String[] itemValues = item.split("\\|");
                        if (itemValues == null || itemValues.length != 3) {
                            this.ranges[ix] = 0;
                            ix++;
                            this.ranges[ix] = 0;
                            ix++;
                            this.rangeValues[iy] = 0;
                        } else {
                            int min = StringUtils.toInt(itemValues[0], 0);
                            int max = StringUtils.toInt(itemValues[1], 0);
                            int offset = StringUtils.toInt(itemValues[2], 0);
                            this.ranges[ix] = min;
                            ix++;
                            this.ranges[ix] = max;
                            ix++;
                            this.rangeValues[iy] = offset;
                        }
                    }
                    iy++;
                }
            }
        }
    }

    public int adjustByRange(int amount, int rate) {
        // The arrays are only used when both exist and hold exactly two range entries per offset;
        // otherwise the rate is returned unchanged.
        if (this.ranges != null && this.ranges.length > 0 && this.rangeValues != null && this.rangeValues.length > 0 && this.rangeValues.length * 2 == this.ranges.length) {
            int i = 0;
            while (i < this.rangeValues.length) {
                int min = this.ranges[i * 2];
                int max = this.ranges[(i * 2) + 1];
                // The first matching row wins. A pair of 0,0 marks an empty row, a max of 0 means
                // no upper bound, and otherwise min is inclusive and max exclusive. With the
                // config above, amount 50 gives rate+5 and amount 150 gives rate+10.
                if (min == 0 && max == 0) {
                    i++;
                } else if (max == 0) {
                    if (amount >= min) {
                        return rate + this.rangeValues[i];
                    }
                    i++;
                } else if (amount < min || amount >= max) {
                    i++;
                } else {
                    return rate + this.rangeValues[i];
                }
            }
        }
        return rate;
    }
}
