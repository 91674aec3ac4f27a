// Stand-in for the Facebook SDK's ShareDialog: without the Facebook app it shares the previewed object's og:url through Facebook's web share page; the page's activity result reaches the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;

public final class ShareDialog {
    /** The SDK's share request code (its request code offset 0xface, plus one). */
    private static final int SHARE_REQUEST_CODE = 0xface + 1;

    public enum Mode {
        AUTOMATIC
    }

    private final Fragment mFragment;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Fragment fragment) {
        mFragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /**
     * Unlike the SDK, which picks the Facebook app or a web dialog, this ignores the mode and
     * always opens the web share page, passing only the preview object's og:url.
     */
    public void show(ShareOpenGraphContent content, Mode mode) {
        ShareOpenGraphObject object = content.getAction().getObject(content.getPreviewPropertyName());
        Uri.Builder page = Uri.parse("https://m.facebook.com/sharer.php").buildUpon();
        if (object != null && object.getString("og:url") != null) {
            page.appendQueryParameter("u", object.getString("og:url"));
        }
        try {
            mFragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, page.build()), SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (mCallback != null) {
                mCallback.onError(new FacebookException("No app can open the share page", e));
            }
        }
    }
}
