package com.garvetor.base;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The box library's streams: binary values through memory and file streams, named values through
 * the XML stream, and an XML file saved and loaded again.
 */
public class MtpStreamTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void memoryStreamReadsBackWhatWasWritten() {
        MtpMemoryStream out = new MtpMemoryStream();
        out.init();
        out.writeInt(42);
        new MtpUInt(0xfffffffe).serializeTo(out);
        out.writeStreamObject(new MtpDateTime("2024-05-06 13:45:30"));

        MtpMemoryStream in = new MtpMemoryStream(out.getData(), 0, 16, true);
        MtpUInt value = new MtpUInt();
        MtpDateTime time = new MtpDateTime();
        assertEquals(42, in.readInt());
        in.readStreamObject(value);
        in.readStreamObject(time);
        assertEquals("4294967294", value.toString());
        assertEquals("2024-05-06 13:45:30", time.toString());
    }

    @Test
    public void fileStreamSpansSeveralPages() throws Exception {
        String path = new File(dir.getRoot(), "ints.bin").getPath();
        MtpFileStream out = new MtpFileStream(path, false);
        for (int i = 0; i < 3000; i++) {
            out.writeInt(i);
        }
        out.close();
        assertEquals(12000, new File(path).length());

        MtpFileStream in = new MtpFileStream(path, true);
        for (int i = 0; i < 3000; i++) {
            assertEquals(i, in.readInt());
        }
        in.close();
    }

    @Test
    public void xmlStreamAndFileKeepNamedValues() throws Exception {
        MtpXmlStream out = new MtpXmlStream(256);
        out.writeInt("count", 5);
        out.writeUserID("user", new MtpUserID(123));
        out.writeMtpString("name", new MtpString("会议室"));
        assertTrue(out.save());

        MtpXmlStream in = new MtpXmlStream(out.getData(), 0, out.getLength());
        assertTrue(in.isLoading());
        assertEquals(5, in.readInt("count"));
        assertEquals("123", in.readUserID("user").toString());
        assertEquals("会议室", in.readMtpString("name").toString());

        String path = new File(dir.getRoot(), "doc.xml").getPath();
        MtpTinyXml doc = new MtpTinyXml();
        doc.createRootElement("box").setElementValue("GN3288BOX1234567");
        assertTrue(doc.save(path));
        long length = new File(path).length();
        MtpTinyXml loaded = new MtpTinyXml();
        assertTrue(loaded.load(path));
        assertEquals("GN3288BOX1234567", loaded.getRootElement().getElementValue());
        assertEquals(length, new File(path).length());
    }
}
