/*
 * Chain link: each handler holds a successor and handles EmpMessages.
 */
package com.samsung.smartview.service.emp.message;

public interface MessageHandler {
    void setNext(MessageHandler handler);
    HandlerResult handle(EmpMessage message);
}
