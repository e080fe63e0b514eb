/*
 * Animates an image from an almost-zero scale up to full scale, one frame per scheduled callback.
 * drawTransition enters drawScaleFrame, which locks the surface canvas and raises scaleX and
 * scaleY by a fixed step. It derives pivot offsets from the gap left between the scaled area and
 * the screen, paints the background and the frame, and redraws the bitmap under up to six saved
 * matrices, so earlier sizes linger behind the newest one. Each unfinished frame schedules
 * resetRunnable after delayMillis. Once isTransitionComplete reports done, the image is snapped to
 * scale 1 and restartAnimation is called; initialize supplies the starting scale, timing and
 * random pivot directions.
 */
package com.obvoTro.wallpaperApp.transition;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Random;

public class ScaleOutTransition extends Transition
{

    /**
     * Pivot rule picked in initialize: 1 and 2 give a positive x offset of a tenth or a twentieth
     * of the gap, and 3 and 4 give the same amounts negated.
     */
    protected int horizontalDirection;
    /**
     * Same scheme on the y axis, with a fifth or a tenth of the gap, positive for 1 and 2 and
     * negated for 3 and 4.
     */
    protected int verticalDirection;

    protected float gapX;
    protected float gapY;
    /**
     * Scale at which the run counts as done; completion triggers 0.025 below it, and the last
     * frame snaps to it exactly.
     */
    private float targetScaleX = 1.0f;
    private float targetScaleY = 1.0f;
    /**
     * Added once per frame. From initialize's 0.001, 98 steps reach about 0.981, the first value
     * past the 0.975 threshold.
     */
    private float scaleStepX = 0.01f;
    private float scaleStepY = 0.01f;

    protected RectF[] rectBuffer = new RectF[1];
    /**
     * Trail of copied matrices, oldest at the head; drawScaleFrame keeps at most six and paints
     * the bitmap under every one of them each frame.
     */
    protected Deque<Matrix> matrixHistory = new LinkedList<Matrix>();
    protected Matrix currentMatrix = new Matrix();
    protected int frameIndex = 0;


    public ScaleOutTransition(SurfaceHolder holder)
    {
        super(holder);
        Log.i("ScaleOutTransition", "ScaleOutTransition(SurfaceHolder)");
        // Runs here so the first frame starts from the tiny scale and the chosen pivot directions.
        initialize();
    }


    @Override
    public void drawTransition()
    {

        paused = true;
        this.drawScaleFrame();
    }

    protected void drawScaleFrame()
    {

        // Cleared each frame; isTransitionComplete recomputes it from the current scale.
        finished = false;

        // Locks the whole screen area; lockCanvas returns null when the surface is unavailable,
        // and then this frame draws nothing.
        clipRect.set(0, 0, (int) screenRect.right, (int) screenRect.bottom);
        canvas = surfaceHolder.lockCanvas(clipRect);

        if (canvas != null)
        {
            try
            {
                if (!isTransitionComplete())
                {
                    // Scale grows before drawing, so the first frame drawn is at 0.011 rather than
                    // 0.001.
                    scaleX = scaleX + scaleStepX;
                    scaleY = scaleY + scaleStepY;


                    RectF tempArea = getArea();

                    // Space between the scaled area's right and bottom edges and the screen's; it
                    // shrinks toward 0 as the image grows.
                    this.gapX = screenRect.right - tempArea.right;
                    this.gapY = screenRect.bottom - tempArea.bottom;


                    // Example: direction 1 with a gap of 500 and scaleX 0.5 gives pivotX = 500 /
                    // 10 / 0.5 = 100, and direction 3 gives -100. Dividing by the scale makes the
                    // offset larger while the image is small.
                    pivotX = 0;
                    switch (horizontalDirection)
                    {

                        case 1:
                            pivotX = gapX / 10 / scaleX;
                            break;
                        case 2:
                            pivotX = gapX / 20 / scaleX;
                            break;
                        case 3:
                            pivotX = gapX / -10 / scaleX;
                            break;
                        case 4:
                            pivotX = gapX / -20 / scaleX;
                            break;
                    }

                    pivotY = 0;
                    switch (verticalDirection)
                    {

                        case 1:
                            pivotY = gapY / 5 / scaleY;
                            break;
                        case 2:
                            pivotY = gapY / 10 / scaleY;
                            break;
                        case 3:
                            pivotY = gapY / -5 / scaleY;
                            break;
                        case 4:
                            pivotY = gapY / -10 / scaleY;
                            break;
                    }

                    // The background is drawn only when bitmap, matrix and paint all exist;
                    // otherwise a dark grey fill covers the previous frame.
                    if (backgroundBitmap != null
                            && tempMatrix != null
                            && bitmapPaint != null)
                    {
                        drawBackground();
                    } else
                    {
                        canvas.drawColor(Color.DKGRAY);
                    }

                    if (bitmap != null)
                    {
                        drawFrame();
                        // keep a short trail of recent matrices to draw the bitmap repeatedly
                        if (matrixHistory.size() > 5)
                        {
                            // Removing the head before adding caps the trail at six: a size of 6
                            // drops to 5 and the offer brings it back to 6.
                            matrixHistory.poll();
                        }
                        // A fresh Matrix receives a copy of the current values, so later changes
                        // to getMatrix() leave entries already in the trail unchanged.
                        currentMatrix = new Matrix();
                        currentMatrix.reset();
                        currentMatrix.set(this.getMatrix());
                        matrixHistory.offer(currentMatrix);

                        // Iteration goes from oldest to newest, so the latest matrix is painted
                        // last and ends up on top.
                        for (Matrix tempMatrix : matrixHistory)
                        {
                            if (tempMatrix != null)
                            {

                                canvas.drawBitmap(bitmap, tempMatrix, getPaint());
                            }

                        }

                    } else
                    {
                        canvas.drawColor(Color.RED);
                    }

                    adjustAnimationRate();

                    // Queues resetRunnable after delayMillis, which adjustAnimationRate may just
                    // have changed, and cancels any pending panRunnable.
                    handler.postDelayed(resetRunnable, (long) delayMillis);
                    handler.removeCallbacks(panRunnable);
                } else
                {
                    if (bitmap != null)
                    {
                        // Snaps to the target scale with no pivot offset, so the image ends at
                        // exactly full size whatever the last step overshot.
                        scaleX = targetScaleX;
                        scaleY = targetScaleY;
                        pivotX = 0;
                        pivotY = 0;
                        setScaleFactor(scaleX);
                        drawFrame();
                    } else
                    {
                        canvas.drawColor(Color.RED);
                    }

                    // Drops the frame callback this run queued before handing over to
                    // restartAnimation.
                    handler.removeCallbacks(resetRunnable);

                    restartAnimation();
                }
            } catch (Exception e)
            {
                // Drawing errors are logged and the frame is dropped; the finally block still
                // releases the canvas.
                e.printStackTrace();
            } finally
            {
                try
                {
                    // Runs even after an exception so the locked canvas is posted and released; an
                    // IllegalArgumentException here is only logged.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    protected boolean isTransitionComplete()
    {
        Log.i("ScaleOutTransition", "isTransitionComplete ");
        // Done once either axis passes 0.975, for example scaleX 0.981 after 98 steps. Only a
        // transition that equals current waits for this; with any other current, or a null one, it
        // reports done at once.
        finished = (scaleX > targetScaleX - 0.025f || scaleY > targetScaleY - 0.025f);
        if (current != null && equals(current))
        {
            return finished;
        }

        //allow transitions regardless of current image
        else
        {
            return true;
        }
    }


    @Override
    public void initialize()
    {
        super.initialize();


        // 33 ms between frames, so the 98 steps take a little over 3 seconds unless
        // adjustAnimationRate changes the delay.
        delayMillis = 33;
        frameInterval = 33;
        scaleX = 0.001f;
        scaleY = 0.001f;

        Random generator = new Random();
        // nextInt(4) + 1 yields 1 to 4, so each pivot switch always hits one of its cases.
        this.horizontalDirection = generator.nextInt(4) + 1;
        this.verticalDirection = generator.nextInt(4) + 1;
    }


}
