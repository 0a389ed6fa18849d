package unnamed;

/**
 * A folder offered by the album chooser. Its path is a file inside it, or the folder itself when
 * it is empty.
 */
public class Album {

    private final String name;
    private final String path;

    /**
     * The name is only displayed. The path decides which folder the album stands for.
     */
    public Album(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
