// Plain stand-in for the GL surface view that shows a stage: an ordinary Android view. While
// running it ticks the renderer's ticker from the main looper about 60 times a second, turns
// touches into pointer events for the stage, and paints every visible sprite's placeholder as its
// solid shape (colours tinting down the tree, colour transforms and alpha applied, clip rects
// honoured).
package rs.lib.mp.render.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import rs.lib.mp.color.ColorTransform;
import rs.lib.mp.color.ColorTransformUtil;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.PointerEvent;
import rs.lib.mp.display.Rectangle;
import rs.lib.mp.display.Sprite;

public class StageView extends View {
    public static final long FRAME_MS = 16;

    private final GlRenderer renderer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            renderer.getTicker().tick(SystemClock.uptimeMillis());
            invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public StageView(Context context, GlRenderer renderer) {
        super(context);
        this.renderer = renderer;
        paint.setStyle(Paint.Style.FILL);
    }

    public GlRenderer getRenderer() {
        return renderer;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts ticking (also done when the view is attached to a window).
     */
    public void start() {
        if (running) return;
        running = true;
        handler.post(frame);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(frame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.setSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int type;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                type = PointerEvent.DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                type = PointerEvent.MOVE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                type = PointerEvent.UP;
                break;
            default:
                return false;
        }
        renderer.getStage().dispatchPointerEvent(new PointerEvent(type, event.getX(), event.getY()));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paintObject(canvas, renderer.getStage(), null, 1f, 0xFFFFFF);
    }

    private void paintObject(Canvas canvas, DisplayObject dob, float[] parentCt, float parentAlpha, int parentTint) {
        if (!dob.isVisible()) return;
        float alpha = parentAlpha * dob.getAlpha();
        if (alpha <= 0f) return;
        int tint = multiply(parentTint, dob.getColor());
        // the object's own transform applies first, then its parents'
        float[] ct = parentCt;
        float[] own = dob.getColorTransform();
        if (own != null) {
            ct = parentCt == null ? own.clone() : ColorTransformUtil.concat(own, parentCt, ColorTransform.create());
        }
        canvas.save();
        canvas.translate(dob.getX(), dob.getY());
        canvas.rotate((float) Math.toDegrees(dob.getRotation()));
        canvas.scale(dob.getScaleX(), dob.getScaleY());
        canvas.translate(-dob.getPivotX(), -dob.getPivotY());
        Rectangle clip = dob.getClipRect();
        if (clip != null) {
            canvas.clipRect(clip.getX(), clip.getY(), clip.getX() + clip.getWidth(), clip.getY() + clip.getHeight());
        }
        if (dob instanceof Sprite) {
            Sprite s = (Sprite) dob;
            int rgb = tint;
            float a = alpha;
            if (ct != null) {
                rgb = ColorTransform.apply(ct, rgb);
                a = ColorTransform.applyAlpha(ct, a);
            }
            paint.setColor(0xFF000000 | rgb);
            paint.setAlpha(Math.round(a * 255));
            canvas.drawRect(0, 0, s.getWidth(), s.getHeight(), paint);
        }
        if (dob instanceof DisplayObjectContainer) {
            for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
                paintObject(canvas, child, ct, alpha, tint);
            }
        }
        canvas.restore();
    }

    private static int multiply(int a, int b) {
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            result |= (((a >> shift) & 0xFF) * ((b >> shift) & 0xFF) / 255) << shift;
        }
        return result;
    }

    /**
     * The stage's display tree as indented text, one object a line.
     */
    public String describeTree() {
        StringBuilder sb = new StringBuilder();
        describe(renderer.getStage(), 0, sb);
        return sb.toString();
    }

    private static void describe(DisplayObject dob, int depth, StringBuilder sb) {
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(dob);
        sb.append(" x=").append(dob.getX()).append(" y=").append(dob.getY());
        if (dob.getScaleX() != 1f || dob.getScaleY() != 1f) {
            sb.append(" scale=").append(dob.getScaleX()).append(',').append(dob.getScaleY());
        }
        if (!dob.isVisible()) sb.append(" hidden");
        if (dob instanceof Sprite) {
            Sprite s = (Sprite) dob;
            sb.append(" ").append(s.getWidth()).append('x').append(s.getHeight())
                    .append(String.format(" #%06X", dob.getColor()));
        }
        sb.append('\n');
        if (dob instanceof DisplayObjectContainer) {
            for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
                describe(child, depth + 1, sb);
            }
        }
    }
}
