/*
 * Turns an object into bytes with Java serialization and back again.
 */
package ixmetec.chronicbrowser.caching;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class CacheService {

    /**
     * The object and everything it references must be Serializable; otherwise writeObject throws
     * an IOException, which passes to the caller.
     */
    public byte[] getBytes(Object historyPage) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = new ObjectOutputStream(bos);
        out.writeObject(historyPage);
        byte[] bytes = bos.toByteArray();

        out.close();
        bos.close();
        return bytes;
    }

    /**
     * Returns null for null data and for any read failure, printing the stack trace instead of
     * throwing, so callers must handle null and cast the result.
     */
    public Object getObjectFromData(byte[] data) {
        Object ret = null;
        if (data != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            try {
                ObjectInputStream ois = new ObjectInputStream(bis);
                ret = ois.readObject();
                ois.close();

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
