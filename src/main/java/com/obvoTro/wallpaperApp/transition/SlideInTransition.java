/*
 * Slides an image in from off screen along one axis while fading it in, one frame per scheduled
 * callback. The direction code decides where the translation starts (initialize), which way each
 * frame moves (moveStep) and which edge ends the run (isTransitionComplete). drawSlideFrame locks
 * the canvas and reruns initialize if pending is set. It then either draws a faded frame and moves
 * it by the step, or, once in place, draws the final frame and calls restartAnimation. onPrepare
 * turns the step into the whole remaining distance and draws, at full opacity, a half-width window
 * of the image, chosen by progress, at its resting position.
 */
package com.obvoTro.wallpaperApp.transition;

import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;

public class SlideInTransition extends Transition
{

    private static String tag = "SlideInTransition";

    /**
     * Resting translation the slide ends at; both the completion test and onPrepare measure from
     * it.
     */
    private float startX = 0;
    private float startY = 0;
    /**
     * Pixels moved per frame along x. onPrepare may replace it with the full remaining distance,
     * and initialize resets it to 20.
     */
    private float moveX = 20;

    private float moveY = 20;
    // 1 = left, 2 = right, 4 = up, 8 = down
    private int direction = 2;

    /**
     * Paint alpha from 0 to 255, raised 20 per frame.
     */
    private int alpha = 0;


    public SlideInTransition(SurfaceHolder holder, int startDirection)
    {
        super(holder);
        Log.i(tag, "SlideInTransition(SurfaceHolder)");
        this.direction = startDirection;
        // Runs after direction is stored because the start position depends on it.
        this.initialize();
    }


    @Override
    public void drawTransition()
    {

        paused = true;
        this.drawSlideFrame();
    }


    protected void drawSlideFrame()
    {

        finished = false;

        clipRect.set(0, 0, (int) screenRect.right, (int) screenRect.bottom);
        // Whole-screen lock; a null canvas means the surface is unavailable and no drawing happens
        // this frame.
        canvas = surfaceHolder.lockCanvas(clipRect);

        // A pending request restarts the slide from its off-screen start before this frame draws;
        // this runs even when lockCanvas returned null.
        if (pending)
        {
            initialize();
            pending = false;
        }

        if (canvas != null)
        {
            try
            {

                if (!isTransitionComplete())
                {
                    if (backgroundBitmap != null
                            && tempMatrix != null
                            && bitmapPaint != null)
                    {
                        drawBackground();
                    } else
                    {
                        canvas.drawColor(Color.DKGRAY);
                    }

                    // The fade goes 20, 40, … 220, then 240 exceeds 235 and is raised to 255, so
                    // the image is opaque from the 12th frame.
                    this.alpha = alpha + 20;
                    if (alpha > 235)
                    {
                        alpha = 255;
                    }
                    getPaint().setAlpha(alpha);

                    drawFrame();

                    // The move comes after drawing, so each frame shows the position reached by
                    // the previous one.
                    moveStep();
                    // The queued callback is cancelled before the new one is posted, so two
                    // follow-up frames don't stack.
                    handler.removeCallbacks(resetRunnable);

                    adjustAnimationRate();

                    handler.postDelayed(resetRunnable, (int) delayMillis);
                    handler.removeCallbacks(panRunnable);
                } else
                {
                    Log.i(tag, "SlideInTransition() ended");
                    // Draws the frame once more at its final place before restartAnimation.
                    drawFrame();

                    restartAnimation();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPrepare()
    {
        String message = " final X move Amount = " + moveX;
        Log.i(tag, message);
        message = " final Y move Amount = " + moveY;
        Log.i(tag, message);

        // Full opacity, so the prepared frame shows no fade.
        alpha = 255;
        getPaint().setAlpha(alpha);

        // Sets the step to the whole remaining distance, signed as moveStep expects: direction 1
        // at translateX 300 gives moveX = 300 - 0 = 300, and moveStep's subtraction lands exactly
        // on startX.
        switch (this.direction)
        {
            case 1:
                this.moveX = getTranslateX() - this.startX;
                break;
            case 2:
                this.moveX = this.startX - getTranslateX();
                break;
            case 4:
                this.moveY = getTranslateY() - this.startY;
                break;
            case 8:
                this.moveY = this.startY - getTranslateY();
                break;
            default:
                break;
        }

        // Works on a copy of getArea()'s values, so the crop below doesn't touch the area itself.
        tempArea.set(getArea());
        synchronized (lock)
        {
            // Keeps a half-width window whose left edge moves with progress: an area right of 2000
            // and a progress of 0.5 give left 500 and right 1500.
            tempArea.left = (tempArea.right / 2) * this.progress;
            tempArea.right = (tempArea.right / 2) * (1 + this.progress);
        }
        Matrix tempMatrix = getMatrix();
        tempMatrix.reset();
        // START scales the window to fit inside screenRect, keeping its aspect ratio and aligning
        // it to the top-left.
        tempMatrix.setRectToRect(tempArea, screenRect, Matrix.ScaleToFit.START);
        setMatrix(tempMatrix);

        // The translation is applied after the mapping, so the window lands at the resting
        // position in screen pixels.
        getMatrix().postTranslate(this.startX, this.startY);
        // Draws on whatever canvas the field holds, so a locked canvas must be in place whenever
        // onPrepare runs.
        canvas.drawBitmap(bitmap, getMatrix(), getPaint());
    }

    protected boolean isTransitionComplete()
    {
        boolean complete = false;
        Log.i(tag, "isTransitionComplete ");

        // Done once the moving axis is within segments (5 px) of rest. On a 1080-wide screen
        // direction 1 starts at 2160 and, at 20 px per frame, first drops below 5 when it reaches
        // 0 after 108 steps.
        switch (this.direction)
        {
            case 1:
                complete = (getTranslateX() < this.startX + this.segments);
                break;
            case 2:
                complete = (getTranslateX() > this.startX - this.segments);
                break;
            case 4:
                complete = (getTranslateY() < this.startY + this.segments);
                break;
            case 8:
                complete = (getTranslateY() > this.startY - this.segments);
                break;
        }

        finished = complete;

        // Only a non-current transition with forceRedraw set ends at once; in every other case the
        // position test decides.
        if (current != null && equals(current))
        {
            return finished;
        } else if (forceRedraw)
        {
            return true;
        }
        //allow transitions regardless of current image
        else
        {
            return finished;
        }
    }

    /**
     * Moves one step toward rest: directions 1 and 4 subtract and 2 and 8 add, matching the
     * off-screen side that initialize chose.
     */
    private void moveStep()
    {
        switch (this.direction)
        {
            case 1:
                this.setTranslateX(this.getTranslateX() - this.moveX);
                break;
            case 2:
                this.setTranslateX(this.getTranslateX() + this.moveX);
                break;
            case 4:
                this.setTranslateY(this.getTranslateY() - this.moveY);
                break;
            case 8:
                this.setTranslateY(this.getTranslateY() + this.moveY);
                break;
        }
    }


    @Override
    public void initialize()
    {

        super.initialize();
        frameInterval = 33;

        this.delayMillis = 33;
        // segments is the 5 px tolerance that isTransitionComplete allows around the resting
        // position.
        this.segments = 5;
        // A restarted slide fades in again at the 20 px step, whatever onPrepare left.
        this.alpha = 0;
        this.moveX = 20;
        this.moveY = 20;


        // Starts off screen on the entering side: direction 1 at twice the screen width to the
        // right, 2 at twice the width to the left, 4 one screen height below, 8 one height above.
        switch (this.direction)
        {
            case 1:
                this.setTranslateX(screenRect.right * 2);
                break;
            case 2:
                this.setTranslateX(screenRect.left - screenRect.right * 2);
                break;
            case 4:
                this.setTranslateY(screenRect.bottom);
                break;
            case 8:
                this.setTranslateY(screenRect.top - screenRect.bottom);
                break;
        }

        // Indexed by the direction code, so only codes 0 to 8 are accepted here.
        String[] directionNames = {"0", "LEFT1", "RIGHT2", "3", "UP4", "5", "6", "7", "DOWN8"};
        String message = "init () initial direction = " + directionNames[this.direction] + " mHolder=" + surfaceHolder.toString();

        Log.i(tag, message);

        message = "init () initial mHolder=" + surfaceHolder.toString();
        Log.i(tag, message);


        message = "init () initial right = " + screenRect.right;
        Log.i(tag, message);

        message = "init () initial SF right = " + surfaceHolder.getSurfaceFrame().right;
        Log.i(tag, message);
    }


}
