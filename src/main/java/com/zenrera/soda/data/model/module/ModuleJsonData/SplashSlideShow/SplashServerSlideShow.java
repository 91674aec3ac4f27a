package com.zenrera.soda.data.model.module.ModuleJsonData.SplashSlideShow;

import com.zenrera.soda.utils.StringUtils;

/**
 * The splash slide show the server sent; with replace set, it is shown instead of the local one
 * rather than after it.
 */
public class SplashServerSlideShow extends SplashLocalSlideShow {
    public String replace;

    public boolean replace() {
        // "true" in any case, or "1", replaces the local show. Anything else, null included, shows
        // this one after it.
        return StringUtils.booleanValue(replace);
    }
}
