/*
 * Wraps a resource stream and reads it byte by byte, turning end of stream into an exception;
 * shorts are built from two bytes, low byte first.
 */
import java.io.InputStream;

public final class ResourceReader { private InputStream stream;

public ResourceReader(String name) throws Exception {
    if ((stream = SevenDays.app.getClass().getResourceAsStream(name))==null) {
            System.out.println(name);
            throw new Exception("~FileReader:~can't get resource!");
    }
}

public final int readByte() throws Exception {
            int c;
    if ((c = stream.read())==-1) throw new Exception("~readByte:~end of file!");
    else return c;
}

public final int readShort() throws Exception {
    // Java evaluates the left operand first, so the first byte read is the low one: 0x34 then 0x12
    // yields 0x1234.
    return readByte() | readByte()<<8; // little-endian
}

public final int readBytes(byte[] buffer) throws Exception {
        return stream.read(buffer);
}

public final void skipBytes(int amount) throws Exception {
            stream.skip( amount );
}

public final void close() {
try { stream.close();
} catch (Exception e) {}
}

}
