/*
 * Link in a chain of responsibility for incoming messages: each handler owns a fixed set of remote
 * commands and one result object it hands back for any of them. Other commands go to the handler
 * set with setNext, and the chain yields null when nothing claims the message.
 */
package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.emp.message.HandlerResult;
import com.samsung.smartview.service.emp.message.EmpMessage;
import com.samsung.smartview.service.emp.message.MessageHandler;
import com.samsung.smartview.service.emp.message.OperationType;
import com.samsung.smartview.service.command.RemoteCommand;

import java.util.EnumSet;

public class ActionHandler implements MessageHandler {

    private final EnumSet<RemoteCommand> actions;
    private final HandlerResult handler;
    private MessageHandler nextHandler;

    public ActionHandler(final EnumSet<RemoteCommand> actions, final HandlerResult handler) {
        // Copies the set so later changes to the caller's set don't alter which commands this
        // handler claims.
        this.actions = EnumSet.copyOf(actions);
        this.handler = handler;
    }

    @Override
    public final void setNext(final MessageHandler handler) {
        nextHandler = handler;
    }

    // Returns this handler's result for its own commands, otherwise passes the message down the chain.
    @Override
    public final HandlerResult handle(final EmpMessage message) {
        HandlerResult result = null;
        final OperationType operation = message.getOperation();

        // When this check fails, including for a null operation, the message is not forwarded and
        // null comes back.
        if ((operation != null) && (operation.getClass().isAssignableFrom(RemoteCommand.class))) {
            if (actions.contains(operation)) {
                result = handler;

            } else if (nextHandler != null) {
                result = nextHandler.handle(message);
            }
        }
        return result;
    }
}
