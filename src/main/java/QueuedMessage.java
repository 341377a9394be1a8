/**
 * Holds a queued SMS (creation time, phone and text) and converts it to and from a
 * "time;phone;text" record. Parsing splits at the first two semicolons, so "1000;123;a;b" gives
 * phone "123" and text "a;b". With no semicolon the fields stay 0 and null, and a non-numeric time
 * throws NumberFormatException.
 */
public final class QueuedMessage {
    private long timestamp;
    private String phone;
    private String text;

    public QueuedMessage(String phone, String text) {
        timestamp = System.currentTimeMillis();
        this.phone = phone;
        this.text = text;
    }

    public QueuedMessage(long timestamp, String phone, String text) {
        this.timestamp = timestamp;
        this.phone = phone;
        this.text = text;
    }

    public QueuedMessage(String record) {
        int p = -1;
        if ((p = record.indexOf(";")) != -1) {
            timestamp = Long.parseLong(record.substring(0, p));

            record = record.substring(p + 1);
            if ((p = record.indexOf(";")) != -1) {
                phone = record.substring(0, p);
                text = record.substring(p + 1);
            }
        }
    }

    public final String toRecord() {
        return (timestamp + ";" + phone + ";" + text);
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getText() {
        return text;
    }
}
