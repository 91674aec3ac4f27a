/*
 * Renders a row of tinted icons, one per social-network field of a record, and opens the record's
 * stored value for a tapped icon as a URL. configure must run before any tap, because it stores
 * the record that the shared click listener reads. It also tags each icon with its field, and the
 * listener looks the value up by that field's key. Errors from opening the URL go to the optional
 * error handler. setValue ignores its input, getValue returns null and hasChanged returns false.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.IntentUtils;
import com.zenrera.soda.utils.SodaException;
import com.zenrera.soda.views.modules.RecordDetailsFragment;

import java.util.List;

public class SocialField extends BaseField {
    private LinearLayout mSocialContainerView;
    /**
     * Record whose data is looked up on each tap; every configure call replaces it, so taps read
     * the most recent record.
     */
    private ModuleRecord mModuleRecord;

    /**
     * Optional; when null, URL errors are caught and dropped with nothing shown.
     */
    private RecordDetailsFragment.ErrorDisplayHandler mErrorDisplayHandler;

    public SocialField(Context context, RecordDetailsFragment.ErrorDisplayHandler errorDisplayHandler) {
        super(context);
        initializeViews(context);

        mErrorDisplayHandler = errorDisplayHandler;
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, the inflated layout is attached directly to the field, which is
        // why findViewById on the next line finds the container.
        inflater.inflate(R.layout.view_field_social, this);

        mSocialContainerView = findViewById(R.id.social_container);
    }

    public void configure(List<ModuleField> fields, ModuleRecord moduleRecord) {
        mModuleRecord = moduleRecord;

        if (fields.size() > 0) {
            // One listener is shared by every icon; it recovers which field was tapped from the
            // view's tag set below, so no per-icon state is kept.
            View.OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleField moduleField = (ModuleField) v.getTag();
                    if (moduleField != null) {
                        // The value is read from mModuleRecord at tap time, not at configure time,
                        // so later changes to that record's data are picked up without rebuilding
                        // the icons.
                        ModuleDataItem di = mModuleRecord.realmGet$data().getDataItem(moduleField.realmGet$key());
                        try {
                            IntentUtils.sendURLIntent(di.realmGet$value());
                        }
                        catch (SodaException e) {
                            if (mErrorDisplayHandler != null) {
                                mErrorDisplayHandler.displayError(e.getMessage());
                            }
                        }
                    }
                }
            };

            // getDimension returns pixels as a float and the cast truncates, so a size of 40.8
            // pixels becomes 40.
            int itemSize = (int) mContext.getResources().getDimension(R.dimen.social_item_size);
            int itemPadding = (int) mContext.getResources().getDimension(R.dimen.social_item_padding);
            // Clearing first keeps repeated configure calls from stacking a second set of icons.
            mSocialContainerView.removeAllViews();
            ImageView imageView;
            for (ModuleField moduleField : fields) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                imageView.setTag(moduleField);
                imageView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                imageView.setOnClickListener(onClickListener);
                // A type outside these five cases still gets a clickable, padded view, but with no
                // image or tint.
                switch (moduleField.getType()) {
                    case SOCIAL_FACEBOOK:
                        imageView.setImageResource(R.drawable.fa_facebook_black);
                        imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.facebookColor));
                        break;
                    case SOCIAL_INSTAGRAM:
                        imageView.setImageResource(R.drawable.fa_instagram_black);
                        imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.instagramColor));
                        break;
                    case SOCIAL_LINKEDIN:
                        imageView.setImageResource(R.drawable.fa_linkedin_black);
                        imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.linkenInColor));
                        break;
                    case SOCIAL_TWITTER:
                        imageView.setImageResource(R.drawable.fa_twitter_black);
                        imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.twitterColor));
                        break;
                    case SOCIAL_YOUTUBE:
                        imageView.setImageResource(R.drawable.fa_youtube_black);
                        imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.youtubeColor));
                        break;
                }
                mSocialContainerView.addView(imageView);
            }
        }
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public boolean hasChanged(String compareTo) {
        return false;
    }
}
