/*
 * Builds a linked chain of handlers, each new one set as the last one's successor, and hands out
 * its head.
 */
package com.samsung.smartview.service.emp.message;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Message's chain
 */
public final class MessageChain {

    private final Logger logger = Logger.getLogger(MessageChain.class.getName());

    private final LinkedList<MessageHandler> handlers = new LinkedList<>();

    public  void addHandler(Class<? extends MessageHandler> handlerClass)  {
        try {
            // This needs a public no-argument constructor. On failure the error is logged and that
            // handler is skipped.
            MessageHandler handler = handlerClass.newInstance();
            if (!handlers.isEmpty()) {
                handlers.getLast().setNext(handler);
            }
            handlers.addLast(handler);
        } catch (Exception e) {
            logger.throwing(getClass().getSimpleName(), "addHandler", e);
        }
    }

    public MessageHandler consume() {
        // getFirst throws NoSuchElementException if no handler was added. Clearing lets a new
        // chain start, and the returned head keeps its links.
        MessageHandler handler = handlers.getFirst();
        handlers.clear();
        return handler;
    }
}
