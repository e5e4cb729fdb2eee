/*
 * Receives Bluetooth broadcasts and turns adapter on/off states, discovered devices and bond state
 * changes into calls on the IBluetooth passed to the constructor, as short status strings. Adapter
 * states go to getBluetoothState, found devices go to getBluetoothDevice, and bond changes go to
 * getBluetoothConnectState with a numeric code. Any other action, or a state not listed, is
 * ignored.
 */
package com.obvitec.mjuyantickets.push;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvitec.mjuyantickets.interfaces.IBluetooth;

public class BluetoothReceiver extends BroadcastReceiver {
    IBluetooth mIBluetooth;

    /**
     * Sets the callback target that every handled broadcast below reports to.
     */
    public BluetoothReceiver(IBluetooth IBluetooth){
        mIBluetooth = IBluetooth;
    }
    public BluetoothReceiver(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int state;
        switch (action){
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra yields BluetoothAdapter.ERROR, which matches no case and so
                // reports nothing.
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state)
                {
                    case BluetoothAdapter.STATE_OFF://蓝牙关闭
                        mIBluetooth.getBluetoothState("蓝牙已关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF://蓝牙关闭中
                        mIBluetooth.getBluetoothState("蓝牙关闭中");
                        break;
                    case BluetoothAdapter.STATE_ON://蓝牙打开
                        mIBluetooth.getBluetoothState("蓝牙已打开");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON://蓝牙打开中
                        mIBluetooth.getBluetoothState("蓝牙打开中");
                        break;
                    default:break;
                }
                break;
            case BluetoothDevice.ACTION_FOUND://搜索到设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i("TAG", "device name: " + device.getName() + " address: " + device.getAddress());
                // The callback text puts name and address on two tab-indented lines split by ";
                // \n"; the Log line above writes the same pair unformatted.
                mIBluetooth.getBluetoothDevice("\t\t设备名称："+device.getName()+"; \n\t\t设备地址："+device.getAddress());
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED://绑定状态改变
                // A missing bond extra defaults to BOND_NONE, so it is reported as the
                // not-connected state with code 0.
                state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);

                switch (state) {
                    case BluetoothDevice.BOND_NONE://没有连接
                        Log.e("~~~~~~state~~~~~~", String.valueOf(state) + "没有连接  ");
                        // Codes passed on are 0 for none, 1 for bonding and 2 for bonded; only the
                        // bonded case passes a device, and the others pass null.
                        mIBluetooth.getBluetoothConnectState("没有连接",0,null);
                        break;
                    case BluetoothDevice.BOND_BONDING://正在连接
                        Log.e("~~~~~~state~~~~~~", String.valueOf(state) + "正在连接  ");
                        mIBluetooth.getBluetoothConnectState("正在连接",1,null);
                        break;
                    case BluetoothDevice.BOND_BONDED://已经建立连接
                        Log.e("~~~~~~state~~~~~~", String.valueOf(state) + "已建立连接  ");
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        mIBluetooth.getBluetoothConnectState("已建立连接",2,bluetoothDevice);
                        break;
                    default:break;
                }
                break;
            default:break;

        }

    }

}
