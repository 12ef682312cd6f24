/*
 * Takes camera preview frames and finds, tracks and draws a region of interest over them on a
 * transparent surface. Each frame in receiveFrames is kept raw and also downsized (long side 480)
 * and rotated into a ring of ten buffers; the raw copy feeds the VF worker thread and the
 * processed copy feeds the ROI and tracking worker threads. VfRunnable decides from ROIEngine
 * output whether a region is present and wakes RoiRunnable, which detects it and wakes
 * TrackRunnable, which follows it until it is lost. The workers share state through volatile
 * fields and the RoiStateStore singleton, and DrawThread reads that state back through JarCallback
 * to draw. The code expects initDimensions, then setDisplayGeometry and initParameters, then
 * startThreads before frames are fed, and stopThreads to end.
 */
package com.samsung.air.vision.roi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A SurfaceView that registers itself as its own holder callback, so surface creation starts the
 * draw thread and surface destruction stops it.
 */
public class SmartCropOverlay extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Handed to OverlayRenderer by the draw thread so the renderer can pull the current region and
     * boxes. getRoi gives display coordinates, mapRoi rescales to a bitmap of the given size, and
     * getBoxes returns null when no boxes are stored.
     */
    public static interface JarCallback {
        public Rect getRoi();
        public Rect mapRoi(int previewWidth, int previewHeight);
        public RoiBox[] getBoxes();
    }

    private final boolean detached = false;
    private SurfaceHolder surfaceHolder = null;
    private JarCallback jarCallback;
    private OverlayRenderer overlayRenderer = null;
    public DrawThread drawThread = null;
    private Paint clearPaint;
    /**
     * Candidate limits for the tracker's per-frame score (mvResult[5]); computeTrackingThreshold
     * picks one by how small the region is relative to the frame, and tracking continues only
     * while the score stays below the picked value.
     */
    private int thresholdNear = 20;
    private int thresholdMid = 25;
    private int thresholdFar = 35;
    private int thresholdFarthest = 45;
    private int trackingThreshold = 0;
    private String logTag = "Jar";
    private boolean verbose = true;
    /**
     * Static, so it holds the context of the most recently constructed overlay; every
     * RoiStateStore lookup in this class goes through it.
     */
    private static Context appContext = null;
    private static boolean debugEnabled = true;
    private static long delayMillis = 0;
    private int [] vfResult;
    private int[] mvResult;
    private VfRunnable vfRunnable;
    private RoiRunnable roiRunnable;
    private TrackRunnable trackRunnable;
    /**
     * Each worker sets its flag as the last step of run(); stopThreads keeps waking and joining
     * until all three are true.
     */
    private volatile boolean vfFinished;
    private volatile boolean roiFinished;
    private volatile boolean trackFinished;
    private Thread vfThread;
    private Thread roiThread;
    private Thread trackThread;
    private Rect startRect;
    private Rect trackStartRect;
    private Rect currentRect;
    private volatile boolean running;
    /**
     * Ring of ten processed frames indexed by bufferIndex; scratchBuffer holds the resized frame
     * before it is rotated into a ring slot. Both are sized by initDimensions.
     */
    private byte[][] frameBuffers;
    private byte scratchBuffer[];
    private int bufferIndex;
    /**
     * preview* are the camera frame sizes, resized* the downsized frame, rotated* the resized
     * frame after rotation (width and height swap for 90 and 270).
     */
    private int previewWidth,resizedWidth, rotatedWidth;
    private int previewHeight, resizedHeight, rotatedHeight ;
    private int resizedFrameSize;
    private int displayWidth;
    private int displayHeight, scaledWidth, scaledHeight;
    /**
     * Factors that turn coordinates in the rotated, resized frame back into preview-sized
     * coordinates; set by setDisplayGeometry.
     */
    private float scaleY;
    private float scaleX;
    /**
     * Parallel queues filled together by receiveFrames, so they always hold the same number of
     * entries, bounded by queueCapacity. Workers only peek, so the head stays until receiveFrames
     * drops it.
     */
    private ConcurrentLinkedQueue<byte[]> processedFrames;
    private ConcurrentLinkedQueue<byte[]> rawFrames;
    private int queueSize, queueCapacity;
    private long vfHandle;
    private byte[] vfBuffer;
    /**
     * latestRoiState is the presence flag from the last VF result; activeRoiState is copied from
     * it when the ROI thread wakes. Zero in activeRoiState makes the ROI thread discard its
     * detection and makes the tracker wait.
     */
    volatile int latestRoiState;
    volatile int activeRoiState;
    private byte[] roiBuffer;
    private int rotation;
    private ROIEngine roiEngine;
    /**
     * A left of -1 is the "no region" mark; the tracker waits whenever it sees it.
     */
    private Rect roiRect;
    /**
     * -1 means no tracking handle is held; vfHandle uses the same mark.
     */
    private long trackingHandle;

    /**
     * Sets up a translucent surface, builds the callback, marks the region as absent and clears
     * the shared store so no stale region from an earlier overlay is drawn.
     */
    public SmartCropOverlay(Context context) {
        super(context);
        appContext = context;
        surfaceHolder = this.getHolder(); // SurfaceHolder is managed by view!
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // CLEAR mode turns every pixel it covers fully transparent, which the draw loop uses to
        // wipe the last frame before drawing the next.
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Log.d(logTag, "Example Shop jar version number is :27");
        createCallback();
        roiRect = new Rect();
        roiRect.left = roiRect.top = roiRect.right = roiRect.bottom = -1;
        mvResult = new int[6];
        resetRoiState();
    }
    public JarCallback getJarCallBack() {
        return jarCallback;
    }

    private void createCallback() {
        jarCallback = new JarCallback() {
            @Override
            public Rect getRoi(){
                return getScaledRoi();
            }

            @Override
            public Rect mapRoi(int bitmapWidth, int bitmapHeight){
                Rect roi = getScaledRoi();
                // All four sides at -1 means no region, so the result is the whole bitmap inset by
                // 4 pixels on each side.
                if(roi.left == -1 && roi.top == -1
                        && roi.right == -1 && roi.bottom == -1){
                    roi = new Rect(4,4,
                            bitmapWidth-4,bitmapHeight-4);
                }else{
                    float wRatio = (float)displayWidth/bitmapWidth;
                    float hRatio = (float)displayHeight/bitmapHeight;

                    float l = (float)roi.left/wRatio;
                    float t = (float)roi.top/hRatio;
                    float r = (float)roi.right/wRatio;
                    float b = (float)roi.bottom/hRatio;
                    roi = new Rect();
                    roi.left = (int)l;
                    roi.top = (int)t;
                    roi.right = (int)r;
                    roi.bottom = (int)b;
                    // keep the rect off the bitmap border
                    if(roi.left < 2) roi.left = 4;
                    // Same inset rule as the left edge: a top of 0 or 1 becomes 4, and a right or
                    // bottom that reaches the bitmap size is pulled back to size minus 4.
                    if(roi.top < 2) roi.top = 4;
                    if(roi.right >= bitmapWidth) roi.right = bitmapWidth - 4;
                    if(roi.bottom >= bitmapHeight) roi.bottom = bitmapHeight - 4;
                }
                return roi;
            }

            @Override
            public RoiBox[] getBoxes(){
                int[] boxes = RoiStateStore.getInstance(appContext).getVfResult();
                if(boxes[0] == -1){
                    return null;
                }else{
                    int count = boxes[3];
                    RoiBox[] roiBoxes = new RoiBox[count];
                    int startI = 4;
                    for(int i=0;i< count;i++){
                        roiBoxes[i] = new RoiBox();
                        int left = boxes[startI];
                        int top = boxes[startI+1];
                        // For 90 and 270 the preview is turned, so x comes from previewHeight -
                        // top and y from left. Example: preview 1920x1080, display 1080x1920, box
                        // at left 960 and top 540 gives x 540 and y 960.
                        if(rotation == 90 || rotation == 270) {
                            int rotLeft = previewHeight - top;
                            int rotTop = left;
                            roiBoxes[i].x = rotLeft * displayWidth / previewHeight;
                            roiBoxes[i].y = rotTop * displayHeight / previewWidth;
                        }else{
                            roiBoxes[i].x = left * displayWidth / previewWidth;
                            roiBoxes[i].y = top * displayHeight / previewHeight;
                        }
                        roiBoxes[i].size = boxes[startI + 2];
                        roiBoxes[i].state = boxes[startI + 3];
                        startI += 4;
                    }
                    return roiBoxes;
                }
            }
        };
    }

    /**
     * Called once per camera frame. When the queues are full the oldest pair is dropped first, and
     * the ring slot then reused is the one that held that dropped frame: with ten queued entries
     * for slots i-9..i, the next slot (i+1) mod 10 equals i-9.
     */
    public void receiveFrames(byte[] preFrame) {
        try {
            if (queueSize >= queueCapacity) {
                processedFrames.poll();
                rawFrames.poll();
                queueSize--;
            }
            bufferIndex = (bufferIndex + 1) % 10;
            // With no rotation the resized frame can go straight into the ring slot; otherwise it
            // goes through scratchBuffer and the rotate step writes the slot.
            if (rotation == 0) {
                resizeFrame(preFrame, previewWidth, previewHeight, frameBuffers[bufferIndex]);
            } else {
                resizeFrame(preFrame, previewWidth, previewHeight, scratchBuffer);
            }
            if (rotation == 90) {
                rotateFrame90(scratchBuffer, resizedWidth, resizedHeight, bufferIndex);
            } else if (rotation == 180) {
                rotateFrame180(scratchBuffer, resizedWidth, resizedHeight, bufferIndex);
            } else if (rotation == 270) {
                rotateFrame270(scratchBuffer, resizedWidth, resizedHeight, bufferIndex);
            }
            if (verbose) Log.d(logTag, "JNI Width: " + rotatedWidth + " Preview height: "
                    + rotatedHeight);
            processedFrames.add(frameBuffers[bufferIndex]);
            // The caller's array is queued by reference; the VF thread copies it when it takes it.
            rawFrames.add(preFrame);
            queueSize++;
            if (verbose) Log.d(logTag, "Notifying VF Thread");
            // Null until startThreads has run, so frames queued earlier wake no one.
            if (vfRunnable != null) {
                vfRunnable.wake();
            }
        } catch (Exception e) {
            if (verbose) Log.i(logTag, "Exception in receiveFrames method!!");
        }
    }

    /**
     * Nearest-neighbour downscale of a frame laid out as a full Y plane followed by a half-height
     * plane of interleaved chroma byte pairs. Example: 1920x1080 to 480x270 gives both scales 4,
     * so output Y pixel (row 5, column 10) comes from input row 20, column 40.
     */
    private void resizeFrame(byte[] inputYUV, int inputWidth, int inputHeight, byte[] outputYUV) {
        /* Y channel. */
        float scaleX = inputWidth / (float) resizedWidth;
        float scaleY = inputHeight / (float) resizedHeight;
        for (int i = 0; i < resizedHeight; i++) {
            int rowStart = inputWidth * (int) (i * scaleY);
            for (int j = 0; j < resizedWidth; j++) {
                outputYUV[j + resizedWidth * i] = inputYUV[rowStart + (int) (j * scaleX)];
            }
        }
        /* chroma channel. */
        for (int i = 0; i < resizedHeight >> 1; i++) {
            int rowStart = inputWidth * (int) (i * scaleY);
            for (int j = 0; j < resizedWidth >> 1; j++) {
                int ix = rowStart + ((int) (j * scaleX) << 1);
                outputYUV[resizedWidth * resizedHeight + resizedWidth * i + (j << 1)] =
                        inputYUV[inputWidth * inputHeight + ix];
                outputYUV[resizedWidth * resizedHeight + resizedWidth * i + (j << 1) + 1] =
                        inputYUV[ix + inputWidth * inputHeight + 1];
            }
        }
    }
    /**
     * Rotates clockwise into the ring slot: source pixel (x, y) lands at row x, column height-1-y
     * of an output that is height pixels wide, so the top-left pixel becomes the top-right one.
     * Chroma pairs are moved as units into output chroma rows of height bytes.
     */
    private void rotateFrame90(byte[] src, int width, int height, int index) {
        /* Y channel. */
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                frameBuffers[index][height - y - 1 + x * height] = src[y * width + x];
            }
        }
        /* chroma channel. */
        for (int y = 0; y < height >> 1; ++y) {
            for (int x = 0; x < width >> 1; ++x) {
                frameBuffers[index][height * width + height - 2 * y - 2 + x * height] =
                        src[height * width + y * width + 2 * x];
                frameBuffers[index][height * width + height - 2 * y - 1 + x * height] =
                        src[height * width + y * width + 2 * x + 1];
            }
        }
    }

    /**
     * Rotates by 180 degrees by writing every Y byte in reverse order (index 0 goes to the last Y
     * byte); chroma pairs are reversed as units so the two bytes of a pair keep their order.
     */
    private void rotateFrame180(byte[] src, int width, int height, int index) {
        /* Y channel. */
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                frameBuffers[index][height * width - y * width - x - 1] = src[y * width + x];
            }
        }
        /* chroma channel. */
        for (int y = 0; y < height >> 1; ++y) {
            for (int x = 0; x < width >> 1; ++x) {
                frameBuffers[index][height * width + (height >> 1) * width -
                        y * width - 2 * x - 2] = src[height * width + y * width + 2 * x];
                frameBuffers[index][height * width + (height >> 1) * width -
                        y * width - 2 * x - 1] = src[height * width + y * width + 2 * x + 1];
            }
        }
    }
    /**
     * Rotates counter-clockwise: source pixel (x, y) lands at row width-1-x, column y of an output
     * that is height pixels wide. The chroma plane, (width/2) rows of height bytes, takes pairs
     * the same way.
     */
    private void rotateFrame270(byte[] src, int width, int height, int index) {
        /* Y channel. */
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                frameBuffers[index][height * width - height * (x + 1) + y] = src
                        [y * width + x];
            }
        }
        /* chroma channel. */
        for (int y = 0; y < height >> 1; ++y) {
            for (int x = 0; x < width >> 1; ++x) {
                frameBuffers[index][height * width + (width >> 1) * height - height * (x + 1) +
                        2 * y] = src[height * width + y * width + 2 * x];
                frameBuffers[index][height * width + (width >> 1) * height - height * (x + 1) +
                        2 * y + 1] = src[height * width + y * width + 2 * x + 1];
            }
        }
    }
    /**
     * Decides whether the tracked rectangle has run off the frame. Both rectangles are in rotated,
     * resized coordinates. True is returned when either rectangle is all zeros, or when the
     * current one touches a frame edge and its extent across that edge has shrunk below 90% of the
     * starting extent.
     */
    public boolean isOutOfFrame( Rect mov) {
        boolean ret = true;
        boolean setHoriO = false;
        int  m;

        int frameWidth = rotatedWidth;
        int frameHeight = rotatedHeight;

        // An all-zero rectangle is treated as missing, and the default result of true then ends
        // tracking.
        if ((mov.left == 0) && (mov.right == 0)
                && (mov.top == 0)
                && (mov.bottom == 0)) {
            if (verbose) Log.d(logTag, "isOutOfFrame cur mv Rect is null!");
        } else if (startRect.left == 0 && startRect.right ==
                0 && startRect.top == 0 && startRect.bottom
                == 0) {
            if (verbose) Log.d(logTag, "isOutOfFrame start Rect is null!!");
        }else{
            if (verbose) Log.d(logTag, "isOutOfFrame start move," + startRect.left +
                    "," + startRect.right + "," + startRect.top + "," + startRect.bottom + "," +
                    mov.left + "," + mov.right + "," + mov.top + "," + mov.bottom);
            /* check if current rect is moving to the frame edge from start rect*/
            if (mov.left > 0 && mov.right < (frameWidth - 1)) {
                /* check vertically against the start rect height */
                if (mov.top <= 0 || mov.bottom >= (frameHeight - 1)) {
                    m = (int)(absoluteDifference(startRect.top,startRect.bottom) * .9);
                    int curDiff = absoluteDifference(mov.top,mov.bottom);
                    if(m > curDiff){
                        if(verbose) Log.d(logTag,"isOutOfFrame y" + frameHeight + "," + m + "," + curDiff);
                        setHoriO = true;
                    }
                }
            }else{
                /* check horizontally against the start rect width */
                m = (int)(absoluteDifference(startRect.left,startRect.right) * .9);
                int curDiff = absoluteDifference(mov.left,mov.right);
                if(verbose) Log.d(logTag,"isOutOfFrame diff"+curDiff);
                if(m > curDiff){
                    if(verbose) Log.d(logTag,"isOutOfFrame x" + frameWidth + "," + m + "," + curDiff);
                    setHoriO = true;
                }
            }
            if(verbose) Log.d(logTag,"isOutOfFrame ret " + setHoriO);
            ret = setHoriO ;
        }
        return ret;
    }

    /**
     * Returns |l - r| without Math.abs.
     */
    private int absoluteDifference(int l,int r){
        int v = l - r;
        if(v > 0){
            return v;
        }else{
            return 0-v;
        }
    }

    /**
     * Puts the shared store back to "no region": both rectangles to -1, region disabled, tracking
     * state 0. Setting activeRoiState to 0 makes the ROI thread drop its next detection and the
     * tracker release its handle. roiRect and mvResult are left to clearTrackingState.
     */
    void resetRoiState(){
        RoiStateStore store = RoiStateStore.getInstance(appContext);
        store.setRoiRect(-1,-1,-1,-1);
        store.setRawRoiRect(-1,-1,-1,-1);
        store.setRoiEnabled(false);
        store.setTrackingState(0);
        activeRoiState = 0;
    }
    /**
     * Picks the processed frame size, long side 480 with the aspect kept by integer division, and
     * allocates the ring and scratch buffers. Example: 1920x1080 gives 480x270 and 194400 bytes
     * per frame; a square preview takes the else branch and gives 480x480. A zero height with zero
     * width reaches the division in the else branch and throws ArithmeticException.
     */
    public boolean initDimensions(int pWid, int pHt) {
        boolean result = false;
        previewWidth = pWid;
        previewHeight = pHt;
        if (verbose)
            Log.d(logTag, "Inside initDimensions, previewWidth: " + previewWidth + ", previewHeight: " + previewHeight);
        if (previewWidth > previewHeight) {
            resizedWidth = 480;
            resizedHeight = (previewHeight * 480 / previewWidth);
        } else {
            resizedHeight = 480;
            resizedWidth = (previewWidth * 480 / previewHeight);
        }
        if (verbose)
            Log.d(logTag, "Inside initDimensions, resizedWidth: " + resizedWidth + ", resizedHeight: " + resizedHeight);
        // Y plane of width*height bytes plus a chroma plane of half that.
        resizedFrameSize = resizedWidth * resizedHeight * 3 / 2;
        frameBuffers = new byte[10][];
        if (frameBuffers != null) {
            for (int i1 = 0; i1 < 10; i1++) {
                frameBuffers[i1] = new byte[resizedFrameSize];
                if (frameBuffers[i1] == null) {
                    return result;
                }
            }
            scratchBuffer = new byte[resizedFrameSize];
            if(scratchBuffer != null) {
                result = true;
            }
            return result;
        } else {
            return result;
        }
    }
    /**
     * areaFactor is how many times the region's area fits in the frame, with integer division.
     * Example: a 270x480 frame (129600) and a 100x100 region (10000) give 12, so thresholdMid; a
     * 60x60 region gives 36, so thresholdNear. Large regions end up with the most tolerant limit.
     * A region of zero width or height makes the division throw.
     */
    public int computeTrackingThreshold(Rect startRect){
        int ret;
        int areaFactor = rotatedWidth * rotatedHeight / ((startRect.right - startRect.left) * (startRect.bottom - startRect.top));
        if (areaFactor > 12) {
            ret = thresholdNear;
        } else if (areaFactor > 7 && areaFactor <= 12) {
            ret = thresholdMid;
        } else if (areaFactor > 2 && areaFactor <= 7) {
            ret = thresholdFar;
        } else {
            ret = thresholdFarthest;
        }
        if(verbose) Log.d(logTag, "setVisualTrackingThreshold " + ret);
        return ret;
    }
    /**
     * Stores display size and rotation and derives the rotated frame size and the scales from
     * rotated-frame coordinates back to preview size. Needs initDimensions first because it reads
     * resizedWidth and resizedHeight. Example: preview 1920x1080, resized 480x270, rotation 90
     * gives rotated 270x480 with scaleX 1080/270 = 4 and scaleY 1920/480 = 4.
     */
    public void setDisplayGeometry(int pWid, int pHt, int _rotation) {
        /* display size properties. */
        displayHeight = pHt;
        displayWidth = pWid;
        rotation = _rotation;
        if (verbose) Log.d(logTag, "Display wd, ht "+ displayWidth + " " + displayHeight);
        if (verbose) Log.d(logTag, "Rotation is" + rotation);
        rotatedWidth = resizedWidth;
        rotatedHeight = resizedHeight;
        scaleX = previewWidth * 1.0f/resizedWidth;
        scaleY = previewHeight * 1.0f/resizedHeight;
        if (rotation == 90) {
            rotatedWidth = resizedHeight;
            rotatedHeight = resizedWidth;
            scaleX = previewHeight * 1.0f/resizedHeight;
            scaleY = previewWidth * 1.0f/resizedWidth;
        } else if (rotation == 180) {
            rotatedWidth = resizedWidth;
            rotatedHeight = resizedHeight;
            scaleX = previewWidth * 1.0f/resizedWidth;
            scaleY = previewHeight * 1.0f/resizedHeight;
        } else if (rotation == 270) {
            rotatedWidth = resizedHeight;
            rotatedHeight = resizedWidth;
            scaleX = previewHeight * 1.0f/resizedHeight;
            scaleY = previewWidth * 1.0f/resizedWidth;
        }
        scaledWidth = (int)(rotatedWidth * scaleX);
        scaledHeight = (int)(rotatedHeight * scaleY);
        if(verbose) Log.d("ESDROI", "Bound bottom: " + scaledHeight);
    }

    /**
     * Marks the region absent so the tracker waits, and zeroes mvResult, which is passed into
     * ROIEngine.track as its motion array.
     */
    public void clearTrackingState(){
        roiRect.left = roiRect.top = roiRect.right = roiRect.bottom = -1;
        if(mvResult == null){
            mvResult = new int[6];
        }
        for(int i=0;i<6;i++)
            mvResult[i] = 0;
    }
    /**
     * Resets per-session state. bufferIndex starts at -1 so the first receiveFrames writes slot 0,
     * and queueCapacity equals the ring size so a queued buffer is not overwritten before it is
     * dropped.
     */
    public boolean initParameters() {
        boolean result = false;
        if (verbose) Log.d(logTag, "Initializing Paramaters");
        latestRoiState = 0;
        activeRoiState = 0;
        bufferIndex = -1;
        processedFrames = new ConcurrentLinkedQueue<byte[]>();
        rawFrames = new ConcurrentLinkedQueue<byte[]>();
        queueCapacity = 10;
        queueSize = 0;
        clearTrackingState();
        if (processedFrames != null && rawFrames != null) result = true;
        return result;
    }

    /**
     * Creates a fresh engine, clears shared state and starts the three workers. running is set
     * before the threads start so each enters its loop; each then blocks until woken (the tracker
     * because roiRect was left at -1). Handles are created lazily by the workers, so they begin at
     * -1.
     */
    public void startThreads() {
        roiEngine = new ROIEngine();
        resetRoiState();
        running = true;
        vfFinished = false;
        roiFinished = false;
        trackFinished = false;
        /* handles start out unset */
        vfHandle = -1;
        trackingHandle = -1;
        if (vfThread != null) vfThread = null;
        if (roiThread != null) roiThread = null;
        if (trackThread != null) trackThread = null;
        if (vfRunnable != null) vfRunnable = null;
        vfRunnable = new VfRunnable();
        vfThread = new Thread(vfRunnable);
        vfThread.start();
        if (roiRunnable != null) roiRunnable = null;
        roiRunnable = new RoiRunnable();
        roiThread = new Thread(roiRunnable);
        roiThread.start();
        if (trackRunnable != null) trackRunnable = null;
        trackRunnable = new TrackRunnable();
        trackThread = new Thread(trackRunnable);
        trackThread.start();
    }
    /**
     * running goes false first so every woken worker leaves its loop. A notify can miss a worker
     * that is not yet waiting, so each round also interrupts and joins; an interrupt makes the
     * next wait throw at once and the worker then sees running false. Must not be run on a worker
     * thread, since it joins the workers.
     */
    public void stopThreads() {
        running = false;
        resetRoiState();
        while (true) {
            if (trackRunnable != null) {
                trackRunnable.wake();
            }else{
                trackFinished = true;
            }
            if (roiRunnable != null) {
                roiRunnable.wake();
            }else{
                roiFinished = true;
            }
            if (vfRunnable != null) {
                vfRunnable.wake();
            }else{
                vfFinished = true;
            }

            if (vfFinished && roiFinished && trackFinished) {
                vfRunnable = null;
                roiRunnable = null;
                trackRunnable = null;
                vfThread = null;
                roiThread = null;
                trackThread = null;
                // Stops the renderer as well, so nothing keeps drawing a region after the workers
                // are gone.
                stopDrawThread();
                // Again once the workers are done: one still running could have set a region after
                // the reset above.
                resetRoiState();
                // Handles are released only here after the workers have stopped, and reset to -1
                // together with the engine so a later startThreads begins clean.
                if(roiEngine != null) {
                    roiEngine.releaseVfHandle(vfHandle);
                    roiEngine.releaseTrackingHandle(trackingHandle);
                    vfHandle = -1;
                    trackingHandle = -1;
                    roiEngine = null;
                }
                if (verbose) Log.d(logTag, "Insidee DeInit is done");
                return;
            } else {
                try {
                    if (verbose) Log.d(logTag, "mThread.join();");
                    if(trackThread != null) {
                        trackThread.interrupt();
                        trackThread.join();
                    }
                    if(roiThread != null) {
                        roiThread.interrupt();
                        roiThread.join();
                    }
                    if(vfThread != null) {
                        vfThread.interrupt();
                        vfThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Converts the stored preview-space region into display coordinates with integer arithmetic.
     * For 90 and 270 the horizontal extent of the turned preview is previewHeight, so x scales by
     * displayWidth / previewHeight and y by displayHeight / previewWidth. With no stored rectangle
     * all four sides stay -1.
     */
    private Rect getScaledRoi() {
        Rect roi = RoiStateStore.getInstance(appContext).getRoiRect();
        Rect ret = new Rect();
        ret.left = ret.top = ret.right = ret.bottom = -1;
        if(roi != null){
            if(rotation == 90 || rotation == 270) {
                ret.left = roi.left * displayWidth / previewHeight;
                ret.top = roi.top * displayHeight / previewWidth;
                ret.right = roi.right * displayWidth / previewHeight;
                ret.bottom = roi.bottom * displayHeight / previewWidth;
            }else{
                ret.left = roi.left * displayWidth / previewWidth;
                ret.top = roi.top * displayHeight / previewHeight;
                ret.right = roi.right * displayWidth / previewWidth;
                ret.bottom = roi.bottom * displayHeight / previewHeight;
            }
        }
        return ret;
    }

    public static boolean isSmartCropEnabled() {
        return false;
    }

    /**
     * Reports whether both model files are present under the system root directory; true only when
     * the count reaches two. Any exception while checking leaves the count where it was, so the
     * result is false.
     */
    public static boolean hasSmartCropModels() {
        int modelCount = 0;
        try {
            if (debugEnabled) {
                Log.d("BixbyCheck", "Root file path: " + Environment.getRootDirectory().getPath());
            }
            File saliencyPrototxt =
                    new File(Environment.getRootDirectory().getPath()
                            + "/saiv/smartcropping_2.0/db/smartcrop_saliency_deploy.prototxt");
            if (saliencyPrototxt.exists()) {
                modelCount++;
            } else if (debugEnabled) {
                Log.d("BixbyCheck", "smartcrop_saliency_deploy.prototxt file is not present");
            }
            File saliencyCaffemodel =
                    new File(Environment.getRootDirectory().getPath()
                            + "/saiv/smartcropping_2.0/db/smartcrop_saliency_train");
            if (saliencyCaffemodel.exists()) {
                modelCount++;
            } else if (debugEnabled) {
                Log.d("BixbyCheck", "smartcrop_saliency_train file is not present");
            }
        } catch (Exception e) {
            if (debugEnabled) {
                Log.e("BixbyCheck", "Exception");
            }
        }
        if (debugEnabled) {
            Log.d("BixbyCheck", "smartcrop saliency count: " + modelCount);
        }
        return modelCount == 2 ? true : false;
    }

    /**
     * Runs stopThreads on a new thread; the workers use it when a handle fails, because
     * stopThreads joins the workers and a worker joining itself would never return.
     */
    private void stopThreadsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopThreads();
            }
        }).start();
    }

    public static void setDelayInMilliSeconds(long delay) {
        delayMillis = delay;
    }

    /**
     * Asks the draw loop to end and waits for it. The loop checks the flag once per pass, so the
     * wait is about one draw plus at most a 30 ms sleep. The field is cleared so surfaceCreated
     * can start a new thread.
     */
    public void stopDrawThread(){
        if(verbose) Log.d(logTag,"Stopping Vision Thread");
        if (drawThread != null && drawThread.isAlive()) {
            if(verbose) Log.d(logTag,"mThread isAlive");
            drawThread.setStopRequested(true);
            try {
                if (verbose) Log.d(logTag, "mThread.join();");
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        drawThread = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                               int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (verbose) Log.d("Flow", "Fcanvas surface created");
        if (drawThread == null) {
            drawThread = new DrawThread();
            drawThread.start();
            if(verbose) Log.d(logTag,"Drawing thread started");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        stopDrawThread();
    }


    /**
     * Redraws the overlay about every 30 ms until asked to stop or the surface becomes unusable.
     */
    class DrawThread extends Thread {

        boolean stopRequested = false;

        public DrawThread() {
        }

        @Override
        public synchronized void start() {
            stopRequested = false;
            super.start();
        }

        public void setStopRequested(boolean bStop) {
            stopRequested = bStop;
        }

        @Override
        public void run() {
            long lProcessTimeMS = 0;
            Canvas canvas = null;
            if (overlayRenderer == null) {
                overlayRenderer = new OverlayRenderer(jarCallback,appContext);
            }
            while (stopRequested == false) {
                try {
                    /* calculating draw duration time to skip sleep */
                    long lStartMS = System.currentTimeMillis();
                    // An invalid surface or a null canvas ends the thread rather than retrying;
                    // surfaceCreated starts a new one when the surface comes back.
                    if (surfaceHolder == null || !surfaceHolder.getSurface().isValid()) {
                        if (verbose) Log.e(logTag, "mHolder is NULL");
                        break;
                    }
                    canvas = surfaceHolder.lockCanvas();
                    if (canvas == null) {
                        if (verbose) Log.i(logTag, "Fcanvas== null");
                        break;
                    } else {
                        if (verbose) Log.i(logTag, "Fcanvas is not null");
                    }
                    /* clear screen */
                    canvas.drawRect(0, 0, displayWidth, displayHeight, clearPaint);
                    overlayRenderer.draw(canvas);
                    lProcessTimeMS = System.currentTimeMillis() - lStartMS;
                    long sleepTime = 30 - lProcessTimeMS;
                    try {
                        if (verbose) Log.i(logTag, String.format("Time stamp : duration time %d - process time %d = sleep time %d", 30, lProcessTimeMS, sleepTime));

                        if (sleepTime > 0) {
                            Thread.sleep(sleepTime);
                        } else if (verbose) {
                            Log.i(logTag, String.format("Time stamp : Skip sleep"));
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (verbose) Log.e(logTag, "OverlapView::Interrupted Exception: " + e.toString());
                        // Returning from inside the try still runs the finally block, so the
                        // locked canvas is posted before the thread ends.
                        return;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    if (verbose)  Log.e(logTag, "OverlapView::Illegal Exception: " + e.toString());
                    break;
                } finally {
                    // Only a canvas that was actually locked is posted, and only while the surface
                    // is still valid.
                    if (canvas != null) {
                        if (null != surfaceHolder && surfaceHolder.getSurface().isValid()) {
                            if (verbose)  Log.i(logTag, "unlockCanvas");
                            try {
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            } catch (IllegalArgumentException ex) {
                                if (verbose)  Log.i(logTag, "Illegal argument exception. The canvas is corrupted or null");
                            }
                            if (verbose) Log.i(logTag, "unlockCanvas end");
                        }
                    }
                }
                postInvalidate();
            }
        }
    }

    /**
     * Worker for the raw preview frames. Each pass waits for a wake from receiveFrames, peeks the
     * oldest raw frame, runs the VF step, stores the boxes, and while no tracking is active turns
     * the presence flag into enabling or clearing the region.
     */
    class VfRunnable implements Runnable {
        private final Object lock = new Object();

        public void wake() {
            synchronized (lock) {
                lock.notify();
            }
        }

        private byte[] vfFrame;

        public void run() {
            /* Check if Vf for the handle has been initialised */
            boolean initialized = false;
            int frameCounter = 0;
            while (running) {
                if (verbose) Log.d(logTag, "VF thread is waiting");
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!running) {
                    break;
                }
                // peek leaves the frame queued; only receiveFrames removes entries, when the queue
                // is full.
                vfFrame = (byte[]) rawFrames.peek();
                if (vfFrame != null) {
                    if (verbose) Log.d(logTag, "Got the frame for VF");
                    // Works on a private copy so later writes to the queued array do not reach the
                    // engine call.
                    vfBuffer = Arrays.copyOf(vfFrame, vfFrame.length);
                    if (vfBuffer == null || vfBuffer.length < 0) {
                        if (verbose) Log.d(logTag, "vfBuffer allocation failed");
                        stopThreads();
                    }
                    /* Initialise VF only for the first time */
                    if (!initialized) {
                        vfHandle = roiEngine.createVfHandle(previewWidth,previewHeight);
                        if (vfHandle == -1) {
                            if (verbose)
                                Log.d(logTag, "vfHandle allocation failed");
                            stopThreadsAsync();
                            break;
                        }
                        initialized = true;
                    }
                    // frameCounter is passed so the engine gets the frame's position in this run.
                    vfResult = roiEngine.processVf(vfBuffer, previewWidth, previewHeight, vfHandle, frameCounter);
                    frameCounter++;
                    if(vfResult != null){
                        if(vfResult.length <= 0) continue;
                        RoiStateStore store = RoiStateStore.getInstance(appContext);
                        // Result index 3 is the box count; zero stores null so no stale boxes stay
                        // in the store.
                        if(vfResult[3] == 0) store.setVfResult(null);
                        else store.setVfResult(vfResult);
                        // Only while the tracker is not running does the presence flag (index 2)
                        // drive the region; during tracking the VF step just refreshes the boxes.
                        if(store.getTrackingState() == 0) {
                            latestRoiState = vfResult[2];
                            // Wakes the ROI thread only on a change to 1. The ROI thread copies
                            // latestRoiState into activeRoiState when it wakes, so later frames
                            // with the flag still 1 do not wake it again.
                            if (latestRoiState != activeRoiState) {
                                if (latestRoiState == 1) {
                                    store.setRoiEnabled(true);
                                    if (running) {
                                        if(roiRunnable != null) {
                                            roiRunnable.wake();
                                        }
                                    } else break;
                                }
                            }
                            // A flag of 0 clears everything, which also makes the tracker wait.
                            if (latestRoiState == 0) {
                                clearTrackingState();
                                activeRoiState = 0;
                                store.setRoiRect(-1,-1,-1,-1);
                                store.setRawRoiRect(-1,-1,-1,-1);
                                store.setRoiEnabled(false);
                            }
                        }
                        vfResult = null;
                    }
                }
                else{
                    if(verbose) Log.d(logTag,"Didnt start VF, Frame seems to be null");
                }
            }
            vfFinished = true;
        }
    }

    /**
     * Worker that finds the region once the VF thread reports one. It waits for a wake, takes the
     * oldest processed frame, runs detection, stores the raw and preview-scaled rectangle, and
     * wakes the tracker when the region is still wanted.
     */
    class RoiRunnable implements Runnable {
        byte[] roiFrame;
        private final Object lock = new Object();

        public void wake() {
            synchronized (lock) {
                lock.notify();
            }
        }

        public void run() {
            if (verbose) Log.d(logTag, "ROI thread started");
            while (running) {
                if (verbose) Log.d(logTag, "ROI thread is waiting");
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Done under the lock right after waking, so the VF thread's change test sees
                    // the new state.
                    activeRoiState =  latestRoiState;
                }
                if (!running) {
                    break;
                }
                RoiStateStore store = RoiStateStore.getInstance(appContext);
                roiFrame = (byte[]) processedFrames.peek();
                if(roiFrame == null){
                    resetRoiState();
                    continue;
                }
                if (verbose) Log.d(logTag, "Got the frame for ROI");
                roiBuffer = Arrays.copyOf(roiFrame, roiFrame.length);
                if (roiBuffer == null || roiBuffer.length < 0) {
                    if (verbose) Log.d(logTag, "roiBuffer allocation failed");
                    stopThreads();
                }
                // The processed frame is already rotated, so the engine gets the rotated size.
                roiEngine.setFrame(roiBuffer, rotatedWidth, rotatedHeight);
                long st = System.currentTimeMillis();
                int[] roi = roiEngine.detectRoi();
                long dur = System.currentTimeMillis() - st;
                if(verbose) Log.d("Delay", "ROI time taken: " + dur);
                if (roi != null) {
                    // The raw rectangle stays in rotated, resized coordinates for the tracker;
                    // roiRect is scaled up to preview size. Example: left 50 with scaleX 4 gives
                    // 200.
                    store.setRawRoiRect(roi[0],roi[1],roi[2],roi[3]);
                    roiRect.left = (int)(roi[0] * scaleX);
                    roiRect.top = (int)(roi[1] * scaleY);
                    roiRect.right = (int)(roi[2] * scaleX);
                    roiRect.bottom = (int)(roi[3] * scaleY);
                    store.setRoiRect(roiRect.left,roiRect.top,roiRect.right,roiRect.bottom);

                    // A right edge of 0 or less means no usable region, and an activeRoiState of 0
                    // means the VF flag was already 0 when this detection was started; both
                    // discard the result and go back to waiting.
                    if (roi[2] <= 0 || activeRoiState == 0) {
                        resetRoiState();
                        continue;
                    }
                } else {
                    resetRoiState();
                    continue;
                }
                if (!running) {
                    break;
                }
                if(trackRunnable != null) {
                    trackRunnable.wake();
                }
            }
            roiFinished = true;
        }
    }

    /**
     * Worker that follows the region frame by frame. While roiRect is -1 or activeRoiState is 0 it
     * waits for the ROI thread; otherwise it loops without waiting, running the engine's tracker
     * on the oldest processed frame.
     */
    class TrackRunnable implements Runnable {
        private final Object lock = new Object();

        public void wake() {
            synchronized (lock) {
                lock.notify();
            }
        }

        byte[] trackFrame;
        int trackState;

        public void run() {
            if (verbose) Log.d(logTag, "Track thread started");
            while (running) {
                if(roiRect.left == -1 || activeRoiState == 0) {
                    if (verbose) Log.d("Debug", "Tracker thread is waiting");
                    synchronized (lock) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (verbose) Log.d(logTag, "Notified by ROIThread, now setting the choice to 0");
                    // A wake means a new detection, so the next pass builds a fresh tracking
                    // handle from it.
                    trackState = 0;
                    if (!running) {
                        break;
                    }
                }
                RoiStateStore store = RoiStateStore.getInstance(appContext);
                trackFrame = (byte[]) processedFrames.peek();
                if(trackFrame != null) {
                    if (verbose) Log.d(logTag, "Got the frame for Tracking");
                    roiBuffer = Arrays.copyOf(trackFrame, trackFrame.length);
                    if (roiBuffer == null || roiBuffer.length < 0) {
                        if (verbose) Log.d(logTag, "tracking Buffer allocation failed");
                        stopThreads();
                    }
                    roiEngine.setFrame(roiBuffer, rotatedWidth, rotatedHeight);
                    Rect curMvRect = new Rect();
                    // Set-up for a new track: the raw rectangle becomes the start for the handle
                    // and for isOutOfFrame, the preview rectangle becomes the smoothed rectangle,
                    // and tracking state 1 in the store stops the VF thread from acting on its
                    // flag.
                    if (trackState == 0) {
                        trackStartRect = store.getRawRoiRect();
                        currentRect = store.getRoiRect();
                        if(trackStartRect == null || currentRect == null){
                            resetRoiState();
                            continue;
                        }
                        curMvRect.left = currentRect.left;
                        curMvRect.top = currentRect.top;
                        curMvRect.right = currentRect.right;
                        curMvRect.bottom = currentRect.bottom;

                        startRect = new Rect();
                        startRect.left = trackStartRect.left;
                        startRect.top = trackStartRect.top;
                        startRect.right = trackStartRect.right;
                        startRect.bottom = trackStartRect.bottom;

                        trackingHandle = roiEngine.createTrackingHandle(roiBuffer, rotatedWidth, rotatedHeight, trackStartRect);

                        if (trackingHandle == -1) {
                            if (verbose) Log.d(logTag, "trackingHandle allocation failed");
                            stopThreadsAsync();
                            break;
                        }
                        trackingThreshold = computeTrackingThreshold(trackStartRect);
                        trackState = 1;
                        store.setTrackingState(trackState);
                    }
                    // mvResult carries the previous result into the call. The result is read as a
                    // rectangle in [0]..[3] (rotated, resized coordinates) and a score in [5]; a
                    // score at or above trackingThreshold ends tracking.
                    int[] trackingResult = (roiEngine.track(roiBuffer, rotatedWidth, rotatedHeight, trackingHandle, mvResult));
                    if (trackingResult != null) {

                        mvResult[0] = trackingResult[0];
                        mvResult[1] = trackingResult[1];
                        mvResult[2] = trackingResult[2];
                        mvResult[3] = trackingResult[3];
                        mvResult[4] = trackingResult[4];
                        mvResult[5] = trackingResult[5];
                        if (mvResult[5] < trackingThreshold) {
                            if (verbose)
                                Log.d(logTag, "mv threshold is" + mvResult[5]);
                            Rect mvRect = new Rect();
                            mvRect.left = (int) (mvResult[0] * scaleX);
                            mvRect.top = (int) (mvResult[1] * scaleY);
                            mvRect.right = (int) (mvResult[2] * scaleX);
                            mvRect.bottom = (int) (mvResult[3] * scaleY);
                            /* smooth the tracked rect: 90% old position, 10% new, rounded */
                            currentRect.left =
                                    ((int) (0.9f * currentRect.left + 0.1f * mvRect.left + 0.5));
                            currentRect.top =
                                    ((int) (0.9f * currentRect.top + 0.1f * mvRect.top + 0.5));
                            currentRect.right =
                                    ((int) (0.9f * currentRect.right + 0.1f * mvRect.right + 0.5));
                            currentRect.bottom =
                                    ((int) (0.9f * currentRect.bottom + 0.1f * mvRect.bottom + 0.5));
                            int scaledHeight;
                            if (rotation == 90 || rotation == 270) {
                                scaledHeight = mvRect.bottom * displayHeight/previewWidth;
                            } else {
                                scaledHeight = mvRect.bottom * displayHeight/previewHeight;
                            }
                            curMvRect = new Rect();
                            curMvRect.left = mvResult[0];
                            curMvRect.top = mvResult[1];
                            curMvRect.right = mvResult[2];
                            curMvRect.bottom = mvResult[3];
                            // Going off the frame releases the handle and resets the store; the
                            // isRoiEnabled check below then keeps the region from being written
                            // back.
                            if (isOutOfFrame(curMvRect)) {
                                roiEngine.releaseTrackingHandle(trackingHandle);
                                trackingHandle = -1;
                                resetRoiState();
                            }
                            mvRect.left = currentRect.left;
                            mvRect.right = currentRect.right;
                            mvRect.top = currentRect.top;
                            mvRect.bottom = currentRect.bottom;
                            // A reset by the VF or ROI thread disables the region, so a result
                            // computed just before it is not written back.
                            if(store.isRoiEnabled()) {
                                store.setRoiRect(mvRect.left,mvRect.top,mvRect.right,mvRect.bottom);
                                store.setRawRoiRect(mvResult[0],mvResult[1],mvResult[2],mvResult[3]);
                            }

                        } else {
                            roiEngine.releaseTrackingHandle(trackingHandle);
                            trackingHandle = -1;
                            resetRoiState();
                        }
                    }else{
                        roiEngine.releaseTrackingHandle(trackingHandle);
                        trackingHandle = -1;
                        resetRoiState();
                    }

                    // After any reset activeRoiState is 0, so the handle is released and roiRect
                    // goes back to -1, which makes the next pass wait for a new detection.
                    if(activeRoiState == 0) {
                        roiEngine.releaseTrackingHandle(trackingHandle);
                        trackingHandle = -1;
                        clearTrackingState();
                    }
                }else{
                    // No processed frame is queued, so the region is cleared instead of drawn from
                    // an old rectangle.
                    resetRoiState();
                }
            }
            trackFinished = true;
        }

    }
}
