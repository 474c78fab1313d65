/*
 * Runs the editing screen where a cut-out image, decoded from the path in the launch intent,
 * floats over a chosen background inside a square center container. Three tabs (background,
 * cartoon, source) each fill a horizontal grid once, building the item list and adapter on a
 * worker thread and posting the grid layout back through the shared handler. Picking an item sets
 * the static bgBmp and passes it to changeBackground, which recycles the bitmap shown before and
 * resets the blending state. Gallery picks return through onActivityResult with request code 2,
 * and non-square images go through a crop step that returns with code 3. The base class hooks are
 * answered here either from the blended background or from a snapshot of the container.
 */
package com.velneria.technologies.general.FotoCut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.technologies.general.FotoCut.adapters.BackGroundItem;
import com.velneria.technologies.general.FotoCut.adapters.BackgroundGridAdapter;
import com.velneria.technologies.general.FotoCut.util.EffectUtil;
import com.velneria.technologies.general.FotoCut.util.ProcessUtil;
import com.velneria.technologies.general.FotoCut.view.ui.BlendingView;
import com.velneria.technologies.general.FotoCut.view.ui.ColorChooserType;
import com.velneria.technologies.general.FotoCut.view.ui.ColorPickerDialog;
import com.velneria.technologies.general.FotoCut.view.ui.OnColorChangedListener;
import com.velneria.technologies.general.SnowCommon.PhotoCropActivity;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.cache.RuntimeImageLoader;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.SelectModel;
import com.velneria.technologies.general.SnowCommon.common.util.ImageUtil;
import com.velneria.technologies.general.SnowCommon.common.util.PictureProcessor;
import com.velneria.technologies.general.SnowCommon.effect.EffectHelper;
import com.velneria.technologies.general.SnowCommon.effect.GetFilterBitmap;
import com.velneria.technologies.general.SnowCommon.view.dialog.ProcessingDialog;
import com.velneria.technologies.general.SnowCommon.view.ui.SingleFingerView;
import com.velneria.technologies.general.SnowCommon.view.ui.SingleFingerViewDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Passes itself to the float view as its delegate, so actionStart and actionDone are called from
 * that view, while the base class hooks drive blending and the Next step.
 */
public class ProcessActivity extends BaseProcessActivity implements View.OnClickListener, SingleFingerViewDelegate {

    /**
     * Chooses which tab is shown; refreshTabStatus reads it to set each tab's selection, content
     * visibility and text color.
     */
    private int tabIndex = TAB_BACKGROUND;

    protected ImageView bgImage;
    private TextView bgTab, sourceTab, cartoonTab;
    private View sourceContent, bgContent, cartoonContent;
    private GridView sourceGrid, cartoonGrid;
    /**
     * Alias for this, used inside the anonymous listeners and runnables below.
     */
    private ProcessActivity self = this;
    private View centerContainer;
    View ad;

    private BackgroundGridAdapter cartoonAdapter;
    BackgroundGridAdapter sourceAdapter;
    public Bitmap grabBitmap;

    int colorGray, colorOrange;
    ColorPickerDialog colorDialog;
    MyColorChangedListener listener;
    HorizontalScrollView scroll;

    Mat frameMat = new Mat();
    Mat maskMat = new Mat();

    private float xRatio = 1, yRatio = 1;
    boolean isInitial = true;

    /**
     * Static, so one background bitmap is shared across instances. Null means the original, empty
     * background, and showBlendingView then keeps the blending view hidden. finish recycles it and
     * sets it to null.
     */
    protected static Bitmap bgBmp;
    /**
     * Static path of the last gallery or cropped background, set only in onActivityResult.
     */
    private static String bgImagePath;
    /**
     * Flipped on every touch event the center container receives; false after preBlending.
     */
    boolean movingVisible = true;

    /**
     * Holds the EffectTasks still pending; each removes itself when done, and the progress bar
     * hides once the set is empty.
     */
    private Set<AsyncTask<Integer, Void, Bitmap>> taskSet = new HashSet<AsyncTask<Integer, Void, Bitmap>>();
    EffectHelper eff = null;
    /**
     * Results of the async tasks, placed by their position as described in onPostExecute.
     */
    private List<Bitmap> currentBitmaps = new ArrayList<Bitmap>();
    private int frameCount = 0;

    List<Bitmap> result = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);

        // Expects the extras "imagePath", "xRatio" and "yRatio"; Bundle.getFloat gives 0 for a
        // missing key, so the initial value of 1 does not survive a missing ratio.
        Bundle bundle = getIntent().getExtras();
        grabFilePath = bundle.getString("imagePath");
        xRatio = bundle.getFloat("xRatio");
        yRatio = bundle.getFloat("yRatio");
        scroll = findViewById(R.id.filter_group);

        processDialog = new ProcessingDialog(this);

        bgGrid = findViewById(R.id.background_grid);
        sourceGrid = findViewById(R.id.source_grid);
        bgTab = findViewById(R.id.background_tab);
        cartoonTab = findViewById(R.id.cartoon_tab);
        sourceTab = findViewById(R.id.source_tab);

        bgContent = findViewById(R.id.background_content);
        sourceContent = findViewById(R.id.source_content);
        cartoonContent = findViewById(R.id.carton_content);

        cartoonGrid = findViewById(R.id.carton_grid);

        backBtn = findViewById(R.id.process_back);
        nextBtn = findViewById(R.id.process_next);
        loadingProgress = findViewById(R.id.process_loading);
        blendingView = findViewById(R.id.blending_view);
        // Kept hidden until actionDone has placed it against the float view's push button.
        blendingView.setVisibility(View.INVISIBLE);
        blendingView.setBlendingClickDelegate(this);
        bgTab.setSelected(true);
        bgContent.setVisibility(View.VISIBLE);
        bgTab.setOnClickListener(this);
        cartoonTab.setOnClickListener(this);
        sourceTab.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        nextBtn.setEnabled(true);
        nextBtn.setOnTouchListener(new ButtonHighlighterOnTouchListener(nextBtn, this));
        bgImage = findViewById(R.id.process_image);
        floatImageView = findViewById(R.id.float_image);
        floatImageView.setDelegate(self);

        centerContainer = findViewById(R.id.center_container);
        // Every touch event counts as one flip, not just a tap. In the visible state the stored
        // background is redrawn and actionDone brings the push button and blending view back. In
        // the other state they are hidden while the float image stays shown. Returning false
        // leaves the event unconsumed.
        centerContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                movingVisible = !movingVisible;
                if (movingVisible) {
                    floatImageView.setVisibility(View.VISIBLE);
                    floatImageView.showPushButton();
                    bgImage.setImageBitmap(bgBmp);
                    actionDone();
                } else {
                    floatImageView.setVisibility(View.VISIBLE);
                    floatImageView.hidePushButton();
                    blendingView.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        colorGray = self.getResources().getColor(R.color.gray_time);
        colorOrange = self.getResources().getColor(R.color.orange_n);

        RelativeLayout adLay = findViewById(R.id.ad_lay);
        ad = SnapCommonApplication.instance.getAdHelper().showBanner(this, adLay);

        Bitmap grabBitmap = BitmapFactory.decodeFile(grabFilePath);
        loadingProgress.setVisibility(View.INVISIBLE);
        // First sizing is a square the width of the screen; onWindowFocusChanged shrinks it once
        // the ad and the other heights are known.
        LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) centerContainer.getLayoutParams();
        clp.height = RuntimeCache.getScreenW();
        clp.width = RuntimeCache.getScreenW();
        centerContainer.setLayoutParams(clp);

        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), grabBitmap);
        floatImageView.setImage(bmpDrawable);
        refreshTabStatus();

        // Delayed by 500 ms so that actionDone can read the float view's laid-out height and push
        // button position instead of zero values.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                actionDone();
            }
        }, 500);

    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // View heights are only valid once the window has focus, so sizing happens here, once,
        // guarded by isInitial.
        if (isInitial && focus) {
            LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) centerContainer.getLayoutParams();

            // Falls back to 60 px when no banner view came back.
            int adHeight = 60;
            if (ad != null) {
                adHeight = ad.getHeight();
            }
            // Worked example: hot width 720, ad 150, density 3 gives 360 + 150 + 50 + 270 = 830
            // reserved. On a 1920 px tall screen that leaves 1090, which the check below clamps to
            // a 1080 px screen width.
            int reservedHeight = (int) (RuntimeCache.getHotWidth() / 2 + adHeight + 50 + 90 * RuntimeCache.getDensity());
            int height = RuntimeCache.getScreenH() - reservedHeight;
            if (height > RuntimeCache.getScreenW()) {
                hei = RuntimeCache.getScreenW();
            } else {
                hei = height;
            }
            clp.height = hei;
            clp.width = hei;
            centerContainer.setLayoutParams(clp);
            isInitial = false;
            // The background grid is built only after the container size is fixed, on the first
            // focused pass.
            initBackgroundAdapter();
        }
    }

    /**
     * Builds the background grid only while no adapter exists. The click listener is attached
     * right away, the item list and adapter are built on a worker thread, and the grid layout is
     * applied on the main thread through the handler.
     */
    public void initBackgroundAdapter() {
        if (backgroundAdapter == null) {
            bgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the grid position to the item's own index, which backgroundClick
                    // compares with the BackGroundItem constants.
                    BackGroundItem item = backgroundAdapter.getItem(position);
                    backgroundClick(item.getIndex(), ProcessUtil.BACKGROUND);
                    backgroundAdapter.setSelectedItem(position);
                    backgroundAdapter.notifyDataSetChanged();
                }
            });

            Thread tr = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<BackGroundItem> filterList = ProcessUtil.getBackGroundList(self);
                    Bitmap origBitmap = RuntimeCache.getResultIcon();
                    backgroundAdapter =
                            new BackgroundGridAdapter(ProcessActivity.this, 0, filterList, bgGrid, handler,
                                    origBitmap, ProcessUtil.BACKGROUND);
                    ProcessActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            android.widget.LinearLayout.LayoutParams params =
                                    (android.widget.LinearLayout.LayoutParams) bgGrid.getLayoutParams();
                            // Makes one row with a column per item. For example, a hot width of
                            // 720 gives 360 px columns, and 8 items make the grid 2880 px wide,
                            // which the horizontal scroll view then pans.
                            int cols = backgroundAdapter.getCount();
                            int height = RuntimeCache.getHotWidth() / 2;
                            params.width = height * cols;
                            bgGrid.setColumnWidth(height);
                            bgGrid.setNumColumns(cols);
                            bgGrid.setLayoutParams(params);
                            bgGrid.setAdapter(backgroundAdapter);
                        }
                    });
                }
            });
            tr.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == nextBtn) {

            // Puts the views into the same state preBlending sets, hiding the push button and
            // blending view, before handing over to clickNext.
            floatImageView.setVisibility(View.VISIBLE);
            floatImageView.hidePushButton();
            blendingView.setVisibility(View.INVISIBLE);
            clickNext();
        } else if (v == bgTab) {
            tabIndex = TAB_BACKGROUND;
            refreshTabStatus();
            initBackgroundAdapter();
        } else if (v == cartoonTab) {
            tabIndex = TAB_CARTOON;
            refreshTabStatus();
            initCartoonAdapter();
        } else if (v == sourceTab) {
            tabIndex = TAB_SOURCE;
            refreshTabStatus();initSourceAdapter();
        }
    }

    @Override
    public void finish() {

        // The shown background bitmap is recycled before super.finish and the static cleanup.
        Drawable oldDrawable = bgImage.getDrawable();
        if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) oldDrawable).getBitmap();
            bgImage.setImageDrawable(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        super.finish();

        // finish() hands its result via setResult only after super.finish(), and grabBitmap is the
        // field, which onCreate never assigns because it decodes into a local of the same name, so
        // this branch only runs if other code sets the field.
        if (grabBitmap != null) {
            grabBitmap.recycle();
            grabBitmap = null;
        }
        if (bgBmp != null) {
            bgBmp.recycle();
            bgBmp = null;
        }
        // The result code 1 is set last, so it replaces any result set just before finish was
        // called.
        Intent intent = new Intent();
        setResult(1, intent);
        // Only asks the runtime to collect the recycled bitmaps; it does not force a collection.
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables Next each time the screen comes back to the foreground.
        if (nextBtn != null)
            nextBtn.setEnabled(true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            // A successful result for request 0 also closes this screen.
            if (requestCode == 0) {
                setResult(RESULT_OK);
                finish();
                return;
            } else if (requestCode == 2) {
                // Request 2 is the gallery pick from backgroundClick: the URI is turned into a
                // file path and the image orientation is handled before use.
                Uri uri = data.getData();
                String imgPath = ImageUtil.getPathFromUri(uri, getContentResolver());
                imgPath = ImageUtil.handleImageOrientation(imgPath);
                bgImagePath = imgPath;
                // When scaleSquareImage reports true, the file is used directly: it is copied to a
                // mutable RGB_565 bitmap (2 bytes per pixel) and the decoded original is recycled.
                // Otherwise the path goes to PhotoCropActivity, which answers with request code 3.
                boolean isSquare = ImageUtil.scaleSquareImage(imgPath, PhotoCropActivity.MAX_SIZE);
                if (isSquare) {
                    Bitmap bmp = BitmapFactory.decodeFile(imgPath);
                    bgBmp = bmp.copy(Bitmap.Config.RGB_565, true);
                    bmp.recycle();
                    changeBackground(bgBmp);
                } else {
                    Intent intent = new Intent(this, PhotoCropActivity.class);
                    intent.putExtra("imagePath", imgPath);
                    startActivityForResult(intent, 3);
                }
            } else if (requestCode == 3) {
                // Request 3 carries the cropped file's path under "imagePath", decoded as-is into
                // the static background.
                Bundle bun = data.getExtras();
                String bgFilePath = bun.getString("imagePath");
                bgImagePath = bgFilePath;
                bgBmp = BitmapFactory.decodeFile(bgFilePath);
                changeBackground(bgBmp);

            }
        } else {
            // Result code 1 from request 0 is passed on to this screen's caller as the same code.
            if (requestCode == 0 && resultCode == 1) {
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * INVISIBLE keeps each content area's layout space, so switching tabs does not reflow the
     * screen; the scroll is then reset to its start.
     */
    public void refreshTabStatus() {
        bgTab.setSelected(tabIndex == TAB_BACKGROUND);
        bgContent.setVisibility(tabIndex == TAB_BACKGROUND ? View.VISIBLE : View.INVISIBLE);

        cartoonTab.setSelected(tabIndex == TAB_CARTOON);
        cartoonContent.setVisibility(tabIndex == TAB_CARTOON ? View.VISIBLE : View.INVISIBLE);

        sourceTab.setSelected(tabIndex == TAB_SOURCE);
        sourceContent.setVisibility(tabIndex == TAB_SOURCE ? View.VISIBLE : View.INVISIBLE);

        refreshTabTextColor();

        initPosition();

    }

    public void refreshTabTextColor() {
        bgTab.setTextColor(tabIndex == TAB_BACKGROUND ? colorOrange : colorGray);
        cartoonTab.setTextColor(tabIndex == TAB_CARTOON ? colorOrange : colorGray);
        sourceTab.setTextColor(tabIndex == TAB_SOURCE ? colorOrange : colorGray);
    }

    public Activity getActivity() {
        return self;
    }

    public void invalidateContainer() {
        centerContainer.invalidate();
    }

    /**
     * Returns only the last path segment of the grab file, for example "cut.png" from a path
     * ending in "/cut.png".
     */
    @Override
    public String getGrabCutFileName() {
        File file = new File(grabFilePath);
        return file.getName();
    }

    /**
     * Replaces the float image with the flipped bitmap and redraws both the float view and the
     * container.
     */
    @Override
    public void setFlipResult(Bitmap bitmap) {
        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bitmap);
        floatImageView.setImage(bmpDrawable);
        floatImageView.invalidate();
        centerContainer.invalidate();
    }

    @SuppressLint("NewApi")
    @Override
    public Mat getSourceMat(Size cvSize) {
        return floatImageView.getSourceMat(cvSize);
    }

    /**
     * Calls preBlending first so the push button and blending view are hidden and not drawn into
     * the capture. The ARGB_8888 bitmap matches the container, so a 1080 px square costs about 4.7
     * MB, and the caller receives a new bitmap each call.
     */
    @Override
    public Bitmap getScreenSnapshotResult() {
        self.preBlending();
        Bitmap bitmap =
                Bitmap.createBitmap(centerContainer.getWidth(), centerContainer.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        centerContainer.draw(canvas);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Needs a four-channel source such as the RGBA Mat made by Utils.bitmapToMat, because it reads
     * the alpha channel at index 3. THRESH_BINARY writes 255 where alpha is above 10 and 0
     * elsewhere, so alpha 11 becomes 255 and alpha 10 becomes 0.
     */
    private Mat genMaskMat(Mat source) {
        List<Mat> channels = new ArrayList<Mat>();
        Core.split(source, channels);// 分离通道
        Mat mask = new Mat();
        Imgproc.threshold(channels.get(3), mask, 10, 255, Imgproc.THRESH_BINARY);

        return mask;
    }

    /**
     * Setting movingVisible to false means the next touch on the container flips it back to true
     * and restores the controls.
     */
    @Override
    public void preBlending() {
        floatImageView.setVisibility(View.VISIBLE);
        floatImageView.hidePushButton();
        blendingView.setVisibility(View.INVISIBLE);
        movingVisible = false;
    }

    @Override
    public Rect getMaskRect(Mat mask) {
        // Works on a clone, so the caller's mask is left as passed in whatever calcCropRect does
        // to its input; the clone is released before returning.
        Mat clone = mask.clone();
        Rect rect = EffectUtil.calcCropRect(clone);
        clone.release();
        return rect;
    }

    /**
     * Shows the blended bitmap as the background and hides the float view, so only the blended
     * image stays on screen.
     */
    @Override
    public void postBlending(Bitmap bmp) {
        bgImage.setImageBitmap(bmp);
        floatImageView.setVisibility(View.INVISIBLE);
        hideBlendingView();
        self.blendingNumber = -1;
    }

    /**
     * The bitmap passed in must not be the one currently shown, because that one is recycled
     * first. Passing null, as the original choice does, leaves the background image empty.
     */
    public void changeBackground(Bitmap bmp) {
        Drawable oldDrawable = bgImage.getDrawable();
        if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) oldDrawable).getBitmap();
            bgImage.setImageDrawable(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        releaseBlendedMaskMat();
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
        bgImage.setImageDrawable(drawable);
        floatImageView.setVisibility(View.VISIBLE);
        floatImageView.hidePushButton();
        blendingView.setVisibility(View.INVISIBLE);
        centerContainer.invalidate();
        self.blendingNumber = -1;
    }

    /**
     * Uses the mask from an earlier blend when one exists; otherwise it derives a mask of the
     * requested size from a screen snapshot.
     */
    @Override
    public Mat getMaskMatForEffect(Size cvSize) {
        return blendedMaskMat != null ? blendedMaskMat : getScreenSnapshotMaskMat(cvSize);
    }

    /**
     * The listener and the dialog are created once and reused, so later calls only show the same
     * dialog again.
     */
    public void createColorController() {
        if (listener == null) {
            listener = new MyColorChangedListener();
        }

        if (colorDialog == null) {
            colorDialog = new ColorPickerDialog(self, "select background color", listener);
        }
        colorDialog.show();
    }

    /**
     * Same lazy flow as initBackgroundAdapter, with the cartoon list and the CARTOON type, so
     * clicks route to the "bc" bitmaps.
     */
    public void initCartoonAdapter() {
        if (cartoonAdapter == null) {
            cartoonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BackGroundItem item = cartoonAdapter.getItem(position);
                    backgroundClick(item.getIndex(), ProcessUtil.CARTOON);
                    cartoonAdapter.setSelectedItem(position);
                    cartoonAdapter.notifyDataSetChanged();
                }
            });

            Thread tr = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<BackGroundItem> filterList = ProcessUtil.getCartoonList(self);
                    Bitmap origBitmap = RuntimeCache.getResultIcon();
                    cartoonAdapter =
                            new BackgroundGridAdapter(ProcessActivity.this, 0, filterList, cartoonGrid, handler,
                                    origBitmap, ProcessUtil.CARTOON);
                    ProcessActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            android.widget.LinearLayout.LayoutParams params =
                                    (android.widget.LinearLayout.LayoutParams) cartoonGrid.getLayoutParams();
                            int cols = cartoonAdapter.getCount();
                            int height = RuntimeCache.getHotWidth() / 2;
                            params.width = height * cols;
                            cartoonGrid.setColumnWidth(height);
                            cartoonGrid.setNumColumns(cols);
                            cartoonGrid.setLayoutParams(params);
                            cartoonGrid.setAdapter(cartoonAdapter);
                        }
                    });
                }
            });
            tr.start();
        }
    }

    /**
     * Same lazy flow as initBackgroundAdapter, with the source list and the SOURCE type, so clicks
     * route to the "bs" bitmaps.
     */
    public void initSourceAdapter() {
        if (sourceAdapter == null) {
            sourceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BackGroundItem item = sourceAdapter.getItem(position);
                    backgroundClick(item.getIndex(), ProcessUtil.SOURCE);
                    sourceAdapter.setSelectedItem(position);
                    sourceAdapter.notifyDataSetChanged();
                }
            });

            Thread tr = new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<BackGroundItem> filterList = ProcessUtil.getSourceList(self);
                    Bitmap origBitmap = RuntimeCache.getResultIcon();
                    sourceAdapter =
                            new BackgroundGridAdapter(ProcessActivity.this, 0, filterList, sourceGrid, handler,
                                    origBitmap, ProcessUtil.SOURCE);
                    ProcessActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            android.widget.LinearLayout.LayoutParams params =
                                    (android.widget.LinearLayout.LayoutParams) sourceGrid.getLayoutParams();
                            int cols = sourceAdapter.getCount();
                            int height = RuntimeCache.getHotWidth() / 2;
                            params.width = height * cols;
                            sourceGrid.setColumnWidth(height);
                            sourceGrid.setNumColumns(cols);
                            sourceGrid.setLayoutParams(params);
                            sourceGrid.setAdapter(sourceAdapter);
                        }
                    });
                }
            });
            tr.start();
        }
    }

    @Override
    public Mat getMaskMat(Mat source) {
        return self.genMaskMat(source);
    }

    /**
     * After a blend, the background image already holds the composite and its bitmap is returned
     * itself, not a copy, so finish and changeBackground may later recycle it. Without a blend, a
     * new snapshot is returned.
     */
    @Override
    public Bitmap getResultBitmap() {
        if (blendedMaskMat != null) {
            Bitmap bitmap = null;
            Drawable drawable = bgImage.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            return bitmap;
        } else {
            return getScreenSnapshotResult();
        }
    }

    /**
     * May be null when the original background is selected.
     */
    @Override
    public Bitmap getBackgroundBitmap() {
        return bgBmp;
    }

    /**
     * Places the blending view away from the push button. For a float view 1000 px high, a button
     * bottom of 700 (past half) puts it at the top, and a bottom of 300 puts it at 1000 minus its
     * own height. This relies on lp.height being a fixed pixel size.
     */
    @Override
    public void actionDone() {
        int bottom = floatImageView.getPushButtonBottom();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) blendingView.getLayoutParams();
        if (bottom > floatImageView.getHeight() * 0.5) {
            lp.topMargin = 0;
        } else {
            lp.topMargin = floatImageView.getHeight() - lp.height;
        }
        blendingView.setLayoutParams(lp);
        showBlendingView();
        floatImageView.showPushButton();
    }

    /**
     * The blending view is offered only when a background bitmap exists.
     */
    public void showBlendingView() {
        if (bgBmp != null)
            blendingView.setVisibility(View.VISIBLE);
        else {
            blendingView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideBlendingView() {
        blendingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the blending view while the float view reports that an action has started; actionDone
     * shows it again.
     */
    @Override
    public void actionStart() {
        blendingView.setVisibility(View.INVISIBLE);
    }

    /**
     * For SOURCE and CARTOON, the item index picks a bitmap by name; for example, source index 3
     * loads "bs3" and cartoon index 3 loads "bc3". For the background type, the position is
     * compared with the BackGroundItem constants.
     */
    public void backgroundClick(int position, int type) {

        if (type == ProcessUtil.SOURCE) {
            int index = position;
            String name = "bs" + index;
            bgBmp = GetFilterBitmap.getEffectBitmap(self, name, false);
            changeBackground(bgBmp);
        } else if (type == ProcessUtil.CARTOON) {
            int index = position;
            String name = "bc" + index;
            bgBmp = GetFilterBitmap.getEffectBitmap(self, name, false);
            changeBackground(bgBmp);
        } else {
            // The gallery picker returns to onActivityResult with request code 2.
            if (position == BackGroundItem.gallery) {
                Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setType("image/*");
                /* 使用Intent.ACTION_GET_CONTENT这个Action */
                intent.setAction(Intent.ACTION_GET_CONTENT);
                /* 取得相片后返回本画面 */
                startActivityForResult(intent, 2);

            } else if (position == BackGroundItem.original) {
                bgBmp = null;
                changeBackground(bgBmp);
            } else if (position == BackGroundItem.pureColor) {
                createColorController();
            } else if (position == BackGroundItem.cartoon) {
                initCartoonAdapter();
                // Reveals the cartoon content without changing tabIndex, so the tab highlight
                // stays on background.
                cartoonContent.setVisibility(View.VISIBLE);
            } else if (position == BackGroundItem.source) {
                initSourceAdapter();
                // Same as the cartoon case: the source content is shown while tabIndex keeps its
                // value.
                sourceContent.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Converts the float image to an RGBA Mat, has EffectUtil build a flipped bitmap from it, and
     * releases the Mat before returning the new bitmap.
     */
    @Override
    public Bitmap doFlip() {

        Bitmap image = floatImageView.getImageBitmap();
        int width = image.getWidth();
        int height = image.getHeight();
        Mat mat = new Mat();
        Utils.bitmapToMat(image, mat);
        Bitmap flipped = EffectUtil.flipImage(mat, width, height);
        mat.release();
        return flipped;

    }

    /**
     * Posted with a 5 ms delay instead of run directly, so the reset runs after the current
     * message has finished.
     */
    public void initPosition() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scroll.scrollTo(0, 0);
            }
        }, 5);
    }

    /**
     * Loads the image at the result path of the first SelectModel argument, applies the filter
     * type from the constructor, and stores the result on the main thread.
     */
    public class DoFilterTask extends AsyncTask<SelectModel, Void, Bitmap> {
        private int position;
        private int filterType;

        public DoFilterTask(int position, int type) {
            this.position = position;
            filterType = type;
        }

        @Override
        protected Bitmap doInBackground(SelectModel... params) {
            Log.i("filter task", "start do filter:" + position);
            Bitmap image = RuntimeImageLoader.getBitmapByPath(params[0].getResultPath());
            Bitmap result = PictureProcessor.getFilterBitmap(image, filterType);

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap value) {
            Log.i("filter task", "finish do filter:" + position);
            // A position at or past the end appends the bitmap. For example, with 2 bitmaps
            // stored, position 5 lands at index 2. Otherwise the bitmap is inserted at the
            // position, shifting later entries right.
            if (currentBitmaps.size() <= position) {
                currentBitmaps.add(value);
            } else {
                currentBitmaps.add(position, value);
            }
            // Unlike EffectTask, this does not touch the progress bar.
            taskSet.remove(this);
        }
    }

    public class EffectTask extends AsyncTask<Integer, Void, Bitmap> {
        private int position;
        private EffectHelper processHelper;
        private int effectType;
        private Bitmap pre;

        public EffectTask(int position, EffectHelper p, int type, Bitmap pre) {
            this.position = position;
            processHelper = p;
            effectType = type;
            this.pre = pre;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Returns early if cancelled before the work starts.
            if (isCancelled())
                return null;
            return processHelper.processOtherImage(position);
        }

        @Override
        protected void onPostExecute(Bitmap value) {
            // Only results from tasks that are not cancelled are stored. The progress bar hides
            // once the last pending task has removed itself.
            if (!isCancelled()) {
                if (currentBitmaps.size() <= position) {
                    currentBitmaps.add(value);
                } else {
                    currentBitmaps.add(position, value);
                }
                taskSet.remove(this);
                if (taskSet.isEmpty()) {
                    loadingProgress.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public class MyColorChangedListener implements OnColorChangedListener {
        @Override
        public void colorChanged(Object source, ColorChooserType type, int color) {
            // Each color change builds a new MAX_SIZE square RGB_565 bitmap filled with the color.
            // changeBackground then recycles the previous background bitmap.
            Bitmap bmp = Bitmap.createBitmap(GrabCutApplication.MAX_SIZE, GrabCutApplication.MAX_SIZE, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(color);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            bgBmp = bmp;
            changeBackground(bgBmp);
        }
    }

}
