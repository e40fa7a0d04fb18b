/*
 * Lets fragments keep their view across being hidden and shown: onAttach keeps the host activity,
 * and onCreateView hands back the view kept in rootView instead of building a new one.
 */
package com.android.packagelib.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. It keeps the host activity and the fragment's root view, so a
 * fragment shown again reuses the view it built before.
 */
public class MyBaseFragment extends Fragment {

    /** The view the subclass built; set by the subclass in onCreateView. */
    protected View rootView;
    /** The host activity, set in onAttach. */
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Returns the root view built earlier (taken out of its old parent), or null when the
     * subclass has not built one yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // A view still inside its last container cannot be added to a new one, so it is
            // detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // Subclasses that get null here must build the view themselves and store it in rootView.
        return null;
    }
}
