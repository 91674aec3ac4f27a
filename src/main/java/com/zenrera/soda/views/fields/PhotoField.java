/*
 * Lets the user attach at most one photo to a form field and reports it as a file path. The add
 * button opens an EasyImage chooser from the fragment, tagged with the field index; a picked file
 * is handed in through addPhoto, while setValue restores one from a path. Each change goes through
 * recreateView, which shows either a thumbnail with a delete button or, when editable, the
 * add-photo layout, and then the data change listener is told.
 */
package com.zenrera.soda.views.fields;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.utils.GeneralUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;

public class PhotoField extends BaseField {

    protected TextView mTitleView;
    protected TextView mAnnotationView;
    protected LinearLayout mPhotoContainer;

    protected ImageView mAddPhotoView;
    protected int mFieldIndex;

    protected Fragment mFragment;

    protected LinearLayout mAddPhotoViewLayout;
    /**
     * The one photo this field holds; null means none, and getValue, getPhotos and hasChanged all
     * read it.
     */
    File mPhotoFile;

    /**
     * Neither constructor calls recreateView, so the container shows the layout as inflated until
     * addPhoto, setValue or setEditable runs; this one does not set mModuleField.
     */
    public PhotoField(Context context, Fragment fragment, int fieldIndex) {
        super(context);
        mFragment = fragment;
        mFieldIndex = fieldIndex;
        initializeViews(context);
        mIsEditable = true;
    }

    public PhotoField(Context context, Fragment fragment, int fieldIndex, ModuleField moduleField) {
        super(context);
        mFragment = fragment;
        mFieldIndex = fieldIndex;
        initializeViews(context);
        mIsEditable = true;
        mModuleField = moduleField;
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_field_photo, this);

        mTitleView = findViewById(R.id.tv_title);
        mAnnotationView = findViewById(R.id.tv_annotation);
        if (mAnnotationView != null) {
            mAnnotationView.setVisibility(GONE);
        }

        mPhotoContainer = findViewById(R.id.photo_container);

        mAddPhotoViewLayout = findViewById(R.id.ll_add_photo);

        mAddPhotoView = findViewById(R.id.iv_add_photo);
        mAddPhotoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyImage.openChooserWithGallery(mFragment, "Select photo source", mFieldIndex);
            }
        });


    }

    public void addPhoto(File photo) {
        mPhotoFile = photo;
        recreateView();
        if (mDataChangeListener != null) {
            mDataChangeListener.onViewDataChanged(this);
        }
    }

    /**
     * Gives an empty list or a list holding the single photo.
     */
    public List<File> getPhotos() {
        List<File> photos = new ArrayList<>();
        if (mPhotoFile != null) {
            photos.add(mPhotoFile);
        }
        return photos;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setAnnotation(String text) {
        if (mAnnotationView != null) {
            if (TextUtils.isEmpty(text)) {
                mAnnotationView.setText("");
                mAnnotationView.setVisibility(GONE);
            } else {
                mAnnotationView.setText(text);
                mAnnotationView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setEditable(boolean editable) {
        if (mIsEditable != editable) {
            mIsEditable = editable;
            recreateView();
        }
    }

    /**
     * Returns the photo's path, or null when there is none.
     */
    @Override
    public String getValue() {
        String strings = null;
        if (mPhotoFile != null) {
            strings = mPhotoFile.getPath();
        }
        return strings;
    }

    @Override
    public void setValue(String valueString) {
        // Any non-empty string becomes a File without checking that it exists; an empty or null
        // string clears the photo.
        if (!TextUtils.isEmpty(valueString)) {
            mPhotoFile = new File(valueString);
        } else {
            mPhotoFile = null;
        }
        recreateView();
        if (mDataChangeListener != null) {
            mDataChangeListener.onViewDataChanged(this);
        }
    }

    @Override
    public boolean hasChanged(String compareValue) {
        // With no photo, a non-empty compare value counts as a change and "" or null does not;
        // with a photo the path is compared through GeneralUtils.isStringEqual.
        return mPhotoFile == null ? !TextUtils.isEmpty(compareValue) : !GeneralUtils.isStringEqual(compareValue, mPhotoFile.getPath(), true, true);
    }

    /**
     * Rebuilt from scratch each time; with no photo and editing off, the container is left empty.
     */
    protected void recreateView() {
        mPhotoContainer.removeAllViews();
        if (mPhotoFile != null) {
            PhotoFieldItem photoFieldItem = new PhotoFieldItem(mContext, mIsEditable);
            photoFieldItem.setPhoto(mPhotoFile);

            photoFieldItem.setDeleteClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting removes the file from disk as well, and like addPhoto and
                    // setValue notifies the data change listener.
                    mPhotoFile.delete();
                    mPhotoFile = null;
                    recreateView();
                    if (mDataChangeListener != null) {
                        mDataChangeListener.onViewDataChanged(PhotoField.this);
                    }
                }
            });
            mPhotoContainer.addView(photoFieldItem);
        } else if (mIsEditable) {
            mPhotoContainer.addView(mAddPhotoViewLayout);
        }
    }
}
