/*
 * Displays a read-only header of photo, title and subtitle for a voting answer option. The
 * constructor inflates the layout and finds the three views, and
 * configureVotingOptionDetailsHeader then fills them. It holds no field value, so getValue returns
 * null, setValue does nothing and hasChanged is always false.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShow;
import com.zenrera.soda.data.model.module.ModuleJsonData.Voting.VotingAnswerOption;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class NonModuleHeaderField extends BaseField{

    private ImageView mPhotoView;
    private TextView mTitleTv;
    private TextView mSubtitleTv;

    public NonModuleHeaderField(Context context){
        super(context);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_non_module_details_header, this);

        mPhotoView = findViewById(R.id.iv_photo);
        mTitleTv = findViewById(R.id.tv_name);
        mSubtitleTv = findViewById(R.id.tv_subtitle);
    }

    public void configureVotingOptionDetailsHeader(VotingAnswerOption votingAnswerOption){
        // CHECK FOR IMAGE
        String photo = votingAnswerOption.photo;
        String title = votingAnswerOption.label;
        SlideShow photos = votingAnswerOption.photos;
        // The single photo is shown only when the option has no valid slideshow and a non-empty
        // photo string.
        boolean hasPhotos = photos != null && photos.isValid();
        if (!hasPhotos && !TextUtils.isEmpty(photo)){
            mPhotoView.setVisibility(VISIBLE);
            // A valid URL is loaded asynchronously by Picasso; any other text is treated as Base64
            // image data.
            if (URLUtil.isValidUrl(photo)){
                Picasso.get().load(photo).into(mPhotoView, null);
            } else {
                // assume base 64
                try {
                    // Text that is not valid Base64 throws and hides the view; bytes that are not
                    // an image make decodeByteArray return null, leaving the view visible but
                    // empty.
                    byte[] photoBytes = Base64.decode(photo, Base64.DEFAULT);
                    Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                    mPhotoView.setImageBitmap(photoBitmap);
                } catch (Throwable t){ // cant parse bitmap
                    Timber.e(t);
                    mPhotoView.setVisibility(GONE);
                }
            }
        } else {
            mPhotoView.setVisibility(GONE);
        }

        // set title
        mTitleTv.setText(title);
        // Title and subtitle are hidden when empty or null so they take no space.
        mTitleTv.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);

        // set subtitle
        String description = votingAnswerOption.sublabel;
        mSubtitleTv.setText(description);
        mSubtitleTv.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);

    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String valueString) {

    }

    @Override
    public boolean hasChanged(String compareValue) {
        return false;
    }
}
