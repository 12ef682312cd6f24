/*
 * Wraps a SurfaceView in a FrameLayout that opens the back camera, streams preview frames to a
 * SmartCropOverlay and captures full-size JPEG pictures. The host activity must be a
 * ViewFinderActivity, since the preview callback and releaseCamera cast to it. The first
 * surfaceChanged opens and configures the camera and starts the preview; later calls only restart
 * the preview, and surfaceDestroyed releases the camera and waits for any pending save.
 * takePicture releases the camera once the JPEG arrives and hands the bytes to a PictureSaver
 * worker, so resumePreview is needed before the next capture. Supported sizes are grouped by
 * aspect ratio in two SizeMap fields that configureCamera rebuilds on each open.
 */
package com.sec.android.app.esd.camera;

import android.app.Activity;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.samsung.air.vision.roi.SmartCropOverlay;
import com.samsungmall.R;
import com.sec.android.app.esd.errors.CameraConfig;
import com.sec.android.app.esd.utils.ErrorLogger;
import com.sec.android.app.esd.utils.FileSaver;
import com.sec.android.app.esd.utils.ImageConstants;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ads.CaptureResult;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * This class is designated to provide capable operation of surfaceview
 */
public class CameraPreview  extends FrameLayout implements Camera.AutoFocusCallback,
        Camera.PictureCallback, SurfaceHolder.Callback {

	/**
	 * Tag for the display-size and flash log lines; most other log calls use their own literal
	 * tags.
	 */
	private final String TAG="CameraPreview";
	private SurfaceView surfaceView;
    private Camera camera;
	private Context context;
    private Activity activity;
    private SurfaceHolder surfaceHolder;
	/**
	 * Surface size from the latest surfaceChanged, swapped in portrait so that width holds the
	 * callback's height.
	 */
	private int surfaceWidth, surfaceHeight;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
	private SmartCropOverlay roiProcessor;
    /**
     * Index of the last back-facing camera found by the constructor; only computeOrientation reads
     * it.
     */
    private int cameraId;
    /**
     * Targets passed to findBestSize; the shown code never assigns them, so they keep the int
     * default of 0.
     */
    private int targetWidth;
    private int targetHeight;
    /**
     * Static, so the flash state is shared by every instance and is reset to false by
     * releaseCamera.
     */
    private static boolean flashOn = false;
    private Camera.PreviewCallback previewCallback;
    private PictureSaver pictureSaver;
    private PictureListener pictureListener;
    private int displayHeight;
    private int displayWidth;
    private OrientationListener orientationListener = null;
    /**
     * JPEG rotation in degrees, updated by OrientationListener and attached to each CaptureResult;
     * starts at 90, the ROTATION_0 value of orientationMap.
     */
    private int outputOrientation = 90;
    /**
     * Degrees chosen in surfaceChanged from the display rotation and passed to the smart crop
     * overlay.
     */
    private int displayOrientation;
    private AlertDialog cameraInUseDialog;
	
	/**
	 * Builds the surface and orientation listener, chooses the preview callback and default aspect
	 * ratio, and creates the camera-in-use dialog, which must exist before the first
	 * surfaceChanged because configureCamera shows it when Camera.open fails.
	 */
	public CameraPreview(final Activity activity, Context context, SmartCropOverlay roiProcessor) {
		super(context);
        this.context = context;
        this.activity = activity;
        setupSurface();
        // enable orientation detector.
        orientationListener = new OrientationListener(activity);
        orientationListener.enable();
        // keep the screen in portrait orientations.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        this.roiProcessor = roiProcessor;
        // Runs once per preview frame: it marks the activity's preview as running on the first
        // frame and hands the raw NV21 bytes to the overlay.
        previewCallback = new Camera.PreviewCallback(){
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				if(!((ViewFinderActivity)activity).isPreviewRunning()){
					((ViewFinderActivity)activity).setPreviewRunning(true);
				}
				if(CameraPreview.this.roiProcessor != null){
					// pass the frame to smart crop processor
					CameraPreview.this.roiProcessor.receiveFrames(data);
				}
			}
		};
        Camera.CameraInfo info = new Camera.CameraInfo();

        // The loop has no break, so with several back cameras the highest index wins, whereas
        // configureCamera opens the first matching one.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }
        // aspectRatio is still null here, so this call always stores the default ratio and returns
        // true.
        if (setAspectRatio(CameraConfig.defaultAspectRatio)) {
            requestLayout();
        }
        // Creating a dialog to be shown when camera is already in use
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.camera_in_use_title))
                .setMessage(activity.getResources().getString(R.string.camera_in_use_message))
                .setNegativeButton(activity.getResources().getString(R.string.camera_in_use_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        cameraInUseDialog = builder.create();
        cameraInUseDialog.setCancelable(true);
        cameraInUseDialog.setCanceledOnTouchOutside(true);
	}

    /**
     * Registers this view as the holder callback, so the camera lifecycle follows the surface's
     * lifecycle.
     */
    private void setupSurface() {
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

    }
    /**
     * Passes this object only as the JPEG callback, so onPictureTaken receives the compressed
     * bytes; with no open camera the request is dropped and the listener never fires.
     */
    public void takePicture(CameraPreview.PictureListener pictureListener) {
        // Save the listener and request a picture
        this.pictureListener = pictureListener;
        if (camera != null) {
            try {
                Log.v("TimeESD","takePicture");
                camera.takePicture(null,null, null, this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    /**
     * <p>Reopens the back camera and restarts the preview.
     */
    public void resumePreview() {
        // configureCamera first releases any camera it still holds, so this is safe to call while
        // a camera is open.
        configureCamera(Camera.CameraInfo.CAMERA_FACING_BACK);

        startPreview();
    }
    public void showPreview(){
        if(surfaceView!=null){
            surfaceView.setVisibility(VISIBLE);
        }
    }
    /**
     * Also dismisses the camera-in-use dialog so it does not stay over a hidden preview.
     */
    public void hidePreview(){
        if(surfaceView!=null){
            surfaceView.setVisibility(GONE);
        }
        if(cameraInUseDialog != null && cameraInUseDialog.isShowing())
            cameraInUseDialog.dismiss();
    }
    /**
     * Starts the smart crop threads only where the models are present, as ViewFinderActivity's
     * onPause stops them only then.
     */
    public void startProcessing(){
        if(roiProcessor!=null && SmartCropOverlay.hasSmartCropModels())
            roiProcessor.startThreads();
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        Log.d("Camera", "in on surface created ");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
        // Locks on this, the same monitor as configureCamera and releaseCamera, so the camera is
        // not released or reopened mid-setup.
        synchronized (this) {
            if (holder.getSurface() != null) {
                // Example: a portrait surface of 1080x1920 stores surfaceWidth 1920 and
                // surfaceHeight 1080; a landscape one is kept as given.
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    surfaceHeight = height;
                    surfaceWidth = width;
                } else {
                    surfaceWidth = height;
                    surfaceHeight = width;
                }

                Log.d("Camera", "holder resize: Surface :" + surfaceWidth + ", " + surfaceHeight);
                Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics displaymetrics = new DisplayMetrics();

                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
                displayWidth = displaymetrics.widthPixels;
                displayHeight = displaymetrics.heightPixels;
                Log.d("Camera", "holder resize: displaymetrics :" + displayWidth + ", " + displayHeight);
                // Only the first change after creation, or after surfaceDestroyed, opens the
                // camera; later changes just restart the preview on the already configured camera.
                if(!initialized){
                    initialized = configureCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                    startPreview();
                }else {
                    startPreview();
                }
                // set the display orientation from the device rotation
                Log.d(TAG, "Display Width: " + displayWidth + "Display Height: " + displayHeight);
                if (camera != null) {
                    try {
                        // displayOrientation takes the same degrees as orientationMap (0→90, 90→0,
                        // 180→270, 270→180); the camera is reoriented here only for ROTATION_0 and
                        // ROTATION_270, and configureCamera has already applied the mapped value.
                        switch (display.getRotation()) {
                            case Surface.ROTATION_0:
                                displayOrientation = 90;
                                camera.setDisplayOrientation(90);
                                break;
                            case Surface.ROTATION_90:
                                displayOrientation = 0;
                                break;
                            case Surface.ROTATION_180:
                                displayOrientation = 270;
                                break;
                            case Surface.ROTATION_270:
                                displayOrientation = 180;
                                camera.setDisplayOrientation(180);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (roiProcessor != null) {
                        // Height and width are passed in swapped order, undoing the portrait swap
                        // made above.
                        roiProcessor.setDisplayGeometry(surfaceHeight, surfaceWidth, displayOrientation);
                    }
                }
            }
        }

	}

    /**
     * Sets the height to the aspect ratio times the offered width, capped by an AT_MOST height
     * limit; for example a ratio value of 1.5 and width 1000 gives 1500 rows, or the limit if
     * smaller.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        AspectRatio ratio = getAspectRatio();
        assert ratio != null;
        float measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int w = (int) (ratio.getRatio() * measuredWidth);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            w = Math.min(w, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, w);
    }

    @Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.v("CameraPreview", "SurfaceDestoryed");
        // Release happens before awaiting the saver, so the camera is freed even if the join is
        // interrupted.
        releaseCamera();
        initialized = false;
        if (pictureSaver != null) {
            try {
                // Blocks the calling thread until the JPEG save finishes; on interrupt the flag is
                // restored and the saver reference is kept.
                pictureSaver.awaitWorker();
                pictureSaver = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
	}

    @Override
	public void onPictureTaken(byte[] bytes, Camera arg1) {
        Log.v("TimeESD","onPictureTaken");
        releaseCamera();
        MemoryInfo memoryInfo = ShopperDelightUtility.getMemoryInfo(context);
        if (memoryInfo.lowMemory) {
            {
                ShopperDelightUtility.showToast(context.getString(R.string.low_memory_msg), 0);
                Log.e(CameraPreview.class.getName(), "Low on Memory hence cant construct Image object");
                if(activity!=null){
                    activity.finish();
                }
            }
        }
        else{
            // Saving runs on a separate thread so file output does not block the camera callback
            // thread.
            pictureSaver = new PictureSaver(context, bytes);
            pictureSaver.startWorker();

        }

	}

	@Override
	public void onAutoFocus(boolean arg0, Camera arg1) {
		Log.d("Camera", "auto focus");
	}


    /**
     * True once configureCamera succeeded for the current surface; it gates reopening in
     * surfaceChanged and is cleared in surfaceDestroyed.
     */
    private boolean initialized = false;
    /**
     * Returns true only when the camera opened and every parameter was applied; a failed open
     * shows the in-use dialog, and any exception while configuring is logged and yields false with
     * the camera left open.
     */
    private boolean configureCamera(int cameraId) {
        Log.d("Camera", "Configure camera information");
        synchronized (this) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);

                camera.release();
                camera =null;
            }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;

        // Any value other than CAMERA_FACING_FRONT is treated as a back-camera request.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            id = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        else {
            id = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        int found_id = -1;

        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == id) {
                found_id = i;
                break;
            }
        }

        if (found_id == -1) {
            Log.e("Camera", "Back camera not found!");
        }
        else {
            try {
                camera = Camera.open(found_id);
                Log.d("Camera", "Camera #" + found_id + " open this camera");
            }
            catch (RuntimeException ex) {
                cameraInUseDialog.show();
                Log.e("Camera", "Camera #" + found_id + " failed to open: " + ex.getLocalizedMessage());
                return false;
            }

            try {
                Camera.Parameters params = camera.getParameters();

                Log.d("Camera", "getSupportedPreviewSizes()");
                List<Camera.Size> frameSizes = params.getSupportedPreviewSizes();
                List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
                // Both maps are rebuilt from the newly opened camera, so setAspectRatio checks
                // ratios against the most recently opened device.
                previewSizes.clear();
                for (Camera.Size size : params.getSupportedPreviewSizes()) {
                    previewSizes.add(new CameraSize(size.width, size.height));
                }
                this.pictureSizes.clear();
                for (Camera.Size size : params.getSupportedPictureSizes()) {
                    this.pictureSizes.add(new CameraSize(size.width, size.height));
                }
                SortedSet<CameraSize> sizes = previewSizes.getSizes(aspectRatio);

                // Falls back to the default ratio when the requested ratio has no preview sizes;
                // if the default is missing too, chooseBestSize throws and the catch below returns
                // false.
                if (sizes == null) { // Not supported
                    aspectRatio = CameraConfig.defaultAspectRatio;
                    sizes = previewSizes.getSizes(aspectRatio);
                }
                CameraSize previewSize = chooseBestSize(sizes);

                SortedSet<CameraSize> ppictureSizes = this.pictureSizes.getSizes(aspectRatio);
                // The sets are sorted by area, so last() is the largest picture size with the
                // chosen ratio.
                CameraSize pictureSize = ppictureSizes != null ? ppictureSizes.last() : null;

                if (frameSizes != null && pictureSizes != null && pictureSize != null) {
                    // The fields this.previewSize and this.pictureSize only gate this block and
                    // feed the log lines; the sizes actually applied are the local CameraSize
                    // values chosen from the ratio sets.
                    this.previewSize = findBestSize(frameSizes, targetWidth, targetHeight);

                    params.setPreviewFormat(ImageFormat.NV21);
                    this.pictureSize = CameraPreview.largestSize(pictureSizes);

                    // Give up if we cannot find the minimum required resolution
                    if (this.previewSize != null && this.previewSize.width != 0 && this.previewSize.height != 0 &&
                            this.pictureSize != null && this.pictureSize.width != 0 && this.pictureSize.height != 0) {
                        if (previewSize != null) {
                            params.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
                            if (roiProcessor != null) {
                                roiProcessor.initDimensions(previewSize.getWidth(), previewSize.getHeight());
                            }
                            if (pictureSize != null) {
                                params.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
                                params.setJpegQuality(100);
                                Log.d("Camera", "Set frame size to " + this.previewSize.width + "x" + this.previewSize.height);
                                Log.d("Camera", "Set picture size to " + this.pictureSize.width + "x" + this.pictureSize.height);
                                if (Build.VERSION.SDK_INT >= 14) {
                                    params.setRecordingHint(true);
                                }

                                List<String> FocusModes = params.getSupportedFocusModes();
                                if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                }
                                // Parameters are applied in one setParameters call, after which
                                // the display orientation is taken from orientationMap for the
                                // current rotation.
                                camera.setParameters(params);
                                int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                                camera.setDisplayOrientation(orientationMap.get(rotation));
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }


        }
        }
        return false;
    }


    //get the largest size from list
    public static Camera.Size largestSize(List<Camera.Size> list) {
        // Picks the entry with the largest area, keeping the earlier one on ties; an empty list
        // gives null.
        Camera.Size res = null;

        for (Camera.Size size : list) {
            if (res == null) {
                res = size;
            }
            else {
                int resSize = res.width * res.height;
                int candidateSize = size.width * size.height;
                if (candidateSize > resSize) {
                    res = size;
                }
            }
        }

        return res;
    }
    /**
     * First pass keeps sizes whose width/height lies within 0.1 of targetHeight/targetWidth and
     * picks the height closest to targetWidth; the second pass drops the ratio test. Example:
     * targets 1080 wide and 1920 high give 1.778, which a 1920x1080 size matches with a height
     * difference of 0.
     */
    private Camera.Size findBestSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) targetHeight / targetWidth;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - targetWidth) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetWidth);
                }
            }
        }


        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null && sizes != null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetWidth) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetWidth);
                }
            }
        }
        return optimalSize;
    }
	/**
	 * Reconnects and re-attaches the surface before starting, then registers the frame callback;
	 * it returns true when no camera is open, since only an exception yields false.
	 */
	public boolean startPreview() {
        Log.d("Camera", "Initialize camera");
        boolean result = false;
        try {
            if (camera != null) {
                // start camera for taking picture
                camera.reconnect();
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                camera.setPreviewCallback(previewCallback);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

	/**
	 * Clears the callback before release so no frame arrives on a released camera, resets the
	 * static flash flag, and tells the activity that preview stopped even when no camera was open.
	 */
	public void releaseCamera() {
        synchronized (this) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                setFlashOn(false);
                Log.d("Camera", "release camera");
            }
            ((ViewFinderActivity) activity).setPreviewRunning(false);
            camera = null;
            Log.d("Camera", "set camera null");
        }
    }

    /**
     * Rounds the sensor angle to the nearest quarter turn and adds the camera's mounting angle.
     * Example: 100 gives 145/90*90 = 90; with a mounting angle of 90 the result is 180. 350 rounds
     * to 360, so (360+90)%360 = 90.
     */
    private int computeOrientation(int value) {
        int rotation =0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        rotation = ((value + 45) / 90 * 90);
        Camera.getCameraInfo(cameraId, info);
        return (rotation + info.orientation)%360;
    }

    /**
     * The static flag is flipped before the parameters are touched, so it changes even when the
     * requested flash mode is unsupported or setParameters throws; the return value is that flag,
     * or false without a camera.
     */
    public boolean toggleFlash() {
        boolean result = false;
        if (camera != null) {
        	Log.d(TAG, "toggleFlash current state = "+CameraPreview.isFlashOn());
            try {
            	if(CameraPreview.isFlashOn()){
            		CameraPreview.setFlashOn(false);
            		Camera.Parameters params = camera.getParameters();
                    List<String> FlashModes = params.getSupportedFlashModes();
                    if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    	params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    camera.setParameters(params);

            	}else{
            		CameraPreview.setFlashOn(true);
            		Camera.Parameters params = camera.getParameters();
                    List<String> FlashModes = params.getSupportedFlashModes();
                    if (FlashModes != null && FlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    	params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                    camera.setParameters(params);
            	}

            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Exception during accessing camera parameters while setting flash mode", e);
            }
            result = isFlashOn() ;
        }
        return result;
    }

    public static boolean isFlashOn() {
		return flashOn;
	}

	public static void setFlashOn(boolean flashOn) {
		CameraPreview.flashOn = flashOn;
	}
    private AspectRatio aspectRatio;
    private final SizeMap previewSizes = new SizeMap();

    private final SizeMap pictureSizes = new SizeMap();
    /**
     * The first call accepts any ratio; a later, different ratio must already have preview sizes
     * in previewSizes or an UnsupportedOperationException is thrown. An equal ratio returns false,
     * signalling that no relayout is needed.
     */
    boolean setAspectRatio(AspectRatio ratio) {
        if (aspectRatio == null) {
            aspectRatio = ratio;
            return true;
        } else if (!aspectRatio.equals(ratio)) {
            final Set<CameraSize> sizes = previewSizes.getSizes(ratio);
            if (sizes == null) { // Not supported
                throw new UnsupportedOperationException(ratio + " is not supported");
            } else {
                aspectRatio = ratio;
                return true;
            }
        }
        return false;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    /**
     * When the view has a size, walks the ascending-area set and stops at the first size at least
     * as wide and high as the view; if none fits, the loop ends on the largest. A view measured
     * 0x0 gets the smallest size.
     */
    private CameraSize chooseBestSize(SortedSet<CameraSize> sizes) {
        if (surfaceView == null || surfaceView.getWidth() != 0 || surfaceView.getHeight() != 0) {
            Iterator<CameraSize> it = sizes.iterator();
            CameraSize size = null;
            int width = 0;
            int height = 0;
            if (surfaceView != null) {
                width = surfaceView.getWidth();
                height = surfaceView.getHeight();
            }
            while (it.hasNext()) {
                size = it.next();
                if (width <= size.getWidth() && height <= size.getHeight()) {
                    break;
                }
            }
            return size;
        }
        return sizes.first(); // Return the smallest size
    }
    /**
     * Maps display rotation constants to camera display orientation degrees, filled by the static
     * block below.
     */
    private static final SparseIntArray orientationMap = new SparseIntArray();

    public int getOutputOrientation(){
        return outputOrientation;
    }
    static {
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    // touch and pinch zoom implementation
    private float pinchDistance = 0;

    /**
     * A second finger going down records the starting pinch distance in pinchDistance; moves with
     * two or more fingers step the zoom, and a single-finger release triggers focusOnTouch.
     * Without an open camera the event is not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        if (camera == null) return false;
        final Camera.Parameters params = camera.getParameters();
        if (params == null) return false;
        final int action = event.getActionMasked();
        if (event.getPointerCount() > 1) {
            // Handle multi touch
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // Started pinch zooming
                pinchDistance = pointerDistance(event);
            }
            else if (action == MotionEvent.ACTION_MOVE) {
                //   Do pinch zoom
                if (params.isZoomSupported()) {
                    //   Cancel ongoing auto focus
                    camera.cancelAutoFocus();
                    handlePinchZoom(event, params);
                }
            }
        }
        else {
            if (action == MotionEvent.ACTION_UP) {

                try {
                    focusOnTouch(event, params);
                }
                catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        }
        return result;
    }

    /**
     * handlePinchZoom
     * Moves zoom level one step forward or backward depending on movement of the
     * 2 fingers which are touching the screen.
     * @param event
     * @param params
     */
    private void handlePinchZoom(MotionEvent event, Camera.Parameters params) {
        // Moves at most one zoom step per event and stores the new distance, so each step is
        // measured from the previous move. Example: with maxZoom 10 and zoom 10, spreading the
        // fingers leaves zoom at 10.
        final int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        final float newDist = pointerDistance(event);
        if (newDist > pinchDistance) {
            // Zoom in
            if (zoom < maxZoom) zoom++;
        } else if (newDist < pinchDistance) {
            // Zoom out
            if (zoom > 0) zoom--;
        }
        pinchDistance = newDist;
        params.setZoom(zoom);
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Start auto focus on touch release
     *
     * @param event
     */
    public void focusOnTouch(MotionEvent event, Camera.Parameters params) {
        // Autofocus starts only when FOCUS_MODE_AUTO is supported; the touch position is read but
        // no focus area is set from it.
        final int pointerIndex = event.findPointerIndex(event.getPointerId(0));
        final float xValue = event.getX(pointerIndex);
        final float yValue = event.getY(pointerIndex);
        List<String> focusModes  = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                }
            });
        }
    }
    /**
     * The interface through which picture is returned, once capture is processed.
     *
     */

    public interface PictureListener {
        void onPictureSaved(CaptureResult result, String filename, int orientation);
    }

    /**
     * pointerDistance
     * Returns distance between 2 touch points.
     * @param event
     * @return
     */
    private float pointerDistance(MotionEvent event) {
        // Straight-line distance between the first two pointers, so it needs at least two pointers
        // in the event.
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Saves the picture, once capture is done.
     *
     */
    private class PictureSaver implements Runnable {
        private byte[] jpegData;
        private Context context;
        private Thread worker;


        public PictureSaver(Context context, byte[] jpegData) {
            this.jpegData = jpegData;
            this.context  = context;
        }
        @Override
        public void run() {
            if (pictureListener != null) {
                // outputOrientation is read when the worker runs, so a rotation between capture
                // and save changes the recorded orientation.
                final CaptureResult result  = new CaptureResult(jpegData,ImageConstants.imageFormat,outputOrientation);
                final String filename = FileSaver.saveImage(context, result.getImage());
                // The listener is called on the main looper, so it may touch views; the file is
                // written on the worker before that.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pictureListener.onPictureSaved(result, filename, outputOrientation);
                    }
                });
            }
        }
        /**
         * A second call does nothing while the first worker exists, so the bytes are saved at most
         * once.
         */
        public void startWorker(){
            if(worker ==null ){
                worker = new Thread(this,"byte array process in worker thread");
                worker.start();
            }
        }
        public void awaitWorker() throws InterruptedException {
            if(worker !=null && worker.isAlive()){
                worker.join();
            }
        }
    }

    /**
     * Listens to orientation change and updates the orientation accordingly.
     *
     */
    private class OrientationListener extends OrientationEventListener {

        private boolean enabled = false;

        public OrientationListener(Context context) {
            super(context);
            // Starts disabled; the CameraPreview constructor enables it right after construction.
            disable();
        }
        @Override
        public void onOrientationChanged(int orientation) {
            // Rotation is only pushed to the camera when the rounded angle changes, avoiding a
            // setParameters call for every sensor event.
            if (camera == null || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
            try {
                final int newOrientation = computeOrientation(orientation);
                if (newOrientation != outputOrientation) {
                    outputOrientation = newOrientation;
                    final Camera.Parameters parms  = camera.getParameters();
                    parms.setRotation(outputOrientation);
                    camera.setParameters(parms);
                }
            }
            catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Exception updating camera parameters in orientation change", e);
            }
        }

        @Override
        public void enable() {
            enabled = true;
            super.enable();
        }

        @Override
        public void disable() {
            enabled = false;
            super.disable();
        }
    }
    /**
     * Disables the sensor listener and drops it; the constructor is the only place that creates
     * one, so it cannot be restarted for this view.
     */
    public void stopOrientationListener(){
        if(this.orientationListener !=null){
            this.orientationListener.disable();
            this.orientationListener= null;
        }
    }

}
