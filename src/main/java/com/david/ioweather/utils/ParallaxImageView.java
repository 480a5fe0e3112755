package com.david.ioweather.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is drawn enlarged by the parallax intensity and shifted with the device's
 * tilt, read from the rotation-vector sensor (or the accelerometer when there is none). A tilt of
 * 90 degrees moves the image by the whole margin the enlargement leaves, so no edge ever shows.
 */
public class ParallaxImageView extends ImageView implements SensorEventListener {

    SensorManager sensorManager;
    /**
     * Forward tilt, as a fraction of 90 degrees, at which the image is centred: a phone is held
     * tipped back, not flat.
     */
    float forwardTiltOffset;
    float parallaxIntensity = 1.2f;
    float xTilt, yTilt;
    final float[] rotation = new float[9];

    public ParallaxImageView(Context context) {
        super(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForwardTiltOffset(float forwardTiltOffset) {
        this.forwardTiltOffset = forwardTiltOffset;
        invalidate();
    }

    /**
     * Scale of the drawn image; values below 1 are taken as 1 (no room to move).
     */
    public void setParallaxIntensity(float parallaxIntensity) {
        this.parallaxIntensity = Math.max(1f, parallaxIntensity);
        invalidate();
    }

    public void registerSensorManager(SensorManager sensorManager) {
        unregisterSensorManager();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensorManager() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The last row of the rotation matrix is the upward direction in device axes; from the
        // accelerometer it is the normalised reading, which points the same way.
        float gx, gy;
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            gx = rotation[6];
            gy = rotation[7];
        } else {
            float g = (float) Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
            if (g == 0) {
                return;
            }
            gx = event.values[0] / g;
            gy = event.values[1] / g;
        }
        // How far the device's sideways (x) and upward (y) axes dip below the horizontal, as
        // fractions of 90 degrees.
        xTilt = (float) (Math.asin(Math.max(-1f, Math.min(1f, -gx))) / (Math.PI / 2));
        yTilt = Math.max(-1f, Math.min(1f, (float) (Math.asin(Math.max(-1f, Math.min(1f, -gy))) / (Math.PI / 2)) + forwardTiltOffset));
        invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        canvas.save();
        canvas.scale(parallaxIntensity, parallaxIntensity, w / 2, h / 2);
        // Half the enlargement's margin, in the scaled canvas' units.
        float margin = (parallaxIntensity - 1) / (2 * parallaxIntensity);
        canvas.translate(xTilt * margin * w, yTilt * margin * h);
        super.onDraw(canvas);
        canvas.restore();
    }
}
