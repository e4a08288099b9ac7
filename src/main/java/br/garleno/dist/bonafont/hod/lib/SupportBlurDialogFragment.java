/*
 * DialogFragment base that, on start, draws the activity's decor view into a reduced bitmap, blurs
 * it with FastBlurHelper and adds it as a full-size ImageView under the dialog window. Subclasses
 * tune the blur radius, the down-scale factor and whether the action bar area is included.
 * blurredBackground holds the added view from onStart until onDismiss; the null check in onStart
 * stops a restart from adding a second copy.
 */
package br.garleno.dist.bonafont.hod.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog shown over a blurred copy of the hosting activity's screen. The copy is an ImageView
 * added to the activity's decor view while the dialog is up, and removed on dismiss.
 */
public abstract class SupportBlurDialogFragment extends DialogFragment {

    private ImageView blurredBackground;

    @Override
    public void onStart() {
        super.onStart();
        if (blurredBackground == null) {
            blurBackground();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The view is removed only while it still has a ViewGroup parent; a dismiss after no blur
        // was added just resets the field.
        if (blurredBackground != null && blurredBackground.getParent() instanceof ViewGroup) {
            ((ViewGroup) blurredBackground.getParent()).removeView(blurredBackground);
        }
        blurredBackground = null;
    }

    private void blurBackground() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Without a blurred action bar, the status bar and action bar stay sharp above the copy.
        int top = 0;
        // Example: a 24 px status bar plus a 56 px action bar give top 80, so the capture starts
        // 80 px down and the ImageView gets the same top margin.
        if (!isActionBarBlurred()) {
            Rect frame = new Rect();
            decorView.getWindowVisibleDisplayFrame(frame);
            top = frame.top;
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    top += actionBar.getHeight();
                }
            }
        }
        float scale = getDownScaleFactor();
        // With the default factor 4, a 1080×1920 decor view and top 80 give a 270×460 bitmap;
        // FIT_XY later stretches it back to fill the view.
        int width = (int) (decorView.getWidth() / scale);
        int height = (int) ((decorView.getHeight() - top) / scale);
        // A view not laid out yet has no size to capture.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling by 1/scale and then shifting up by top places the decor drawing inside the small
        // bitmap, starting at the cut line.
        canvas.scale(1f / scale, 1f / scale);
        canvas.translate(0, -top);
        decorView.draw(canvas);
        Bitmap blurred = FastBlurHelper.doBlur(bitmap, getBlurRadius(), true);
        // If the blur returns null, nothing is added and the field stays null, so the next onStart
        // tries again.
        if (blurred == null) {
            return;
        }
        blurredBackground = new ImageView(activity);
        blurredBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        blurredBackground.setImageBitmap(blurred);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = top;
        ((ViewGroup) decorView).addView(blurredBackground, params);
    }

    protected int getBlurRadius() {
        return 8;
    }

    protected float getDownScaleFactor() {
        return 4f;
    }

    protected boolean isActionBarBlurred() {
        return false;
    }

    /**
     * FastBlurHelper blurs in either case.
     */
    protected boolean isRenderScriptEnable() {
        return false;
    }
}
