/*
 * Hosts the panorama surface inside a FrameLayout, choosing a texture view or a surface view from
 * the usedTextureView XML attribute. Attributes are read before the child is built, because
 * initView depends on the view type, frame rate and render mode. Lifecycle calls, drawing cache,
 * frame rate and render mode go to the child. Touches go to the renderer and to an optional
 * gesture detector. setRenderer accepts only a renderer whose init has already produced a source
 * manager.
 */
package com.melsatra.insta360.sdk.render.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

public class PanoramaView extends FrameLayout {

    /**
     * These values are passed unchanged to the child's setRenderMode.
     */
    public final static int RENDERMODE_WHEN_DIRTY = 0;

    public final static int RENDERMODE_CONTINUOUSLY = 1;

    private float mFrameRate;
    private int mRenderMode;
    private boolean mUsedTextureView;
    /**
     * Value returned by onTouchEvent; true keeps the rest of the touch stream on this view.
     */
    private boolean mInterceptTouchEvent = true;

    private IPanoramaView mSurface;
    private Insta360PanoRenderer mRenderer;
    private GestureDetector mGestureDetector;

    public PanoramaView(Context context) {
        super(context);
        applyAttributes(context, null);
        initView(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        initView(context);
    }

    public PanoramaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanoramaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs);
        initView(context);
    }

    /**
     * Only attributes present in the XML are visited, so the 60 default in getFloat does not apply
     * when frameRate is absent; mFrameRate then stays 0 and is passed on as is. Without attrs, the
     * field defaults apply: a surface view and RENDERMODE_WHEN_DIRTY.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.PanoramaView);
        final int N = attrArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = attrArray.getIndex(i);
            if (attr == R.styleable.PanoramaView_frameRate) {
                mFrameRate = attrArray.getFloat(i, 60.0f);
            } else if (attr == R.styleable.PanoramaView_renderMode) {
                mRenderMode = attrArray.getInt(i, RENDERMODE_WHEN_DIRTY);
            } else if (attr == R.styleable.PanoramaView_usedTextureView) {
                mUsedTextureView = attrArray.getBoolean(i, false);
            }
        }
        attrArray.recycle();
    }

    /**
     * Both surface classes are Views, so the cast holds.
     */
    public View getView() {
        return (View) mSurface;
    }

    public void onResume() {
        if (mSurface != null)
            mSurface.onResume();
    }

    @Override
    public void setDrawingCacheEnabled(boolean enable) {
        if (mSurface != null)
            mSurface.setDrawingCacheEnabled(enable);
    }

    @Override
    public Bitmap getDrawingCache() {
        if (mSurface != null) {
            return mSurface.getDrawingCache();
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the renderer and the detector whatever is returned. Returning false
        // from ACTION_DOWN stops the rest of that gesture from reaching this view.
        super.onTouchEvent(event);
        if (mRenderer != null) {
            mRenderer.onTouchEvent(event);
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }

        return mInterceptTouchEvent;
    }

    public void setInterceptTouchEvent(boolean intercept) {
        mInterceptTouchEvent = intercept;
    }

    /**
     * Only the first listener takes effect, because later calls find the detector already created.
     */
    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getContext(), listener);
        }
    }

    public void onPause() {
        if (mSurface != null)
            mSurface.onPause();
    }

    private void initView(Context context) {
        mSurface = mUsedTextureView ? new PanoramaTextureView(context)
                : new PanoramaSurfaceView(context);
        // Only the SurfaceView gets a transparent background.
        if (!mUsedTextureView) {
            ((View) mSurface).setBackgroundColor(Color.TRANSPARENT);
        }
        addView((View) mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Passes the attribute values, or the field defaults, to the new child.
        setFrameRate(mFrameRate);
        setRenderMode(mRenderMode);
    }

    public Insta360PanoRenderer getRenderer() {
        return mRenderer;
    }

    public void setRenderer(Insta360PanoRenderer renderer) {
        // A null source manager means the renderer's init has not run, so the renderer is rejected
        // before it reaches the surface.
        if(renderer.getSourceManager() == null) {
            throw new RuntimeException("Insta360PanoRenderer must call 'init' before setRenderer");
        }

        mRenderer = renderer;
        setSurfaceRenderer(renderer);
    }

    /**
     * mSurface is created in every constructor, so it is present by the time this is called.
     */
    public void setFrameRate(double rate) {
        mSurface.setFrameRate(rate);
    }

    public void setRenderMode(int renderMode) {
        mSurface.setRenderMode(renderMode);
    }

    private void setSurfaceRenderer(Insta360PanoRenderer surfaceRenderer) {
        mSurface.setSurfaceRenderer(surfaceRenderer);
    }

}
