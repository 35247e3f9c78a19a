// Stand-in for the ExplosionField library (not served): a plain overlay on the activity's window
// that scales a bitmap up and fades it out inside a rect.
package tyrantgit.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public class ExplosionField extends View {
    private final List<Blast> blasts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ExplosionField(Context context) {
        super(context);
    }

    /** Adds a full-size overlay to the activity's content; it has no listeners, so touches pass through. */
    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup content = activity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        content.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(Bitmap bitmap, Rect bound, long startDelay, long duration) {
        final Blast blast = new Blast(bitmap, new Rect(bound), ValueAnimator.ofFloat(0f, 1f));
        blasts.add(blast);
        blast.animator.setStartDelay(startDelay);
        blast.animator.setDuration(duration);
        blast.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        blast.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                blasts.remove(blast);
                invalidate();
            }
        });
        blast.animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Blast blast : blasts) {
            float p = blast.animator.getAnimatedFraction();
            float scale = 1f + p;
            paint.setAlpha((int) (255 * (1f - p)));
            canvas.save();
            // Each frame draws the whole bitmap grown about the rect's centre and faded; at
            // fraction 0.5 that is scale 1.5 and alpha 127. The ExplosionField library instead
            // breaks the bitmap into flying particles.
            canvas.scale(scale, scale, blast.bound.exactCenterX(), blast.bound.exactCenterY());
            canvas.drawBitmap(blast.bitmap, null, blast.bound, paint);
            canvas.restore();
        }
    }

    private static class Blast {
        final Bitmap bitmap;
        final Rect bound;
        final ValueAnimator animator;

        Blast(Bitmap bitmap, Rect bound, ValueAnimator animator) {
            this.bitmap = bitmap;
            this.bound = bound;
            this.animator = animator;
        }
    }
}
