/*
 * Base class for setup-step fragments. It binds the host activity as the completion listener on
 * attach and clears it on detach. It also supplies a snackbar helper and a check for whether a
 * dialog can be shown, and subclasses must implement update().
 */
package com.zenrera.soda.views.setup;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseSetupFragment extends Fragment {
    /**
     * Argument keys that subclasses put into their factory bundles; this key carries the
     * full-screen flag.
     */
    public static final String ARG_STARTUP = "arg_full_screen";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_LAST_FRAGMENT = "arg_last_fragment";
    public static final String ARG_LAST_SETUP = "arg_last_setup";

    /**
     * Signals an important event has occurred within the setup fragment.
     */
    public interface OnSetupFragmentEventListener {
        void onComplete();
    }

    /**
     * Listener to notify activity of events
     */
    protected OnSetupFragmentEventListener mSetupFragmentEventListener;

    protected void displaySnackbar(ViewGroup viewGroup, String message) {
        Snackbar snackbar = Snackbar.make(viewGroup, message, Snackbar.LENGTH_LONG);
        // Clears the message text view's own background so that only the snackbar container's
        // color shows behind the text.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setBackgroundColor(Color.TRANSPARENT);
        snackbar.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Binding at attach time makes a host that lacks the interface fail at once instead of at
        // the first onComplete call.
        attachToActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, so subclasses must not call onComplete unless the
        // fragment is attached.
        mSetupFragmentEventListener = null;
    }

    private void attachToActivity() {
        // Listen for changes
        try {
            mSetupFragmentEventListener = (OnSetupFragmentEventListener) getActivity();
        }
        catch (ClassCastException e) {
            // Rethrown with the host's name so the failing activity can be seen in the exception
            // message.
            throw new ClassCastException(getActivity().toString() + " must " +
                    "implement OnSetupFragmentEventListener");
        }
    }

    protected boolean canDisplayDialog(Activity activity) {
        // Returns false for a null activity (for example when detached) and for a finishing one;
        // AgreementSetupFragment then skips building its dialog.
        return (activity != null) && (!activity.isFinishing());
    }


    /******************************************************************************
     *                               Data
     ******************************************************************************/
    protected abstract void update();

}
