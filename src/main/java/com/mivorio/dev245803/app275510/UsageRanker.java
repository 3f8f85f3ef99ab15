/*
 * Scores each app by usage history and sorts the list in place. Scores are reset and apps are
 * indexed by package name. Records are then walked from the end, adding weight times a shrinking
 * factor. The final order comes from Collections.sort, using RankedApp's own ordering.
 */
package com.mivorio.dev245803.app275510;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UsageRanker implements RankingStrategy {
    final Ranker owner;
    /**
     * Rebuilt on every sort call. Two apps with the same package name collapse to the last one
     * listed, so only that one is scored.
     */
    private final Map entriesByPackage = new HashMap();

    private UsageRanker(Ranker ranker)
    {
        owner = ranker;
    }

    // Package-visible entry point for the data model; the extra argument is unused
    UsageRanker(Ranker ranker, byte marker)
    {
        this(ranker);
    }

    @Override
    public final void sort(List activities, List historicalRecords)
    {
        entriesByPackage.clear();
        int activityCount = activities.size();
        int i = 0;
        while(i < activityCount) 
        {
            RankedApp app = (RankedApp)activities.get(i);
            app.score = 0.0F;
            entriesByPackage.put(app.resolveInfo.activityInfo.packageName, app);
            i++;
        }
        int recordCount = historicalRecords.size();
        float decay = 1.0F;
        i = recordCount - 1;
        // Most recent records come last; each older match counts 5% less.
        while(i >= 0) 
        {
            UsageRecord record = (UsageRecord)historicalRecords.get(i);
            // Records for packages not in the list are skipped and do not shrink the factor.
            RankedApp app = (RankedApp)entriesByPackage.get(record.component.getPackageName());
            if(app != null)
            {
                app.score += record.weight * decay;
                // Example: three matching records of weight 1 give 1 + 0.95 + 0.9025 = 2.8525.
                decay *= 0.95F;
            }
            i--;
        }
        Collections.sort(activities);
    }

}
