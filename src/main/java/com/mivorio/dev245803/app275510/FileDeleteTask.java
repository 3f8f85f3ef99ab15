package com.mivorio.dev245803.app275510;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and reports the result to its callback on the main thread.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. delete answers false, not an exception, when the file is
        // missing or cannot be removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // Runs on the main thread.
        callback.onDeleted(deleted);
    }
}
