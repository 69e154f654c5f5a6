package com.braneno.bus.telolet.player.mania;

import android.os.AsyncTask;

import java.io.File;

/**
 * Removes the given files off the main thread and hands the outcome to its request on the main
 * thread.
 */
final class DeleteFilesTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteRequest request;

    DeleteFilesTask(final DeleteRequest request) {
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(final String... paths) {
        boolean removed = true;
        for (final String path : paths) {
            final File file = new File(path);
            // A file already gone counts as removed; one failed delete makes the result false, but
            // the rest are still tried.
            if (file.exists() && !file.delete()) removed = false;
        }
        return removed;
    }

    @Override
    protected void onPostExecute(final Boolean removed) {
        // Runs on the main thread, so the request may change the service's state.
        request.onFinished(removed);
    }
}
