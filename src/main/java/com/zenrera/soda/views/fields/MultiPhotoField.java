/*
 * Extends the single-photo field to hold a list of photo files, exchanged as a JSON array of path
 * strings. setValue, setDefaultValue, addPhotosFromJsonString and addPhoto each update mPhotoFiles
 * and then rebuild the container through recreateView. getValue and hasChanged work on the same
 * ordered path-string form. The list can stay null until something is added, so readers guard for
 * null.
 */
package com.zenrera.soda.views.fields;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenrera.soda.data.model.module.ModuleField;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MultiPhotoField extends PhotoField {

    /**
     * Null until first filled; order matters because getValue and hasChanged compare ordered path
     * lists.
     */
    List<File> mPhotoFiles;

    public MultiPhotoField(Context context, Fragment fragment, int requestCode) {
        super(context, fragment, requestCode);
    }

    public MultiPhotoField(Context context, Fragment fragment, int requestCode, ModuleField moduleField) {
        super(context, fragment, requestCode, moduleField);
    }

    @Override
    public String getValue() {
        // Returns null, not an empty array, when there are no photos; two files give a JSON array
        // of their two paths in list order.
        String jsonArrayStr = null;
        if (mPhotoFiles != null && mPhotoFiles.size() > 0) {
            Gson gson = new Gson();
            jsonArrayStr = gson.toJson(getPathArray());
        }
        return jsonArrayStr;
    }

    /**
     * Replaces the whole list and, unlike the other entry points, notifies the data change
     * listener after rebuilding the view.
     */
    @Override
    public void setValue(String value) {
        List<String> valueArray = getPathArrayFromJson(value);

        if (mPhotoFiles != null) {
            mPhotoFiles.clear();
        }

        if (valueArray != null) {
            if (mPhotoFiles == null) {
                mPhotoFiles = new ArrayList<>();
            }
            for (String path : valueArray) {
                mPhotoFiles.add(new File(path));
            }
        }
        recreateView();
        if (mDataChangeListener != null) {
            mDataChangeListener.onViewDataChanged(this);
        }
    }

    /**
     * Appends paths from a JSON array, skipping any path present before the call; duplicates
     * within the response itself are still added. It does not notify the data change listener.
     */
    public void addPhotosFromJsonString(String response) {
        List<String> valueArray = getPathArrayFromJson(response);
        List<String> currentArray = getPathArray();
        if (valueArray != null) {
            for (String path : valueArray) {
                if (mPhotoFiles == null) {
                    mPhotoFiles = new ArrayList<>();
                }
                if(!currentArray.contains(path)) {
                    mPhotoFiles.add(new File(path));
                }
            }
            recreateView();
        }
    }

    /**
     * An empty or missing stored value counts as changed only if photos exist; otherwise ordered
     * list equality decides, so [a, b] against [b, a] is a change.
     */
    @Override
    public boolean hasChanged(String value) {
        List<String> valueArray = getPathArrayFromJson(value);
        boolean hasChanged = false;
        if (valueArray == null || valueArray.isEmpty()) {
            hasChanged = !(mPhotoFiles == null || mPhotoFiles.isEmpty());
        } else {
            hasChanged = !valueArray.equals(getPathArray());
        }
        return hasChanged;
    }

    private List<String> getPathArray() {
        List<String> currentArray = new ArrayList<>();
        if (mPhotoFiles != null) {
            for (File photo : mPhotoFiles) {
                currentArray.add(photo.getPath());
            }
        }
        return currentArray;
    }

    /**
     * Returns an empty list for empty input and logs invalid JSON, returning the empty list in
     * that case too.
     */
    private List<String> getPathArrayFromJson(String json) {
        List<String> valueArray = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                valueArray = gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
            } catch (Throwable e) {
                Timber.w(e.getLocalizedMessage() + " - default value contains invalid JSON: " + json);
            }
        }
        return valueArray;
    }

    /**
     * A null default leaves the current list untouched but still rebuilds the view.
     */
    @Override
    public void setDefaultValue(String defaultValue) {
        if (defaultValue != null) {
            mPhotoFiles = new ArrayList<>();
            List<String> valueArray = getPathArrayFromJson(defaultValue);
            for (String path : valueArray) {
                mPhotoFiles.add(new File(path));
            }
        }
        recreateView();
    }

    /**
     * New photos go to the front, so the newest appears first, after the add tile.
     */
    @Override
    public void addPhoto(File photo) {
        if (mPhotoFiles == null) {
            mPhotoFiles = new ArrayList<>();
        }
        mPhotoFiles.add(0, photo);
        recreateView();
    }

    @Override
    public List<File> getPhotos() {
        // Returns the live list when one exists, so changes made by callers affect this field.
        return mPhotoFiles != null ? mPhotoFiles : new ArrayList<>();
    }

    /**
     * Rebuilds from scratch: the add tile first when editable, then one item per file, whose
     * delete removes that file and rebuilds again.
     */
    @Override
    protected void recreateView() {
        mPhotoContainer.removeAllViews();
        if (mIsEditable) {
            mPhotoContainer.addView(mAddPhotoViewLayout);
        }
        if (mPhotoFiles != null && mPhotoFiles.size() > 0) {

            for (File photo : mPhotoFiles) {
                PhotoFieldItem photoFieldItem = new PhotoFieldItem(mContext, mIsEditable);
                photoFieldItem.setPhoto(photo);
                photoFieldItem.setDeleteClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoFieldItem photoFieldItem = (PhotoFieldItem) v;
                        File photo = photoFieldItem.getPhoto();
                        // File.equals compares paths, so the item's file is matched in the list by
                        // path.
                        mPhotoFiles.remove(photo);
                        recreateView();
                    }
                });
                mPhotoContainer.addView(photoFieldItem);
            }
        }
    }
}
