// Stand-in for Banner 1.4's ImageLoader: fills a banner page's ImageView from an image path or URL.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
