package com.zenrera.soda.views.modules;

/**
 * What every module screen offers its host activity: a chance to handle the back press itself
 * (MainActivity.onBackPressed asks the visible module fragment first) and a way to show a short
 * message in its own view.
 */
public interface IModuleFragment {

    /**
     * @return true when the fragment handled the back press (for example a web view went back one
     * page), false to let the activity handle it.
     */
    boolean onBack();

    /**
     * Shows the message in a snackbar anchored to one of the fragment's views.
     */
    void displaySnackbar(String message);
}
