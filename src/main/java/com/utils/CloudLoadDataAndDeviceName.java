/*
 * Holds a public byte array and a device-name string together.
 */
package com.utils;

class CloudLoadDataAndDeviceName
{
    public byte[] mData;
    public String mDeviceName;
}
