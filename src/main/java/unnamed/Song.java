package unnamed;

/**
 * One row of the "songs" table: the raw file name without extension, its category, the favourite
 * flag and the name shown in the list.
 */
public class Song {
    /**
     * Without the extension, e.g. "aabumaamba"; RingtoneItem.fileName carries it.
     */
    public String name;
    public String category;
    /**
     * Text, matching the TEXT column, not a boolean.
     */
    public String favourite;
    public String showName;

    public Song(String name, String category, String favourite, String showName) {
        this.name = name;
        this.category = category;
        this.favourite = favourite;
        this.showName = showName;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getFavourite() {
        return favourite;
    }

    public String getShowName() {
        return showName;
    }
}
