/*
 * Turns accelerometer and magnetic-field readings into a compass heading in degrees and passes
 * each new heading to listener. start registers this object for both sensors and stop unregisters
 * it; the caller must pair them to release the sensors. Each event first smooths its sensor's
 * reading into the shared accelValues or magnetValues array. It then rebuilds the rotation matrix
 * from both arrays and derives the azimuth, so a heading can follow an event from either sensor.
 */
package com.norretra.lib

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class Compass(context: Context) : SensorEventListener {

    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * The !! throws NullPointerException during construction on a device without this sensor; the
     * magnetometer line below does the same.
     */
    private val accelerometer: Sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!
    private val magnetometer: Sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!!

    private val accelValues = FloatArray(3)
    private val magnetValues = FloatArray(3)
    private var azimuth = 0f
    private var declination = 0f // Magnetic declination (optional)

    private val rotationMatrix = FloatArray(9)
    private val inclinationMatrix = FloatArray(9)

    var listener: CompassListener? = null

    fun start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        sensorManager.unregisterListener(this)
    }

    interface CompassListener {
        fun onAzimuthChanged(azimuth: Float)

    }

    override fun onSensorChanged(event: SensorEvent) {
        // The lock keeps the filter updates and the matrix work for one event from interleaving
        // with another event's.
        synchronized(this) {
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Low-pass filter, new = 0.97 × old + 0.03 × reading: from 0 with a reading of 9.8
                // the value becomes 0.294, so the first readings start near zero and converge
                // slowly.
                accelValues[0] = LOW_PASS_ALPHA * accelValues[0] + (1 - LOW_PASS_ALPHA) * event.values[0]
                accelValues[1] = LOW_PASS_ALPHA * accelValues[1] + (1 - LOW_PASS_ALPHA) * event.values[1]
                accelValues[2] = LOW_PASS_ALPHA * accelValues[2] + (1 - LOW_PASS_ALPHA) * event.values[2]
            }

            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                magnetValues[0] = LOW_PASS_ALPHA * magnetValues[0] + (1 - LOW_PASS_ALPHA) * event.values[0]
                magnetValues[1] = LOW_PASS_ALPHA * magnetValues[1] + (1 - LOW_PASS_ALPHA) * event.values[1]
                magnetValues[2] = LOW_PASS_ALPHA * magnetValues[2] + (1 - LOW_PASS_ALPHA) * event.values[2]
            }

            // Returns false when the readings give no usable rotation, for example while the
            // magnetic values are still near zero; no heading is reported then.
            val success = SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, accelValues, magnetValues)
            if (success) {
                val orientationValues = FloatArray(3)
                SensorManager.getOrientation(this.rotationMatrix, orientationValues)
                azimuth = Math.toDegrees(orientationValues[0].toDouble()).toFloat()
                // getOrientation gives radians in −π..π, so degrees fall in −180..180; adding 360
                // and taking % 360 maps −90 to 270 and 90 to 90.
                azimuth = (azimuth + declination + 360) % 360
                listener?.onAzimuthChanged(azimuth)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    companion object {
        private const val LOW_PASS_ALPHA = 0.97f // Alpha for low-pass filter
    }

}
