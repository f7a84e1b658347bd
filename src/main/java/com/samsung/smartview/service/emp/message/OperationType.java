/*
 * Names an EMP operation; Command is an enum that supplies this name.
 */
package com.samsung.smartview.service.emp.message;

/**
 * EMP operation
 */
public interface OperationType {
    String getName();
}
