package Mail;

public final class MailStore {
    public static byte[] cache = null;
    
    /**
     * Each name has its own record store; the bytes read are also kept in cache.
     */
    public static byte[] load(String name) { 
        String rsName = "VMailStore" + name;        
        cache = RecordStoreUtil.readRecord(rsName);                
        return cache;        
    }
    
    public static void save(byte[] data, String name) {
        String rsName = "VMailStore" + name;
        // A missing store is created, sized from the first data written.
        if (!RecordStoreUtil.exists(rsName)) RecordStoreUtil.createRecordStore(rsName, data.length);
        RecordStoreUtil.writeRecord(rsName, data);    
    }    
}
