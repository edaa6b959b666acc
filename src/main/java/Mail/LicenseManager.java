/*
 * Keeps a key string plus two bytes of bit flags in one record store record. init loads that
 * record into licenseKey and flags when it exists, or else builds a timestamped key with cleared
 * flags and writes it. flags must be filled by init before isFlagClear or setFlag run. setFlag
 * sets one bit in the stored record and refreshes the in-memory flags.
 */
package Mail;

import java.util.Calendar;

public final class LicenseManager
{
	public static String licenseKey;
	public static byte[] flags = null;
	/**
	 * Returns false when an existing record was loaded, and true only when a new record was
	 * created and written.
	 */
	public static boolean init()
	{
		String recordName = "PP_PRID_Mail";
		
		// Is the record available?
		if (RecordStoreUtil.exists("PP_PRID_Mail"))
		{
			// Read key
			byte[] localLicenseKey = RecordStoreUtil.readRecord(recordName);
			// Record layout is the key bytes followed by two flag bytes, so the last two bytes are
			// split off as flags.
			licenseKey = new String(localLicenseKey, 0, localLicenseKey.length-2);
			
			// Read flags
			flags = new byte[2];
			flags[0] = localLicenseKey[localLicenseKey.length - 2];
			flags[1] = localLicenseKey[localLicenseKey.length - 1];
		
			return false;
		}
		else
		{
			return initFromClock();
		}
	}
	
	/**
	 * Flags 0 to 7 live in flags[0] and 8 to 15 in flags[1]; e.g. flag 10 tests bit 2 of flags[1].
	 */
	public static boolean isFlagClear(int flag)
	{
		byte relFlag = flags[0];
		if (flag > 7)
		{
			flag -= 8;
			relFlag = flags[1];
		}
		byte val = (byte)(1 << flag);
		if ((relFlag & val)!= 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public static void setFlag(int flag)
	{
		String recordName = "PP_PRID_Mail";
		// Without a record nothing changes; otherwise the bit is ORed into the stored flag bytes,
		// copied into flags, and the record is rewritten.
		if (RecordStoreUtil.exists("PP_PRID_Mail"))
		{
			// Read data
			byte[] data = RecordStoreUtil.readRecord(recordName);
			licenseKey = new String (data, 0, data.length - 2);
			byte val = (byte) (1 << (flag > 7 ? flag - 8 : flag));

			if (flag > 7)
			{
				data[data.length-1] |= val;
			}
			else
			{
				data[data.length-2] |= val;
			}
			flags[0] = data[data.length - 2];
			flags[1] = data[data.length - 1];
						
			// Write it back
			RecordStoreUtil.writeRecord(recordName, data);
		
  			data = RecordStoreUtil.readRecord(recordName);
		}
	}
	
	/**
	 * The suffix is two digits each of year minus 2000, month, day, hour, minute and second, each
	 * zero-padded below 10 (hour 7 becomes 07).
	 */
	private static boolean initFromClock()
	{


		Calendar cal = Calendar.getInstance();

		String recordName = "PP_PRID_Mail";
             
        String substring = "";

// Date
 
        if ((cal.get(Calendar.YEAR) -     2000) < 10)
		 	     substring += "0" + (cal.get(Calendar.YEAR) -     2000); else substring += (cal.get(Calendar.YEAR) -     2000);

        // Calendar.MONTH counts from zero, so adding 1 makes the first month 01.
        if ((cal.get(Calendar.MONTH) - Calendar.JANUARY + 1) < 10)
		 	     substring += "0" + (cal.get(Calendar.MONTH) - Calendar.JANUARY + 1); else substring += (cal.get(Calendar.MONTH) - Calendar.JANUARY + 1);

   	  if (cal.get(Calendar.DATE) < 10)
		 	     substring += "0" + cal.get(Calendar.DATE); else substring += cal.get(Calendar.DATE);

        if (cal.get(Calendar.HOUR_OF_DAY) < 10)
		 	     substring += "0" + cal.get(Calendar.HOUR_OF_DAY); else substring += cal.get(Calendar.HOUR_OF_DAY);

        if (cal.get(Calendar.MINUTE) < 10)
		 	     substring += "0" + cal.get(Calendar.MINUTE); else substring += cal.get(Calendar.MINUTE);

        if (cal.get(Calendar.SECOND) < 10)
		 	     substring += "0" + cal.get(Calendar.SECOND); else substring += cal.get(Calendar.SECOND);

        licenseKey = "Mail_1.1_Test_SONYERICSSONG705_" + substring;

		byte[] localLicenseKey = licenseKey.getBytes();
		
		byte[] data = new byte[localLicenseKey.length + 2];
		System.arraycopy(localLicenseKey, 0, data, 0, localLicenseKey.length);
		// Two trailing zero bytes start every flag cleared.
		data[localLicenseKey.length] = 0;
		data[localLicenseKey.length+1] = 0;

		flags = new byte[2];
		flags[0] = 0;
		flags[1] = 0;

	
		
		// Fails with false if the store can't be created (id -1) or if the write fails.
		int id = RecordStoreUtil.createRecordStore(recordName, data.length);
	    if (id == -1)
	   		return false;
			
		if (!RecordStoreUtil.writeRecord(recordName, data))
			return false;
		
		return true;
	}
}
