/*
 * Holds six independent LiveData slots, A through F, so each screen that observes a slot sees the
 * latest BleDeviceInfoModel posted to it. Each slot pairs a setter that posts a value with a
 * getter that exposes the slot as read-only LiveData. The slots share no state, so posting to one
 * never notifies observers of another.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BleDeviceViewModel extends ViewModel {
    /**
     * Slot A starts with no value, so its observers receive nothing until the first post.
     */
    private final MutableLiveData<BleDeviceInfoModel> bluetootAhdeviceMutableLiveData = new MutableLiveData<>();

    public void setBluetootAhdeviceMutableLiveData(BleDeviceInfoModel bleDeviceInfoModel) {
        // postValue may be called from any thread and delivers the value on the main thread; if
        // several posts arrive before that happens, observers see only the last one.
        bluetootAhdeviceMutableLiveData.postValue(bleDeviceInfoModel);
    }

    public LiveData<BleDeviceInfoModel> getBluetoothAdeviceMutableLiveData() {
        // Returned as LiveData so observers can watch the slot but not write to it; writes must go
        // through the setter.
        return bluetootAhdeviceMutableLiveData;
    }

    /**
     * Slots B through F repeat slot A's pattern exactly; adding a slot needs its own field, setter
     * and getter.
     */
    private final MutableLiveData<BleDeviceInfoModel> bluetootBhdeviceMutableLiveData = new MutableLiveData<>();

    public void setBluetootBhdeviceMutableLiveData(BleDeviceInfoModel bleDeviceInfoModel) {
        bluetootBhdeviceMutableLiveData.postValue(bleDeviceInfoModel);
    }

    public LiveData<BleDeviceInfoModel> getBluetoothBdeviceMutableLiveData() {
        return bluetootBhdeviceMutableLiveData;
    }

    private final MutableLiveData<BleDeviceInfoModel> bluetootChdeviceMutableLiveData = new MutableLiveData<>();

    public void setBluetootChdeviceMutableLiveData(BleDeviceInfoModel bleDeviceInfoModel) {
        bluetootChdeviceMutableLiveData.postValue(bleDeviceInfoModel);
    }

    public LiveData<BleDeviceInfoModel> getBluetoothCdeviceMutableLiveData() {
        return bluetootChdeviceMutableLiveData;
    }

    private final MutableLiveData<BleDeviceInfoModel> bluetootDhdeviceMutableLiveData = new MutableLiveData<>();

    public void setBluetootDhdeviceMutableLiveData(BleDeviceInfoModel bleDeviceInfoModel) {
        bluetootDhdeviceMutableLiveData.postValue(bleDeviceInfoModel);
    }

    public LiveData<BleDeviceInfoModel> getBluetoothDdeviceMutableLiveData() {
        return bluetootDhdeviceMutableLiveData;
    }

    private final MutableLiveData<BleDeviceInfoModel> bluetootEhdeviceMutableLiveData = new MutableLiveData<>();

    public void setBluetootEhdeviceMutableLiveData(BleDeviceInfoModel bleDeviceInfoModel) {
        bluetootEhdeviceMutableLiveData.postValue(bleDeviceInfoModel);
    }

    public LiveData<BleDeviceInfoModel> getBluetoothEdeviceMutableLiveData() {
        return bluetootEhdeviceMutableLiveData;
    }

    private final MutableLiveData<BleDeviceInfoModel> bluetootFhdeviceMutableLiveData = new MutableLiveData<>();

    public void setBluetootFhdeviceMutableLiveData(BleDeviceInfoModel bleDeviceInfoModel) {
        bluetootFhdeviceMutableLiveData.postValue(bleDeviceInfoModel);
    }

    public LiveData<BleDeviceInfoModel> getBluetoothFdeviceMutableLiveData() {
        return bluetootFhdeviceMutableLiveData;
    }

}
