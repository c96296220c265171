/*
 * Stand-in for XDroid's DataType: where an answer came from.
 */
package com.xdroid.request.extension.config;

public enum DataType {
    NETWORK_DATA
}
