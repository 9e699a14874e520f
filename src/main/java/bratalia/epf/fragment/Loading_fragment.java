/*
 * A DialogFragment whose whole view is a plain ProgressBar, made through newInstance. It cannot be
 * cancelled, so only code that holds it can close it.
 */
package bratalia.epf.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The progress dialog shown while a screen waits for the server.
 */
public class Loading_fragment extends DialogFragment {

    public static Loading_fragment newInstance() {
        return new Loading_fragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The back key and touches outside do not dismiss it, so the screen that shows it must
        // dismiss it once its request ends.
        setCancelable(false);
        // No layout file is inflated; the spinner is the entire content.
        return new ProgressBar(getContext());
    }
}
