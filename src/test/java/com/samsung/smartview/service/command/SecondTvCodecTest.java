/*
 * Round-trips each SecondTV request without a socket. SecondTvEmpOperation builds the request,
 * SecondTvPlugin loaded from stubs/tv/secondtv.xml answers it, and parseResponse decodes the XML
 * reply into a ResultMessage whose Bundle is read back through BundleAccessors. The helper call
 * checks that the request name travels as param1 and that the reply maps back to the same
 * operation. ok also requires ResultCode.OK and returns the params, while code returns the raw
 * result for the failure cases. The plugin keeps state between requests in one test, so setters
 * are checked through tv.state or a later getter; the last two tests feed hand-written replies
 * straight to parseResponse.
 */
package com.samsung.smartview.service.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.samsung.smartview.service.channel.model.AntennaMode;
import com.samsung.smartview.service.channel.model.AntennaState;
import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelList;
import com.samsung.smartview.service.channel.model.ChannelListType;
import com.samsung.smartview.service.channel.model.ChannelType;
import com.samsung.smartview.service.channel.model.ExtSourceViewInfo;
import com.samsung.smartview.service.channel.model.MbrDevice;
import com.samsung.smartview.service.channel.model.MbrIrKeyInfo;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceType;
import com.samsung.smartview.service.emp.message.ResultMessage;
import com.samsung.smartview.service.event.ServiceMessage;
import com.samsung.smartview.service.socket.message.SocketMessageParser;

import java.io.File;
import java.util.EnumSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tvstandin.SecondTvPlugin;

/** Each SecondTV request that the codecs build, answered by the TV stand-in, and its reply decoded. */
@RunWith(RobolectricTestRunner.class)
public class SecondTvCodecTest {

    /**
     * One plugin per test instance; JUnit makes a new instance for each test method, so state
     * changed in one test never carries into another.
     */
    private final SecondTvPlugin tv;
    private final SecondTvEmpOperation op = new SecondTvEmpOperation(() -> "127.0.0.1");

    public SecondTvCodecTest() throws Exception {
        // Loaded in the constructor because the field is final and reading the file may throw.
        tv = new SecondTvPlugin(new File("stubs/tv/secondtv.xml"));
    }

    private ResultMessage call(ServiceMessage message) throws Exception {
        // The request's first argument is a JSON string; its body holds param1, the request name,
        // and param3, the payload the plugin is given.
        JSONObject body = new JSONObject(op.createRequest(message).getArgs()[0].toString()).getJSONObject("body");
        assertEquals(message.getRequest().getName(), body.getString("param1"));
        String reply = tv.handle(body.getString("param1"), body.getString("param3"));
        // The plugin's reply string is wrapped as the result field, the shape parseResponse reads.
        ResultMessage result = op.parseResponse(new JSONObject().put("result", reply));
        // Fails if the reply is matched to a different command than the one sent.
        assertEquals(message.getRequest(), result.getOperation());
        return result;
    }

    private Bundle ok(ServiceMessage message) throws Exception {
        ResultMessage result = call(message);
        assertEquals(ResultCode.OK, result.getResult().getValue());
        return result.getParams();
    }

    private Object code(ServiceMessage message) throws Exception {
        // Returns the result code even when it is not OK, for the failure assertions.
        return call(message).getResult().getValue();
    }

    private static ServiceMessage msg(RemoteCommand command) {
        return new ServiceMessage(command);
    }

    @Test
    public void antennaChannelListAndTuning() throws Exception {
        assertEquals(AntennaMode.CABLE, BundleAccessors.getAntennaState(ok(msg(RemoteCommand.GET_CURRENT_ANTENNA_MODE))).getMode());
        ServiceMessage types = msg(RemoteCommand.GET_CH_TYPE_WITH_ANT_MODE);
        // This request needs the antenna mode in its extras; with CABLE the reply is the two cable
        // channel types.
        BundleAccessors.setAntennaMode(AntennaMode.CABLE, types.getExtras());
        assertEquals(EnumSet.of(ChannelType.CABLE_ATV, ChannelType.CABLE_DTV), BundleAccessors.getChannelTypes(ok(types)));
        assertEquals(ChannelListType.ALL, BundleAccessors.getCurrentChListType(ok(msg(RemoteCommand.GET_CURRENT_CH_LIST_TYPE))).getChListType());

        ChannelList list = BundleAccessors.getChannelList(ok(msg(RemoteCommand.GET_CHANNEL_LIST)));
        assertEquals(5, list.getChannels().size());
        // Index 2 is the third of the five channels.
        Channel sport = list.getChannels().get(2);
        assertEquals("Sport Live", sport.getDisplayChannelName());

        ServiceMessage tune = msg(RemoteCommand.SET_MAIN_TV_CHANNEL);
        // The tune request carries a one-entry list holding the chosen channel.
        BundleAccessors.setChannelList(new ChannelList().setChListType(ChannelListType.ALL)
                .setChannels(new CopyOnWriteArrayList<Channel>(new Channel[] {sport})), tune.getExtras());
        ok(tune);
        // After the tune, the plugin's CurrentChannel state reads "3", and a later read of the
        // current channel gives the same name.
        assertEquals("3", tv.state("CurrentChannel"));
        assertEquals("Sport Live", BundleAccessors.getChannel(ok(msg(RemoteCommand.GET_CURRENT_MAIN_TV_CHANNEL))).getDisplayChannelName());

        ServiceMessage info = msg(RemoteCommand.GET_CHANNEL_INFORMATION);
        // The lookup carries only the major and minor numbers, and the reply fills in the name.
        Channel numbers = new Channel();
        numbers.setMajorChannel(1);
        numbers.setMinorChannel(65534);
        BundleAccessors.setChannel(numbers, info.getExtras());
        assertEquals("Channel One", BundleAccessors.getChannel(ok(info)).getDisplayChannelName());

        ServiceMessage antenna = msg(RemoteCommand.SET_ANTENNA_MODE);
        BundleAccessors.setAntennaState(new AntennaState(AntennaMode.AIR), antenna.getExtras());
        ok(antenna);
        // The plugin stores AIR as "1".
        assertEquals("1", tv.state("AntennaMode"));
    }

    @Test
    public void sourcesDevicesAndIrKeys() throws Exception {
        assertEquals(5, BundleAccessors.getSourceList(ok(msg(RemoteCommand.GET_SOURCE_LIST))).getSourceList().size());
        // The first MBR device is a set-top box on HDMI1.
        MbrDevice box = BundleAccessors.getMbrDeviceList(ok(msg(RemoteCommand.GET_MBR_DEVICE_LIST))).getMbrDeviceList().get(0);
        assertEquals(MbrDevice.MbrDeviceType.STB, box.getMbrDeviceType());
        assertEquals(SourceType.HDMI1, box.getSource().getSourceType());

        ServiceMessage switchTo = msg(RemoteCommand.SET_MAIN_TV_SOURCE);
        BundleAccessors.setSourceInfo(new SourceInfo().setSourceType(SourceType.HDMI1).setId(1), switchTo.getExtras());
        ok(switchTo);
        assertEquals(SourceType.HDMI1, BundleAccessors.getExternalSource(ok(msg(RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE))).getCurrentExternalSource());

        ServiceMessage key = msg(RemoteCommand.SEND_MBR_IR_KEY);
        BundleAccessors.setMbrIrKeyInfo(new MbrIrKeyInfo().setActivityIndex(1).setMbrDeviceType(MbrDevice.MbrDeviceType.STB)
                .setMbrIrKey("KEY_1"), key.getExtras());
        ok(key);
        // The same message is sent again with new key info in its extras; activity 4 with a BD
        // device is refused with NOT_OK_INVALID_DEVICE.
        BundleAccessors.setMbrIrKeyInfo(new MbrIrKeyInfo().setActivityIndex(4).setMbrDeviceType(MbrDevice.MbrDeviceType.BD)
                .setMbrIrKey("KEY_1"), key.getExtras());
        assertEquals(ResultCode.NOT_OK_INVALID_DEVICE, code(key));
    }

    @Test
    public void bannerProgrammeCapabilitiesAndActions() throws Exception {
        Bundle banner = ok(msg(RemoteCommand.GET_BANNER_INFORMATION));
        assertEquals("City News", BundleAccessors.getBannerInformation(banner).getChannel().getDisplayChannelName());
        assertEquals("Evening News", BundleAccessors.getBannerInformation(banner).getProgramInformation().getPrgTitle());
        assertEquals("News", BundleAccessors.getDetailProgramInformation(ok(msg(RemoteCommand.GET_DETAIL_PROGRAM_INFORMATION))).getGenre());
        assertTrue(BundleAccessors.getDtvInformation(ok(msg(RemoteCommand.GET_DTV_INFORMATION))).isSupportPVR());
        assertTrue(BundleAccessors.getAvailableActions(ok(msg(RemoteCommand.GET_AVAILABLE_ACTIONS))).contains(RemoteCommand.SET_MAIN_TV_SOURCE));
        // ENFORCE_AKE is only checked for an OK reply.
        ok(msg(RemoteCommand.ENFORCE_AKE));
    }

    @Test
    public void viewsAndRecording() throws Exception {
        assertTrue(BundleAccessors.getCloneViewInfo(ok(msg(RemoteCommand.START_CLONE_VIEW))).getCloneVewUrl().endsWith("/clone"));
        assertTrue(BundleAccessors.getSecondTvViewInfo(ok(msg(RemoteCommand.START_SECOND_TV_VIEW))).getSecondTvUrl().endsWith("/channel"));
        ServiceMessage source = msg(RemoteCommand.START_EXT_SOURCE_VIEW);
        BundleAccessors.setExtSourceViewInfo(new ExtSourceViewInfo().setSourceType(SourceType.AV1).setId(0), source.getExtras());
        // With AV1 the plugin answers NOT_OK_NOT_CONNECTED.
        assertEquals(ResultCode.NOT_OK_NOT_CONNECTED, code(source));
        ok(msg(RemoteCommand.STOP_VIEW));
        // A second STOP_VIEW, after the first one succeeded, gives NOT_OK.
        assertEquals(ResultCode.NOT_OK, code(msg(RemoteCommand.STOP_VIEW)));

        assertEquals("Sport Live", BundleAccessors.getChannelArrayList(ok(msg(RemoteCommand.GET_RECORD_CHANNEL))).get(0).getDisplayChannelName());
        ok(msg(RemoteCommand.STOP_RECORD));
        // Once recording has stopped, asking for the record channel gives NOT_OK_NOT_RECORDING.
        assertEquals(ResultCode.NOT_OK_NOT_RECORDING, code(msg(RemoteCommand.GET_RECORD_CHANNEL)));
    }

    @Test
    public void extSourceViewStartedWithoutUrlStoresNoInfo() throws Exception {
        // A reply with OK but no URL element.
        ResultMessage started = op.parseResponse(new JSONObject().put("result",
                "<?xml version=\"1.0\"?><StartExtSourceViewResponse><Result>OK</Result></StartExtSourceViewResponse>"));
        assertEquals(ResultCode.OK, started.getResult().getValue());
        // No ExtSourceViewInfo is stored, so the accessor gives null.
        assertNull(BundleAccessors.getExtSourceViewInfo(started.getParams()));
    }

    @Test
    public void unknownResultIsAnErrorAndUnknownActionDropsTheReply() throws Exception {
        // A result string outside the known codes makes the message an error, and no source list
        // is put in its params.
        ResultMessage odd = op.parseResponse(new JSONObject().put("result",
                "<?xml version=\"1.0\"?><GetSourceListResponse><Result>NOTOK_Melted</Result></GetSourceListResponse>"));
        assertTrue(odd.isError());
        assertNull(BundleAccessors.getSourceList(odd.getParams()));

        // Through SocketMessageParser, with the operation as its plugin, one unknown action name
        // (FlyToTheMoon) makes parseCommonResponse return null for the whole reply, even though
        // GetSourceList is known.
        SocketMessageParser parser = new SocketMessageParser();
        parser.addPlugin(op);
        assertNull(parser.parseCommonResponse(new JSONObject().put("plugin", "SecondTV").put("result",
                "<?xml version=\"1.0\"?><GetAvailableActionsResponse><Result>OK</Result>"
                        + "<AvailableActions>GetSourceList,FlyToTheMoon</AvailableActions></GetAvailableActionsResponse>")));
    }
}
