package imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** A Glide target for a bitmap: onIconLoaded gets the bitmap, onIconLoadFailed runs when it can't be loaded. */
public abstract class BitmapTarget extends CustomTarget<Bitmap> {

    public abstract void onIconLoadFailed();

    public abstract void onIconLoaded(Object icon);

    public abstract void onLoadCleared();

    @Override
    public void onLoadCleared(Drawable placeholder) {
        onLoadCleared();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        onIconLoadFailed();
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        onIconLoaded(resource);
    }
}
