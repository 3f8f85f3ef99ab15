/*
 * Copies the Ranker's historical records under its instance lock, then writes that copy as a UTF-8
 * XML document into the Ranker's file. The document has one historical-records root with one
 * historical-record element per record, carrying its component, time and weight as attributes. Any
 * exception is logged and never thrown, and the stream is closed whenever it was opened.
 */
package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a Ranker's history to its file in private storage, off the main thread.
 */
final class PersistHistoryTask implements Runnable {
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    private final Ranker ranker;

    // Package-visible entry point for the data model; the extra argument is unused
    PersistHistoryTask(Ranker ranker, byte marker) {
        this.ranker = ranker;
    }

    @Override
    public final void run() {
        List records;
        // Only the copy is read afterwards, so the lock is held just for copying and not during
        // the file I/O.
        synchronized (ranker.instanceLock) {
            records = new ArrayList(ranker.historicalRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE truncates the file, so each run replaces the whole history with this
            // snapshot.
            out = ranker.context.openFileOutput(ranker.fileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_RECORDS);
            for (int i = 0; i < records.size(); i++) {
                UsageRecord record = (UsageRecord) records.get(i);
                serializer.startTag(null, TAG_RECORD);
                // The component is stored in its flattened package/class form, which
                // ComponentName.unflattenFromString can read back.
                serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.component.flattenToString());
                serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, TAG_RECORD);
            }
            serializer.endTag(null, TAG_RECORDS);
            serializer.endDocument();
        } catch (Exception e) {
            // Serializer and file errors alike end here; run itself never throws.
            Log.e(Ranker.TAG, "Error writing history file " + ranker.fileName, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (java.io.IOException e) {
                    // Nothing more to write
                }
            }
        }
    }
}
