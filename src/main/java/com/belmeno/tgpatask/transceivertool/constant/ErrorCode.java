/*
 * Each constant carries a fixed numeric key, read with getKey, that stands for the result where a
 * number is needed instead of the enum name.
 */
package com.belmeno.tgpatask.transceivertool.constant;

/**
 * Result codes of the transceiver tasks.
 */
public enum ErrorCode {
    SUCCESS(0),
    ERROR_DATA_INIT_INVALID(1001),
    ERROR_PARAM_TASK_INVALID(1002),
    NO_CALLBACK(1003),
    ERROR_TASK_FAIL_UNKNOWN(1999);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
