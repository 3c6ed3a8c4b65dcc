/*
 * Opens a camera by index, picks a landscape preview size close to 640x480, and rotates the
 * preview to match the activity's display. It then streams frames to a SurfaceTexture and a
 * preview callback. bindPreviewTexture and setPreviewCallback do nothing while the shared camera
 * field is null, so openCamera must run first. releaseCamera stops and frees the camera and nulls
 * the field again. openCamera also fills cameraId, previewWidth and previewHeight for other code
 * to read.
 */
package app.support;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper {
	public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
	public int previewHeight;
	public int previewWidth;
	public Camera camera;
	
	
	/**
	 * Returns false below Gingerbread without querying any camera; otherwise stops at the first
	 * front-facing one.
	 */
	public static boolean hasFrontCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras();
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
					return true;
				}
			}
		}
		return false;
	}
	
	// 根据当前屏幕方向获取相机的旋转角度
	public int getDisplayOrientation(Activity activity) {
		// Uses the stored cameraId, so callers must set it first, as openCamera does.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(this.cameraId, info);

		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int orientation = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: sensor orientation 270 with display rotation 0 gives 270, then
			// (360-270)%360=90; with rotation 90 it gives 0, then 0.
			orientation = (info.orientation + degrees) % 360;
			orientation = (360 - orientation) % 360; // compensate the mirror
		} else { // back-facing
			// Adding 360 keeps the dividend non-negative, e.g. sensor 90 with rotation 180 gives
			// (90-180+360)%360=270.
			orientation = (info.orientation - degrees + 360) % 360;
		}
		return orientation;
	}

	/**
	 * Throws IndexOutOfBoundsException when no supported size is wider than tall; openCamera
	 * catches it and returns null.
	 */
	public final Camera.Size chooseOptimalPreviewSize(Camera.Parameters params, final int width, final int height) {
		List<Camera.Size> choices = params.getSupportedPreviewSizes();
		List<Camera.Size> bigEnough = new ArrayList<Camera.Size>();
		// Keep only the landscape sizes (width greater than height)
		for (Camera.Size option : choices) {
			if (option.width > option.height) {
				bigEnough.add(option);
			}
		}

		// Sort by how close the area is to the requested one
		Collections.sort(bigEnough, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				// Scores by area distance; for a 640x480 target (307200), 640x480 scores 0 and
				// 1280x720 (921600) scores 614400, so the closest area sorts first.
				return (Math.abs((lhs.width * lhs.height - width * height))) -
						(Math.abs((rhs.width * rhs.height - width * height)));
			}
		});
		return bigEnough.get(0);

	}

	/**
	 * Sets cameraId before opening, so it holds the requested index even if opening fails; any
	 * exception along the way yields null.
	 */
	public Camera openCamera(Activity activity, int camIdx) {
		Camera camLoc = null;
		try {

			cameraId = camIdx;
			camera = Camera.open(cameraId);
			
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			Camera.Parameters params = camera.getParameters();

			// Supported preview sizes
			Camera.Size previewSize = chooseOptimalPreviewSize(camera.getParameters(), 640, 480);

			previewWidth = previewSize.width;
			previewHeight = previewSize.height;
			params.setPreviewSize(previewWidth, previewHeight);

			// Orientation is computed from cameraId, which was assigned above, so this has to
			// follow that assignment.
			camera.setDisplayOrientation(getDisplayOrientation(activity));
			camera.setParameters(params);
			
			camLoc = camera;
		} catch (Exception exception) {
			camLoc = null;
		}
		return camLoc;
	}

	public void releaseCamera() {
		try {
			if (camera != null) {
				camera.stopPreview();
				// The preview callback is cleared before release, and the field is nulled so the
				// other methods treat the camera as closed.
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 关联SurfaceTexture，开启预览。
     */
	public void bindPreviewTexture(SurfaceTexture texture) {
		try {
			if (camera != null) {
				// 预览是被作为数据流接受的，而不是直接显示在Surface上
				try {
					// The preview only starts after the texture is attached; an IOException while
					// attaching skips startPreview.
					camera.setPreviewTexture(texture);
					camera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置预览数据回调函数。
     */
	public void setPreviewCallback(Camera.PreviewCallback cb) {
		try {
			if (camera != null) {
				// Passing null removes an earlier callback; nothing happens until openCamera has
				// set the camera.
				camera.setPreviewCallback(cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
