/*
 * Shows the images of one folder in a GridView backed by a WallpaperImageAdapter. newInstance
 * packs the folder path, directory list, view type, two-pane flag and clear-intent flag into the
 * fragment arguments. onCreateView reads them back from saved state or from those arguments. It
 * then picks a column count from the display rotation or shape, sizes thumbnails as screen width
 * divided by columns, and wires the adapter to the grid. The host activity reaches the adapter
 * through getAdapter to reload or populate items. onDestroy finishes any action mode and detaches
 * the adapter from the activity.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.WallpaperFolderAdapter;
import com.obvoTro.wallpaperApp.pro.WallpaperImageAdapter;

import java.io.File;

public class WallpaperGridViewFragment extends SherlockFragment {

    private String filePath;
    /**
     * Defaults to 1; onCreateView forces any value below 1 back to 1.
     */
    protected int viewType = 1;
    protected GridView gridView;
    private String[] dirList;
    WallpaperImageAdapter adapter;
    private DisplayMetrics displayMetrics;
    private Intent intent;
    /**
     * Default used when the rotation matches none of the four Surface constants.
     */
    private int numColumns = 4;
    private int imageSize;
    private ActionMode.Callback actionModeCallback = new GridActionModeCallback(
            this);

    /**
     * In two-pane mode, thumbnails are a fixed 200 px and the column count follows the display's
     * shape, not its rotation.
     */
    protected boolean twoPane = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * showImage is stored as TWO_PANE_KEY; clear is stored as CLEAR_INTENT_KEY, which makes
     * onCreateView hand the adapter an empty Intent instead of the activity's intent.
     */
    public static WallpaperGridViewFragment newInstance(String filePath,
            String[] dirList, int viewType, boolean showImage, boolean clear) {
        WallpaperGridViewFragment newWallpaperGridViewFragment = null;
        Bundle bundle = new Bundle();
        bundle.putString("ImageFolderPath", filePath);
        bundle.putStringArray("mDirList", dirList);
        bundle.putBoolean("TWO_PANE_KEY", showImage);
        bundle.putInt("VIEW_TYPE", viewType);
        bundle.putBoolean("CLEAR_INTENT_KEY", clear);
        newWallpaperGridViewFragment = new WallpaperGridViewFragment();
        newWallpaperGridViewFragment.setArguments(bundle);
        return newWallpaperGridViewFragment;
    }

    /**
     * Returns null before onCreateView has run and after onDestroy, so callers such as the host
     * activity need the view to exist.
     */
    public WallpaperImageAdapter getAdapter() {
        Log.d("WallpaperGridViewFragment",
                "29012013 mWallpaperImageAdapter = " + adapter);
        return adapter;
    }

    public GridView getGridView() {
        return this.gridView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as the arguments, so onCreateView reads saved state and arguments
        // alike.
        outState.putString("ImageFolderPath", filePath);
        outState.putStringArray("mDirList", dirList);
        // Saves the adapter's current view type when there is an adapter, so a change made in the
        // grid survives recreation.
        if (this.adapter != null)
            outState.putInt("VIEW_TYPE", adapter.getViewType());
        else
            outState.putInt("VIEW_TYPE", this.viewType);
        outState.putBoolean("TWO_PANE_KEY", twoPane);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Make sure we free the action mode view
        if (this.adapter.getActionMode() != null) {
            this.adapter.getActionMode().finish();
        }
        // After any action mode ends, the adapter's pending work and views are released and its
        // references to the database adapter and the activity are dropped.
        this.adapter.onDisplayed();
        this.adapter.clearRunnables();
        this.adapter.releaseViews();
        this.adapter.setDbAdapter(null);
        this.adapter.setActivity(null);
        this.adapter = null;
        this.gridView = null;
        super.onDestroy();
    }

    /**
     * Needs displayMetrics and numColumns from onCreateView. For example, a 1080 px wide screen
     * with 4 columns gives 1080 / 4 - 1 = 269, and with 6 columns 180 - 1 = 179; the cast
     * truncates any fraction.
     */
    public int calcImageSize() {
        Log.d("WallpaperGridViewFragment",
                "09012012 CalcImageSizeFromNumberOfColums()");
        if (!this.twoPane) {

            this.imageSize = (int) ((float) getScreenWidth() / (float) this
                    .getNumColumns()) - 1;

        } else {
            this.imageSize = 200;
        }
        Log.d("WallpaperGridViewFragment",
                "09012012 CalcImageSizeFromNumberOfColums() imageSize="
                        + this.imageSize);
        return this.imageSize;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The host must be a SherlockFragmentActivity, or the cast throws ClassCastException; the
     * action matches the activity's own deleteImages.
     */
    public void deleteImages() {
        Log.i("WallpaperGridViewFragment", "deleteImages() ");
        ((SherlockFragmentActivity) getActivity())
                .setSupportProgressBarIndeterminateVisibility(true);
        this.getAdapter().reloadDirectory();
    }

    public void selectImagesByFolder() {
        Log.i("WallpaperGridViewFragment", "selectImagesByFolder() ");
        ((SherlockFragmentActivity) getActivity())
                .setSupportProgressBarIndeterminateVisibility(true);
        this.getAdapter().populateItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // This intent goes to the adapter; it is replaced by an empty Intent when CLEAR_INTENT_KEY
        // is set.
        intent = getActivity().getIntent(); // get the intent, in case we need
                                            // to alter it

        final Display display = ((WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        this.displayMetrics = new DisplayMetrics();
        display.getMetrics(this.displayMetrics);
        Log.d("WallpaperGridViewFragment",
                "02022013 mNumberOfColumns= " + this.numColumns
                        + " display.getRotation()= "
                        + display.getRotation());
        gridView = (GridView) inflater.inflate(R.layout.grid_view_fragment,
                null);

        // if we were called with instance state, use this in preference
        if (savedInstanceState != null) {
            Log.d("WallpaperGridViewFragment",
                    "28012013 onCreateView savedInstanceState!=null ");
            filePath = savedInstanceState.getString("ImageFolderPath");
            dirList = savedInstanceState.getStringArray("mDirList");
            viewType = savedInstanceState.getInt("VIEW_TYPE");
            twoPane = savedInstanceState.getBoolean("TWO_PANE_KEY");
            // When restoring, the clear flag is taken from the arguments, because the saved state
            // does not store it.
            if (getArguments() != null && getArguments().getBoolean("CLEAR_INTENT_KEY", false)) {
                intent = new Intent();
            }
        }

        else if (intent.getAction() != null) {

            // With an action but no extras, the arguments are read here directly and
            // CLEAR_INTENT_KEY is not consulted, so the activity's intent is kept.
            Bundle inputBundle = intent.getExtras();

            if (inputBundle == null) {
                Log.d("WallpaperGridViewFragment",
                        "04022013a onCreateView intent bundle null ");
                inputBundle = getArguments();
                dirList = inputBundle.getStringArray("mDirList");
                filePath = inputBundle.getString("ImageFolderPath");
                viewType = inputBundle.getInt("VIEW_TYPE");
                this.twoPane = inputBundle.getBoolean("TWO_PANE_KEY", false);
                Log.d("WallpaperGridViewFragment",
                        "03022013  onCreateView intent values for mDirList mFilePath mViewType L="
                                + dirList + "  P=" + filePath + " T="
                                + viewType);
                Log.d("WallpaperGridViewFragment",
                        "03022013  onCreateView intent action= "
                                + intent.getAction());

            } else {

                Log.d("WallpaperGridViewFragment",
                        "04022013a onCreateView  bundle NOT null ="
                                + intent.getExtras());
                this.extractArguments();
            }
        } else {
            Log.d("WallpaperGridViewFragment",
                    "04022013a onCreateView action null ="
                            + intent.getAction());
            this.extractArguments();

        }

        if (!this.twoPane) {

            // Single pane uses 4 columns in either portrait rotation and 6 in either landscape
            // one.
            switch (display.getRotation()) {
            case Surface.ROTATION_0:
                this.numColumns = 4;
                break;
            case Surface.ROTATION_90:
                this.numColumns = 6;
                break;
            case Surface.ROTATION_180:
                this.numColumns = 4;
                break;
            case Surface.ROTATION_270:
                this.numColumns = 6;
                break;
            }
        } else {

            Point displaySize = new Point();
            display.getSize(displaySize);

            if (displaySize != null) {

                // Two-pane mode uses 4 columns when the display is wider than tall, otherwise 3.
                if (displaySize.x > displaySize.y) {

                    this.numColumns = 4;
                } else {
                    this.numColumns = 3;
                }
            }

        }
        // The host must be a MyWallpaperApp, since the cast is unchecked.
        if (filePath != null) {
            ((MyWallpaperApp) getActivity()).setCurrentDir(new File(filePath));
        }
        // getInt returns 0 when the key is absent, so a missing view type lands here and becomes
        // 1.
        if (viewType < 1) {

            Log.d("WallpaperGridViewFragment",
                    "31012013 viewType is wrong " + viewType);
            viewType = 1;
        } else {

            Log.d("WallpaperGridViewFragment",
                    "31012013 viewType is correct " + viewType);
        }

        adapter = new WallpaperImageAdapter(getActivity(), this.viewType,
                this.intent);

        // Must follow the column choice above, because calcImageSize divides the screen width by
        // numColumns.
        adapter.setThumbnailSize(this.calcImageSize());

        adapter.setFragment(this);
        gridView.setOnItemLongClickListener(adapter);
        gridView.setNumColumns(this.numColumns);
        gridView.setAdapter(adapter);
        gridView.setRecyclerListener(new GridRecyclerListener(this));
        // Starts loading the folder's files once the adapter is attached to the grid.
        adapter.onFilesUpdated();
        return gridView;

    }

    /**
     * Copies the arguments into the fields; with no arguments the fields keep their current values
     * and the intent is left as it is.
     */
    protected void extractArguments() {

        Bundle inputBundle = getArguments();
        if (inputBundle != null) {
            Log.d("WallpaperGridViewFragment",
                    "04022013  extractArguments bundle  " + inputBundle);
            dirList = inputBundle.getStringArray("mDirList");
            filePath = inputBundle.getString("ImageFolderPath");
            viewType = inputBundle.getInt("VIEW_TYPE");

            this.twoPane = inputBundle.getBoolean("TWO_PANE_KEY");
            if (inputBundle.getBoolean("CLEAR_INTENT_KEY", false)) {
                intent = new Intent();
                Log.d("WallpaperGridViewFragment",
                        "04022013a  extractArguments clear intent ="
                                + inputBundle
                                        .getBoolean("CLEAR_INTENT_KEY"));
            }

            Log.d("WallpaperGridViewFragment",
                    "03022013  extractArguments bundle values for mDirList mFilePath mViewType L="
                            + dirList + "  P=" + filePath + " T="
                            + viewType);
        } else {
            Log.d("WallpaperGridViewFragment",
                    "03022013  extractArguments bundle = null" + inputBundle);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The same class-wide flag is cleared by the activity, so stopping either one switches off
        // the folder adapter's workers.
        stopWorkerThreads();
        Log.d("WallpaperGridViewFragment", "07012012 onStop()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("WallpaperGridViewFragment", "07012012 onLowMemory()");
        stopWorkerThreads();

    }

    public void stopWorkerThreads() {
        Log.d("WallpaperGridViewFragment", "07012012 switchOffWorkerThreads()");
        WallpaperFolderAdapter.enabled = false;
    }

    @Override
    public void onResume() {

        Log.i("WallpaperGridViewFragment", "onResume");
        // adapter was created in onCreateView, which runs before onResume, so it is not null here.
        this.adapter.reset();
        super.onResume();
    }

    /**
     * @return the numColumns
     */
    public int getNumColumns() {
        return numColumns;
    }

    /**
     * @return the screenWidth
     */
    public int getScreenWidth() {
        // displayMetrics is only set in onCreateView, so this throws if called before the view
        // exists; the width is in pixels for the current orientation.
        return this.displayMetrics.widthPixels;
    }

    /**
     * @return the actionModeCallback
     */
    public ActionMode.Callback getActionModeCallback() {
        // Built when the fragment is constructed and bound to this fragment.
        return actionModeCallback;
    }
}
