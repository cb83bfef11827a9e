/*
 * setTrackPointList copies the points and updateTime stores the playback time; both invalidate.
 * onDraw maps each point to pixels, flipping y so that 0 is the bottom, and builds the full route
 * and the travelled route. The travelled route takes the points whose time has passed. It ends at
 * getCurrentPosition, where the dot is also drawn. The position lookup walks the points in list
 * order and relies on their times ascending.
 */
package com.melsatra.insta360.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The track of the dashboard: the whole route drawn faintly, the part already travelled at the
 * current time drawn bright, and a dot where the camera is. Point coordinates are fractions of
 * the view (x to the right, y upwards).
 */
public class DashBoardTrackView extends View {

    public static class TrackPoint {
        public final float x;
        public final float y;
        public final long time;

        public TrackPoint(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    private final Paint mRoutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<TrackPoint> mPoints = new ArrayList<>();
    /**
     * Long.MIN_VALUE before any updateTime, so the position sits on the first point and no later
     * point counts as travelled.
     */
    private long mTime = Long.MIN_VALUE;

    public DashBoardTrackView(Context context) {
        this(context, null);
    }

    public DashBoardTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRoutePaint.setStyle(Paint.Style.STROKE);
        mRoutePaint.setStrokeWidth(2 * density);
        mRoutePaint.setColor(0x66FFFFFF);
        mDonePaint.setStyle(Paint.Style.STROKE);
        mDonePaint.setStrokeWidth(2 * density);
        mDonePaint.setColor(0xFFFFFFFF);
        mDotPaint.setColor(0xFFFFC107);
    }

    public void setTrackPointList(List<TrackPoint> points) {
        // A copy, so later adds or removals on the caller's list do not change what is drawn; null
        // gives an empty track.
        mPoints = points == null ? new ArrayList<TrackPoint>() : new ArrayList<>(points);
        invalidate();
    }

    public void updateTime(long time) {
        mTime = time;
        invalidate();
    }

    /**
     * Where the camera is at the current time, as fractions of the view: between the two track
     * points around it, in proportion to the time; null when there is no point.
     */
    public float[] getCurrentPosition() {
        if (mPoints.isEmpty()) {
            return null;
        }
        TrackPoint first = mPoints.get(0);
        // Times at or before the first point clamp to it; times after the last point clamp to the
        // last one below.
        if (mTime <= first.time) {
            return new float[]{first.x, first.y};
        }
        for (int i = 1; i < mPoints.size(); i++) {
            TrackPoint a = mPoints.get(i - 1);
            TrackPoint b = mPoints.get(i);
            if (mTime <= b.time) {
                // Equal times take the later point. Example: a at (0, 0) with t=0 and b at (1,
                // 0.5) with t=10; time 4 gives ratio 0.4 and position (0.4, 0.2).
                float ratio = b.time == a.time ? 1 : (float) (mTime - a.time) / (b.time - a.time);
                return new float[]{a.x + (b.x - a.x) * ratio, a.y + (b.y - a.y) * ratio};
            }
        }
        TrackPoint last = mPoints.get(mPoints.size() - 1);
        return new float[]{last.x, last.y};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints.size() < 1) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        Path route = new Path();
        Path done = new Path();
        for (int i = 0; i < mPoints.size(); i++) {
            TrackPoint p = mPoints.get(i);
            float px = p.x * w;
            // y is flipped so that 0 is the bottom edge: a point at (0.5, 0.25) in a 200x100 view
            // lands at pixel (100, 75).
            float py = (1 - p.y) * h;
            if (i == 0) {
                route.moveTo(px, py);
                done.moveTo(px, py);
            } else {
                route.lineTo(px, py);
                // The travelled path keeps only points already passed; its start is the first
                // point whatever the time.
                if (p.time <= mTime) {
                    done.lineTo(px, py);
                }
            }
        }
        canvas.drawPath(route, mRoutePaint);
        // Not null here because the list has a point. The segment to it ends the travelled path
        // part way along the current leg.
        float[] current = getCurrentPosition();
        done.lineTo(current[0] * w, (1 - current[1]) * h);
        canvas.drawPath(done, mDonePaint);
        canvas.drawCircle(current[0] * w, (1 - current[1]) * h, mDonePaint.getStrokeWidth() * 2, mDotPaint);
    }
}
