/*
 * Turns requests for the second-TV EMP plugin into socket calls, and turns the plugin's replies
 * back into result and event messages. The constructor registers handler classes in a MessageChain
 * and keeps the MessageHandler that chain.consume() returns. createRequest and parseResponse both
 * look a command up in that dispatcher and get null when nothing matches. createRequest wraps the
 * handler's encoded parameters as XML inside a JSON POST body. parseResponse reads the root
 * element of a reply's XML to pick the decoding handler, and createResponse maps pushed events to
 * an EventMessage.
 */
package com.samsung.smartview.service.command;

import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.HandlerResult;
import com.samsung.smartview.service.emp.message.MessageChain;
import com.samsung.smartview.service.emp.message.MessageContent;
import com.samsung.smartview.service.emp.message.MessageHandler;
import com.samsung.smartview.service.emp.message.ResultMessage;
import com.samsung.smartview.service.emp.operation.PluginOperation;
import com.samsung.smartview.service.socket.message.NameValue;
import com.samsung.smartview.service.socket.message.SocketEvent;
import com.samsung.smartview.service.socket.message.request.JsonRequest;
import com.samsung.smartview.service.socket.message.request.RequestMethod;
import com.samsung.smartview.service.socket.message.request.SocketRequest;
import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.command.handler.AkeHandler;
import com.samsung.smartview.service.command.handler.AntennaModeHandler;
import com.samsung.smartview.service.command.handler.AvailableActionsHandler;
import com.samsung.smartview.service.command.handler.BannerInfoHandler;
import com.samsung.smartview.service.command.handler.ChTypeWithAntModeHandler;
import com.samsung.smartview.service.command.handler.ChannelInfoHandler;
import com.samsung.smartview.service.command.handler.ChannelListHandler;
import com.samsung.smartview.service.command.handler.CloneViewHandler;
import com.samsung.smartview.service.command.handler.CurrentChListTypeHandler;
import com.samsung.smartview.service.command.handler.DetailProgramHandler;
import com.samsung.smartview.service.command.handler.DtvInfoHandler;
import com.samsung.smartview.service.command.handler.ExtSourceViewHandler;
import com.samsung.smartview.service.command.handler.ExternalSourceHandler;
import com.samsung.smartview.service.command.handler.MainTvChannelHandler;
import com.samsung.smartview.service.command.handler.MainTvSourceHandler;
import com.samsung.smartview.service.command.handler.MbrDeviceListHandler;
import com.samsung.smartview.service.command.handler.MbrIrKeyHandler;
import com.samsung.smartview.service.command.handler.RecordChannelHandler;
import com.samsung.smartview.service.command.handler.SecondTvViewHandler;
import com.samsung.smartview.service.command.handler.SourceListHandler;
import com.samsung.smartview.service.command.handler.StopRecordHandler;
import com.samsung.smartview.service.command.handler.StopViewHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SecondTvEmpOperation extends PluginOperation {

    /**
     * Used only as the source-class name in log records written by logWarning.
     */
    private static final String TAG = SecondTvEmpOperation.class.getSimpleName();

    /**
     * An instance field, but Logger.getLogger returns the same logger for the same name, so all
     * instances share it.
     */
    private final Logger LOGGER = Logger.getLogger(SecondTvEmpOperation.class.getName());
    private final MessageHandler commandDispatcher;
    /**
     * Called once per createRequest to fill param2. A failure there is logged and replaced by an
     * empty string rather than aborting the request.
     */
    private final Callable<String> ipAddressProvider;

    public SecondTvEmpOperation(Callable<String> ipAddressProvider) {
        // Every RemoteCommand is declared, but a command for which the dispatcher finds no handler
        // is only logged and gives a null request or result.
        super("EMP", "SecondTV", "ExecuteSecondTVEMP", "1.000", EnumSet.allOf(RemoteCommand.class));
        this.ipAddressProvider = ipAddressProvider;
        MessageChain chain = new MessageChain();
        chain.addHandler(AntennaModeHandler.class);
        chain.addHandler(AvailableActionsHandler.class);
        chain.addHandler(BannerInfoHandler.class);
        chain.addHandler(ChannelInfoHandler.class);
        chain.addHandler(ChannelListHandler.class);
        chain.addHandler(ChTypeWithAntModeHandler.class);
        chain.addHandler(CurrentChListTypeHandler.class);
        chain.addHandler(ExternalSourceHandler.class);
        chain.addHandler(DetailProgramHandler.class);
        chain.addHandler(DtvInfoHandler.class);
        chain.addHandler(AkeHandler.class);
        chain.addHandler(MainTvChannelHandler.class);
        chain.addHandler(MbrDeviceListHandler.class);
        chain.addHandler(RecordChannelHandler.class);
        chain.addHandler(MbrIrKeyHandler.class);
        chain.addHandler(MainTvSourceHandler.class);
        chain.addHandler(SourceListHandler.class);
        chain.addHandler(CloneViewHandler.class);
        chain.addHandler(ExtSourceViewHandler.class);
        chain.addHandler(SecondTvViewHandler.class);
        chain.addHandler(StopRecordHandler.class);
        chain.addHandler(StopViewHandler.class);
        // Set once here and shared by createRequest and parseResponse for lookups in both
        // directions.
        commandDispatcher = chain.consume();
    }

    @Override
    public SocketRequest createRequest(ServiceMessage serviceMessage) throws ParserConfigurationException,
            TransformerException, SAXException, IOException, JSONException {
        final SocketRequest socketRequest;
        // The extras travel with the request so the matching handler can encode command-specific
        // values.
        final HandlerMessage message = new HandlerMessage(serviceMessage.getRequest(), serviceMessage.getExtras());
        final HandlerResult handler = commandDispatcher.handle(message);
        // With no handler the method returns null instead of a SocketRequest, so callers must
        // check for null before sending.
        if (handler == null) {
            logWarning("Unhandled operation: " + message.getOperation());
            socketRequest = null;
        } else {
            // param1 and param3 both come from the encoded packet, not from the original message.
            final HandlerMessage requestPacket = handler.encode(message);
            final JsonRequest request = new JsonRequest();
            request.setMethod(RequestMethod.POST);
            final JSONObject body = new JSONObject();
            body.put("plugin", getPlugin());
            body.put("version", getVersion());
            body.put("api", getCategory());
            body.put("param1", requestPacket.getOperation().getName());
            String ip;
            try {
                // Any exception from the provider is caught, so an IP lookup failure never stops
                // the request from being built.
                ip = ipAddressProvider.call();
            } catch (Exception e) {
                logWarning("Can't get ip", e);
                ip = "";
            }
            body.put("param2", ip);

            // The encoded params are rendered to an XML string and sent as a plain JSON string
            // value.
            final String xml = MessageContent.getContent(requestPacket.getParams());
            body.put("param3", xml);

            request.setBody(body);
            // The JSON body is serialized with toJson and sent under the CALL_COMMON socket event.
            socketRequest = new SocketRequest(SocketEvent.CALL_COMMON, request.toJson());
        }
        return socketRequest;
    }


    @Override
    public ResultMessage parseResponse(Object... params) throws Exception {
        ResultMessage returnMessage;
        // params[0] must be a JSONObject with a string result. A missing key makes getString throw
        // JSONException, which reaches the caller.
        String xml = ((JSONObject) params[0]).getString("result");
        // skip the XML declaration; the root element name identifies the command
        String rootPart = xml.substring(xml.indexOf("?><") + 3);
        // For a reply such as <?xml version="1.0"?><FooResponse><a/></FooResponse>, rootPart
        // starts at FooResponse, the text before the first > is FooResponse, and removing Response
        // leaves Foo for fromName. The root tag must close right after its name, or attributes
        // become part of the name. If ?>< is absent, indexOf returns -1 and the cut starts at
        // index 2.
        RemoteCommand command = RemoteCommand.fromName(rootPart.substring(0, rootPart.indexOf(">")).replaceAll("Response", ""));
        // The command alone selects the handler, so the lookup message carries no extras.
        final HandlerResult handler = commandDispatcher.handle(new HandlerMessage(command));
        if (handler != null) {
            // The handler parses the whole reply, declaration included, from a new reader over the
            // original string.
            returnMessage = handler.decode(new InputSource(new StringReader(xml)));
        } else {
            logWarning("Unhandled operation: " + command);
            returnMessage = null;
        }
        return returnMessage;
    }

    @Override
    public NameValue createResponse(Object... params) throws JSONException {
        // event is read as an int. data1 must exactly match an EmpEvent constant name, or valueOf
        // throws IllegalArgumentException. data2 is passed on as text, and the result is keyed by
        // the plugin name.
        JSONObject jsonObject = (JSONObject) params[0];
        return new NameValue(getPlugin(), new EventMessage(jsonObject.getInt("event"),
                EmpEvent.valueOf(jsonObject.getString("data1")), jsonObject.getString("data2")));
    }

    private void logWarning(final String message, Throwable e) {
        // Records TAG as the source class and fail as the source method. e may be null, as the
        // one-argument overload passes.
        LOGGER.logp(Level.WARNING, TAG, "fail", message, e);
    }

    private void logWarning(final String message) {
        logWarning(message, null);
    }
}
