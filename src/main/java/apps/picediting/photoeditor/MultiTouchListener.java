/*
 * Turns touch events into translation, scale and rotation of the touched view. One finger adds the
 * step since the last event to the translation. A second finger records the start span, angle,
 * scale and rotation, and each two-finger move sets scale and rotation relative to those.
 */
package apps.picediting.photoeditor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a view with one finger, scales it with two and, once enableRotation(true) was called,
 * rotates it with two. Finger positions are taken in the parent's coordinates, so the view's own
 * movement does not feed back into the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private boolean rotationEnabled;
    private boolean moving;
    private float lastX, lastY;
    private float startSpan, startAngle, startScale, startRotation;

    public MultiTouchListener enableRotation(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only pointers 0 and 1 are read, whatever the pointer count.
        float[] points = new float[Math.min(event.getPointerCount(), 2) * 2];
        for (int i = 0; i < points.length / 2; i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(points);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = points[0];
                lastY = points[1];
                moving = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(points);
                startAngle = angle(points);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view restarts the move from where it is.
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (points.length == 4) {
                    // A zero start span, with two fingers on one point, would divide by zero, so
                    // scaling is skipped then.
                    if (startSpan > 0) {
                        // Example: fingers 10 apart at the start and 20 apart now, on a view at
                        // scale 1, give scale 2 on both axes.
                        float scale = startScale * span(points) / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (rotationEnabled) {
                        // Turns by the change in the line between the fingers, e.g. from 0 to 90
                        // degrees.
                        view.setRotation(startRotation + angle(points) - startAngle);
                    }
                } else {
                    // After a pointer went up, the first move only records the position, so the
                    // view does not jump to the remaining finger.
                    if (moving) {
                        view.setTranslationX(view.getTranslationX() + points[0] - lastX);
                        view.setTranslationY(view.getTranslationY() + points[1] - lastY);
                    }
                    lastX = points[0];
                    lastY = points[1];
                    moving = true;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float span(float[] points) {
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private static float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
