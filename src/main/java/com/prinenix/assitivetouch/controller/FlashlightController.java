/*
 * Turns the camera flash into a torch through the legacy Camera API. setFlashlight records the
 * requested state at once, then runs a task. Switching on opens the camera and starts a preview on
 * a worker thread, then sets torch mode in onPostExecute on the main thread. Switching off sets
 * the flash mode to off and releases the camera, also in onPostExecute. camera and params are
 * shared across these steps, and release closes the camera and clears the flag.
 */
package com.prinenix.assitivetouch.controller;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class FlashlightController {

	private Camera camera;
	private Camera.Parameters params;
	/**
	 * Reflects the last request, not confirmed hardware state; it stays true if opening the camera
	 * fails.
	 */
	private boolean isFlashOn = false;
	
	public boolean isFlashOn() {
		return isFlashOn;
	}

	public void setFlashOn(boolean isFlashOn) {
		this.isFlashOn = isFlashOn;
	}

	public void setFlashlight(boolean enable)
	{
		if (enable)
		{
			setFlashOn(true);
			new TurnOnFlashlight().execute();
		}
		else
		{
			setFlashOn(false);
			new TurnOffFlashlight().execute();
		}
		
	}

	private class TurnOnFlashlight extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d("TEST", "Task ON Flashlight");
			return getCamera();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result)
			{
				turnOnFlash();
			}
		}
		
	}
	
	private class TurnOffFlashlight extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			Log.d("TEST", "Task OFF Flashlight");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			turnOffFlash();
			release();
		}
	}
	
	
	private boolean getCamera()
	{
		if (camera != null) {
			// The camera is already open, so returning false makes onPostExecute skip turnOnFlash.
			return false;
		}

		try {
			camera = Camera.open();
			params = camera.getParameters();
			try {
				if (Build.MODEL.contains("Nexus")) {
					// attach a dummy preview texture on Nexus devices
					camera.setPreviewTexture(new SurfaceTexture(0));
				}
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
				// Releasing and nulling the camera lets a later call open it again.
				camera.release();
				camera = null;
				return false;
			}
		} catch (RuntimeException e) {
			// An opened camera is released, so a later request can open it again.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			return false;
		}

		return true;
	}

	public void turnOnFlash() {
		// Does nothing until getCamera has succeeded.
		if (camera == null || params == null) {
			return;
		}
		try {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
		} catch (RuntimeException e) {
			
		}
	}

	public void turnOffFlash() {
		if (camera == null || params == null) {
			return;
		}
		try {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			// if you want to release the camera, call release()
			// method
		} catch (RuntimeException e) {
			
		}
	}

	/**
	 * The flag is cleared only when stopPreview does not throw.
	 */
	public void release() {
		if (camera != null) {
			try {
				camera.stopPreview();
				setFlashOn(false);
			} catch (Exception e) {
				
			}
			camera.release();
			camera = null;
		}
	}
	
	
}
