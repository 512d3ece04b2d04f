package unnamed;

/**
 * A row of the ringtone list: the title shown and the res/raw file name with its extension.
 */
public class RingtoneItem {
    public String title;
    /**
     * Includes the extension, e.g. "aabumaamba.mp3".
     */
    public String fileName;

    public RingtoneItem(String title, String fileName) {
        this.title = title;
        this.fileName = fileName;
    }
}
