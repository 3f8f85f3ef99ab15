package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a feed error message to the user; posted to the service's main-thread Handler.
 */
final class ErrorMessagePoster implements Runnable {
    private final Context context;
    private final String message;

    ErrorMessagePoster(Context context, String message)
    {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run()
    {
        // A Toast needs a thread with a Looper, which is why this runs from the main-thread
        // Handler.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
