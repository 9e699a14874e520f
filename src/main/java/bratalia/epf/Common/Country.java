package bratalia.epf.Common;

/**
 * One spinner item: the id that the form sends and the name that the spinner shows.
 */
public class Country {

    private String id;
    private String name;

    public Country(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
