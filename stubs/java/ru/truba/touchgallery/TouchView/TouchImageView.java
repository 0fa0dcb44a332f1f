// Stand-in for TouchGallery's TouchImageView (ru.truba.touchgallery), which no registry serves: an
// ImageView showing the whole image centred in it.
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
