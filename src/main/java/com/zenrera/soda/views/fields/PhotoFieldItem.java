/*
 * Shows one photo thumbnail with an optional delete button, and forwards delete taps to a listener
 * that PhotoField sets.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrera.soda.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoFieldItem extends LinearLayout {

    File mPhotoFile;

    ImageView mThumbnail;
    Button mDelete;
    OnClickListener mOnClickListener;
    private boolean mEditable;

    public PhotoFieldItem(Context context, boolean editable) {
        super(context);
        // Must be set before initializeViews, which reads it to show or hide the delete button.
        mEditable = editable;
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_photo_field, this);
        mThumbnail = findViewById(R.id.iv_thumbnail);
        mDelete = findViewById(R.id.iv_delete);
        if (mEditable) {
            mDelete.setEnabled(true);
            mDelete.setVisibility(VISIBLE);
        } else {
            mDelete.setEnabled(false);
            mDelete.setVisibility(GONE);
        }

        mThis = this;
    }

    public void setPhoto(File photo) {
        mPhotoFile = photo;
        // Scales to 200 pixels wide, with a height of 0 keeping the aspect ratio, and skips
        // Picasso's memory cache on read and write, so a changed file at the same path is
        // reloaded.
        Picasso.get().load(photo)
                .resize(200, 0)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(mThumbnail);
    }

    public File getPhoto() {
        return mPhotoFile;
    }

    /**
     * Replaces any earlier listener; the wrapper passes the item itself, held in mThis, rather
     * than the delete button as the clicked view.
     */
    public void setDeleteClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickListener != null){
                    mOnClickListener.onClick(mThis);
                }
            }
        });
    }

    /**
     * Set in initializeViews because inside the anonymous listener "this" names the listener, not
     * the item.
     */
    private PhotoFieldItem mThis;


}
