package com.mivorio.dev245803.app275510;

import java.util.List;

/**
 * Orders a Ranker's activities from its usage history.
 */
interface RankingStrategy {
    /** Reorders the RankedApp list in place from the read-only list of UsageRecords. */
    void sort(List activities, List historicalRecords);
}
