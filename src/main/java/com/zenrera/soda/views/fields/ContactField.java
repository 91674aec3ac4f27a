/*
 * Displays one contact record as a list-style row with name, title, company and a round photo. It
 * is for display only, so its value methods do nothing and hasChanged is always false. configure
 * fills the views from the record's fields and starts the photo load.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.ViewUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ContactField extends BaseField {

    private ImageView mPhotoView;
    private TextView mNameView;
    private TextView mPositionView;
    private TextView mCompanyView;


    public ContactField(Context context) {
        super(context);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_contact_list, this);

        mPhotoView = (ImageView) findViewById(R.id.iv_contact_photo);
        mNameView = (TextView) findViewById(R.id.tv_contact_name);
        mPositionView = (TextView) findViewById(R.id.tv_contact_position);
        mCompanyView = (TextView) findViewById(R.id.tv_contact_company);
    }

    public void configure(ModuleRecord record) {
        // Stores the record as the view tag so code handling the row can get back the record it
        // shows.
        setTag(record);

        final String name = record.getFieldValue("name");
        mNameView.setText(name);
        mCompanyView.setText(record.getFieldValue("company"));
        mPositionView.setText(record.getFieldValue("title"));

        // The letter drawable from the name is set first, so the photo slot is filled even when
        // there is no photo URL or the load fails.
        ViewUtils.setRoundedLetterDrawable(name, mPhotoView);
        // Each text line is hidden when its field is empty, so missing data leaves no blank line.
        mNameView.setVisibility(TextUtils.isEmpty(mNameView.getText()) ? View.GONE : View.VISIBLE);
        mCompanyView.setVisibility(TextUtils.isEmpty(mCompanyView.getText()) ? View.GONE : View.VISIBLE);
        mPositionView.setVisibility(TextUtils.isEmpty(mPositionView.getText()) ? View.GONE : View.VISIBLE);

        String imageUrl = record.getFieldValue("photo");
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get()
                    .load(imageUrl)
                    .into(mPhotoView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Rounding the loaded image can run out of memory; the letter drawable
                            // is then shown instead of the unrounded photo.
                            try {
                                ViewUtils.setRoundedImage(mPhotoView);
                            } catch (OutOfMemoryError error) {
                                ViewUtils.setRoundedLetterDrawable(name, mPhotoView);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            ViewUtils.setRoundedLetterDrawable(name, mPhotoView);
                        }
                    });
        }
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {
    }

    @Override
    public boolean hasChanged(String initValue) {
        return false;
    }
}
