package com.zenrera.soda.data.model.module.ModuleJsonData.Membership;

import android.widget.ImageView;

import com.zenrera.soda.utils.ViewUtils;

/**
 * Settings of the built-in membership view: background colour and image, and how the image is
 * scaled.
 */
public class MembershipViewDataBuiltIn {
    public String background_color;
    public String image_url;
    public String image_scale;

    /**
     * An empty or unrecognised image_scale falls back to FIT_CENTER.
     */
    public ImageView.ScaleType getScaleType() {
        return ViewUtils.getScaleType(image_scale, ImageView.ScaleType.FIT_CENTER);
    }
}
