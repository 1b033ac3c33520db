/*
 * An ImageView for drawing freehand strokes on top of a bitmap. Each stroke is stored twice in a
 * PathColor. One path is in view coordinates and onDraw paints it live at 4dp. The other is in
 * bitmap coordinates and is drawn into alteredBitmap through mCanvas at 4dp divided by scaleImage,
 * so it looks equally thick once the image is scaled. setNewImage must run before any touch or
 * draw, because it creates mPaint, mCanvas and the first PathColor. onMeasure sets scaleImage and
 * the bounds that getXY clamps touches to.
 */
package com.midevex.vistoria2.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.midevex.vistoria2.entity.PathColor;
import com.midevex.vistoria2.util.ImageControl;

import java.util.LinkedList;

@SuppressLint("AppCompatCustomView")
public class DrawableImageView extends ImageView implements View.OnTouchListener {
    /**
     * Minimum change on either axis before touch_move adds a segment; it is compared in view
     * pixels for one path and in bitmap pixels for the other.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Unmarked source image; newCanvas copies it over alteredBitmap, which wipes every stroke
     * drawn into it.
     */
    Bitmap bmp;
    Bitmap alteredBitmap;
    Matrix matrix;
    private Canvas mCanvas;
    private Paint mPaint;
    /**
     * Last accepted point of the view-space path; mFinalX/mFinalY hold the same for the
     * image-space path.
     */
    private float mX, mY;
    private float mFinalX, mFinalY;
    /**
     * Finished strokes followed by one entry for the stroke in progress, which getLast() returns;
     * touch_up appends a new empty entry after each stroke ends.
     */
    private LinkedList<PathColor> paths = new LinkedList<>();
    /**
     * Clamp bounds in view pixels, set by onMeasure; all are 0 until then, so getXY pins every
     * touch to (0,0).
     */
    private int minX, minY, maxX, maxY;
    private float scaleImage;

    public DrawableImageView(Context context) {
        super(context);
        setWillNotDraw(false);
        setOnTouchListener(this);
        invalidate();
    }

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setOnTouchListener(this);
        invalidate();
    }

    public DrawableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setOnTouchListener(this);
        invalidate();
    }

    /**
     * Needs more than one entry because the last one is the unfinished stroke; removing size-2
     * drops the newest finished stroke. The bitmap is then reset to the source, and the remaining
     * image paths are redrawn at bitmap-scale width.
     */
    public void undo(){
        if(paths.size() > 1) {
            paths.remove(paths.size() - 2);
            newCanvas(alteredBitmap, bmp);
            setStrockWidth(false);
            for (PathColor path : paths) {
                mPaint.setColor(path.getColor());
                mCanvas.drawPath(path.getPathImage(), mPaint);
            }
            invalidate();
        }
    }

    public void setNewImage(Bitmap modifiedBitmap, Bitmap bitmap) {
        alteredBitmap = modifiedBitmap;
        bmp = bitmap;
        this.setImageBitmap(modifiedBitmap);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF00FF00);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        setStrockWidth(true);
        newCanvas(modifiedBitmap, bitmap);

        paths.add(new PathColor(new Path(), new Path(), 0xFF00FF00));
    }

    /**
     * Canvas(Bitmap) requires a mutable bitmap, so modifiedBitmap must be mutable.
     */
    private void newCanvas(Bitmap modifiedBitmap, Bitmap bitmap){
        matrix = new Matrix();
        mCanvas = new Canvas(modifiedBitmap);
        mCanvas.drawBitmap(bitmap, matrix, mPaint);
    }

    /**
     * Takes a color resource id, not a color value; setting it on the last entry makes the stroke
     * about to be drawn keep this color.
     */
    public void setColor(int colorRes){
        this.mPaint.setColor(ContextCompat.getColor(this.getContext(), colorRes));
        paths.getLast().setColor(ContextCompat.getColor(this.getContext(), colorRes));
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is reset to display width on each pass, because undo and touch_up leave mPaint
        // at bitmap-scale width.
        for (PathColor path : paths) {
            setStrockWidth(true);
            mPaint.setColor(path.getColor());
            canvas.drawPath(path.getPathCanvas(), mPaint);
        }
    }

    /**
     * xCanvas/yCanvas are clamped view coordinates; xImage/yImage are the same touch mapped into
     * bitmap coordinates. The context must be an ImageControl or the cast throws.
     */
    private void touch_start(float xCanvas, float yCanvas, float xImage, float yImage) {
        ((ImageControl) getContext()).hideShowControls(true);

        paths.getLast().getPathCanvas().reset();
        paths.getLast().getPathCanvas().moveTo(xCanvas, yCanvas);
        mX = xCanvas;
        mY = yCanvas;

        paths.getLast().getPathImage().reset();
        paths.getLast().getPathImage().moveTo(xImage, yImage);
        mFinalX = xImage;
        mFinalY = yImage;
    }

    private void touch_move(float xCanvas, float yCanvas, float xImage, float yImage) {
        float dxFxNewCanvas = Math.abs(xCanvas - mX);
        float dyFyNewCanvas = Math.abs(yCanvas - mY);
        // Quadratic smoothing: the previous point is the control point and the midpoint is the
        // end. Example: last point (100,100), touch at (103,102) is skipped; touch at (106,100)
        // adds quadTo(100,100,103,100) and moves the last point to (106,100).
        if (dxFxNewCanvas >= TOUCH_TOLERANCE || dyFyNewCanvas >= TOUCH_TOLERANCE) {
            paths.getLast().getPathCanvas().quadTo(mX, mY, (xCanvas + mX) / 2, (yCanvas + mY) / 2);
            mX = xCanvas;
            mY = yCanvas;
        }

        // The same threshold in image space, from the mapped touch to the last image-space point.
        float dxFxNewImage = Math.abs(xImage - mFinalX);
        float dyFyNewImage = Math.abs(yImage - mFinalY);
        if (dxFxNewImage >= TOUCH_TOLERANCE || dyFyNewImage >= TOUCH_TOLERANCE) {
            paths.getLast().getPathImage().quadTo(mFinalX, mFinalY, (xImage + mFinalX) / 2, (yImage + mFinalY) / 2);
            mFinalX = xImage;
            mFinalY = yImage;
        }
    }

    private void touch_up() {
        ((ImageControl) getContext()).hideShowControls(false);

        // The smoothed path stops at a midpoint, so lineTo extends it to the last accepted point
        // before the image path is drawn into the bitmap.
        paths.getLast().getPathCanvas().lineTo(mX, mY);
        paths.getLast().getPathImage().lineTo(mFinalX, mFinalY);
        setStrockWidth(false);
        mCanvas.drawPath(paths.getLast().getPathImage(), mPaint);

        // The new entry takes the current paint color, so the next stroke keeps the chosen color.
        paths.add(new PathColor(new Path(), new Path(), mPaint.getColor()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float[] xy = getXY(event.getX(), event.getY());
        float x = xy[0];
        float y = xy[1];
        // x,y are clamped view coordinates, and getPointerCoords maps the same touch into bitmap
        // coordinates. Actions other than DOWN, MOVE and UP, such as CANCEL, are ignored, yet true
        // is still returned so the gesture keeps coming here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y, getPointerCoords(event)[0], getPointerCoords(event)[1]);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y, getPointerCoords(event)[0], getPointerCoords(event)[1]);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }

    private void setStrockWidth(boolean visualization){
        // Example: at density 2, 4dp is 8 px; with scaleImage 0.5, the bitmap stroke is 16 px,
        // which shows as 8 px on screen.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        if(visualization){
            mPaint.setStrokeWidth(strokeWidth);
        }else{
            mPaint.setStrokeWidth(strokeWidth/scaleImage);
        }

    }

    /**
     * The point is clamped first, then mapped through the inverse of the image matrix and offset
     * by the view's scroll.
     */
    final float[] getPointerCoords(MotionEvent e) {
        final int index = e.getActionIndex();
        final float[] coords = getXY(e.getX(index), e.getY(index));
        final Matrix matrix = new Matrix();
        getImageMatrix().invert(matrix);
        matrix.postTranslate(getScrollX(), getScrollY());
        matrix.mapPoints(coords);
        return coords;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable d = getDrawable();

        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Fit-inside scale. Example: parent 1080x1920, drawable 2000x1500 gives min(0.54,
        // 1.28)=0.54, an 1080x810 image, offsets 0 and 555, and bounds x 2..1078, y 557..1363.
        // getDrawable must not be null here.
        scaleImage = Math.min(parentWidth / (float) dw, parentHeight / (float) dh);

        int dwf = Math.round(dw * scaleImage);
        int dhf = Math.round(dh * scaleImage);

        int pox = (parentWidth - dwf) / 2;
        int poy = (parentHeight - dhf) / 2;

        // Bounds sit 2 px inside the image edges so strokes stay inside the picture.
        minX = pox + 2;
        minY = poy + 2;
        maxX = (pox + dwf) - 2;
        maxY = (poy + dhf) - 2;
    }

    private float[] getXY(float x, float y) {
        if (x < minX) x = minX;
        else{
            if (x > maxX) x = maxX;
        }
        if (y < minY) y = minY;
        else{
            if (y > maxY) y = maxY;
        }
        return new float[]{x,y};
    }
}
