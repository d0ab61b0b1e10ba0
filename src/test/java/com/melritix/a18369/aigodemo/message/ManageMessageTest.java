/*
 * Builds a frame with ManageMessage.setMessage, checks its bytes, and parses frames back with
 * getMessage, including a truncated one.
 */
package com.melritix.a18369.aigodemo.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** FE-01 frames: the 8-byte head (magic, version, length, command, sequence) and the body. */
public class ManageMessageTest {

    @Test
    public void buildsAFrameAndParsesItBack() {
        byte[] body = {1, 2, 3, 4};
        byte[] frame = ManageMessage.setMessage(10001, body).getBao();
        // Length 12 is the 8-byte head plus the 4-byte body, and 10001 is 0x2711; both are
        // big-endian, and the two sequence bytes are zero.
        assertArrayEquals(new byte[] {(byte) 0xFE, 1, 0, 12, 0x27, 0x11, 0, 0, 1, 2, 3, 4}, frame);

        Message message = ManageMessage.getMessage(frame);
        assertEquals(0xFE, message.getMessageHead().getbMagicNumber());
        assertEquals(1, message.getMessageHead().getbVer());
        assertEquals(12, message.getMessageHead().getnLength());
        assertEquals(10001, message.getMessageHead().getnCmdId());
        assertArrayEquals(body, message.getBody());
    }

    @Test
    public void readsLengthsPast127AndCutsTheBodyToTheBytesThere() {
        byte[] body = new byte[130];
        Arrays.fill(body, (byte) 7);
        byte[] frame = ManageMessage.setMessage(0x2713, body).getBao();
        Message message = ManageMessage.getMessage(frame);
        // 130 + 8 = 138 = 0x8A, a negative signed byte, so the parser must read it unsigned.
        assertEquals(138, message.getMessageHead().getnLength());
        assertArrayEquals(body, message.getBody());

        // a frame cut short: the body holds what came
        assertArrayEquals(new byte[] {7, 7}, ManageMessage.getMessage(Arrays.copyOf(frame, 10)).getBody());
    }
}
