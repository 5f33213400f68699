/*
 * Runs a camera screen that tracks faces in each preview frame, draws stickers over them, applies
 * GPU filters and records video. Camera frames arrive through onFrame and are parked in
 * pendingFrame; the frame ticker's onTick takes the newest one, converts it from YUV to ARGB, runs
 * face tracking and hands the result to frameProcessor, which draws face covers and asks the GL
 * view to render. The camera is reopened through resumeCamera in onResume and closed in onPause,
 * and onCameraOpened fills in the frame size, rotation and mirror values that every later frame
 * step reads. The sticker, filter and category panels are built once in onCreate, and their clicks
 * load stickers into the renderer or swap the view's filter.
 */
package com.velvitra.app.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.adapter.ImageListAdapter;
import com.velvitra.app.adapter.StickerCategoryPagerAdapter;
import com.velvitra.app.adapter.StickerListAdapter;
import com.velvitra.app.adapter.StickerSelectionHub;
import com.velvitra.app.adapter.StickerTitleAdapter;
import com.velvitra.cache.ByteBlock;
import com.velvitra.cache.IntBlock;
import com.velvitra.cache.IntBufferPool;
import com.velvitra.camera.AspectRatio;
import com.velvitra.camera.CameraWrapper;
import com.velvitra.camera.CameraSource;
import com.velvitra.camera.FadeAnimator;
import com.velvitra.camera.FrameTicker;
import com.velvitra.camera.detect.FaceDetector;
import com.velvitra.encoder.AudioEncoder;
import com.velvitra.encoder.Encoder;
import com.velvitra.encoder.Muxer;
import com.velvitra.encoder.VideoEncoder;
import com.velvitra.filter.FilterChangeListener;
import com.velvitra.filter.gpu.FilterFactory;
import com.velvitra.filter.gpu.GPUFilter;
import com.velvitra.network.ApiManager;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.sticker.record.VideoRecorder;
import com.velvitra.sticker.render.FileUtils;
import com.velvitra.sticker.render.StickerCallback;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.AssetFileUtils;
import com.velvitra.utils.DensityUtil;
import com.velvitra.utils.PrefUtils;
import com.velvitra.utils.ToastUtils;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton2;
import com.velvitra.view.RecordProgressBar;
import com.faceswap.sticker.R;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The listener interfaces tie it to sticker selection, camera state and frames, ticks, filter
 * changes and record button events; each is registered on an object created in onCreate or
 * setupPanels.
 */
public class MainActivityG2 extends BaseActivity
        implements StickerSelectionHub.StickerSelectionListener, CameraSource.StateListener,
        CameraSource.FrameListener, FrameTicker.TickListener, FilterChangeListener, RecordProgressBar.RecordListener {
    @BindView(R.id.sticker_list)
    HorizontalListView mStickerListView;

    @BindView(R.id.filter_list)
    HorizontalListView mFilterListView;

    @BindView(R.id.vp_category)
    ViewPager vpCategory;

    @BindView(R.id.hlv_sticker_category)
    HorizontalListView hlvStickerCategory;

    @BindView(R.id.top_toolbar)
    ViewGroup mTopToolbar;

    @BindView(R.id.bottom_toolbar)
    ViewGroup mBottomToolbar;

    @BindView(R.id.layout_category)
    RelativeLayout layoutCategory;

    @BindView(R.id.btn_back)
    ImageButton mBtnBack;

    @BindView(R.id.btn_ad)
    ImageButton mBtnAd;

    @BindView(R.id.btn_sticker_store)
    ImageButton mStickerStore;

    @BindView(R.id.btn_camera_switch)
    ImageButton mBtnCameraSwitch;

    @BindView(R.id.btn_filter)
    ImageButton mBtnFilter;

    @BindView(R.id.btn_aspect_ratio)
    ImageButton mBtnAspectRatio;

    @BindView(R.id.btn_beauty)
    ImageButton mBtnBeauty;

    @BindView(R.id.btn_record)
    RecordButton2 mBtnRecord;

    /**
     * Ratio names from AspectRatio.getSupportedRatios, refilled on each camera open; it stays null
     * until then, and switchAspectRatio returns early while it is null.
     */
    private String[] aspectRatios;
    private Activity activity;
    private CameraGLSurfaceView2 cameraView;

    private CameraWrapper cameraController;
    private FrameTicker frameTicker;

    /**
     * Preview width and height of the open camera, plus the rotation and mirror values passed to
     * the YUV conversion; all four are zero until onCameraOpened runs.
     */
    private int frameWidth;
    private int frameHeight;
    private int previewRotation;
    private int previewMirror;

    private List<StickerListAdapter.StickerItem> stickerItems;
    private StickerListAdapter stickerAdapter;
    private ImageListAdapter filterAdapter;
    private StickerTitleAdapter categoryAdapter;

    private IntBufferPool bufferPool;

    /**
     * Created lazily by ensureStickerRenderer and null before that, so callers outside the frame
     * path check it before use.
     */
    private FileUtils stickerRenderer;
    /**
     * Shared between threads: replaced from the renderer's mode callback and used for tracking in
     * onTick, both while holding the activity's lock.
     */
    private FaceDetector faceAligner;

    private StickerSelectionHub stickerClickHandler;
    private List<StickerCategoryEntity> stickerCategories;
    private StickerCategoryPagerAdapter categoryPagerAdapter;

    /**
     * Static, so every instance of this screen hands the same recorder to the view in onCreate.
     */
    private static VideoRecorder sharedRecorder = new VideoRecorder();

    private Muxer videoRecorder;
    private FadeAnimator focusIndicator;

    private Runnable pendingFocusTask;
    private Bitmap coverBitmap;
    /**
     * One-slot handoff between onFrame and onTick, guarded by the activity's lock; it holds only
     * the newest frame not yet processed.
     */
    private volatile ByteBlock pendingFrame;

    long lastFrameTime = System.currentTimeMillis();

    /**
     * True after the first onCameraOpened following creation or a ratio switch; it gates one-time
     * layout work there and every call of focusAt.
     */
    private boolean cameraStarted = false;
    /**
     * Set on the UI side by a short recording or a photo, and cleared by frameProcessor on the
     * ticker's thread.
     */
    private boolean snapshotPending = false;
    private boolean beautyEnabled = true;
    /**
     * Only grows; switchAspectRatio takes it modulo the number of ratios, so with three ratios
     * successive clicks pick entries 1, 2, 0, 1 and so on.
     */
    private int ratioIndex = 0;

    /**
     * Builds the renderer once, seeded with stickerItems.get(1), the first entry after the "none"
     * item placed at index 0 in setupPanels, so the list needs at least two items. It is
     * synchronized on the activity so the camera-open path and the frame path cannot both create
     * one.
     */
    private synchronized void ensureStickerRenderer() {
        if (stickerRenderer == null) {
            StickerListAdapter.StickerItem firstSticker = stickerItems.get(1);
            stickerRenderer =
                    new FileUtils(getApplicationContext(), null, frameWidth, firstSticker.path,
                            cameraView, frameHeight, frameWidth, firstSticker.isLocal);
            // When the renderer changes mode, the tracker is replaced by the instance for the
            // matching alignment method; taking the activity's lock keeps the swap from landing in
            // the middle of a track call in onTick.
            stickerRenderer.setCallback(new StickerCallback() {
                @Override
                public void onModeChanged(boolean isSDM) {
                    synchronized (MainActivityG2.this){
                        if (isSDM) {
                            faceAligner = FaceDetector.getInstance(getApplicationContext(), FaceSDK.AlignMethodType.SDM_7PTS);
                        } else {
                            faceAligner = FaceDetector.getInstance(getApplicationContext(), FaceSDK.AlignMethodType.CDNN);
                        }
                    }
                }
            });
        }
    }

    /**
     * Latest tracking result, written in onTick under the activity's lock and read by
     * frameProcessor right after; null until the first tracked frame.
     */
    public static FaceInfo[] faceInfos;
    /**
     * Runs on the frame ticker's thread, from onTick. It draws face covers into a new
     * full-frame bitmap and then pushes it to the view.
     */
    private Runnable frameProcessor = new Runnable() {
        @Override
        public void run() {
            ensureStickerRenderer();
            // A new bitmap the size of the preview is allocated on every frame before the renderer
            // draws the covers into it.
            coverBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
            stickerRenderer.drawFaces(faceInfos, coverBitmap, frameWidth, frameHeight, true);

            // A pending snapshot, set by a short recording or by a photo, makes this frame share a
            // snapshot instead of being rendered, and it applies to this one frame only.
            if (snapshotPending) {
                snapshotPending = false;
                cameraView.shareSnapshot(MainActivityG2.this);
            } else {
                if (coverBitmap != null) cameraView.setFaceCoverBitmap(coverBitmap);
                cameraView.setFaceInfos(faceInfos);
                cameraView.requestRender();
            }
        }
    };

    private int[] unusedIntArray = null;
    private StateHolder stateHolder = null;

    private boolean filterPanelShown = false;
    /**
     * Links the recording encoders to the view: once the video encoder is prepared the view is
     * given it, and it is taken away when that encoder stops; other encoders are ignored here.
     */
    private final Encoder.Listener recordListener = new Encoder.Listener() {
        @Override
        public void onPrepared(Encoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(Encoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder(null);
            }
        }
    };

    public class StateHolder {

        public StateHolder() {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_face_tracker);
        // Binding must come before setupPanels, which uses the bound list views and buttons.
        ButterKnife.bind(this);
        cameraView = (CameraGLSurfaceView2) findViewById(R.id.face_camera_preview);

        // Pool capacity of 4 * 1024 * 1024 = 4194304 ints, reused for per-frame pixel buffers.
        bufferPool = new IntBufferPool(4 * 1024 * 1024);
        setupPanels();

        // The camera wrapper and ticker get their listeners here, but nothing starts until
        // onResume calls resumeCamera.
        cameraController = new CameraWrapper(activity, cameraView);
        cameraController.setFrameListener(this);
        cameraController.setStateListener(this);
        frameTicker = new FrameTicker(this);
        faceAligner = new FaceDetector(getApplicationContext());

        cameraView.initView(sharedRecorder);

        cameraView.setFilterChangeListener(this);
        focusIndicator = new FadeAnimator(findViewById(R.id.focus_iv));
        // Every touch event on the preview, moves included, calls focusAt, whose debounce keeps
        // only the last one; y is shifted by the view's top so the same point goes to both the
        // focus indicator and the camera. Returning false leaves the event to the view's own
        // handling.
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusAt(event.getX(), event.getY() + cameraView.getTop());
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        // The view's cover bitmap is reset before the camera restarts; the next processed frame
        // sets a fresh one.
        cameraView.setFaceCoverBitmap(null);
        super.onResume();
        if (stickerRenderer != null) {
            stickerRenderer.resume();
        }
        resumeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseCamera();
    }

    public void resumeCamera() {
        // Passes the facing already in use back to setCameraFacing; this method relies on that
        // call to reopen the camera, then restarts the ticker so onTick consumes frames again.
        cameraController.setCameraFacing(cameraController.getCameraFacing());
        frameTicker.start();
    }

    public void pauseCamera() {
        // Used by onPause and by switchAspectRatio, which calls resumeCamera right after to reopen
        // with the new ratio.
        cameraController.close();
        frameTicker.stop();
        cameraView.setCameraOpenStatus(false);
        if (stickerRenderer != null) {
            stickerRenderer.pause();
        }
    }

    public void releaseCamera() {
        // Pausing first means the camera is closed and the ticker stopped before either is
        // destroyed or released.
        pauseCamera();
        cameraController.destroy();
        frameTicker.release();
        if (stickerRenderer != null) {
            stickerRenderer.release();
        }
    }

    @Override
    public void onCameraOpened(final CameraSource source) {
        // Read on every open, not only the first, so the frame path always uses the current
        // camera's size and orientation.
        frameHeight = source.getPreviewHeight();
        frameWidth = source.getPreviewWidth();
        previewRotation = source.getMirrorAngle();
        previewMirror = source.getMirrorFlag();
        aspectRatios = AspectRatio.getSupportedRatios();
        // Layout, button visibility, renderer resizing and the fade-in run only on the first open
        // after creation or after switchAspectRatio clears cameraStarted; an ordinary pause and
        // resume skips them.
        if (!cameraStarted) {
            cameraStarted = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because it changes layout params and button images.
                    applyAspectRatio(source.getAspectRatio());

                    if (aspectRatios.length > 1) {
                        mBtnAspectRatio.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (stickerRenderer != null) {
                stickerRenderer.setFrameSize(frameHeight, frameWidth);
            }
            // The preview fades from alpha 0 to 1 over 100 ms, starting 100 ms after the open;
            // switchAspectRatio faded it out before reopening.
            cameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeView(cameraView, 100, 0, 1);
                }
            }, 100);
        }
        // 150 ms after every open, the ratio button is enabled again (switchAspectRatio and
        // onRecordStart disable it) and the view is told the camera is open.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnAspectRatio.setEnabled(true);
                    }
                });
                cameraView.setCameraOpenStatus(true);
            }
        }, 150);

        // Creates the renderer here if no frame has done so yet; on later opens it already exists
        // and this returns at once.
        ensureStickerRenderer();

        // After 800 ms a focus at the preview's centre is requested; by then cameraStarted is
        // true, which focusAt requires.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusAt(cameraView.getWidth() / 2,
                        cameraView.getHeight() / 2 + cameraView.getTop());
            }
        }, 800);
    }

    @Override
    public void onCameraError(CameraSource source, int errorCode, Object payload) {
    }

    @Override
    public void onFrame(ByteBlock frame, int width, int height, CameraSource source) {

        // Latest frame wins: if the ticker has not taken the previous frame yet, that frame is
        // recycled and replaced, so a slow tick drops frames rather than queueing them.
        synchronized (this) {
            if (pendingFrame != null) {
                pendingFrame.recycle();
            }
            pendingFrame = frame;
        }
    }

    @Override
    public void onFilterChanged(int filterIndex) {
        // Keeps the filter list's highlight in step when the view itself reports a filter change.
        filterAdapter.setSelectedPosition(filterIndex);
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelected(View sender, Object data) {
        StickerDetailEntity stickerEntity = (StickerDetailEntity) data;
        if (stickerEntity.isNone()) {
            if (stickerRenderer != null) stickerRenderer.clearSticker();
        } else if (stickerEntity.getDownStatus() == StickerDetailEntity.DOWNLOADED && stickerRenderer != null) {
            stickerRenderer.loadSticker(stickerEntity.getN());
        }
    }

    @Override
    public void onSelectedByName(View sender, Object data) {
    }

    @Override
    public void onTick(FrameTicker ticker) {
        // Set on every tick, whether or not a frame was waiting.
        lastFrameTime = System.currentTimeMillis();

        ByteBlock frame;
        // The frame is taken and the slot emptied under the lock, so onFrame cannot recycle this
        // frame while it is being processed.
        synchronized (this) {
            frame = pendingFrame;
            pendingFrame = null;
        }
        if (frame != null) {
            byte[] data = frame.getData();
            // Pixel count is height times width, matching the ARGB output of the YUV conversion. A
            // 640x480 preview needs 307200 ints, and the pool was sized at 4M ints in onCreate.
            IntBlock buffer = bufferPool.obtain(frameHeight * frameWidth);
            int[] output = buffer.getData();
            // Fills the pooled int buffer from the YUV preview bytes, applying the rotation and
            // mirror values read in onCameraOpened.
            FaceSDK.getARGBFromYUVimg(data, output, frameHeight, frameWidth, previewRotation,
                            previewMirror);

            // Tracking holds the activity's lock so the renderer callback cannot swap faceAligner
            // during the call; the result replaces the static faceInfos.
            synchronized (this){
                faceInfos = faceAligner.track(output, frameWidth, frameHeight);
            }

            // Runs directly on the ticker's thread, not posted, so the covers are drawn from the
            // faces just tracked.
            frameProcessor.run();

            // Both blocks go back to their pools only after tracking and rendering are done with
            // this frame.
            buffer.recycle();
            frame.recycle();
        }
    }

    private void setupPanels() {
        // One hub is passed to the category pager below and has this activity and the strip
        // adapter registered as its listeners.
        stickerClickHandler = new StickerSelectionHub();

        /**
         * 贴图初始化
         */
        TypedArray ta = getResources().obtainTypedArray(R.array.sticker_icon);
        int n = ta.length();
        int[] imageMap = new int[n];
        for (int i = 0; i < n; i++) {
            imageMap[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
        String[] nameMap = getResources().getStringArray(R.array.sticker_name);
        // Strip order: index 0 is the "none" entry, then whatever loadClickedStickers adds, then
        // one entry per bundled icon; sticker_name needs at least as many entries as sticker_icon.
        stickerItems = new ArrayList<>();
        StickerListAdapter.StickerItem noneItem = new StickerListAdapter.StickerItem();
        noneItem.isLocal = false;
        noneItem.path = getString(R.string.sticker_none);
        noneItem.id = R.drawable.sticker_none;
        stickerItems.add(noneItem);
        StickerListAdapter.loadClickedStickers(stickerItems);
        for (int i = 0; i < n; i++) {
            StickerListAdapter.StickerItem item = new StickerListAdapter.StickerItem();
            item.isLocal = false;
            item.id = imageMap[i];
            item.path = nameMap[i];
            stickerItems.add(item);
        }

        stickerAdapter = new StickerListAdapter(getApplicationContext(), stickerItems, R.layout.face_item);
        mStickerListView.setAdapter(stickerAdapter);
        mStickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stickerAdapter.notifyDataSetChanged();
                // Every branch needs the renderer; before it exists, a tap only refreshes the
                // list.
                if (stickerRenderer != null) {
                    // Position 0 is the "none" item, so it clears the sticker and becomes the
                    // selection.
                    if (position == 0) {
                        stickerRenderer.clearSticker();
                        stickerAdapter.setSelectedPosition(position);
                        stickerClickHandler.dispatchSelectedByName(view, stickerItems.get(position).path);
                    } else if (getString(R.string.sticker_more).equals(stickerItems.get(position).path)) {
                        mBottomToolbar.setVisibility(View.GONE);
                        layoutCategory.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(mBottomToolbar, "alpha", 1.0f, 0.0f).setDuration(200).start();
                        ObjectAnimator.ofFloat(layoutCategory, "alpha", 0.0f, 1.0f).setDuration(200).start();
                    } else {
                        // Other entries load from a path when isLocal is true, otherwise as an
                        // asset by name, and then become the selection.
                        if (stickerItems.get(position).isLocal) {
                            stickerRenderer.loadSticker(stickerItems.get(position).path);
                        } else {
                            stickerRenderer.loadAssetSticker(stickerItems.get(position).path);
                        }
                        stickerAdapter.setSelectedPosition(position);
                        stickerClickHandler.dispatchSelectedByName(view, stickerItems.get(position).path);
                    }
                }
            }
        });
        // This screen first, so a downloaded sticker is loaded (and recorded in
        // pref_clicked_stickers) before the strip re-reads that list.
        stickerClickHandler.addListener(this);
        stickerClickHandler.addListener(stickerAdapter);

        /**
         * 滤镜初始化
         */
        ta = getResources().obtainTypedArray(R.array.filter_icon);
        n = ta.length();
        imageMap = new int[n];
        for (int i = 0; i < n; i++) {
            imageMap[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
        // Filter names share indexes with filter_icon, so a tap at position i builds the filter
        // named filterNames[i].
        final String[] filterNames = getResources().getStringArray(R.array.filter_name);
        filterAdapter = new ImageListAdapter(getApplicationContext(), imageMap, R.layout.filter_item);
        filterAdapter.setSelectedPosition(0);
        mFilterListView.setAdapter(filterAdapter);

        mFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapter.setSelectedPosition(position);
                filterAdapter.notifyDataSetChanged();
                // The chosen index is also stored in the app-wide static sFilterIndex.
                VelviTraApp.sFilterIndex = position;

                GPUFilter filter = FilterFactory.createFilter(MainActivityG2.this.getApplicationContext(),
                        filterNames[position]);

                cameraView.setFilter(filter);
            }
        });
        mBtnRecord.setListener(this);
        // Categories come from the cached JSON in preferences when present, and otherwise from the
        // bundled list.json asset.
        String cacheCategory = PrefUtils.getString("key_sticker_category", "");
        loadStickerCategories(TextUtils.isEmpty(cacheCategory)
                ? AssetFileUtils.readAsset(getApplicationContext(), "list.json")
                : cacheCategory);
        // The tip shows once: the flag is cleared before the toast, so later launches skip it.
        if (PrefUtils.getBoolean("pref_long_press_toast", true)) {
            PrefUtils.putBoolean("pref_long_press_toast", false);
            ToastUtils.getInstance().showTextOnMainThread(getString(R.string.long_press_record_tip), Toast.LENGTH_LONG);
        }
    }

    /**
     * Parses the category list, removes entries that should not be shown, and builds the pager and
     * title strip on what remains.
     */
    private void loadStickerCategories(String json) {
        Type categoryListType = new TypeToken<List<StickerCategoryEntity>>() {
        }.getType();
        List<StickerCategoryEntity> categories =
                ApiManager.getInstance().fromJson(json, categoryListType);
        // Version code of the installed app, compared against each sticker's range below.
        int version = AppUtils.getVersionCode(getApplicationContext());
        for (Iterator<StickerCategoryEntity> iter = categories.iterator(); iter.hasNext(); ) {
            StickerCategoryEntity category = iter.next();
            // Categories whose getT() is 2 are kept only when getPkg() names a package that is not
            // installed; an empty package also removes the category.
            if (category.getT() == 2) {
                if (TextUtils.isEmpty(category.getPkg()) || AppUtils.isPackageInstalled(category.getPkg())) {
                    iter.remove();
                    continue;
                }
            }
            if (category.getD() != null && !category.getD().isEmpty()) {
                for (Iterator<StickerDetailEntity> it = category.getD().iterator();
                     it.hasNext(); ) {
                    StickerDetailEntity sticker = it.next();
                    String v = sticker.getV();
                    // The range is "min,max" with either side optional. With version 12: ",11"
                    // removes the sticker (12 > 11), "13," removes it (12 < 13), "10,15" keeps it
                    // and "13,20" removes it. A value not matching the pattern leaves the sticker
                    // in place.
                    if (!TextUtils.isEmpty(v) && v.matches("\\d*,\\d*")) {
                        if ((v.startsWith(",") && version > Integer.valueOf(v.replace(",", "")))
                                || (v.endsWith(",")
                                && version < Integer.valueOf(v.replace(",", "")))
                                || (!v.startsWith(",") && !v.endsWith(",") && (version < Integer
                                .valueOf(v.split(",")[0]) || version > Integer.valueOf(
                                v.split(",")[1])))) {
                            it.remove();
                            continue;
                        }
                    }
                }
            }
        }
        // The pager and the title adapter share this list, so page i and title i are the same
        // category.
        stickerCategories = new ArrayList<>(categories.size());
        stickerCategories.addAll(categories);
        categoryPagerAdapter = new StickerCategoryPagerAdapter(stickerCategories, stickerClickHandler);
        vpCategory.setAdapter(categoryPagerAdapter);
        categoryAdapter = new StickerTitleAdapter(getApplicationContext(), stickerCategories);

        hlvStickerCategory.setAdapter(categoryAdapter);
        // Keeps up to three pages on each side of the current one alive.
        vpCategory.setOffscreenPageLimit(3);
        vpCategory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page for a getT() 2 category whose package is installed launches that package,
                // closes the panel and returns the pager to page 0.
                categoryAdapter.setSelectedPosition(position);
                StickerCategoryEntity category = stickerCategories.get(position);
                if (category.getT() == 2) {
                    if (AppUtils.isPackageInstalled(category.getPkg())) {
                        AppUtils.openPackage(category.getPkg());
                        hideCategoryPanel();
                        vpCategory.setCurrentItem(0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tapping a title scrolls the pager with animation; onPageSelected then moves the title
        // highlight.
        hlvStickerCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vpCategory.setCurrentItem(position, true);
            }
        });
    }

    @OnClick
    public void gotoStickerStore(View v) {
        startActivity(new Intent(getApplicationContext(), SticherStoreActivity.class));
        AppUtils.applyTransition(this);
    }

    @OnClick
    public void switchBeautyFilter(ImageButton btn) {
        // The new state goes to the view, and the icon is refreshed since it depends on both this
        // flag and the ratio.
        beautyEnabled = !beautyEnabled;
        cameraView.setIsBeauty(beautyEnabled);
        updateBeautyButton();
    }

    /**
     * One image when beauty is on; when off, one image for 16:9, where the preview has no top
     * margin, and a dark one for every other ratio.
     */
    private void updateBeautyButton() {
        if (beautyEnabled) {
            mBtnBeauty.setImageResource(com.facebook.R.drawable.com_facebook_button_send_background);
        } else if (cameraController.getAspectRatio() == AspectRatio.RATIO_16_9) {
            mBtnBeauty.setImageResource(com.facebook.R.drawable.com_facebook_button_login_silver_background);
        } else {
            mBtnBeauty.setImageResource(R.drawable.beauty_off_black);
        }
    }

    @OnClick
    public void exit(View btn) {
        finish();
    }

    @OnClick
    public void switchAspectRatio(View button) {
        if (aspectRatios == null) return;
        // Steps to the next ratio before reading it, so the first click moves off the ratio at
        // index 0.
        AspectRatio ratio = AspectRatio.fromText(aspectRatios[++ratioIndex % aspectRatios.length]);
        mBtnAspectRatio.setEnabled(false);
        cameraController.setAspectRatio(ratio);
        // Clearing cameraStarted makes the next onCameraOpened redo the layout and fade-in; the
        // fade-out starts here while the camera is closed and reopened with the new ratio.
        cameraStarted = false;
        fadeView(cameraView, 100, 1, 0);
        pauseCamera();
        cameraView.setFaceCoverBitmap(null);
        resumeCamera();
        // A muxer still held is released and dropped.
        if (videoRecorder != null) {
            videoRecorder.release();
            videoRecorder = null;
        }
    }

    private void applyAspectRatio(AspectRatio ratio) {
        // The view keeps full width and gets a height scaled by the preview ratio; the camera's
        // sizes are landscape and the screen is portrait, so a 1080-wide view with a 640x480
        // preview becomes 1080 * 640 / 480 = 1440 tall.
        int size = cameraView.getWidth() * frameWidth / frameHeight;
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size);
        // 16:9 uses no top margin and light toolbar icons; 4:3 and any other ratio get a 56 dp top
        // margin and dark icons, with the ratio button showing the current ratio in portrait
        // terms.
        if (ratio == AspectRatio.RATIO_16_9) {
            params.topMargin = 0;
            mBtnBack.setImageResource(com.facebook.R.drawable.com_facebook_button_login_background);
            mBtnAd.setImageResource(com.facebook.R.drawable.com_facebook_button_background);
            mBtnCameraSwitch.setImageResource(R.drawable.switch_camera_white);
            mBtnFilter.setImageResource(com.facebook.R.drawable.com_facebook_send_button_icon);
            mBtnAspectRatio.setImageResource(R.drawable.ratio9_16);
        } else {
            if (ratio == AspectRatio.RATIO_4_3) {
                mBtnAspectRatio.setImageResource(R.drawable.ratio3_4);
            } else {
                mBtnAspectRatio.setImageResource(R.drawable.ratio1_1);
            }
            params.topMargin = (int) DensityUtil.dpToPx(56);
            mBtnBack.setImageResource(R.drawable.back_black);
            mBtnAd.setImageResource(com.facebook.R.drawable.com_facebook_auth_dialog_header_background);
            mBtnCameraSwitch.setImageResource(R.drawable.switch_camera_black);
            mBtnFilter.setImageResource(R.drawable.btn_filter_black);
        }
        updateBeautyButton();
        cameraView.setLayoutParams(params);
    }

    private void fadeView(final View view, long duration, float fromAlpha, float toAlpha) {
        // Animates alpha by hand through an update listener, from fromAlpha to toAlpha over
        // duration ms.
        ValueAnimator alpha = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        alpha.setDuration(duration);
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((float) animation.getAnimatedValue());
            }
        });
        alpha.start();
    }

    @OnClick
    public void switchCamera(View button) {
        // Switching to the back camera turns view drawing on and switching to the front turns it
        // off; a facing that is neither changes nothing.
        if (cameraController.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraController.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
            cameraView.setDrawEnabled(true);
        } else if (cameraController.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraController.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraView.setDrawEnabled(false);
        }
    }

    @OnClick
    public void switchFilterClick(View filterBtn) {
        showFilterPanel(true);
    }

    /**
     * Returns at once when the panel is already in the requested state, so repeated calls start no
     * new animations. Showing slides the filter list up from 100 dp below while the sticker strip
     * fades out; hiding reverses both but leaves the filter list VISIBLE, moved off only by
     * translation.
     */
    private void showFilterPanel(boolean show) {
        if (filterPanelShown == show) return;
        filterPanelShown = show;
        if (filterPanelShown) {
            mFilterListView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(mStickerListView, "alpha", 1.0f, 0.0f).setDuration(200).start();
            ObjectAnimator.ofFloat(mFilterListView, "translationY", DensityUtil.dpToPx(100.0f), 0)
                    .setDuration(300)
                    .start();
        } else {
            ObjectAnimator.ofFloat(mStickerListView, "alpha", 0.0f, 1.0f).setDuration(200).start();
            ObjectAnimator.ofFloat(mFilterListView, "translationY", 0, DensityUtil.dpToPx(100.0f))
                    .setDuration(300)
                    .start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. While the category panel is shown, a press above its top
        // hides it and is consumed without reaching any view; while the filter panel is shown, a
        // press above or below it hides that panel the same way. Every other event is dispatched
        // normally.
        boolean intercept = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (layoutCategory.isShown()) {
                Rect bounds = new Rect();
                layoutCategory.getGlobalVisibleRect(bounds);
                if (ev.getY() < bounds.top) {
                    hideCategoryPanel();
                } else {
                    intercept = super.dispatchTouchEvent(ev);
                }
            } else if (filterPanelShown) {
                Rect bounds = new Rect();
                mFilterListView.getGlobalVisibleRect(bounds);
                if (ev.getY() < bounds.top || ev.getY() > bounds.bottom) {
                    showFilterPanel(false);
                } else {
                    intercept = super.dispatchTouchEvent(ev);
                }
            } else {
                intercept = super.dispatchTouchEvent(ev);
            }
        } else {
            intercept = super.dispatchTouchEvent(ev);
        }
        return intercept;
    }

    private void hideCategoryPanel() {
        mBottomToolbar.setVisibility(View.VISIBLE);
        layoutCategory.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(mBottomToolbar, "alpha", 0.0f, 1.0f).setDuration(200).start();
        ObjectAnimator.ofFloat(layoutCategory, "alpha", 1.0f, 0.0f).setDuration(200).start();
    }

    @Override
    public void onRecordStart() {
        // The encoders are built with the muxer and the shared listener, and their references are
        // not kept here; prepare runs before startRecording. Controls that change the camera setup
        // are hidden or disabled until onRecordFinished.
        try {
            videoRecorder = new Muxer();
            new VideoEncoder(videoRecorder, recordListener, frameWidth, frameHeight);
            new AudioEncoder(videoRecorder, recordListener);
            videoRecorder.prepare();
            videoRecorder.startRecording();
            mBtnAspectRatio.setEnabled(false);
            mTopToolbar.setVisibility(View.GONE);
            mBtnFilter.setVisibility(View.GONE);
            mBtnCameraSwitch.setVisibility(View.GONE);
            mStickerListView.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException during setup surfaces as a RuntimeException.
            throw new RuntimeException("Start Recording Exception");
        }
    }

    @Override
    public void onRecordFinished(int duration) {
        // Restores the controls hidden in onRecordStart before deciding what to do with the
        // recording.
        mTopToolbar.setVisibility(View.VISIBLE);
        mBtnFilter.setVisibility(View.VISIBLE);
        mBtnCameraSwitch.setVisibility(View.VISIBLE);
        mStickerListView.setVisibility(View.VISIBLE);
        mBtnAspectRatio.setEnabled(true);
        if (videoRecorder != null) {
            videoRecorder.stopRecording();
            // Recordings longer than 800 ms go to the share screen, and the muxer reference is
            // dropped so it is handed off to that screen. Shorter ones flag a snapshot for the next
            // frame.
            if (duration > 800) {
                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                intent.putExtra("video_play_path", videoRecorder.getOutputPath());
                intent.putExtra("ext_from", 0);
                videoRecorder = null;
                startActivity(intent);
            } else {
                snapshotPending = true;
            }
        }
    }

    @Override
    public void onPhotoTaken() {
        // Takes no photo itself; it sets the flag so the next processed frame shares a snapshot.
        snapshotPending = true;
    }

    /**
     * Debounced: a new request cancels one still waiting, so only the last request within 100 ms
     * reaches the camera. Nothing happens before cameraStarted is true or when the camera has no
     * focus support.
     */
    private void focusAt(final float x, final float y) {
        if (cameraStarted && cameraController.isFocusSupported()) {
            if (pendingFocusTask != null) {
                cameraView.removeCallbacks(pendingFocusTask);
            }
            pendingFocusTask = new Runnable() {
                @Override
                public void run() {
                    // Errors from the indicator or the camera's focus call are printed and not
                    // rethrown.
                    try {
                        focusIndicator.show(x, y);
                        cameraController.focusAt(x, y, cameraView.getWidth(), cameraView.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            cameraView.postDelayed(pendingFocusTask, 100);
        }
    }
}
