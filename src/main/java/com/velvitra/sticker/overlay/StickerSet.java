/*
 * Holds one parsed sticker pack: at most one item per slot (head, eyes, ears, cloth, mask, music
 * and others) plus the pack's size. The static load reads itemPath + "/config.txt". For each entry
 * in "itemList" it picks the item class by the entry's "type" string, builds the item from that
 * JSON with itemPath as the path prefix, and stores it through the matching setter. Slots with no
 * entry stay null, so callers check each getter before use. Load does not touch referenceWidth or
 * enabled, so they keep whatever a caller sets.
 */
package com.velvitra.sticker.overlay;

import com.velvitra.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerSet {
    /**
     * Taken from the required top-level "size" integer in load; it is 0 until set.
     */
    private int size;
    /**
     * Load never sets this; callers supply it through the chaining setter, and it is 0 otherwise.
     */
    private int referenceWidth;

    private BackgroundItem background;
    private ForegroundItem foreground;

    private HeadItem head;
    private CrownItem crown;
    private CheekItem cheek;
    private NoseItem nose;
    private MouthItem mouth;
    private MustacheItem mustache;
    private EyeItem eye;
    private EyeLeftItem leftEye;
    private EyeRightItem rightEye;

    private EarLeftItem leftEar;
    private EarRightItem rightEar;

    private ClothItem cloth;
    private HandItem hand;

    private FaceSwapItem faceSwap;
    private MaskItem mask;

    private MusicItem music;

    /**
     * Starts true; load leaves it alone, so only setEnabled changes it.
     */
    private boolean enabled = true;

    public BackgroundItem getBackground() {
        return background;
    }

    public void setBackground(BackgroundItem background) {
        this.background = background;
    }

    public ForegroundItem getForeground() {
        return foreground;
    }

    public void setForeground(ForegroundItem foreground) {
        this.foreground = foreground;
    }

    public CrownItem getCrown() {
        return crown;
    }

    public void setCrown(CrownItem crown) {
        this.crown = crown;
    }

    public HeadItem getHead() {
        return head;
    }

    public void setHead(HeadItem head) {
        this.head = head;
    }

    public EyeLeftItem getLeftEye() {
        return leftEye;
    }

    public void setLeftEye(EyeLeftItem leftEye) {
        this.leftEye = leftEye;
    }

    public EyeRightItem getRightEye() {
        return rightEye;
    }

    public void setRightEye(EyeRightItem rightEye) {
        this.rightEye = rightEye;
    }

    public EyeItem getEye() {
        return eye;
    }

    public void setEye(EyeItem eye) {
        this.eye = eye;
    }

    public CheekItem getCheek() {
        return cheek;
    }

    public void setCheek(CheekItem cheek) {
        this.cheek = cheek;
    }

    public NoseItem getNose() {
        return nose;
    }

    public void setNose(NoseItem nose) {
        this.nose = nose;
    }

    public ClothItem getCloth() {
        return cloth;
    }

    public void setCloth(ClothItem cloth) {
        this.cloth = cloth;
    }

    public EarLeftItem getLeftEar() {
        return leftEar;
    }

    public void setLeftEar(EarLeftItem leftEar) {
        this.leftEar = leftEar;
    }

    public EarRightItem getRightEar() {
        return rightEar;
    }

    public void setRightEar(EarRightItem rightEar) {
        this.rightEar = rightEar;
    }

    public HandItem getHand() {
        return hand;
    }

    public void setHand(HandItem hand) {
        this.hand = hand;
    }

    public FaceSwapItem getFaceSwap() {
        return faceSwap;
    }

    public void setFaceSwap(FaceSwapItem faceSwap) {
        this.faceSwap = faceSwap;
    }

    public MaskItem getMask() {
        return mask;
    }

    public void setMask(MaskItem mask) {
        this.mask = mask;
    }

    public MouthItem getMouth() {
        return mouth;
    }

    public void setMouth(MouthItem mouth) {
        this.mouth = mouth;
    }

    public MustacheItem getMustache() {
        return mustache;
    }

    public void setMustache(MustacheItem mustache) {
        this.mustache = mustache;
    }

    public MusicItem getMusic() {
        return music;
    }

    public void setMusic(MusicItem music) {
        this.music = music;
    }

    public int getReferenceWidth() {
        return referenceWidth;
    }

    /**
     * Returns this so it can chain with setSize. Because load may return null, a call chained
     * directly onto load's result throws.
     */
    public StickerSet setReferenceWidth(int referenceWidth) {
        this.referenceWidth = referenceWidth;
        return this;
    }

    public int getSize() {
        return size;
    }

    public StickerSet setSize(int size) {
        this.size = size;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns a filled set, or null in any of these cases: the file reads as null; "size" or
     * "itemList" is missing or malformed; any entry or its "type" is malformed; or itemList is
     * empty. useCache is passed straight to AppUtils.readFile.
     */
    public static StickerSet load(String itemPath, boolean useCache) {
        StickerSet stickerSet = null;
        // Filled as parsing goes, but handed out through stickerSet only once the whole list has
        // been walked. An exception midway leaves stickerSet null, and the partial result is
        // dropped.
        StickerSet result = new StickerSet();
        String data = AppUtils.readFile(itemPath + "/config.txt", useCache);

        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                // getInt throws when "size" is absent or not numeric, which lands in the catch and
                // makes load return null.
                result.setSize(jsonObject.getInt("size"));

                JSONArray jsonArray = jsonObject.getJSONArray("itemList");
                // An empty list skips the assignment below, so a config with no items returns null
                // rather than an empty set.
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Matching is exact and case-sensitive, and there is no default branch, so
                        // unlisted types such as "Head" are skipped silently. A repeated type
                        // calls the same setter again, so the last entry wins; for example, two
                        // "head" entries leave only the second.
                        switch (object.getString("type")) {
                            // Each item constructor catches and prints its own parsing errors, so
                            // a bad field does not abort load. The item is still stored with its
                            // defaults, for example a null path when "path" is missing.
                            case "head":
                                result.setHead(new HeadItem(itemPath, object));
                                break;
                            case "mouth":
                                result.setMouth(new MouthItem(itemPath, object));
                                break;
                            case "nose":
                                result.setNose(new NoseItem(itemPath, object));
                                break;
                            case "mustache":
                                result.setMustache(new MustacheItem(itemPath, object));
                                break;
                            case "eye":
                                result.setEye(new EyeItem(itemPath, object));
                                break;
                            case "cheek":
                                result.setCheek(new CheekItem(itemPath, object));
                                break;
                            case "eye_left":
                                result.setLeftEye(new EyeLeftItem(itemPath, object));
                                break;
                            case "eye_right":
                                result.setRightEye(new EyeRightItem(itemPath, object));
                                break;
                            case "ear_left":
                                result.setLeftEar(new EarLeftItem(itemPath, object));
                                break;
                            case "ear_right":
                                result.setRightEar(new EarRightItem(itemPath, object));
                                break;
                            case "crown":
                                result.setCrown(new CrownItem(itemPath, object));
                                break;
                            case "cloth":
                                result.setCloth(new ClothItem(itemPath, object));
                                break;
                            case "hand":
                                result.setHand(new HandItem(itemPath, object));
                                break;
                            case "bg":
                                // The "bg" and "fg" types fill the background and foreground layer
                                // slots.
                                result.setBackground(new BackgroundItem(itemPath, object));
                                break;
                            case "fg":
                                result.setForeground(new ForegroundItem(itemPath, object));
                                break;
                            case "mask":
                                result.setMask(new MaskItem(itemPath, object));
                                break;
                            case "faceswap":
                                // A bad or missing "lm" list leaves getLandmarks null on this
                                // item, yet it is still stored.
                                result.setFaceSwap(new FaceSwapItem(itemPath, object));
                                break;
                            case "music":
                                result.setMusic(new MusicItem(itemPath, object));
                                break;
                        }
                    }

                    // Reached only after every entry was processed without an exception escaping.
                    stickerSet = result;
                }
            } catch (Exception ex) {
                // Malformed JSON, a non-object entry in itemList or a missing "type" all end up
                // here. The stack trace is printed and null is returned.
                ex.printStackTrace();
            }
        }

        return stickerSet;
    }
}
