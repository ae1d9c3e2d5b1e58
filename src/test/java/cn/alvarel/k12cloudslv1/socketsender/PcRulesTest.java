package cn.alvarel.k12cloudslv1.socketsender;

import cn.alvarel.k12cloudslv1.utils.Utils;

import com.vilyever.socketclient.helper.SocketPacketHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules the PC jobs rest on: the frame head, frames read whole across reads, the answer counts. */
@RunWith(RobolectricTestRunner.class)
public class PcRulesTest {

    @Test
    public void headIsLengthCountNumberLittleEndianAndParsesBack() throws Exception {
        byte[] head = new SocketHead("39", 3, 0x0102, 2).getHeadByte();
        assertArrayEquals(new byte[]{'3', '9', 2, 1, 0, 0, 3, 0, 0, 0, 2, 0, 0, 0}, head);
        SocketHead parsed = Utils.parseSocketHead(head);
        assertEquals("39", parsed.getCommdType());
        assertEquals(0x0102, parsed.getPackageLength());
        assertEquals(3, parsed.getPackageCount());
        assertEquals(2, parsed.getPackageNumber());
    }

    @Test
    public void framesSplitAcrossReadsComeOutWhole() throws Exception {
        // the PC counts 9 more than the body; here a login answer, a beat and a Chinese text
        byte[] connected = frame("00", "Connected");
        byte[] beat = frame("04", "");
        byte[] offline = frame("34", "03,钱小刚");
        byte[] stream = SocketHead.concatAll(connected, beat, offline);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3)); // the network hands over 3 bytes at a time
            }
        });
        SocketPacketHelper reader = new SocketPacketHelper();
        assertArrayEquals(connected, reader.readPacket(in));
        assertArrayEquals(beat, reader.readPacket(in));
        assertEquals(14, beat.length);
        assertArrayEquals(offline, reader.readPacket(in));
        try {
            reader.readPacket(in);
            throw new AssertionError("read past the end");
        } catch (EOFException end) {
            // the link is gone
        }
    }

    @Test
    public void ratesCountRightAnswersToOneDecimal() {
        assertEquals("66.7%", Utils.formatPercent(2, 3));
        assertEquals("0%", Utils.formatPercent(0, 3));
        assertEquals("100.0%", Utils.formatPercent(3, 3));
        assertEquals("50.0%", Utils.formatPercentDouble(2.0, 4.0));
        assertEquals(0.7, Utils.divideToOneDecimal(2, 3), 0);
        // a true/false answer: Y/N against the key's 1/true/A or 0/false/B
        assertEquals(1, Utils.compareChoice("Y", "true"));
        assertEquals(1, Utils.compareChoice("N", "0"));
        assertEquals(0, Utils.compareChoice("N", "1"));
        assertEquals(0, Utils.compareChoice("Y", "?"));
    }

    private static byte[] frame(String cc, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        return SocketHead.concatAll(new SocketHead(cc, 1, bytes.length + 9, 1).getHeadByte(), bytes);
    }
}
