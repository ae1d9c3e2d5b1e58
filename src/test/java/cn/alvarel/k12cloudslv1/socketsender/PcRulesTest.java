/*
 * Unit checks of two pure pieces: the 14-byte frame head the pad sends to the PC and how it parses
 * back, and the percentage and answer comparison helpers behind the marking rates.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import cn.alvarel.k12cloudslv1.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules the PC jobs rest on: the frame head, the answer counts. */
@RunWith(RobolectricTestRunner.class)
public class PcRulesTest {

    @Test
    public void headIsLengthCountNumberLittleEndianAndParsesBack() throws Exception {
        byte[] head = new SocketHead("39", 3, 0x0102, 2).getHeadByte();
        // Two command characters come first. Then length 0x0102 as four little-endian bytes (2, 1,
        // 0, 0), count 3, and number 2, each written the same way. So the constructor takes type,
        // count, length, number, while the bytes run length, count, number.
        assertArrayEquals(new byte[]{'3', '9', 2, 1, 0, 0, 3, 0, 0, 0, 2, 0, 0, 0}, head);
        SocketHead parsed = Utils.parseSocketHead(head);
        assertEquals("39", parsed.getCommdType());
        assertEquals(0x0102, parsed.getPackageLength());
        assertEquals(3, parsed.getPackageCount());
        assertEquals(2, parsed.getPackageNumber());
    }

    @Test
    public void ratesCountRightAnswersToOneDecimal() {
        // 2 of 3 gives 66.7%. A zero count gives 0% without a decimal, while a full score keeps it
        // as 100.0%.
        assertEquals("66.7%", Utils.formatPercent(2, 3));
        assertEquals("0%", Utils.formatPercent(0, 3));
        assertEquals("100.0%", Utils.formatPercent(3, 3));
        assertEquals("50.0%", Utils.formatPercentDouble(2.0, 4.0));
        // 2/3 rounded to one decimal compares as 0.7 exactly, hence the zero delta.
        assertEquals(0.7, Utils.divideToOneDecimal(2, 3), 0);
        // a true/false answer: Y/N against the key's 1/true/A or 0/false/B
        assertEquals(1, Utils.compareChoice("Y", "true"));
        assertEquals(1, Utils.compareChoice("N", "0"));
        assertEquals(0, Utils.compareChoice("N", "1"));
        // A key matching neither form scores 0, even for Y.
        assertEquals(0, Utils.compareChoice("Y", "?"));
    }
}
