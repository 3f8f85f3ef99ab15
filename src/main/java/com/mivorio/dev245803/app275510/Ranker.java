/*
 * Keeps one instance per history file name in a static registry and ranks the activities that can
 * handle an intent by their recorded use. setIntent asks the package manager for matching
 * activities, wraps each in a RankedApp and sorts them with rankingStrategy, notifying observers.
 * chooseActivity and setDefaultActivity add UsageRecord entries; each addition trims the history
 * to historyLimit, queues a PersistHistoryTask and re-sorts. Reads and persists run on one shared
 * single-thread executor, coordinated by the canReadHistory, historyRead and mustPersist flags,
 * with most list access under instanceLock.
 */
package com.mivorio.dev245803.app275510;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class Ranker extends DataSetObservable {
    static final String TAG = Ranker.class.getSimpleName();

    // Lock guarding the instance registry.
    private static final Object sRegistryLock = new Object();
    // Knows about all instances of this class.
    private static final Map sDataModelRegistry = new HashMap();
    // Share a single background thread to do persistence in.
    private static final Executor sPersistExecutor = Executors.newSingleThreadExecutor();
    // Context
    final Context context;
    // Instance lock
    final Object instanceLock = new Object();
    // Ranked apps
    private final List activities = new ArrayList();
    // Historical record
    final List historicalRecords = new ArrayList();
    // History file name
    final String fileName;
    // Must persist?
    boolean mustPersist = true;
    // Ranking strategy
    private RankingStrategy rankingStrategy = new UsageRanker(this, (byte)0);
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so getInstance must
     * run on a thread that has one when it creates an instance.
     */
    final Handler handler = new Handler();
    // Intent and its listener
    private Intent intent;
    private OnChooseActivityListener chooseActivityListener;

    // History limit
    private int historyLimit = 50;
    /**
     * canReadHistory lets getInstance queue a read; it is cleared when one is queued and set again
     * each time a persist is queued, while historyRead records that a read was queued.
     */
    private boolean canReadHistory = true;
    private boolean historyRead = false;

    private Ranker(Context context, String fileName) {
        // The application context is kept because instances live on in the static registry.
        this.context = context.getApplicationContext();
        // ".xml" is appended unless the name is null, empty or already ends with it, so "share"
        // becomes "share.xml".
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            this.fileName = fileName + ".xml";
        } else {
            this.fileName = fileName;
        }
    }

    public static Ranker getInstance(Context context, String fileName) {
        Ranker model;
        synchronized (sRegistryLock) {
            model = (Ranker)sDataModelRegistry.get(fileName);
            if (model == null) {
                model = new Ranker(context, fileName);
                sDataModelRegistry.put(fileName, model);
            }
            // A new instance has both flags true, so its first lookup queues one read;
            // canReadHistory is then false, so later lookups queue no other until a persist sets
            // it back.
            synchronized (model.instanceLock) {
                if (model.canReadHistory && model.mustPersist) {
                    model.canReadHistory = false;
                    model.historyRead = true;
                    // With an empty name historyRead still becomes true but no task is queued, so
                    // the history stays in memory only.
                    if (!TextUtils.isEmpty(model.fileName)) {
                        sPersistExecutor.execute(new ReadHistoryTask(model, (byte)0));
                    }
                }
            }
        }

        return model;
    }

    private boolean addHistoryRecord(UsageRecord record) {
        synchronized (instanceLock) {
            boolean recordAdded = this.historicalRecords.add(record);
            if (recordAdded) {
                this.mustPersist = true;
                // Trimming comes first so the history handed to persistence is already cut to
                // historyLimit.
                this.trimHistory();
                // Same monitor as the outer block; Java monitors are reentrant, so this nesting
                // cannot deadlock.
                synchronized (this.instanceLock) {
                    if (!this.historyRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // Each successful add queues one PersistHistoryTask, clears mustPersist and
                    // lets a later getInstance read again.
                    if (this.mustPersist) {
                        this.mustPersist = false;
                        this.canReadHistory = true;
                        if (!TextUtils.isEmpty(this.fileName)) {
                            sPersistExecutor.execute(new PersistHistoryTask(this, (byte)0));
                        }
                    }
                }
                // Re-sorting at once lets the new record count in the order, and sortActivities
                // notifies observers.
                this.sortActivities();
            }

            return recordAdded;
        }
    }

    final void sortActivities() {
        synchronized (instanceLock) {
            // With no strategy or no activities nothing is sorted and observers are not notified.
            if (this.rankingStrategy == null || this.activities.isEmpty()) {
                return;
            }
            // The strategy gets a read-only view, so it can reorder activities but cannot change
            // the history through it.
            this.rankingStrategy.sort(this.activities, Collections.unmodifiableList(this.historicalRecords));
            this.notifyChanged();
        }
    }

    /**
     * Drops the earliest added records from the front: with 53 records and a limit of 50, overFlow
     * is 3 and index 0 is removed three times. Takes no lock itself; addHistoryRecord calls it
     * while holding instanceLock.
     */
    final void trimHistory() {
            List historicalRecords = this.historicalRecords;

            int recordCount = historicalRecords.size();
            int overFlow = recordCount - historyLimit;
            if (overFlow <= 0) {
                return;
            }

            mustPersist = true;

            for (int i = 0; i < overFlow; i++) {
                historicalRecords.remove(0);
            }
    }

    public final int getCount() {
        synchronized (instanceLock) {
            return activities.size();
        }
    }

    /**
     * Matches by reference, not equals, so only a ResolveInfo object taken from this model is
     * found; -1 otherwise. Reads the list without instanceLock.
     */
    public final int getActivityIndex(ResolveInfo resolveInfo) {
        List activities = this.activities;
        int count = activities.size();
        int i = 0;
        while (i < count) {
            RankedApp activity = (RankedApp)activities.get(i);
            if (activity.resolveInfo != resolveInfo)
                ++i;
            else
                return i;
        }
        return -1;
    }

    public final ResolveInfo getResolveInfo(int index) {
        synchronized (instanceLock) {
            RankedApp activity = (RankedApp)activities.get(index);

            return activity.resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (instanceLock) {
            // Only the same Intent object short-circuits; an equal but distinct Intent still
            // clears and requeries.
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            activities.clear();

            if (this.intent != null) {
                // Each match gets a RankedApp in the order the package manager returns them,
                // before sortActivities reorders the list.
                List resolveInfos = context.getPackageManager().queryIntentActivities(this.intent, 0);
                int count = resolveInfos.size();
                for (int i = 0; i < count; i++) {
                    ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
                    activities.add(new RankedApp(this, resolveInfo));
                }
                this.sortActivities();
            } else {
                // A null intent leaves the list empty and only tells observers it changed.
                this.notifyChanged();
            }
        }
    }

    public final void setChooseActivityListener(OnChooseActivityListener listener) {
        chooseActivityListener = listener;
    }

    /**
     * Builds an explicit Intent for the chosen entry's package and class, copying the rest from
     * the current intent.
     */
    public final Intent chooseActivity(int index) {
        RankedApp activity = (RankedApp)activities.get(index);
        ComponentName chosenName = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
        Intent chosenIntent = new Intent(this.intent);
        chosenIntent.setComponent(chosenName);

        if (this.chooseActivityListener != null) {
            // The listener gets its own copy; if it returns true, null is returned and no usage is
            // recorded.
            if (this.chooseActivityListener.onChooseActivity(new Intent(chosenIntent))) {
                return null;
            }
        }

        // A normal choice is recorded with weight 1.0.
        addHistoryRecord(new UsageRecord(chosenName, System.currentTimeMillis(), 1.0f));
        return chosenIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (instanceLock) {
            if (this.activities.isEmpty()) {
                return null;
            }
            RankedApp activity = (RankedApp)this.activities.get(0);

            return activity.resolveInfo;
        }
    }

    /**
     * Records a weight of the first entry's score minus the chosen one's plus 5: with scores 8.0
     * and 3.0 the chosen app gets a 10.0 record, and choosing index 0 itself gives 5.0.
     */
    public final void setDefaultActivity(int index) {
        RankedApp newDefaultActivity = (RankedApp)this.activities.get(index);
        RankedApp oldDefaultActivity = (RankedApp)this.activities.get(0);

        float weight = 1.0f;

        if (oldDefaultActivity != null) {
            weight = oldDefaultActivity.score - newDefaultActivity.score + 5.0f;
        }
        ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);
        addHistoryRecord(new UsageRecord(defaultName, System.currentTimeMillis(), weight));
    }
}
