/*
 * Checks how Ranker orders the two share handlers for ShareActionProviderTest.SHARE from its
 * history of choices. The choose helper picks a package by its current rank, adding one usage
 * record per call. The test then checks that recency decides between equal counts and that the
 * history is capped.
 */
package com.mivorio.dev245803.app275510;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankerTest {

    @Test
    public void olderChoicesCountLessAndTheHistoryKeepsTheLatestFifty() {
        // Exactly two handlers are registered, which choose relies on when it treats index 1 as
        // the other handler.
        ShareActionProviderTest.handler("mail");
        ShareActionProviderTest.handler("chat");
        Ranker ranker = Ranker.getInstance(RuntimeEnvironment.getApplication(), "rank_rules");
        ranker.setIntent(ShareActionProviderTest.SHARE);

        // Two choices each: the more recent ones rank chat first.
        choose(ranker, "org.example.mail", 2);
        choose(ranker, "org.example.chat", 2);
        // Both have two choices, so chat ranks first only because its choices are newer.
        assertEquals("org.example.chat", ranker.getDefaultActivity().activityInfo.packageName);

        // 49 more choices of chat push the three oldest records out, the two of mail among them.
        choose(ranker, "org.example.chat", 49);
        // 2 + 2 + 49 = 53 choices leave 50 records.
        assertEquals(50, ranker.historicalRecords.size());
        for (Object record : ranker.historicalRecords) {
            assertEquals("org.example.chat", ((UsageRecord) record).component.getPackageName());
        }
    }

    private static void choose(Ranker ranker, String packageName, int times) {
        for (int i = 0; i < times; i++) {
            int index = ranker.getResolveInfo(0).activityInfo.packageName.equals(packageName) ? 0 : 1;
            ranker.chooseActivity(index);
        }
    }
}
