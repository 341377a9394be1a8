/*
 * Keeps one byte array in the first record of a named RMS store and layers a string-array format
 * on top of it: a count written with writeInt, followed by each string written with writeUTF, read
 * back in the same order. Every failure is swallowed, so saving fails silently and loading returns
 * null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Помощник сохранения в/загрузки из RMS
 */
public final class RecordStoreHelper {
    private String storeName;

    public RecordStoreHelper(String s) {
        storeName = s;
    }

    /**
     * сохранение массива строк
     * @param array value
     */
    public final void saveStrings(String[] array) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(array.length);
            for (int i = 0; i < array.length; i++) {
                dos.writeUTF(array[i]);
            }

            saveBytes(baos.toByteArray());

            baos.close();
        } catch (Exception ex) {

        }
    }

    /**
     * загрузка массива строк
     * @return массив строк или null
     */
    public final String[] loadStrings() {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(loadBytes());
            DataInputStream dis = new DataInputStream(bais);

            // A missing store makes loadBytes return null, the stream constructor then throws, and
            // the catch below turns that into a null result.
            String[] array = new String[dis.readInt()];
            for (int i = 0; i < array.length; i++) {
                array[i] = dis.readUTF();
            }

            bais.close();
            return array;
        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * сохранение байтов в первую запись RMS
     * @param bytes сохраняемые байты
     */
    public final void saveBytes(byte[] bytes) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            // A new store gets its first record from addRecord, which RMS numbers 1. Later saves
            // overwrite record 1, so this class never puts more than one record in the store.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(bytes, 0, bytes.length);
            } else {
                rs.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception ex) {

        } finally {
            close(rs);
        }
    }

    /**
     * загрузка массива байт из RMS
     * @return байты или null
     */
    public final byte[] loadBytes() {
        byte[] bytes = null;
        RecordStore rs = null;
        try {
            // Opening with create set to false throws when the store does not exist, and that ends
            // in a null result.
            if ((rs = RecordStore.openRecordStore(storeName, false)) != null) {
                bytes = rs.getRecord(1);
            }
        } catch (Exception ex) {
            bytes = null;
        } finally {
            close(rs);
        }
        return bytes;
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {

        }
    }
}
