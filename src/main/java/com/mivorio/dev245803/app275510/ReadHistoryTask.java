package com.mivorio.dev245803.app275510;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a Ranker's history file from private storage, off the main thread. The records read go
 * before those added since, then the ranking is redone on the Ranker's handler.
 */
final class ReadHistoryTask implements Runnable {
    private final Ranker ranker;
    /**
     * False on the first run, which reads the file off the main thread; true on the second, posted
     * run.
     */
    private boolean merged = false;

    // Package-visible entry point for the data model; the extra argument is unused
    ReadHistoryTask(Ranker ranker, byte marker) {
        this.ranker = ranker;
    }

    @Override
    public final void run() {
        // Second run, on the handler's thread: the merged list is trimmed and then ranked, both
        // under the lock.
        if (merged) {
            synchronized (ranker.instanceLock) {
                ranker.trimHistory();
                ranker.sortActivities();
            }
            return;
        }
        List records = new ArrayList();
        FileInputStream in;
        try {
            in = ranker.context.openFileInput(ranker.fileName);
        } catch (FileNotFoundException e) {
            // No history yet
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only record start tags count; other elements and text are skipped.
                if (type == XmlPullParser.START_TAG && PersistHistoryTask.TAG_RECORD.equals(parser.getName())) {
                    // A missing time or weight attribute makes the parse throw, which ends the
                    // whole read below.
                    records.add(new UsageRecord(
                            ComponentName.unflattenFromString(parser.getAttributeValue(null, PersistHistoryTask.ATTRIBUTE_ACTIVITY)),
                            Long.parseLong(parser.getAttributeValue(null, PersistHistoryTask.ATTRIBUTE_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, PersistHistoryTask.ATTRIBUTE_WEIGHT))));
                }
            }
        } catch (Exception e) {
            Log.e(Ranker.TAG, "Error reading history file " + ranker.fileName, e);
            // After any error no record is added and no ranking is posted.
            return;
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // Nothing more to read
            }
        }
        synchronized (ranker.instanceLock) {
            // Inserted at index 0 so the file's older records come before those added while it was
            // read.
            ranker.historicalRecords.addAll(0, records);
        }
        // The second run, on the main thread, ranks with the merged history.
        merged = true;
        // Posts this same object; with merged set, its next run only ranks.
        ranker.handler.post(this);
    }
}
