/*
 * Requests a fragment makes to its host activity: replacing or adding fragments, popping the back
 * stack, showing alerts and dialogs, routing activity results, logging in, opening a module
 * record, and refreshing links or modules. It is the host's contract only; the shown code has no
 * implementation.
 */
package com.zenrera.soda.views;

import android.app.Fragment;
import android.view.View;

import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.views.modules.BaseModuleFragment;

public interface OnFragmentEventListener {
    void onNewFragment(Fragment fragment, String tag, boolean add);
    void onPopBackStack();
    boolean onPopBackStackImmediate(String name, int flags);
    void onDisplayAlert(String message);
    void onDisplayAlert(String title, String message, View.OnClickListener onClickListener);
    void onDisplayAlertDialog(String title, String message);
    void onSetActivityResultListener(BaseModuleFragment fragment, int requestCode);
    void onAppLogin();
    void onShowRecord(String sectionId, String moduleId, String recordId, String currentTag, Module.Type recordType);
    void onShowRecord(String sectionId, String moduleId, String recordId, String currentTag, Module.Type recordType, boolean addToBackStack);
    void onUpdateLocationLinks();
    void onReShowModule(String moduleId, String sectionName);
}
