/*
 * Plain JUnit tests, without Robolectric, for SynCommand framing, for IDFProtocolData coding and
 * decoding, and for PackageCommand's frame and its parsing of the TV's package reply.
 */
package com.elvatro.easycontrol.syn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvatro.been.IDFProtocolData;
import com.elvatro.packageinfo.PackageCommand;
import com.velrevel.enums.ActionEnum;
import com.velrevel.enums.CmdEnum;

import org.junit.Test;

/** The easybus frame (type, length, data), the IDFProtocolData text and the package message. */
public class SynCommandTest {

    @Test
    public void framesRoundTripAndAPacketThatIsNoFrameGivesNothing() throws Exception {
        byte[] frame = new SynCommand("name=Tv é", "easyapp").toFrame();
        // A frame is type, newline, length of the data in bytes, newline, data; the length counts
        // encoded bytes, so the accented letter may count as more than one.
        assertArrayEquals(("easyapp\n" + "name=Tv é".getBytes().length + "\nname=Tv é").getBytes(), frame);
        SynCommand read = new SynCommand();
        // getMsgDataBytes reads the header and sets the message type; dataFromBytes then takes the
        // data alone, and re-framing must give the same bytes.
        read.dataFromBytes(read.getMsgDataBytes(frame));
        assertEquals("easyapp", read.getMsgType());
        assertArrayEquals(frame, read.toFrame());

        // A packet without the two-line header gives empty data and resets the type to an empty
        // string.
        assertEquals(0, read.getMsgDataBytes("easyapp-no-frame".getBytes()).length);
        assertEquals("", read.getMsgType());
        // A length that is not a number, "ten" here, also gives empty data.
        assertEquals(0, read.getMsgDataBytes("easyapp\nten\nx".getBytes()).length);
    }

    @Test
    public void protocolDataRoundTripsAndTextWithoutActionDoesNotDecode() {
        IDFProtocolData data = new IDFProtocolData(ActionEnum.EASYAPP, CmdEnum.PLAY, "a=1&b=x y");
        // The param is form-URL-encoded, "=" to %3D, "&" to %26, space to "+", so its own
        // separators do not split the outer text.
        assertEquals("action=easyapp&cmd=play&param=a%3D1%26b%3Dx+y", data.coding());
        IDFProtocolData back = IDFProtocolData.decoding(data.coding());
        assertEquals(data.coding(), back.coding());
        assertEquals("a=1&b=x y", back.getParam());
        // Text without an action does not decode: the result is null.
        assertNull(IDFProtocolData.decoding("cmd=play&param=x"));
    }

    @Test
    public void packageCommandSendsItsActionAndReadsTheTvsPackages() throws Exception {
        PackageCommand command = new PackageCommand("query");
        // 12 is the byte length of "action=query": six letters, "=", five letters.
        assertArrayEquals("easypackage\n12\naction=query".getBytes(), command.toFrame());
        assertEquals(12, command.getCurrentMsgDataLen());
        command.dataFromBytes("action=top&topactivity=.Main&toppackage=com.tv&package=com.game".getBytes());
        assertEquals("top .Main com.tv com.game", command.getAction() + " " + command.getTopactivity()
                + " " + command.getToppackage() + " " + command.getPackageName());
        // Empty data changes nothing: the fields keep their previous values.
        command.dataFromBytes("".getBytes());
        assertEquals("com.tv", command.getToppackage());
        // Non-empty data resets all four fields, and missing keys become empty strings, giving
        // "/com.x//".
        command.dataFromBytes("toppackage=com.x".getBytes());
        assertEquals("/com.x//", command.getAction() + "/" + command.getToppackage() + "/"
                + command.getTopactivity() + "/" + command.getPackageName());
    }
}
