package com.velvitra.sticker.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.app.FilePaths;
import com.velvitra.sticker.BackgroundSticker;
import com.velvitra.sticker.BottomStickerRenderer;
import com.velvitra.sticker.BrowLeftSticker;
import com.velvitra.sticker.ChinSticker;
import com.velvitra.sticker.ChinTipSticker;
import com.velvitra.sticker.FaceWidthSticker;
import com.velvitra.sticker.ForeheadSticker;
import com.velvitra.sticker.JawSticker;
import com.velvitra.sticker.LeftCheekSticker;
import com.velvitra.sticker.MouthCornerSticker;
import com.velvitra.sticker.NoseTipSticker;
import com.velvitra.sticker.PointStickerRenderer;
import com.velvitra.sticker.RightCheekSticker;
import com.velvitra.sticker.ShiftedStickerRenderer;
import com.velvitra.sticker.StaticStickerRenderer;
import com.velvitra.sticker.StickerRenderer;
import com.velvitra.sticker.StickerSoundPlayer;
import com.velvitra.sticker.TopStickerRenderer;
import com.velvitra.sticker.cache.BitmapLoader;
import com.velvitra.sticker.overlay.FaceSwapItem;
import com.velvitra.sticker.overlay.StickerSet;
import com.velvitra.sticker.view.CameraGLSurfaceView2;
import com.velvitra.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker engine: loads a sticker set from assets or from its downloaded folder, draws its
 * items for every face onto the cover bitmap, plays its music and hands a faceswap to the GL view.
 */
public class FileUtils {

    /**
     * Comma-separated sticker names, most recently loaded first, with no duplicates.
     */
    private static final String PREF_CLICKED_STICKERS = "pref_clicked_stickers";

    private Context context;
    private SurfaceView surfaceView;
    private CameraGLSurfaceView2 cameraView;
    private int referenceWidth;
    private int frameWidth;
    private int frameHeight;

    private StickerCallback callback;
    private StickerSet stickerSet;
    // Background first, the face items, the foreground last.
    private StickerRenderer backgroundRenderer;
    private List<StickerRenderer> faceRenderers = new ArrayList<>();
    private StickerRenderer foregroundRenderer;
    // Null until a set is loaded; true for the 7-point SDM layout, false for the 72-point CDNN one.
    private Boolean sdmMode;

    /**
     * Loads path as the first sticker: a downloaded one when isLocal, else a bundled one.
     */
    public FileUtils(Context context, SurfaceView surfaceView, int referenceWidth, String path,
                     CameraGLSurfaceView2 cameraView, int frameHeight, int frameWidth, boolean isLocal) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.referenceWidth = referenceWidth;
        this.cameraView = cameraView;
        this.frameHeight = frameHeight;
        this.frameWidth = frameWidth;
        // isLocal picks the downloaded folder; otherwise path names a set bundled in assets.
        if (isLocal) {
            loadSticker(path);
        } else {
            loadAssetSticker(path);
        }
    }

    /**
     * The first set loads before any callback is set, so its layout is reported here.
     */
    public synchronized void setCallback(StickerCallback callback) {
        this.callback = callback;
        if (callback != null && sdmMode != null) {
            callback.onModeChanged(sdmMode);
        }
    }

    public synchronized void loadAssetSticker(String name) {
        load(StickerSet.load(name, true));
    }

    /**
     * Loads the downloaded set in FilePaths.getFilePath(name) and moves name to the front of the
     * clicked stickers the sticker list shows.
     */
    public synchronized void loadSticker(String name) {
        // A set that fails to load changes neither the current set nor the clicked list.
        StickerSet set = StickerSet.load(FilePaths.getFilePath(name), false);
        if (set != null) {
            load(set);
            // Example: stored "b,a,c" and loading a gives "a,b,c". Empty pieces, such as the one
            // from an empty preference, are dropped.
            StringBuilder clicked = new StringBuilder(name);
            for (String s : PrefUtils.getString(PREF_CLICKED_STICKERS, "").split(",")) {
                if (!TextUtils.isEmpty(s) && !s.equals(name)) {
                    clicked.append(',').append(s);
                }
            }
            PrefUtils.putString(PREF_CLICKED_STICKERS, clicked.toString());
        }
    }

    /**
     * Stops the music and the faceswap before dropping the renderers. sdmMode is kept, so the next
     * build reports only a change of layout.
     */
    public synchronized void clearSticker() {
        StickerSoundPlayer.getInstance().stop();
        if (cameraView != null) {
            cameraView.releaseBeauty();
        }
        stickerSet = null;
        backgroundRenderer = null;
        faceRenderers.clear();
        foregroundRenderer = null;
    }

    /**
     * Frame size the faces are detected in; the set is rebuilt against it.
     */
    public synchronized void setFrameSize(int height, int width) {
        frameHeight = height;
        frameWidth = width;
        // The reference width follows the frame, so sticker sizes scale with the detection frame.
        referenceWidth = width;
        if (stickerSet != null) {
            // A rebuild sends the faceswap again with the new frame size. Music keeps playing,
            // since only load starts it.
            build(stickerSet);
        }
    }

    /**
     * Draws the loaded set onto bitmap, the face items once per face; width and height are the
     * frame the faces were found in, and clear first erases the bitmap.
     */
    public synchronized void drawFaces(FaceInfo[] faceInfos, Bitmap bitmap, int width, int height, boolean clear) {
        // A changed frame size rebuilds the renderers before drawing. setFrameSize takes height
        // first.
        if (width != frameWidth || height != frameHeight) {
            setFrameSize(height, width);
        }
        // The bitmap must be mutable for Canvas to draw on it.
        Canvas canvas = new Canvas(bitmap);
        if (clear) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        // With no set loaded the bitmap is still cleared when asked, so a removed sticker
        // disappears.
        if (stickerSet == null) {
            return;
        }
        if (backgroundRenderer != null) {
            backgroundRenderer.draw(null, canvas);
        }
        if (faceInfos != null) {
            // build always assigns sdmMode, so it is non-null here. A 144-value face is skipped in
            // SDM mode, and any other length is skipped in CDNN mode.
            for (FaceInfo faceInfo : faceInfos) {
                // Faces found before the layout switched are skipped.
                if (faceInfo == null || faceInfo.landmarks == null
                        || (faceInfo.landmarks.length == 144) == sdmMode) {
                    continue;
                }
                // Every face gets all face items, in the order build added them.
                for (StickerRenderer renderer : faceRenderers) {
                    renderer.draw(faceInfo, canvas);
                }
            }
        }
        if (foregroundRenderer != null) {
            foregroundRenderer.draw(null, canvas);
        }
    }

    /**
     * pause, resume and release act only on the shared sound player, not on the loaded set.
     */
    public void pause() {
        StickerSoundPlayer.getInstance().pause();
    }

    public void resume() {
        StickerSoundPlayer.getInstance().resume();
    }

    public void release() {
        StickerSoundPlayer.getInstance().stop();
    }

    /**
     * A set that failed to load (null) leaves the current one in place.
     */
    private void load(StickerSet set) {
        if (set == null) {
            return;
        }
        // Clearing first stops the previous music and faceswap before the new set takes over.
        clearSticker();
        build(set);
        if (set.getMusic() != null) {
            StickerSoundPlayer.getInstance().play(set.getMusic().getPath());
        }
    }

    /**
     * One renderer per item, scaled by the reference width; a faceswap goes to the GL view.
     */
    private void build(StickerSet set) {
        stickerSet = set.setReferenceWidth(referenceWidth);
        // Reset here as well, because setFrameSize calls build without clearSticker.
        backgroundRenderer = null;
        faceRenderers.clear();
        foregroundRenderer = null;
        if (set.getBackground() != null) {
            backgroundRenderer = new StaticStickerRenderer(context, surfaceView, set);
        }
        // Face items are drawn in the order they are added below, so later items cover earlier
        // ones.
        if (set.getCloth() != null) {
            faceRenderers.add(new TopStickerRenderer(context, surfaceView, set));
        }
        if (set.getHand() != null) {
            faceRenderers.add(new ChinSticker(context, surfaceView, set));
        }
        if (set.getHead() != null) {
            faceRenderers.add(new ForeheadSticker(context, surfaceView, set));
        }
        if (set.getCrown() != null) {
            faceRenderers.add(new BottomStickerRenderer(context, surfaceView, set));
        }
        if (set.getLeftEar() != null) {
            faceRenderers.add(new ShiftedStickerRenderer(context, surfaceView, set));
        }
        if (set.getRightEar() != null) {
            faceRenderers.add(new LeftCheekSticker(context, surfaceView, set));
        }
        if (set.getMask() != null) {
            faceRenderers.add(new FaceWidthSticker(context, surfaceView, set));
        }
        if (set.getCheek() != null) {
            faceRenderers.add(new PointStickerRenderer(context, surfaceView, set));
        }
        if (set.getEye() != null) {
            faceRenderers.add(new RightCheekSticker(context, surfaceView, set));
        }
        if (set.getLeftEye() != null) {
            faceRenderers.add(new BrowLeftSticker(context, surfaceView, set));
        }
        if (set.getRightEye() != null) {
            faceRenderers.add(new MouthCornerSticker(context, surfaceView, set));
        }
        if (set.getNose() != null) {
            faceRenderers.add(new NoseTipSticker(context, surfaceView, set));
        }
        if (set.getMouth() != null) {
            faceRenderers.add(new JawSticker(context, surfaceView, set));
        }
        if (set.getMustache() != null) {
            faceRenderers.add(new ChinTipSticker(context, surfaceView, set));
        }
        if (set.getForeground() != null) {
            foregroundRenderer = new BackgroundSticker(context, surfaceView, set);
        }
        FaceSwapItem faceSwap = set.getFaceSwap();
        if (faceSwap != null && faceSwap.getLandmarks() != null && cameraView != null) {
            // The faceswap image is cached only when set.isEnabled() is true.
            Bitmap image = BitmapLoader.getInstance(context).load(faceSwap.getPath(), set.isEnabled());
            if (image != null) {
                // The tracker follows at most two faces; the view meshes the image onto each.
                cameraView.applyFaceBeauty(image, faceSwap.getLandmarks(), 2, 0, frameHeight, frameWidth,
                        faceSwap.getLeftPad(), faceSwap.getTopPad());
            }
        }
        // The layout follows whether the set has a faceswap, not whether its image loaded.
        boolean sdm = faceSwap == null;
        // The callback hears the first layout and later changes only. setCallback reports it to a
        // callback set afterwards.
        if (sdmMode == null || sdmMode != sdm) {
            sdmMode = sdm;
            if (callback != null) {
                callback.onModeChanged(sdm);
            }
        }
    }
}
