/*
 * Shows a picture for masking and sends the masked result on to a follow-up screen. LoadCover
 * reads the image at the path given in the launching intent on a background task, turns it into an
 * OpenCV Mat and hands it to the MaskCanvas, which reports busy, idle and history changes back
 * through drawHandler. Toolbar clicks pick a canvas paint mode or switch between drawing and
 * pan/zoom; in pan/zoom the ScaleableView moves the frame container through the delegate
 * callbacks. The cut action saves the canvas's grab-cut result and opens ProcessActivity, the
 * erase action inpaints the masked area and opens EraseProcessActivity, and a result from either
 * screen closes this one or reloads the cover.
 */
package com.velneria.technologies.general.FotoCut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velneria.technologies.general.FotoCut.util.GrabCutCache;
import com.velneria.technologies.general.FotoCut.view.ui.MaskCanvas;
import com.velneria.technologies.general.FotoCut.view.ui.MaskCanvasDelegate;
import com.velneria.technologies.general.FotoCut.view.ui.ScaleableView;
import com.velneria.technologies.general.SnowCommon.cache.RuntimeImageLoader;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.view.dialog.ProcessingDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class GrabCutActivity extends Activity implements View.OnClickListener,
        MaskCanvasDelegate {
    /**
     * Target length for the shorter image side in calcScaleRatio.
     */
    public static int MAX_GRAB_SIZE = 280;

    private Mat sourceBGRMat;

    /**
     * Bitmap last decoded by LoadCover; it is shown in coverImage and recycled by clearActivity on
     * finish.
     */
    private Bitmap currentCover;

    // 容器
    private FrameLayout container;
    /**
     * Outer frame whose height onCreate sets to the screen width, making a square preview;
     * LoadCover reads that height to derive xRatio and yRatio.
     */
    private View container_c;
    // 背景图片
    private ImageView coverImage;
    // 画布
    private MaskCanvas canvas;
    // ProgressBar
    private ProgressBar loadingProgress;

    // 路径
    private String imagePath;


    /**
     * Preview size divided by image size on each axis, set in LoadCover; a 1080-pixel frame and a
     * 720x960 image give xRatio 1.5 and yRatio 1.125. Both go to the next screen with the image
     * path.
     */
    private float xRatio = 1, yRatio = 1;

    /**
     * Same object as this, for use inside anonymous Runnables where this would mean the Runnable.
     */
    private GrabCutActivity self = this;
    /**
     * Set true for paint modes 0 and 2 and false for modes 1 and 3 in onClick.
     */
    private boolean needProcess = false;
    /**
     * Messages from the canvas: MSG_BUSY shows the spinner, MSG_IDLE hides it, and MSG_HISTORY
     * turns undo on only when the canvas reports at least one history step. Other codes are
     * ignored.
     */
    public Handler drawHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MaskCanvas.MSG_BUSY: {
                    loadingProgress.setVisibility(View.VISIBLE);
                    break;
                }
                case MaskCanvas.MSG_IDLE: {
                    loadingProgress.setVisibility(View.INVISIBLE);
                    break;
                }
                case MaskCanvas.MSG_HISTORY: {
                    int count = canvas.getHistoryCount();
                    if (count >= 1) {
                        undoBtn.setEnabled(true);
                    } else {
                        undoBtn.setEnabled(false);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    // Button
    private View backBtn, changeBgBtn, drawBtn, eraseBtn, drawpBtn, erasepBtn, undoBtn;
    /**
     * Toggle pair for draw mode and move mode; editMode records which one is active.
     */
    private View modelDraw, modelMove;
    /**
     * Panels shown in draw mode (grab_control) and in move mode (message_control).
     */
    private View grab_control, message_control;

    /**
     * Overlay shown only in move mode; it is given the container and the canvas so its gestures
     * can pan and scale them.
     */
    private ScaleableView touchableView;

    /**
     * Only acts when the canvas reports a selection, otherwise it just shows a hint toast. The
     * grab-cut result is built and saved on a new thread, and the spinner stays visible until the
     * Runnable posted back to the main thread starts ProcessActivity.
     */
    public void clickNext() {
        if (!canvas.isChoose()) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.changebg, 300);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The Mat is released as soon as its pixels are copied into the bitmap.
                    Mat resultMat = canvas.generateGrabCutResult();
                    Bitmap resultBitmap =  Bitmap.createBitmap(resultMat.cols(), resultMat.rows(),
                            Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(resultMat, resultBitmap);
                    // 应该选择质量最高的
                    resultMat.release();
                    File tempFile = new File(imagePath);
                    // The image name must contain a dot, since lastIndexOf returns -1 otherwise
                    // and substring then throws; "IMG_1.jpg" becomes "IMG_1_grab.png".
                    int index = tempFile.getName().lastIndexOf(".");
                    String name = tempFile.getName().substring(0, index);
                    name += "_grab.png";
                    final String path = CameraHelper.getInternalGrabFolderPath() + File.separator
                            + name;
                    FileOutputStream out;
                    // A failed write is only logged, and ProcessActivity is still started with the
                    // path.
                    try {
                        out = new FileOutputStream(path);
                        resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // drawHandler was created on the main thread, so posting to it moves the
                    // Activity start and the spinner change off the worker thread.
                    drawHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(GrabCutActivity.this, ProcessActivity.class);
                            intent.putExtra("imagePath", path);
                            intent.putExtra("xRatio", xRatio);
                            intent.putExtra("yRatio", yRatio);
                            startActivityForResult(intent, 1);
                            loadingProgress.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Same selection gate as clickNext. On a selection, inPaint runs on a new thread, and the base
     * name it returns rebuilds the two file paths it writes; these go to EraseProcessActivity with
     * the ratios and the original image path.
     */
    public void toEraseProcess() {
        if (!canvas.isChoose()) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.eraser, 300);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
            // 开启线程
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    final String baseName = self.inPaint();
                    // These names must match the ones inPaint builds; inPaint returns before its
                    // own second thread has finished writing the "_inpaint_clear" file.
                    final String path = RuntimeCache.getCurrentInternalImageFolder()
                            + File.separator + baseName + "_inpaint.png";
                    final String clearPath = RuntimeCache.getCurrentInternalImageFolder()
                            + File.separator + baseName + "_inpaint_clear.png";

                    drawHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(self, EraseProcessActivity.class);
                            intent.putExtra("imagePath", path);
                            intent.putExtra("clearImagePath", clearPath);
                            intent.putExtra("xRatio", xRatio);
                            intent.putExtra("yRatio", yRatio);
                            intent.putExtra("oriImagePath", self.imagePath);
                            loadingProgress.setVisibility(View.INVISIBLE);
                            startActivityForResult(intent, 1);
                        }
                    });
                }

            };
            new Thread(r).start();
        }
    }

    /**
     * Full-size four-channel Mat of the cover, rebuilt by LoadCover; inPaint resizes its result to
     * this size and clones it as the base of the composite.
     */
    private Mat sourceMat;

    /**
     * Fills the canvas's inpaint mask by Telea inpainting (radius 3) on the scaled source, scales
     * the result up to sourceMat's size and copies it over a clone of sourceMat only where
     * GrabCutCache.originalMask is set, then saves "<base>_inpaint.png". A second thread then
     * blanks the originalMask area, tints the diffMask area, saves "<base>_inpaint_clear.png" and
     * releases the composite. Returns the image name without its extension.
     */
    private String inPaint() {

        Mat mask = canvas.getInpaintMask();
        Mat result = new Mat();
        Photo.inpaint(canvas.getScaledSourceMat(), mask, result, 3, Photo.INPAINT_TELEA);
        // Adds the fourth channel so the result has the same channel count as sourceMat for the
        // masked copy.
        Imgproc.cvtColor(result, result, Imgproc.COLOR_BGR2BGRA);

        // 将图片原始大小与内部大小进行比照
        Imgproc.resize(result, result, sourceMat.size());
        Mat resultLarger;
        // 得到相对更遗较大的图片
        resultLarger = sourceMat.clone();
        // Pixels where originalMask is zero keep the source values; only masked pixels take the
        // inpainted ones.
        result.copyTo(resultLarger, GrabCutCache.originalMask);
        result.release();
        mask.release();

        Bitmap resultBitmap =  Bitmap.createBitmap(resultLarger.cols(),
                resultLarger.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(resultLarger, resultBitmap);
        // 应该选择质量最高的
        File tempFile = new File(imagePath);
        int index = tempFile.getName().lastIndexOf(".");
        final String pureName = tempFile.getName().substring(0, index);
        final String name = pureName + "_inpaint.png";
        final String path = RuntimeCache.getCurrentInternalImageFolder()
                + File.separator + name;
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The second thread takes over fResult and releases it when done, so it must not be used
        // here afterwards.
        final Mat fResult = resultLarger;

        new Thread(new Runnable() {

            @Override
            public void run() {
                // originalMask is cleared first, so where diffMask overlaps it the tint from the
                // next line wins; the tint's fourth value, 128, fills the alpha channel.
                fResult.setTo(Scalar.all(0), GrabCutCache.originalMask);
                fResult.setTo(new Scalar(100, 0, 44, 128), GrabCutCache.diffMask);

                Bitmap resultBitmap = Bitmap.createBitmap(fResult.cols(), fResult.rows(),
                        Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(fResult, resultBitmap);
                // 应该选择质量最高的
                final String name = pureName + "_inpaint_clear.png";
                final String path = RuntimeCache.getCurrentInternalImageFolder()
                        + File.separator + name;
                FileOutputStream out;
                try {
                    out = new FileOutputStream(path);
                    resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fResult.release();
            }
        }).start();
        return pureName;
    }

    /**
     * Requires an "imagePath" extra, since getExtras() is dereferenced directly. Views and
     * listeners are wired before LoadCover starts, and the canvas has no source Mat until that
     * task finishes; setSelectStatus(0) matches paint mode 0, whose button is preselected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示布局
        setContentView(R.layout.activity_grab_cut_main);
        imagePath = this.getIntent().getExtras().getString("imagePath");
        processDialog = new ProcessingDialog(this);
        backBtn = findViewById(R.id.anim_area_back);
        changeBgBtn = findViewById(R.id.perfrom_cut);
        coverImage = findViewById(R.id.anim_cover_image);
        container_c = findViewById(R.id.image_show_frame_container);
        container = findViewById(R.id.image_show_frame);
        touchableView = findViewById(R.id.touchable_view);
        modelDraw = findViewById(R.id.model_draw);
        modelMove = findViewById(R.id.model_move);
        grab_control = findViewById(R.id.grab_control);
        message_control = findViewById(R.id.msg_control);
        message_control.setVisibility(View.GONE);
        modelDraw.setSelected(true);
        loadingProgress = findViewById(R.id.animated_loading);
        canvas = findViewById(R.id.maskCanvas_1);
        canvas.setDelegate(self);
        drawBtn = findViewById(R.id.anim_draw);
        eraseBtn = findViewById(R.id.anim_erase);
        drawpBtn = findViewById(R.id.anim_draw_p);
        erasepBtn = findViewById(R.id.anim_erase_p);
        undoBtn = findViewById(R.id.undo);
        undoBtn.setEnabled(false);
        // The cast requires container_c's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container_c.getLayoutParams();
        lp.height = RuntimeCache.getScreenW();
        container_c.setLayoutParams(lp);
        modelDraw.setOnClickListener(this);
        modelMove.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        changeBgBtn.setOnClickListener(this);
        drawBtn.setOnClickListener(this);
        eraseBtn.setOnClickListener(this);
        drawpBtn.setOnClickListener(this);
        erasepBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        findViewById(R.id.perform_erase).setOnClickListener(this);
        drawpBtn.setSelected(true);
        // The handler must be in place before the canvas sends messages; undo stays disabled until
        // the first MSG_HISTORY.
        canvas.setpHandler(drawHandler);
        LoadCover task = new LoadCover(0);
        task.execute();
        setSelectStatus(0);
    }

    /**
     * Scale that brings the shorter side to MAX_GRAB_SIZE: 560x840 gives 280/560 = 0.5; equal
     * sides use height.
     */
    private double calcScaleRatio(int width, int height) {
        double scale;
        if (width < height) {
            scale = (MAX_GRAB_SIZE + 0.0) / (width + 0.0);
        } else {
            scale = (MAX_GRAB_SIZE + 0.0) / (height + 0.0);
        }
        return scale;
    }

    /**
     * Recycles the cover bitmap; finish calls it before releasing the Mats.
     */
    private void clearActivity() {
        if (currentCover != null) {
            currentCover.recycle();
        }
        currentCover = null;
    }

    /**
     * Paint modes map as anim_draw_p 0, anim_draw 1, anim_erase_p 2 and anim_erase 3; the button
     * highlight is read back from canvas.getPaintMode() rather than from the value just set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.anim_area_back) {
            this.finish();
        } else if (v.getId() == R.id.perfrom_cut) {
            clickNext();
        } else if (v.getId() == R.id.perform_erase) {
            toEraseProcess();
        } else if (v.getId() == R.id.anim_draw) {
            canvas.setPaintMode(1);
            needProcess = false;
            setSelectStatus(canvas.getPaintMode());
        } else if (v.getId() == R.id.anim_erase) {
            canvas.setPaintMode(3);
            needProcess = false;
            setSelectStatus(canvas.getPaintMode());
        } else if (v.getId() == R.id.anim_draw_p) {
            canvas.setPaintMode(0);
            needProcess = true;
            setSelectStatus(canvas.getPaintMode());
        } else if (v.getId() == R.id.anim_erase_p) {
            canvas.setPaintMode(2);
            needProcess = true;
            setSelectStatus(canvas.getPaintMode());
        } else if (v.getId() == R.id.undo) {
            canvas.undo();
        } else if (v.getId() == R.id.model_draw) {
            switchModelDraw();
        } else if (v.getId() == R.id.model_move) {
            switchModelMove();
        }
    }

    /**
     * The early return keeps the slide-in animation from replaying while already in draw mode.
     */
    private void switchModelDraw() {
        if (editMode == 0) return;
        editMode = 0;
        modelDraw.setSelected(true);
        modelMove.setSelected(false);
        touchableView.setVisibility(View.GONE);
        message_control.setVisibility(View.GONE);
        grab_control.setVisibility(View.VISIBLE);
        Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        grab_control.startAnimation(bottomIn);
        // Undo is turned on here whatever the history count, until the next MSG_HISTORY message
        // updates it.
        undoBtn.setEnabled(true);
    }

    /**
     * Shows the overlay and points it at the container and canvas, hides the drawing tools and
     * disables undo while moving.
     */
    private void switchModelMove() {
        if (editMode == 1) return;
        editMode = 1;
        modelDraw.setSelected(false);
        modelMove.setSelected(true);
        touchableView.setVisibility(View.VISIBLE);
        touchableView.setEffectView(container);
        message_control.setVisibility(View.VISIBLE);
        touchableView.setCanvas(canvas);
        Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        grab_control.startAnimation(bottomOut);
        grab_control.setVisibility(View.GONE);
        undoBtn.setEnabled(false);
    }

    /**
     * Selects exactly one tool button for status 0 to 3; any other value clears all four.
     */
    public void setSelectStatus(int status) {
        eraseBtn.setSelected(status == 3);
        drawpBtn.setSelected(status == 0);
        erasepBtn.setSelected(status == 2);
        drawBtn.setSelected(status == 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        return super.onKeyDown(keyCode, e);
    }

    /**
     * RESULT_OK for request 0, or result 1 for request 1, passes the result up and closes. Any
     * other combination shows the spinner and reloads the cover with LoadCover(1), which rebuilds
     * sourceMat and the canvas's source.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if( requestCode == 0 ) {
                this.setResult(Activity.RESULT_OK);
                this.finish();
                return;
            }
        }  else if (resultCode == 1) {
            if( requestCode == 1 ) {
                this.setResult(1);
                this.finish();
                return;
            }
        }
        loadingProgress.setVisibility(View.VISIBLE);
        LoadCover task = new LoadCover(1);
        task.execute();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the image off the main thread, then on the main thread installs it as cover,
     * sourceMat and canvas source.
     */
    public class LoadCover extends AsyncTask<Void, Void, Bitmap> {
        int type  = 0;

        public LoadCover(int type) {
            this.type = type;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap image = RuntimeImageLoader.getBitmapByPath(imagePath);
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap value) {
            // 关闭提示框
            loadingProgress.setVisibility(View.INVISIBLE);

            // A null decode leaves the earlier cover, Mat and ratios as they were; only the
            // spinner is hidden.
            if (value != null) {
                currentCover = value;
                coverImage.setImageBitmap(currentCover);
                // The earlier sourceMat is released before it is replaced.
                if (sourceMat != null) {
                    sourceMat.release();
                }
                sourceMat = new Mat();
                Utils.bitmapToMat(currentCover, sourceMat);
                ViewGroup.LayoutParams layoutParams = container_c.getLayoutParams();
                // The frame height, set to the screen width in onCreate, is used as the display
                // extent for both axes.
                float width = layoutParams.height;
                xRatio = width / sourceMat.cols();
                yRatio = width / sourceMat.rows();
                canvas.setSourceMat(sourceMat);
            }
        }
    }

    /**
     * Releases the bitmap, canvas and Mats, then sets result code 1 with an empty Intent on every
     * call, replacing any result set just before.
     */
    @Override
    public void finish() {
        clearActivity();
        canvas.destroy();
        if (sourceBGRMat != null) {
            sourceBGRMat.release();
            sourceBGRMat = null;
        }
        if (sourceMat != null) {
            sourceMat.release();
            sourceMat = null;
        }
        Intent intent = new Intent();
        setResult(1, intent);
        super.finish();
        System.gc();
    }

    /**
     * Busy whenever the spinner is visible, whether this class or a MSG_BUSY message showed it.
     */
    @Override
    public boolean isBusy() {
        return loadingProgress.getVisibility() == View.VISIBLE;
    }

    @Override
    public View getViewContainer() {
        return container;
    }

    /**
     * Container position captured just before the latest translate; resetViewContainerTranslate
     * returns to it.
     */
    private float origX = 0.0f, origY = 0.0f;

    /**
     * 0 is draw mode and 1 is move mode.
     */
    private int editMode = 0;

    private Dialog processDialog;

    /**
     * Offsets are added to the current position, so calls accumulate: two calls with 10 move the
     * container 20 pixels, while a reset undoes only the last call.
     */
    @Override
    public void setViewContainerTranslate(float xScale, float yScale) {
        origX = container.getX();
        origY = container.getY();
        container.setX(origX + xScale);
        container.setY(origY + yScale);
    }

    /**
     * Scales both axes equally around a pivot given in the container's own coordinates.
     */
    public void setViewContainerScale( int center_x, int center_y, float scale) {
        container.setPivotX( center_x );
        container.setPivotY( center_y );
        container.setScaleX( scale );
        container.setScaleY( scale );
    }

    @Override
    public void resetViewContainerTranslate() {
        container.setX(origX);
        container.setY(origY);
    }

    @Override
    public void onStop() {
        super.onStop();
        System.gc();
    }
}
