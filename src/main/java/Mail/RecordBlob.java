/*
 * Converts between a byte array of tagged sections and the public fields of a mail data record,
 * for both directions. The constructor walks the array, reading one unsigned tag byte and then
 * that tag's payload, and fills fields such as message entries, accounts, help texts, provider and
 * protocol lists, tag lists, status markers and error details. Tag 32 writes to static AppState
 * fields, so its effect reaches beyond this object. serialize works in two passes: it adds up the
 * exact byte size of each non-null section, allocates that buffer, then writes the same sections
 * in the same order. The size pass and the write pass must stay in step.
 */
package Mail;

// Tagged record: each section starts with a one-byte tag followed by its payload.
public final class RecordBlob
{
  /**
   * Holds the last tag among 241, 242, 243, 244 and 255 seen by the constructor, and stays -1 when
   * none appears; serialize does not write it.
   */
  public int marker = -1;
  public String helpPage1Text = null;
  public String helpPage1MoreText = null;
  public String helpPage2Text = null;
  
  /**
   * Filled only from tag 36 and written back under the same tag.
   */
  public MenuItem[] providers = null;
  /**
   * protocols and defaultPorts are filled together from tag 37 and share indexes: the 2-byte value
   * read after protocols[i] goes into defaultPorts[i].
   */
  public String[] protocols = null;
  public int[] defaultPorts = null;
  
  public MailAccount[] accounts = null;
  /**
   * Set only by tag 242, from the 4 bytes after the tag.
   */
  public int newAccountId = -1;
  public int version = 0;
  /**
   * Set by tags 1 to 4 and -1 when none appears; serialize ignores it and writes entries.length
   * instead.
   */
  public int count = -1;
  public MailMessage[] entries = null;
  public boolean hasNewMails = false;
  public boolean hasError = false;
  public int errorCode = -1;
  public String errorMessage = null;
  /**
   * When both are 0, serialize leaves out the tag 160 section, so a record holding version 0.0
   * does not survive a round trip.
   */
  public byte versionMajor = 0;
  public byte versionMinor = 0;
  /**
   * Parallel to tagIds: tagNames[i] pairs with tagIds[i], both filled from tag 161.
   */
  public String[] tagNames = null;
  public int[] tagIds = null;
  
  /**
   * A null array leaves every field at its default. Sections may come in any order, and a later
   * section of the same kind overwrites the fields an earlier one set. Every read goes forward
   * from pos, so a short or cut-off array fails with an index exception and leaves a partly filled
   * object.
   */
  public RecordBlob(byte[] b)
  {
    int pos = 0;
    if (b == null)
    {
      return;
    }
    // A tag with no matching branch consumes only its own byte, so the next byte is read as a new
    // tag.
    while (pos < b.length)
    {
      // The mask turns the signed byte into 0 to 255; for example the byte -96 becomes 160, which
      // lets the branches below compare against values above 127.
      int tag = b[(pos++)] & 0xFF;
      if (tag == 0)
      {
        version = (int)ByteUtil.readUnsigned(b, pos, 4);
        pos += 4;
      }
      else if (tag == 1)
      {
        // Tag 1 sets count alone and leaves entries as they were.
        count = ((int)ByteUtil.readUnsigned(b, pos, 2));pos += 2;
      }
      else if (tag == 2)
      {
        // Tag 2 is a list of summaries: per entry a 4-byte id, an attachment flag, one skipped
        // byte, five date and time bytes, then sender and subject strings.
        count = ((int)ByteUtil.readUnsigned(b, pos, 2));pos += 2;
        entries = new MailMessage[count];
        for (int idx = 0; idx < count; idx++)
        {
          MailMessage entry = new MailMessage();
          entry.id = ((int)ByteUtil.readUnsigned(b, pos, 4));
          pos += 4;
          entry.hasAttachments = (b[(pos++)] == 1);
          pos++;
          entry.year = b[(pos++)];
          entry.month = b[(pos++)];
          entry.day = b[(pos++)];
          entry.hour = b[(pos++)];
          entry.minute = b[(pos++)];
          entry.sender = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          entry.subject = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          entries[idx] = entry;
        }
        // Set even when the count is 0 and the array is empty.
        hasNewMails = true;
      }
      else if (tag == 3)
      {
        // Tag 3 is one full message with no id. Its attachment list holds a name, a second string
        // and 4 more bytes per item.
        MailMessage entry = new MailMessage();
        entry.year = b[(pos++)];
        entry.month = b[(pos++)];
        entry.day = b[(pos++)];
        entry.hour = b[(pos++)];
        entry.minute = b[(pos++)];
        entry.sender = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
        entry.to = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
        entry.cc = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
        entry.subject = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
        entry.body = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
        
        int attachmentCount = (int)ByteUtil.readUnsigned(b, pos, 2);pos += 2;
        // The flag comes from the count here, not from a flag byte as in tags 2 and 4.
        entry.hasAttachments = (attachmentCount > 0);
        if (attachmentCount > 0)
        {
          entry.attachments = new String[attachmentCount];
          for (int k = 0; k < attachmentCount; k++)
          {
            String name = ByteUtil.readString(b, pos);
            pos += ByteUtil.readLength(b, pos);
            // second string and the 4-byte value that follow are skipped
            ByteUtil.readString(b, pos);
            pos += ByteUtil.readLength(b, pos);
            pos += 4;
            entry.attachments[k] = name;
          }
        }
        // A single message still replaces entries with a one-element array and sets count to 1.
        count = 1;
        entries = new MailMessage[count];
        entries[0] = entry;
      }
      else if (tag == 4)
      {
        // Tag 4 is the full list layout, the same one serialize writes: id, read, attachment flag,
        // five date bytes, fetched flag, five strings, then a 2-byte attachment count and one
        // string per attachment.
        count = ((int)ByteUtil.readUnsigned(b, pos, 2));pos += 2;
        entries = new MailMessage[count];
        for (int idx = 0; idx < entries.length; idx++)
        {
          MailMessage entry = new MailMessage();
          entry.id = ((int)ByteUtil.readUnsigned(b, pos, 4));
          pos += 4;
          entry.read = (b[(pos++)] == 1);
          entry.hasAttachments = (b[(pos++)] == 1);
          entry.year = b[(pos++)];
          entry.month = b[(pos++)];
          entry.day = b[(pos++)];
          entry.hour = b[(pos++)];
          entry.minute = b[(pos++)];
          entry.fetched = (b[(pos++)] == 1);
          entry.sender = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          entry.to = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          entry.cc = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          entry.subject = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          entry.body = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          int attachmentCount = (int)ByteUtil.readUnsigned(b, pos, 2);pos += 2;
          if (attachmentCount > 0)
          {
            entry.attachments = new String[attachmentCount];
            for (int k = 0; k < attachmentCount; k++)
            {
              String name = ByteUtil.readString(b, pos);
              pos += ByteUtil.readLength(b, pos);
              entry.attachments[k] = name;
            }
          }
          entries[idx] = entry;
        }
      }
      else if (tag == 16)
      {
        int accountCount = (int)ByteUtil.readUnsigned(b, pos, 2);pos += 2;
        // With a count of 0, accounts keeps its previous value, null unless an earlier tag 16 set
        // it.
        if (accountCount > 0)
        {
          accounts = new MailAccount[accountCount];
          for (int idx = 0; idx < accountCount; idx++)
          {
            int accountId = (int)ByteUtil.readUnsigned(b, pos, 4);
            pos += 4;
            String address = ByteUtil.readString(b, pos);
            pos += ByteUtil.readLength(b, pos);
            String login = ByteUtil.readString(b, pos);
            pos += ByteUtil.readLength(b, pos);
            int provider = (int)ByteUtil.readUnsigned(b, pos, 2);
            pos += 2;
            MailAccount account = new MailAccount();
            account.accountId = accountId;
            account.address = address;
            account.login = login;
            account.provider = provider;
            // Only provider 0 carries server, port and protocol. For other providers those account
            // fields are not set, and serialize writes nothing for them.
            if (provider == 0)
            {
              String server = ByteUtil.readString(b, pos);
              pos += ByteUtil.readLength(b, pos);
              int port = (int)ByteUtil.readUnsigned(b, pos, 2);
              pos += 2;
              String protocol = ByteUtil.readString(b, pos);
              pos += ByteUtil.readLength(b, pos);
              account.server = server;
              account.protocol = protocol;
              account.port = port;
            }
            accounts[idx] = account;
          }
        }
      }
      else if (tag == 32)
      {
        // These are static fields, so parsing any record with tag 32 changes state seen by all
        // other code that reads AppState. The two bytes after the tag are skipped.
        AppState.updateAvailable = true;
        pos++;
        pos++;
        AppState.updateRequired = (b[(pos++)] == 1);
        AppState.updateUrl = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
      }
      else if (tag == 33)
      {
        helpPage1Text = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
      }
      else if (tag == 34)
      {
        helpPage2Text = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
      }
      else if (tag == 35)
      {
        helpPage1MoreText = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
      }
      else if (tag == 36)
      {
        // Each provider is a 2-byte code, a label string, a detail string and a one-byte flag that
        // is true only when it equals 1.
        int size = (int)ByteUtil.readUnsigned(b, pos, 2);pos += 2;
        providers = new MenuItem[size];
        for (int idx = 0; idx < size; idx++)
        {
          int code = (int)ByteUtil.readUnsigned(b, pos, 2);pos += 2;
          String label = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          String detail = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          boolean active = b[(pos++)] == 1;
          providers[idx] = new MenuItem(code, label, detail, active);
        }
      }
      else if (tag == 37)
      {
        int size = (int)ByteUtil.readUnsigned(b, pos, 2);pos += 2;
        protocols = new String[size];
        defaultPorts = new int[size];
        for (int idx = 0; idx < size; idx++)
        {
          String currentName = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          protocols[idx] = currentName;
          int nameIndex = (int)ByteUtil.readUnsigned(b, pos, 2);
          defaultPorts[idx] = nameIndex;pos += 2;
        }
      }
      else if (tag == 160)
      {
        // Two signed bytes with no length prefix.
        versionMajor = b[(pos++)];
        versionMinor = b[(pos++)];
      }
      else if (tag == 161)
      {
        // The count is 2 bytes, while each id is 4 bytes, unlike the 2-byte values in tag 37.
        int size = (int)ByteUtil.readUnsigned(b, pos, 2);pos += 2;
        tagNames = new String[size];
        tagIds = new int[size];
        for (int idx = 0; idx < size; idx++)
        {
          String tagName = ByteUtil.readString(b, pos);
          pos += ByteUtil.readLength(b, pos);
          tagNames[idx] = tagName;
          int tagId = (int)ByteUtil.readUnsigned(b, pos, 4);
          tagIds[idx] = tagId;pos += 4;
        }
      }
      else if (tag == 241)
      {
        // Tags 241, 243 and 244 have no payload; only the marker records them.
        marker = tag;
      }
      else if (tag == 242)
      {
        marker = tag;
        newAccountId = ((int)ByteUtil.readUnsigned(b, pos, 4));pos += 4;
      }
      else if (tag == 243)
      {
        marker = tag;
      }
      else if (tag == 244)
      {
        marker = tag;
      }
      else if (tag == 255)
      {
        marker = tag;
        hasError = true;
        // The error code is a single unsigned byte, 0 to 255, followed by a message string.
        errorCode = ((int)ByteUtil.readUnsigned(b, pos, 1));pos += 1;
        String text = ByteUtil.readString(b, pos);
        pos += ByteUtil.readLength(b, pos);
        errorMessage = text;
      }
    }
  }
  
  /**
   * The output always begins with the 5-byte version section, even when every other field is null.
   * entries are always written under tag 4, whichever tag they were parsed from. marker, count,
   * error fields, hasNewMails and newAccountId are not written.
   */
  public final byte[] serialize()
  {
    int bytecode = 0;
    
    bytecode++;
    // Tag byte plus 4-byte version: an otherwise empty record serializes to exactly 5 bytes.
    bytecode += 4;
    if (entries != null)
    {
      bytecode++;
      // Tag byte plus 2-byte count, so an empty entries array adds 3 bytes.
      bytecode += 2;
      for (int idx = 0; idx < entries.length; idx++)
      {
        // Fixed part of a tag 4 entry: 4 id + 1 read + 1 attachment flag + 5 date bytes + 1
        // fetched = 12.
        bytecode += 12;
        if (entries[idx].sender != null) {
          // Each string costs its 2-byte length prefix plus its UTF-8 bytes. A null string is
          // written as a zero length, so it still costs 2. For example, an entry with all five
          // strings null and no attachments takes 12 + 10 + 2 = 24 bytes.
          bytecode += 2 + ByteUtil.utf8Length(entries[idx].sender);
        } else {
          bytecode += 2;
        }
        if (entries[idx].to != null) {
          bytecode += 2 + ByteUtil.utf8Length(entries[idx].to);
        } else {
          bytecode += 2;
        }
        if (entries[idx].cc != null) {
          bytecode += 2 + ByteUtil.utf8Length(entries[idx].cc);
        } else {
          bytecode += 2;
        }
        if (entries[idx].subject != null) {
          bytecode += 2 + ByteUtil.utf8Length(entries[idx].subject);
        } else {
          bytecode += 2;
        }
        if (entries[idx].body != null) {
          bytecode += 2 + ByteUtil.utf8Length(entries[idx].body);
        } else {
          bytecode += 2;
        }
        if (entries[idx].attachments != null)
        {
          bytecode += 2;
          for (int k = 0; k < entries[idx].attachments.length; k++) {
            if (entries[idx].attachments[k] != null) {
              bytecode += 2 + ByteUtil.utf8Length(entries[idx].attachments[k]);
            } else {
              bytecode += 2;
            }
          }
        }
        else
        {
          // A null attachments array is written as a 2-byte zero count.
          bytecode += 2;
        }
      }
    }
    if (accounts != null)
    {
      bytecode++;
      bytecode += 2;
      for (int idx = 0; idx < accounts.length; idx++)
      {
        MailAccount account = accounts[idx];
        
        bytecode += 4;
        // Unlike the entry strings, account strings have no null branch, here or in the write
        // pass.
        bytecode += 2 + ByteUtil.utf8Length(account.address);
        bytecode += 2 + ByteUtil.utf8Length(account.login);
        
        // The 2-byte provider, plus server, port and protocol only for provider 0. For example,
        // address "a@b", login "ab" and provider 5 come to 4 + 5 + 4 + 2 = 15 bytes.
        bytecode += 2;
        if (account.provider == 0)
        {
          bytecode += 2 + ByteUtil.utf8Length(account.server);
          bytecode += 2;
          bytecode += 2 + ByteUtil.utf8Length(account.protocol);
        }
      }
    }
    if (helpPage1Text != null) {
      bytecode += 1 + (2 + ByteUtil.utf8Length(helpPage1Text));
    }
    if (helpPage2Text != null) {
      bytecode += 1 + (2 + ByteUtil.utf8Length(helpPage2Text));
    }
    if (helpPage1MoreText != null) {
      bytecode += 1 + (2 + ByteUtil.utf8Length(helpPage1MoreText));
    }
    if (providers != null)
    {
      // 3 is the tag byte plus the 2-byte count.
      bytecode += 3;
      for (int idx = 0; idx < providers.length; idx++) {
        // Per provider: 2-byte code, label with 2-byte prefix, hint with 2-byte prefix and 1 flag
        // byte, which gives the constant 4 + 2 + 1 around the two string lengths.
        bytecode += 4 + ByteUtil.utf8Length(providers[idx].label) + 2 + 
          ByteUtil.utf8Length(providers[idx].hint) + 1;
      }
    }
    if (protocols != null)
    {
      bytecode += 3;
      for (int idx = 0; idx < protocols.length; idx++) {
        // Each protocol costs its prefixed name plus a 2-byte port.
        bytecode += 2 + ByteUtil.utf8Length(protocols[idx]) + 2;
      }
    }
    if ((versionMajor != 0) || (versionMinor != 0)) {
      bytecode += 3;
    }
    if ((tagNames != null) && (tagIds != null))
    {
      bytecode += 3;
      for (int idx = 0; idx < tagNames.length; idx++)
      {
        bytecode += 2 + ByteUtil.utf8Length(tagNames[idx]);
        bytecode += 4;
      }
    }
    // The buffer is exactly the size summed above, so every write below must match one of the
    // counts or it runs past the end or leaves trailing zero bytes.
    byte[] buffer = new byte[bytecode];
    int pos = 0;
    
    buffer[(pos++)] = 0;
    pos = ByteUtil.writeUnsigned(buffer, pos, version, 4);
    if (entries != null)
    {
      buffer[(pos++)] = 4;
      pos = ByteUtil.writeUnsigned(buffer, pos, entries.length, 2);
      for (int idx = 0; idx < entries.length; idx++)
      {
        // The local cursor p is passed along within one entry, and pos picks it up again at the
        // attachment count.
        int p = pos;
        p = ByteUtil.writeUnsigned(buffer, p, entries[idx].id, 4);
        buffer[(p++)] = ((byte)(entries[idx].read ? 1 : 0));
        buffer[(p++)] = ((byte)(entries[idx].hasAttachments ? 1 : 0));
        buffer[(p++)] = entries[idx].year;
        buffer[(p++)] = entries[idx].month;
        buffer[(p++)] = entries[idx].day;
        buffer[(p++)] = entries[idx].hour;
        buffer[(p++)] = entries[idx].minute;
        buffer[(p++)] = ((byte)(entries[idx].fetched ? 1 : 0));
        if (entries[idx].sender != null) {
          p = ByteUtil.writeString(buffer, p, entries[idx].sender);
        } else {
          // A zero 2-byte length stands in for a null string, the same as an empty one, so null
          // and "" both come back from parsing as whatever readString returns for length 0.
          p = ByteUtil.writeUnsigned(buffer, p, 0L, 2);
        }
        if (entries[idx].to != null) {
          p = ByteUtil.writeString(buffer, p, entries[idx].to);
        } else {
          p = ByteUtil.writeUnsigned(buffer, p, 0L, 2);
        }
        if (entries[idx].cc != null) {
          p = ByteUtil.writeString(buffer, p, entries[idx].cc);
        } else {
          p = ByteUtil.writeUnsigned(buffer, p, 0L, 2);
        }
        if (entries[idx].subject != null) {
          p = ByteUtil.writeString(buffer, p, entries[idx].subject);
        } else {
          p = ByteUtil.writeUnsigned(buffer, p, 0L, 2);
        }
        if (entries[idx].body != null) {
          p = ByteUtil.writeString(buffer, p, entries[idx].body);
        } else {
          p = ByteUtil.writeUnsigned(buffer, p, 0L, 2);
        }
        if (entries[idx].attachments != null)
        {
          int extra = entries[idx].attachments.length;
          pos = ByteUtil.writeUnsigned(buffer, p, extra, 2);
          for (int k = 0; k < extra; k++) {
            if (entries[idx].attachments[k] != null) {
              pos = ByteUtil.writeString(buffer, pos, entries[idx].attachments[k]);
            } else {
              pos = ByteUtil.writeUnsigned(buffer, pos, 0L, 2);
            }
          }
        }
        else
        {
          pos = ByteUtil.writeUnsigned(buffer, p, 0L, 2);
        }
      }
    }
    if (accounts != null)
    {
      // The account count is taken from accounts.length, and each account's fields are written in
      // the order the tag 16 parser reads them.
      buffer[(pos++)] = 16;
      pos = ByteUtil.writeUnsigned(buffer, pos, accounts.length, 2);
      for (int idx = 0; idx < accounts.length; idx++)
      {
        MailAccount account = accounts[idx];
        
        int p = pos;
        p = ByteUtil.writeUnsigned(buffer, p, account.accountId, 4);
        p = ByteUtil.writeString(buffer, p, account.address);
        p = ByteUtil.writeString(buffer, p, account.login);
        p = ByteUtil.writeUnsigned(buffer, p, account.provider, 2);
        if (account.provider == 0)
        {
          p = ByteUtil.writeString(buffer, p, account.server);
          p = ByteUtil.writeUnsigned(buffer, p, account.port, 2);
          p = ByteUtil.writeString(buffer, p, account.protocol);
        }
        pos = p;
      }
    }
    if (helpPage1Text != null)
    {
      // Help texts are written only when non-null. Tags 33 to 35 come in that order, whatever
      // order they had when parsed.
      buffer[(pos++)] = 33;
      pos = ByteUtil.writeString(buffer, pos, helpPage1Text);
    }
    if (helpPage2Text != null)
    {
      buffer[(pos++)] = 34;
      pos = ByteUtil.writeString(buffer, pos, helpPage2Text);
    }
    if (helpPage1MoreText != null)
    {
      buffer[(pos++)] = 35;
      pos = ByteUtil.writeString(buffer, pos, helpPage1MoreText);
    }
    if (providers != null)
    {
      buffer[(pos++)] = 36;
      pos = ByteUtil.writeUnsigned(buffer, pos, providers.length, 2);
      for (int idx = 0; idx < providers.length; idx++)
      {
        int p = pos;
        p = ByteUtil.writeUnsigned(buffer, p, providers[idx].code, 2);
        p = ByteUtil.writeString(buffer, p, providers[idx].label);
        p = ByteUtil.writeString(buffer, p, providers[idx].hint);
        // The enabled flag goes out as 1 or 0, matching the parser's test for equals 1.
        if (providers[idx].enabled) {
          buffer[(p++)] = 1;
        } else {
          buffer[(p++)] = 0;
        }
        pos = p;
      }
    }
    // The size pass checked only protocols, but this section is written only when both arrays are
    // set.
    if ((protocols != null) && (defaultPorts != null))
    {
      buffer[(pos++)] = 37;
      pos = ByteUtil.writeUnsigned(buffer, pos, protocols.length, 2);
      for (int idx = 0; idx < protocols.length || idx < defaultPorts.length; idx++)
      {
        int p = pos;
        p = ByteUtil.writeString(buffer, p, protocols[idx]);
        p = ByteUtil.writeUnsigned(buffer, p, defaultPorts[idx], 2);
        pos = p;
      }
    }
    if ((versionMajor != 0) || (versionMinor != 0))
    {
      // Casting the tag 160 to a byte gives 160 - 256 = -96, which the parser's 0xFF mask turns
      // back into 160.
      buffer[(pos++)] = -96;
      buffer[(pos++)] = versionMajor;
      buffer[(pos++)] = versionMinor;
    }
    if ((tagNames != null) && (tagIds != null))
    {
      // Likewise 161 - 256 = -95 for the tag list section.
      buffer[(pos++)] = -95;
      int count = tagNames.length;
      int p = pos;
      p = ByteUtil.writeUnsigned(buffer, p, count, 2);
      for (int k = 0; k < count; k++)
      {
        p = ByteUtil.writeString(buffer, p, tagNames[k]);
        p = ByteUtil.writeUnsigned(buffer, p, tagIds[k], 4);
      }
    }
    return buffer;
  }
}
