/*
 * Reveals or hides an image through a moving gradient mask, one frame per scheduled callback. The
 * RevealMode picks a radial gradient centred on backgroundBitmap, a sweep around that centre, or a
 * linear gradient running top to bottom or left to right. Forward modes push their stops up from
 * 0, and reverse modes pull them down from 0.9. drawRevealFrame clamps the stops, builds the
 * gradient, combines it with a BitmapShader of backgroundBitmap under DST_ATOP into a
 * BitmapDrawable's paint, advances the stops, then calls drawFrame and drawBackground. When stop0
 * crosses its threshold, the plain bitmap is drawn at full alpha and restartAnimation is called.
 */
package com.obvoTro.wallpaperApp.transition;

import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.SurfaceHolder;

public class SweepingTransition extends Transition
{

    private static String tag = "SweepingTransition";
    /**
     * Strings that backgroundColor is compared against whenever a black or white background flag
     * is set.
     */
    public static String blackName = "BLACK";
    public static String whiteName = "WHITE";

    protected LinearGradient linearGradient;
    protected RadialGradient radialGradient;
    protected SweepGradient sweepGradient;
    protected BitmapShader bitmapShader;
    protected ComposeShader composeShader;

    /**
     * The gradient built for the current mode; it is the second, source shader in the composition.
     */
    protected Shader activeShader;


    private int startAlpha = 0;
    private int endAlpha = 0;

    protected int mode = 2;

    /**
     * Paint alpha that drawFrame applies under the black flag; nothing in this class assigns it,
     * so it stays 0.
     */
    private int maskAlpha = 0;

    /**
     * The first three gradient offsets; the fourth is always 1f. Forward modes keep them
     * ascending, and reverse modes hold them descending and pass them in reverse order so the
     * offsets still ascend.
     */
    protected float stop0 = 0;
    protected float stop1 = 0.1f;
    protected float stop2 = 0.3f;
    protected float stop3 = 0.4f;


    /**
     * Per-frame change of each stop; the clamping code raises stepStop0 and stepStop1 once a stop
     * hits its limit, which speeds up the finish.
     */
    private float stepStop0 = 0.1f;
    private float stepStop1 = 0.2f;
    private float stepStop2 = 0.3f;
    private float stepStop3 = 0.3f;


    /**
     * When either flag is set, backgroundColor must be non-null, because drawRevealFrame and
     * drawFrame call compareTo on it.
     */
    protected boolean blackBackground = false;
    protected boolean whiteBackground = false;
    protected String backgroundColor = null;

    /**
     * 0 is fully transparent. colorsA runs from transparent to black and colorsB from black to
     * transparent, so reverse modes put the opaque part on the other side of the moving stops.
     */
    private int[] colorsA = {0, Color.BLACK, Color.BLACK, Color.BLACK};
    private int[] colorsB = {Color.BLACK, Color.BLACK, 0, 0};


    /**
     * Fixed at construction; initialize and every frame switch on it.
     */
    protected RevealMode type;


    public SweepingTransition(SurfaceHolder holder, RevealMode revealType)
    {
        super(holder);
        // Stored before initialize runs because initialize switches on it.
        this.type = revealType;
        Log.i(tag, "SweepingTransition(SurfaceHolder)");
        this.initialize();
    }


    @Override
    public void initialize()
    {
        super.initialize();
        Log.i(tag, "init()");
        // 66 ms between frames, twice the 33 ms used by the scale and slide transitions.
        frameInterval = 66;

        delayMillis = 66;
        this.segments = 25;

        // Reverse modes start with descending stops near 1 so they can count down, and CLOCKWISE
        // raises stepStop1 to 0.3. Other modes keep the stop values they already hold, which at
        // construction are the field defaults 0, 0.1, 0.3 and 0.4.
        switch (type)
        {

            case REVERSE_RADIAL_REVEAL:
            case ANTI_CLOCKWISE_RADIAL_REVEAL:
                stop0 = 0.9f;
                stop1 = 0.8f;
                stop2 = 0.7f;
                stop3 = 0.6f;
                break;
            case CLOCKWISE_RADIAL_REVEAL:
                stepStop2 = 0.3f;
                stepStop1 = 0.3f;
                break;

            default:
                break;

        }
        drawable = new BitmapDrawable();

    }


    @Override
    public void drawTransition()
    {

        paused = true;
        this.drawRevealFrame();
    }

    protected void drawRevealFrame()
    {

        finished = false;

        clipRect.set(0, 0, (int) screenRect.right, (int) screenRect.bottom);
        canvas = surfaceHolder.lockCanvas(clipRect);

        if (canvas != null)
        {
            try
            {

                if (!isTransitionComplete())
                {

                    // The previous frame's drawable is dropped; it is rebuilt below only when
                    // bitmap is present.
                    drawable = null;

                    // clamp the gradient stops to the valid range
                    switch (type)
                    {

                        // stop0 is never clamped; the completion test reads its raw value.
                        case RADIAL_REVEAL:

                            // Limits just under 1 (0.9998 for stop1, 0.9999 for stop2) keep stop1
                            // < stop2 < the final 1f. When stop2 first overshoots, stepStop0 and
                            // stepStop1 become 0.3, so stop0 reaches the finish threshold sooner.
                            if (stop2 > 1f)
                            {
                                stop2 = 0.9999f;
                                stepStop1 = 0.3f;
                                stepStop0 = 0.3f;
                            }
                            if (stop1 > 1f)
                            {
                                stop1 = 0.9998f;
                            }
                            break;
                        case REVERSE_RADIAL_REVEAL:
                            // Floors just above 0 (stop3 0.001, stop2 0.02, stop1 0.03) keep the
                            // stops ordered. When stop2 first goes negative, stepStop0 becomes 0.2
                            // so stop0 falls faster.
                            if (stop3 < 0f)
                            {
                                stop3 = 0.001f;
                            }
                            if (stop2 < 0f)
                            {
                                stop2 = 0.02f;
                                stepStop0 = 0.2f;
                                stepStop1 = 0.3f;
                            }
                            if (stop1 < 0)
                            {
                                stop1 = 0.03f;
                            }
                            break;

                        case CLOCKWISE_RADIAL_REVEAL:

                            // Same limits and speed-up as RADIAL_REVEAL, and the two linear modes
                            // below repeat them too.
                            if (stop2 > 1f)
                            {
                                stop2 = 0.9999f;
                                stepStop1 = 0.3f;
                                stepStop0 = 0.3f;
                            }
                            if (stop1 > 1f)
                            {
                                stop1 = 0.9998f;
                            }
                            break;
                        case ANTI_CLOCKWISE_RADIAL_REVEAL:
                            // Much smaller floors, and none for stop3, which this mode never
                            // moves.
                            if (stop2 < 0f)
                            {
                                stop2 = 0.00001f;
                                stepStop0 = 0.2f;
                                stepStop1 = 0.3f;
                            }
                            if (stop1 < 0)
                            {
                                stop1 = 0.00002f;
                            }


                            break;
                        case VERTICAL_LINEAR_REVEAL:

                            if (stop2 > 1f)
                            {
                                stop2 = 0.9999f;
                                stepStop1 = 0.3f;
                                stepStop0 = 0.3f;
                            }
                            if (stop1 > 1f)
                            {
                                stop1 = 0.9998f;
                            }

                            break;


                        case HORIZONTAL_LINEAR_REVEAL:

                            if (stop2 > 1f)
                            {
                                stop2 = 0.9999f;
                                stepStop1 = 0.3f;
                                stepStop0 = 0.3f;
                            }
                            if (stop1 > 1f)
                            {
                                stop1 = 0.9998f;
                            }
                            break;
                        default:
                            break;
                    }

                    // backgroundColor, not which flag is set, picks the fill. With a flag set and
                    // a null backgroundColor, compareTo throws and the catch below skips the
                    // frame.
                    if (isBlackBackground() || isWhiteBackground())
                    {
                        if (backgroundColor.compareTo(blackName) == 0)
                        {

                            canvas.drawColor(Color.BLACK);

                        } else if (backgroundColor.compareTo(whiteName) == 0)
                        {
                            canvas.drawColor(Color.WHITE);
                        }
                    }

                    // DKGRAY paints over any black or white fill whenever one of the three
                    // background pieces is missing.
                    if (backgroundBitmap == null
                            || tempMatrix == null
                            || bitmapPaint == null)
                    {
                        canvas.drawColor(Color.DKGRAY);
                    }

                    // Building the mask reads backgroundBitmap's size and pixels, so it must be
                    // set whenever bitmap is.
                    if (bitmap != null)
                    {

                        bitmapShader = new BitmapShader(backgroundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        float colors[] = new float[]{stop0, stop1, stop2, 1f};

                        switch (type)
                        {


                            case RADIAL_REVEAL:

                                // Centred on the bitmap with the longer side as radius. At
                                // 1080x1920 the radius is 1920 px and a corner lies about 1101 px
                                // out, roughly offset 0.57, so stops above that fall outside the
                                // image.
                                float colorOffsets[] = new float[]{stop0, stop1, stop2, 1f};

                                /*
                                 * A RadialGradient paints a color gradient according to a circle shape.
                                 * The inner color is used in the center gradually blending into the
                                 * outer color at the edge.
                                 */
                                activeShader = radialGradient = new RadialGradient(
                                        backgroundBitmap.getWidth() / 2,
                                        backgroundBitmap.getHeight() / 2,
                                        backgroundBitmap.getHeight() > backgroundBitmap.getWidth() ? backgroundBitmap.getHeight() : backgroundBitmap.getWidth(),
                                        colorsA,
                                        colorOffsets,
                                        Shader.TileMode.CLAMP);


                                break;
                            case REVERSE_RADIAL_REVEAL:

                                // Reversing the array turns the descending stops into ascending
                                // offsets; colorsB makes the centre opaque and the rim
                                // transparent.
                                colorOffsets = new float[]{stop2, stop1, stop0, 1f};
							/*
    						 * A RadialGradient paints a color gradient according to a circle shape.
							 * The inner color is used in the center gradually blending into the
							 * outer color at the edge.
							 */
                                activeShader = radialGradient = new RadialGradient(
                                        backgroundBitmap.getWidth() / 2,
                                        backgroundBitmap.getHeight() / 2,
                                        backgroundBitmap.getHeight() > backgroundBitmap.getWidth() ? backgroundBitmap.getHeight() : backgroundBitmap.getWidth(),
                                        colorsB,
                                        colorOffsets,
                                        Shader.TileMode.CLAMP);

                                break;
                            case CLOCKWISE_RADIAL_REVEAL:
                                // Sweep offsets are fractions of one full turn around the centre,
                                // so stop0 rising from 0 toward 1 carries the edge once round the
                                // circle.
                                colorOffsets = new float[]{stop0, stop1, stop2, 1f};
							/*
    						 * A SweepGradient paints a color gradient that sweeps around a circle
							 * shape, porting from color0 to color1 and back to color0 again.
							 */
                                activeShader = sweepGradient = new SweepGradient(
                                        backgroundBitmap.getWidth() / 2,
                                        backgroundBitmap.getHeight() / 2,
                                        colorsA,
                                        colorOffsets);

                                break;
                            case ANTI_CLOCKWISE_RADIAL_REVEAL:
                                colorOffsets = new float[]{stop2, stop1, stop0, 1f};
							/*
    						 * A SweepGradient paints a color gradient that sweeps around a circle
							 * shape, porting from color0 to color1 and back to color0 again.
							 */
                                activeShader = sweepGradient = new SweepGradient(
                                        backgroundBitmap.getWidth() / 2,
                                        backgroundBitmap.getHeight() / 2,
                                        colorsB,
                                        colorOffsets);

                                break;
                            case VERTICAL_LINEAR_REVEAL:
                                colorOffsets = new float[]{stop0, stop1, stop2, 1f};

                                // Runs straight down the middle column from y = 1 to height - 1,
                                // so offsets map to vertical position.
                                activeShader = linearGradient = new LinearGradient(
                                        backgroundBitmap.getWidth() / 2,
                                        1,
                                        backgroundBitmap.getWidth() / 2,
                                        backgroundBitmap.getHeight() - 1,
                                        colorsA,
                                        colorOffsets,
                                        Shader.TileMode.CLAMP);

                                break;
                            case HORIZONTAL_LINEAR_REVEAL:

                                colorOffsets = new float[]{stop0, stop1, stop2, 1f};

                                // Runs left to right along the middle row; REPEAT tiles the
                                // gradient beyond its ends instead of clamping.
                                activeShader = linearGradient = new LinearGradient(
                                        1,
                                        backgroundBitmap.getHeight() / 2,
                                        backgroundBitmap.getWidth() - 1,
                                        backgroundBitmap.getHeight() / 2,

                                        colorsA,
                                        colorOffsets,
                                        Shader.TileMode.REPEAT);

                                break;
                            default:
                                break;
                        }

                        // DST_ATOP outputs the gradient's alpha with the bitmap's colour, so
                        // backgroundBitmap survives where the mask is black and vanishes where it
                        // is transparent.
                        composeShader = new ComposeShader(bitmapShader, activeShader, PorterDuff.Mode.DST_ATOP);

                        drawable = new BitmapDrawable(backgroundBitmap);
                        drawable.setAlpha(255);
                        drawable.getPaint().setShader(composeShader);
                        drawable.setBounds(0, 0, 1, 1);

                        // advance the gradient stops for the next frame
                        switch (type)
                        {


                            case RADIAL_REVEAL:

                                // From the defaults, RADIAL draws with stop0 at 0, 0.1, 0.2 and
                                // 0.3, then at 0.6 and 0.9 once the clamp raises stepStop0 to 0.3.
                                // stop0 then reaches about 1.2, and the seventh call finishes.
                                stop0 = stop0 + stepStop0;
                                stop1 = stop1 + stepStop1;
                                stop2 = stop2 + stepStop2;
                                break;
                            case REVERSE_RADIAL_REVEAL:
                                // Reverse modes subtract to move toward 0; only
                                // REVERSE_RADIAL_REVEAL also moves stop3.
                                stop0 = stop0 - stepStop0;
                                stop1 = stop1 - stepStop1;
                                stop2 = stop2 - stepStop2;
                                stop3 = stop3 - stepStop3;
                                break;
                            case CLOCKWISE_RADIAL_REVEAL:

                                stop0 = stop0 + stepStop0;
                                stop1 = stop1 + stepStop1;
                                stop2 = stop2 + stepStop2;
                                break;
                            case ANTI_CLOCKWISE_RADIAL_REVEAL:

                                stop0 = stop0 - stepStop0;
                                stop1 = stop1 - stepStop1;
                                stop2 = stop2 - stepStop2;
                                break;
                            case VERTICAL_LINEAR_REVEAL:
                                stop0 = stop0 + stepStop0;
                                stop1 = stop1 + stepStop1;
                                stop2 = stop2 + stepStop2;

                                break;
                            case HORIZONTAL_LINEAR_REVEAL:
                                stop0 = stop0 + stepStop0;
                                stop1 = stop1 + stepStop1;
                                stop2 = stop2 + stepStop2;
                                break;
                            default:
                                break;
                        }

                        // Both drawFrame and drawBackground are overridden below and check their
                        // own bitmaps.
                        this.drawFrame();

                        this.drawBackground();
                    }

                    // Each unfinished frame cancels panRunnable and queues resetRunnable after the
                    // delay that adjustAnimationRate may have changed.
                    handler.removeCallbacks(panRunnable);
                    adjustAnimationRate();
                    handler.postDelayed(resetRunnable, (long) delayMillis);
                } else
                {

                    // Final frame: the plain bitmap at full alpha under the current matrix, with
                    // no mask.
                    getPaint().setAlpha(255);
                    if (bitmap != null)
                    {
                        canvas.drawBitmap(
                                bitmap, this.getMatrix(), this.getPaint());
                    }
                    // Drops the queued frame callback before restartAnimation.
                    handler.removeCallbacks(resetRunnable);
                    this.restartAnimation();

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
    public void drawBackground()
    {

        if (isBlackBackground())
        {
            if (backgroundColor.compareTo(blackName) == 0)
            {

            } else if (backgroundColor.compareTo(whiteName) == 0)
            {
            }
        } else if (isWhiteBackground())
        {

        }
        // A missing backgroundBitmap means no background is drawn here at all.
        if (backgroundBitmap != null)
        {
            super.drawBackground();
        }
    }


    @Override
    public void drawFrame()
    {

        // The black flag sets paint alpha to maskAlpha and the white flag sets 0; black is checked
        // first, so it wins when both are set. The black branch also needs a non-null
        // backgroundColor, and with neither flag the alpha is left as it was.
        if (isBlackBackground())
        {
            if (backgroundColor.compareTo(blackName) == 0)
            {
            } else if (backgroundColor.compareTo(whiteName) == 0)
            {
            }
            paint.setAlpha(maskAlpha);
        } else if (isWhiteBackground())
        {
            paint.setAlpha(0);
        }
        if (bitmap != null)
        {
            super.drawFrame();
        }
    }


    protected boolean isTransitionComplete()
    {

        Log.i(tag, "isTransitionComplete ");

        // Forward modes finish when stop0 exceeds 0.9997 and reverse modes when it drops below
        // 0.00003, but only while current is null or equals this.
        switch (type)
        {


            case RADIAL_REVEAL:
                if (stop0 > 0.9997f && (current == null || equals(current)))
                {
                    finished = true;
                    return true;
                }
                break;
            case REVERSE_RADIAL_REVEAL:
                if (stop0 < 0.00003f && (current == null || equals(current)))
                {
                    finished = true;
                    return true;
                }
                break;
            case CLOCKWISE_RADIAL_REVEAL:

                if (stop0 > 0.9997f && (current == null || equals(current)))
                {
                    finished = true;
                    return true;
                }
                break;
            case ANTI_CLOCKWISE_RADIAL_REVEAL:
                if (stop0 < 0.00003f && (current == null || equals(current)))
                {
                    finished = true;
                    return true;
                }
                break;
            case VERTICAL_LINEAR_REVEAL:
                if (stop0 > 0.9997f && (current == null || equals(current)))
                {
                    finished = true;
                    return true;
                }
                break;

            case HORIZONTAL_LINEAR_REVEAL:
                if (stop0 > 0.9997f && (current == null || equals(current)))
                {
                    finished = true;
                    return true;
                }
                break;
            default:
                break;


        }
        // Reached when the threshold isn't met: the result is true when current is null or is
        // another transition, so only the current transition keeps animating, and both branches
        // below return that same value.
        finished = current == null || !equals(current);
        if (finished)
        {
            return true;
        }
        //allow transitions regardless of current image
        else
        {
            return finished;
        }
    }


    public boolean isBlackBackground()
    {
        return blackBackground;
    }


    public boolean isWhiteBackground()
    {
        return whiteBackground;
    }


}
