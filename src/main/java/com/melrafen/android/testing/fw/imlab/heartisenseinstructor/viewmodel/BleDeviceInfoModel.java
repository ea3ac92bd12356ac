/*
 * Plain mutable record of one BLE device. The constructor fills in a numeric id and a student
 * label. Callers assign the device handle, identification strings, battery level, calibration
 * values, feature flags and parsed model data directly on the public fields later.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import android.bluetooth.BluetoothDevice;

import com.melrafen.android.testing.fw.imlab.heartisenseinstructor.enums.HSManikinAge;

public class BleDeviceInfoModel {
    public int deviceId = 0;
    public String studentName = "Student 1";
    public boolean connectionState = false;

    /**
     * Only the id and name are set here; every other field keeps its declared default until a
     * caller assigns it.
     */
    public BleDeviceInfoModel(int deviceId, String studentName) {
        this.deviceId = deviceId;
        this.studentName = studentName;
    }

    public BluetoothDevice bluetoothDevice = null;

    public String manufactorName = null;
    public String nickName = null;
    public String modelNumber = null;
    public String serialNumber = null;
    public String firmwareNumber = null;
    public int batteryLevel = 0;
    public int breathCalibration = 0;
    /**
     * Both calibration arrays start as 20 zeros, so reads before any calibration is stored give
     * zeros rather than null.
     */
    public int[] pizeoCalibration = new int[20];
    public int[] userPiezoCalibrationp = new int[20];

    public boolean piezoSensor = false;
    public boolean univModelState = false;
    public boolean proModelState = false;
    public boolean colorIdSupport = false;
    public int color = 0;

    public int number = 0;
    public boolean ledFeedBackControl = false;
    public boolean dfuSupport = false;

    public boolean breathSensorConnection = false;
    public boolean breathSensorCalibrationState = false;

    /**
     * Stays null until a caller assigns an HSModelIdentifier parsed from the model number.
     */
    public HSModelIdentifier hsModelIdentifier = null;
    public HSManikinAge hsManikinAge = null;
}
