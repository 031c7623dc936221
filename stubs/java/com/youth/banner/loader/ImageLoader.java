// Stand-in for Banner's image loader (com.youth.banner 1.4, not served here).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Banner's ImageLoader also supplies createImageView; this stub has only displayImage.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
