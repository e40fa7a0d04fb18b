/*
 * Reuses the image pager of ImageBrowserActivity but reads the extra as a plain list of address
 * strings instead of post file records.
 */
package com.jm.jy.actvity;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's post images full size: as ImageBrowserActivity, with "image_urls" a list of image
 * addresses.
 */
public class ImageBigManagerActivity extends ImageBrowserActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected List<String> imageUrls() {
        List<String> list = (List<String>) getIntent().getSerializableExtra("image_urls");
        return list != null ? list : new ArrayList<String>();
    }
}
