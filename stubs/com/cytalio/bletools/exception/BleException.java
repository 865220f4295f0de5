// Stand-in for the BLE library com.cytalio.bletools, which no registry serves: a failure of a BLE operation.
package com.cytalio.bletools.exception;

public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { description='" + description + "' }";
    }
}
