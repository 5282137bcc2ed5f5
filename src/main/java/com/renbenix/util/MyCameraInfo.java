/*
 * Finds the first front-facing camera and opens it to read its supported video sizes, or its
 * preview sizes when the video list is null. It returns the entry with the lowest height among
 * 240, 480 and 720. The camera is released before returning, and null comes back only when no
 * front camera exists.
 */
package com.renbenix.util;

import android.hardware.Camera;

import java.util.List;

public class MyCameraInfo {
	/*
	 * 此方法主要是为了遍历前置摄像头的最小可用分辨率，这些的分辨率必须是摄像头硬件支持的，否则可能出现兼容性问题。
	 */

	public static Camera.Size getMinVideoParames() {
		Camera.Size parame = null;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int cameranum = Camera.getNumberOfCameras();
		for (int i = 0; i < cameranum; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Only the first front camera reached is opened, and every path inside this branch
				// returns, so later cameras are never examined.
				Camera camera = Camera.open(i);
				Camera.Parameters parameters = camera.getParameters();
				List<Camera.Size> mSupportedvideoSize = parameters.getSupportedVideoSizes();
				if (mSupportedvideoSize != null) {
					int min = 0;
					int minHeight = Integer.MAX_VALUE;
					for (int j = 0; j < mSupportedvideoSize.size(); j++) {
						int height = mSupportedvideoSize.get(j).height;
						// Heights other than 240, 480 or 720 are skipped; if none match, min stays
						// 0 and the first listed size is returned.
						if ((height == 240 || height == 480 || height == 720) && height < minHeight) {
							min = j;
							minHeight = height;
						}
					}
					System.out.println("最小支持分辨率为：" + mSupportedvideoSize.get(min).height);

					System.out.println("最小支持分辨率为：" + mSupportedvideoSize.get(min).width);
					camera.release();
					return mSupportedvideoSize.get(min);
				} else {
					List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
					int min = 0;
					int minHeight = Integer.MAX_VALUE;
					for (int j = 0; j < previewSizes.size(); j++) {
						int height = previewSizes.get(j).height;
						if ((height == 240 || height == 480 || height == 720) && height < minHeight) {
							min = j;
							minHeight = height;
						}
					}
					System.out.println("最小分辨率为：" + previewSizes.get(min).height);
					System.out.println("最小分辨率为：" + previewSizes.get(min).width);
					camera.release();
					return previewSizes.get(min);
				}
			}
		}
		return parame;
	}

}
