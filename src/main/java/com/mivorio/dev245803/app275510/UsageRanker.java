package com.mivorio.dev245803.app275510;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scores apps from usage records and sorts them, using a map keyed by package name.
 */
final class UsageRanker implements RankingStrategy {
    final Ranker owner;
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
    public final void sort(List list, List list1)
    {
        Map map = entriesByPackage;
        // The map is rebuilt on each call and every score reset, so earlier calls leave nothing
        // behind.
        map.clear();
        int j2 = list.size();
        int i = 0;
        while(i < j2) 
        {
            RankedApp rankedapp = (RankedApp)list.get(i);
            rankedapp.score = 0.0F;
            String s = rankedapp.resolveInfo.activityInfo.packageName;
            map.put(s, rankedapp);
            i++;
        }
        int k2 = list1.size();
        float f1 = 1.0F;
        i = k2 - 1;
        // Most recent records come last; each older match counts 5% less.
        while(i >= 0) 
        {
            UsageRecord usagerecord = (UsageRecord)list1.get(i);
            String s1 = usagerecord.component.getPackageName();
            RankedApp rankedapp1 = (RankedApp)map.get(s1);
            if(rankedapp1 != null)
            {
                float f = rankedapp1.score;
                float f2 = usagerecord.weight;
                rankedapp1.score = f + f2 * f1;
                // Decay applies only to matched records. For example, weights 1, 1, 1 score 1 +
                // 0.95 + 0.9025.
                f1 *= 0.95F;
            }
            i--;
        }
        // Sort order comes from RankedApp's own comparison.
        Collections.sort(list);
    }

}
