/*
 * Holds one message's header fields, flags and body, with helpers that render its date and time
 * and build a text block that places the body under a filled-in header line.
 */
package Mail;

public final class MailMessage {
    
    public boolean fetched = false;    
    public int id;
    public String sender = null;
    public byte year;
    public byte month;
    public byte day;
    public byte hour;
    public byte minute;
    public String to = null;
    public boolean read = false;
    public String cc = null;
    public boolean hasAttachments = false;
    public String[] attachments = null;
    public String subject = null;
    public String body = null;
    
    public final String getDateTime() { return formatDateTime(false);}
    /**
     * Writes day/month/year, then a separator, then hour:minute, padding each value below 10 with
     * a leading zero, so minute 4 prints as 04. When mode is true, string 110 replaces the " - "
     * separator.
     */
    private String formatDateTime(boolean mode) { 
        String result = "";
        if (day < 10) result += "0";
        result += day + "/";
        if (month < 10) result += "0";
        result += month + "/";
        if (year < 10) result += "0";
        result += year;
        if (mode)
            result += " " + ResourceLoader.getString(110) + " ";
        else
            result += " - ";
        if (hour < 10) result += "0";
        result += hour + ":";
        if (minute < 10) result += "0";
        result += minute;
        return result;        
    }    
    
    /**
     * Fills the DATE and FROM tags of template string 109 and appends the body below a separator
     * line.
     */
    public final String buildText() {
        String text = "";
        text += "\n\n";
        text += "-----------------------------\n";               
        String template = TextItem.fillTag(ResourceLoader.getString(109), "DATE", formatDateTime(true));
  text += TextItem.fillTag(template, "FROM", sender) + "\n";
        text += body;    
        return text;      
    }    
}
