package com.obvoTro.wallpaperApp.transition;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Random;
import java.util.Set;

/**
 * Base class of the wallpaper transitions, drawing a panning image onto a {@link SurfaceHolder}.
 */
public abstract class Transition
{
    private static String logTag = "Transition";

    /**
     * here is the current running {@link Transition} in use
     */
    public static Transition current;

    /**
     * Starts true, so runAnimation draws nothing until setRunning(false) is called, as
     * restartAnimation does.
     */
    private boolean running = true;

    private static boolean enabled = false;

    /**
     * When false, runAnimation sets running and the frame loop stops after the current pass.
     */
    public static boolean ready = true;

    /**
     * Static, so every constructor taking a holder replaces the surface used by all transitions.
     */
    public static SurfaceHolder surfaceHolder;

    public static long lastTime = 0;

    /**
     * the screen area into which the transitions are drawn
     */
    public static RectF screenRect;

    /** reusable matrix not to create a new instance */
    public static Matrix tempMatrix = new Matrix();

    /** reusable rectangle not to create a new instance */
    public static RectF tempRect = new RectF();

    /**
     * Filled with a placeholder by createTransition when null, since drawBackground draws it
     * whenever no drawable is set.
     */
    public static Bitmap backgroundBitmap;

    public static Paint bitmapPaint = new Paint();

    /** flag that stops a transition which is no longer the current one */
    public static boolean forceRedraw = false;

    /** object in use to synchronize threads */
    protected static Object lock = new Object();

    /** x wallpaper offset (movement across panels) */
    private static float offsetX = 0f;

    /** y wallpaper offset (movement across up/down panels) */
    private static float offsetY = 0f;

    /** rescaling factor for the displayed images */
    private static float scale;

    protected static float minFactor = 3.0f;

    protected static float maxDuration = 1000.0f;

    /** target interval between two frames in milliseconds */
    public static float frameInterval = 33.33f;

    /** temp array to map drawable dimensions */
    private static float matrixValues[] = new float[9];

    /** temporary array for storing information of multiple purposes (to save memory allocations) */
    protected static float[] tempValues = new float[9];

    /** reusable rectangle for the canvas area to lock */
    protected static Rect clipRect = new Rect();

    protected static Random random = new Random();

    /** specifies whether the transition is finished or still running */
    protected boolean finished = false;

    /** whether the wallpaper is currently scrolling or not */
    protected boolean paused = false;

    /** the area to which the drawn image frame is mapped */
    private RectF area;

    /** matrix used to scale the drawn image frame */
    protected Matrix matrix;

    /** the initial matrix */
    protected Matrix initialMatrix;

    /** paint instance needed to paint into the matrix/canvas */
    protected Paint  paint = new Paint();

    protected Paint secondPaint = new Paint();

    protected int segments = 25;

    /** image drawn by the transition */
    protected Bitmap bitmap;

    /** drawable drawn by the transition when set */
    protected BitmapDrawable drawable;

     /** current pan position of the image */
    protected float translateX = 0;
    protected float translateY = 0;

    /** progress across the image, used to select the drawn area */
    protected float progress = 0;

    protected float centerX = 0;
    protected float centerY = 0;

    /** the last pass draw time */
    protected float lastFrameTime;

    /** the current pass draw time */
    protected float currentTime;

    public boolean visible = true;

    protected boolean pending = true;

    /**
     * Settings values
     */
    protected float scaleFactor = 1.0f;
    protected int speed = 1;
    /**
     * Flipped by runAnimation every 31 frames to reverse the horizontal pan.
     */
    protected boolean panForward = true;
    /**
     * Flipped by runAnimation every 61 frames to reverse the vertical pan.
     */
    protected boolean panDown = false;
    protected int panCounter = 0;

    /** optional canvas used for drawing */
    protected Canvas canvas;
    /**
     * Must be non-null whenever camera is set, because both draw methods concatenate it then.
     */
    protected Matrix cameraMatrix;
    protected Camera camera;

    protected float scaleX = 1f;
    protected float scaleY = 1f;
    /**
     * Offsets of the drawFrame scale pivot from the screen centre.
     */
    float pivotX = 0;
    float pivotY = 0;

    protected float biasX = 0f;
    protected float biasY = 0f;

    /**
     * transition specific vars
     */
    private int ticks = 0;

    /** frames since the last change of the horizontal pan direction */
    protected int frameCount;

    protected Runnable resetRunnable = new ResetRunnable(this);

    /** runnable that renders the next animation frame */
    protected Runnable panRunnable = new PanRunnable(this);

    /** delay in milliseconds between 2 render passes */
    protected float delayMillis = 66.66f;

    /** handler instance used to schedule the animation frames */
    protected Handler handler = new Handler();

    /** temp rect area not to allocate a new one */
    protected RectF tempArea= new RectF();

    /** flag that indicates whether the image is panned */
    private boolean animating = true;


    /** color used when clearing the canvas */
    protected int clearColor = 0xFF000000;


    /**
     * @return the scaleFactor
     */
    public float getScaleFactor()
    {
        return scaleFactor;
    }

    /**
     * @param scaleFactor the scaleFactor to set
     */
    public void setScaleFactor( float scaleFactor )
    {
        this.scaleFactor = scaleFactor;
    }



    /**
     * Constructor drawing to the given canvas, setting this {@link Transition} object to {@link #current}
     *
     * @param canvas
     */
    public Transition(Canvas canvas)
    {
        this.canvas = canvas;

        // Constructing a transition is enough to make it the current one and replace the previous
        // one.
        current = this;
    }

    public Transition(SurfaceHolder holder)
    {
        // This writes the static holder, not a per-instance one.
        surfaceHolder = holder;

        current = this;
    }

    public void setRunning(boolean value)
    {
        synchronized (lock)
        {
            this.running = value;
        }
    }

    public boolean isRunning()
    {
        synchronized (lock)
        {
            return running;
        }
    }

    /**
     * Draws the background image onto the canvas, using the current offsets and scale.
     */
    public void drawBackground()
    {
        if (canvas !=null)
        {
            // Uses the shared static matrix, so this must not run on two threads at once.
            Matrix tempMatrix = Transition.tempMatrix;
            tempMatrix.reset();

            Log.i(logTag, "drawbackgroundImage");

            synchronized (lock)
            {
                // Top and bottom come from tempRect; left and right are replaced by the progress
                // window below.
                tempArea.set(tempRect);

                // Selects half the width, sliding with progress: right 1440 at progress 0.5 gives
                // left 360 and right 1080.
                tempArea.left = (tempRect.right / 2) * progress;
                tempArea.right = (tempRect.right / 2) * (1f + progress);
                tempMatrix.setRectToRect(tempArea, screenRect, Matrix.ScaleToFit.CENTER);
                // Scales around the wallpaper offset point before moving by the same offset.
                tempMatrix.postScale(getScale(), getScale(), getOffsetX(), getOffsetY());

                Transition.tempMatrix.postTranslate(getOffsetX(), getOffsetY());
            }
            // Add camera matrix
            if (camera != null)
                Transition.tempMatrix.preConcat(cameraMatrix);

            if (drawable != null)
            {
                // Bounds are the screen rectangle truncated to whole pixels; the matrix set below
                // does the panning.
                drawable.setBounds((int) screenRect.left, (int) screenRect.top, (int) screenRect.right, (int) screenRect.bottom);
                canvas.setMatrix(tempMatrix);
                drawable.draw(canvas);
            }
            else
            {
                // Reached only without a drawable, so backgroundBitmap must be non-null here.
                canvas.drawBitmap(backgroundBitmap, Transition.tempMatrix, bitmapPaint);
            }
        }
    }



    /**
     * Draws the current frame of the transition image.
     *
     * Is called from {@link #runAnimation()}
     */
    public void drawFrame()
    {
        // Requires initialize() to have created the matrix and setArea() to have set a non-null
        // area.
        Matrix tempMatrix = getMatrix();
        tempMatrix.reset();
        synchronized (lock)
        {
            tempArea.set(getArea());
            // Both edges come from the original right edge, so area.left is ignored: right 2000 at
            // progress 0.25 gives left 250 and right 1250.
            tempArea.left = (tempArea.right / 2) * progress;
            tempArea.right = (tempArea.right / 2) * (1f + progress);
            tempMatrix.setRectToRect(tempArea, screenRect, Matrix.ScaleToFit.CENTER);
            // The pivot sits at the screen centre moved back by pivotX and pivotY.
            tempMatrix.postScale(scaleX, scaleY, screenRect.centerX() - pivotX, screenRect.centerY() - pivotY);

            tempMatrix.postTranslate(getTranslateX(), getTranslateY()); //Post-translate.
        }

        if (canvas != null)
        {
            if (drawable != null)
            {
                // The clip uses only scale and translation from the matrix, so the bitmap must be
                // set whenever a drawable is.
                tempMatrix.getValues(matrixValues);
                // No save and restore happens around this clip, so it stays in effect for the
                // drawBitmap below.
                canvas.clipRect(new RectF(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], //Canvas x,y
                        bitmap.getWidth() * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X],
                        bitmap.getHeight() * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y]));
                drawable.draw(canvas);
            }
            // Add camera matrix.
            if (camera != null)
                tempMatrix.preConcat(cameraMatrix); //Concatenate the matrix.

            // Only this bitmap draw gets the camera matrix; the drawable above is drawn before it
            // is concatenated.
            canvas.drawBitmap(bitmap, tempMatrix, getPaint());
            setMatrix(tempMatrix);
        }
    }


    /**
     * Method that can be overridden
     * if additional operations are required for preparation
     */
    protected void onPrepare()
    {
    }


    /**
     * Renders one animation frame on the surface and schedules the next one while not running.
     */
    public void runAnimation()
    {
        // Resets the delay on every frame, so values set by initialize or adjustAnimationRate do
        // not carry into the next post.
        delayMillis = 66f;

        try
        {
            // screenRect must be set before the first frame.
            clipRect.set(0, 0, (int) screenRect.right, (int) screenRect.bottom); //left, top, right, bottom
            // Returns null while the surface is not ready; the frame is then skipped and the next
            // one posted.
            canvas = surfaceHolder.lockCanvas(clipRect);

            if (canvas != null)
            {

                // a set running flag ends the animation below
                if (((current == null || !this.equals(current)) && forceRedraw) || !ready)
                {
                    setRunning(true);
                }

                // Frames are drawn and scheduled only while running is false.
                if (!isRunning())
                {
                        // Removes any pending frame so that only one stays queued.
                        handler.removeCallbacks(panRunnable);
                        canvas.drawColor(clearColor);

                        drawFrame();

                        //Pan the image left/right and up/down
                        if (isAnimating())
                        {
                            //Pan right/left
                            if (panForward)
                            {
                                // Moving one pixel per frame; drawFrame applies translateX and
                                // translateY on the next pass.
                                translateX += 1f;
                                getMatrix().postTranslate(getTranslateX(), getTranslateY());
                                getMatrix().postScale(scaleX, scaleY, translateX, translateY);
                            }
                            else
                            {
                                translateX -= 1f;
                                getMatrix().postTranslate(getTranslateX(), getTranslateY());
                                getMatrix().postScale(scaleX, scaleY, translateX, translateY);
                            }
                            //Pan up/down
                            if (panDown)
                            {
                                translateY -= 1f;
                                getMatrix().postTranslate(getTranslateX(), getTranslateY());
                                getMatrix().postScale(scaleX, scaleY, translateX, translateY);
                            }
                            else
                            {
                                translateY += 1f;
                                getMatrix().postTranslate(getTranslateX(), getTranslateY());
                                getMatrix().postScale(scaleX, scaleY, translateX, translateY);
                            }

                            // Checked before the increment, so the flip happens once frameCount
                            // reaches 31, about 2 s at 66 ms per frame.
                            if (frameCount > 30)
                            {
                                panForward = !panForward;
                                frameCount = 0;
                            }

                            // Flips once panCounter reaches 61, about 4 s at 66 ms, so the
                            // vertical pan reverses roughly every two horizontal runs.
                            if (panCounter > 2 * 30)
                            {
                                panDown = !panDown;
                                panCounter = 0;
                            }
                            frameCount++;
                            panCounter++;
                        }
                        handler.removeCallbacks(panRunnable);
                        // Posting the next frame from inside the frame keeps the loop going until
                        // running becomes true.
                        handler.postDelayed(panRunnable, (int) delayMillis);
                        speed = 2;
                }
                else
                {
                    Log.i(logTag, "panAnimation() ended"); //Animation reached the end
                    // No new frame is posted, which ends the loop.
                    handler.removeCallbacks(panRunnable);

                }
            }
            else if (!isRunning())
            {
                // The surface is not there for this frame: it is skipped and the next one posted.
                handler.removeCallbacks(panRunnable);
                handler.postDelayed(panRunnable, (int) delayMillis);
            }
        }
        catch (IllegalStateException exception)
        {
            // A failed frame is only printed; the finally block still posts the canvas.
            exception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                // Runs even when drawing throws, so a canvas locked above is always released.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            catch (IllegalStateException exception)
            {
                exception.printStackTrace();
            }
            catch (IllegalArgumentException exception)
            {
                Log.i(logTag,"holder/CANVAS/ WINDOW has been destroyed");
                exception.printStackTrace();
            }
        }
    }


    /**
     * Abstract method that must be override in the transitions
     */
    public abstract void drawTransition();


    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /**
     * Initialization of the transition matrices and frame timing
     */
    public void initialize() {
        initialMatrix = new Matrix();
        initialMatrix.reset();

        matrix = new Matrix();
        matrix.reset();

        // Static, so this changes the target interval for every transition; 66 ms is about 15
        // frames per second.
        frameInterval = 66f; //ms
        delayMillis = frameInterval;
    }

    @Override
    public String toString()
    {
        return super.toString() + " " + (getClass().getSimpleName());
    }


    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }


    public boolean isFinished()
    {
        return finished;
    }


    public void setArea(RectF area)
    {
        this.area = area;
    }


    public RectF getArea()
    {
        return area;
    }


    public void setMatrix(Matrix matrix)
    {
        this.matrix = matrix;
    }


    public Matrix getMatrix()
    {
        return matrix;
    }


    /**
     * Adjusts the delay between two frames towards {@link #frameInterval}.
     */
    protected void adjustAnimationRate()
    {
        Log.i(logTag,"adjustAnimationRate");
        currentTime = (float) SystemClock.uptimeMillis();

        // On the first call lastFrameTime is 0, so elapsed is the whole uptime and the delay
        // shrinks.
        float elapsed = (currentTime - lastFrameTime);
        if (elapsed != frameInterval)
        {
            if (elapsed < frameInterval)
            {
                // Moves in steps of 5 ms: delay 66 with elapsed 80 becomes 61.
                delayMillis += 5.0f;
            }
            else if (elapsed > frameInterval)
            {
                // Decreases only while the delay exceeds 6, so the delay never falls to 1 or below
                // from a larger value.
                if (delayMillis > 6)
                    delayMillis -= 5.0f;
            }
        }
        lastFrameTime = currentTime;
    }


    public boolean isPaused()
    {
        return paused;
    }


    public void setTranslateX(float translateX)
    {
        this.translateX = translateX;
    }


    public float getTranslateX()
    {
        return translateX;
    }


    public void setTranslateY(float translateY)
    {
        this.translateY = translateY;
    }


    public float getTranslateY()
    {
        return translateY;
    }


    protected void restartAnimation()
    {
        // Cancels both pending runnables before posting so that no second frame loop can run
        // alongside the new one.
        handler.removeCallbacks(resetRunnable);
        translateX = 0f;
        translateY = 0f;
        setFinished(true);
        handler.removeCallbacks(panRunnable);
        // Must precede the post, since runAnimation draws only while running is false.
        setRunning(false);
        handler.postDelayed(panRunnable, (int) delayMillis);
    }


    public Paint getPaint()
    {
        return paint;
    }


    /**
     * @param progress progress across the image, used to select the drawn area
     */
    public void setProgress(float progress)
    {
        synchronized (lock)
        {
            // Held under the lock that both draw methods use when reading progress.
            this.progress = progress;
        }
    }

    /**
     * sets the current x offset to compute the background position
     * @param offsetX the offsetX to set
     */
    public static void setOffsetX( float offsetX )
    {
        Transition.offsetX = offsetX;
    }

    /**
     * @return the currently set x offset
     */
    public static float getOffsetX()
    {
        return offsetX;
    }


    /**
     * sets the current y offset to compute the background position
     * @param offsetY the offsetY to set
     */
    public static void setOffsetY( float offsetY )
    {
        Transition.offsetY = offsetY;
    }

    /**
     * @return the currently set y offset
     */
    public static float getOffsetY()
    {
        return offsetY;
    }

    /**
     * sets the current scaling factor to compute the size of the background
     * @param scale the scaling factor to set
     */
    public static void setScale(float scale)
    {
        Transition.scale = scale;
    }

    /**
     * @return the currently set scale factor
     */
    public static float getScale()
    {
        return scale;
    }



    /**
     * @return boolean true if the image is panned
     */
    public boolean isAnimating()
    {
        return animating;
    }

    /**
     * @param running set to true if the image shall be panned
     */
    public void setAnimating( boolean running )
    {
        this.animating = running;
    }


    public static Transition createTransition(Set<TransitionType> set, SurfaceHolder holder)
    {
        Transition transition = null;

        // Created once and only when none exists, so drawBackground has a bitmap even when no
        // drawable is set.
        if (backgroundBitmap == null)
            backgroundBitmap = Bitmap.createBitmap(720, 1184, Bitmap.Config.ALPHA_8);

        // retrieve a random element of the set of enabled transitions

        TransitionType[] elements = new TransitionType[set.size()];
        set.toArray(elements);
        // An empty set makes nextInt throw IllegalArgumentException, so at least one type must be
        // enabled.
        TransitionType type = elements[random.nextInt(set.size())];

        // create instance of transition according to enum type
        switch (type)
        {
            case FADE_IN:
                transition = new FadeInTransition(holder);
                break;

            case SCALE_IN:
                transition = new ScaleInTransition(holder);
                break;

            case SCALE_OUT:
                transition = new ScaleOutTransition(holder);
                break;

            case SLIDE_LEFT:
                // The codes are not in enum order: SLIDE_TOP passes 4 and SLIDE_RIGHT passes 2.
                transition = new SlideInTransition(holder, 1);
                break;
            case SLIDE_TOP:
                transition = new SlideInTransition(holder, 4);
                break;
            case SLIDE_RIGHT:
                transition = new SlideInTransition(holder, 2);
                break;
            case SLIDE_BOTTOM:
                transition = new SlideInTransition(holder, 8);
                break;
            case FADE_TO_BLACK:
                transition = new FadeInTransition(holder, FadeInTransition.colorBlack);
                break;

            case FADE_TO_WHITE:
                transition = new FadeInTransition(holder, FadeInTransition.colorWhite);
                break;

            case VERTICAL_LINEAR_REVEAL:
                transition = new SweepingTransition(holder, RevealMode.VERTICAL_LINEAR_REVEAL);
                break;

            case HORIZONTAL_LINEAR_REVEAL:
                transition = new SweepingTransition(holder, RevealMode.HORIZONTAL_LINEAR_REVEAL);
                break;

            case CLOCKWISE_RADIAL_REVEAL:
                transition = new SweepingTransition(holder, RevealMode.CLOCKWISE_RADIAL_REVEAL);
                break;

            case ANTI_CLOCKWISE_RADIAL_REVEAL:
                transition = new SweepingTransition(holder, RevealMode.ANTI_CLOCKWISE_RADIAL_REVEAL);
                break;

            case RADIAL_REVEAL:
                transition = new SweepingTransition(holder, RevealMode.RADIAL_REVEAL);
                break;

            case REVERSE_RADIAL_REVEAL:
                transition = new SweepingTransition(holder, RevealMode.REVERSE_RADIAL_REVEAL);
                break;

            case FLIP_LEFT:
                transition = new FlipTransition(holder, FlipDirection.LEFT);
                break;

            case FLIP_RIGHT:
                transition = new FlipTransition(holder, FlipDirection.RIGHT);
                break;

            case FLIP_UP:
                transition = new FlipTransition(holder, FlipDirection.UP);
                break;

            case FLIP_DOWN:
                transition = new FlipTransition(holder, FlipDirection.DOWN);
                break;

            case FLIP_LEFT_RIGHT:
                transition = new FlipTransition(holder, FlipDirection.LEFT_RIGHT);
                break;

            case FLIP_RIGHT_LEFT:
                transition = new FlipTransition(holder, FlipDirection.RIGHT_LEFT);
                break;

            case FLIP_LEFT_LEFT:
                transition = new FlipTransition(holder, FlipDirection.LEFT_LEFT);
                break;

            case FLIP_RIGHT_RIGHT:
                transition = new FlipTransition(holder, FlipDirection.RIGHT_RIGHT);
                break;

            case FLIP_UP_DOWN:
                // The FlipDirection names differ from the enum names here: UP_DOWN maps to
                // TOP_BOTTOM.
                transition = new FlipTransition(holder, FlipDirection.TOP_BOTTOM);
                break;

            case FLIP_DOWN_UP:
                transition = new FlipTransition(holder, FlipDirection.BOTTOM_TOP);
                break;

            case FLIP_UP_UP:
                transition = new FlipTransition(holder, FlipDirection.TOP_TOP);
                break;

            case FLIP_DOWN_DOWN:
                transition = new FlipTransition(holder, FlipDirection.BOTTOM_BOTTOM);
                break;

            default:
                break;

        }
        // Every TransitionType constant has a case, so null is returned only for a constant added
        // without one.
        return transition;
    }

}
