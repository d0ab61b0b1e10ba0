package com.torvolio.temp.connector.bluetooth.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The thermometer patch's packets as it notifies them: type and last-packet flag, current temperature, stored records. */
public class BleDataParserTest {

    private final DataParser parser = new BleDataParser();

    @Test
    public void parsesThePatchPackets() {
        byte[] current = {0x01, 0x6A, 0x0E};
        assertEquals(1, parser.getDataType(current));
        assertFalse(parser.isLastPacket(current));
        assertEquals(36.90f, parser.parseTemp(current), 0.001f);

        // the last packet of the stored records: 1 600 000 000 s 37.05 °C, 1 600 000 060 s 37.12 °C, a cut record
        byte[] records = {(byte) 0x83, 0x00, 0x10, 0x5E, 0x5F, 0x79, 0x0E, 0x3C, 0x10, 0x5E, 0x5F, (byte) 0x80, 0x0E, 0x01};
        assertEquals(3, parser.getDataType(records));
        assertTrue(parser.isLastPacket(records));
        // Record times come out in milliseconds, and the cut record at the end is dropped, not
        // turned into a third entry.
        assertEquals("[1600000000000:37.05, 1600000060000:37.12]", parser.parseTempList(records).toString());

        // The serial is read as plain text.
        assertEquals("TP-0001", parser.parseSerial("TP-0001".getBytes()));
    }
}
