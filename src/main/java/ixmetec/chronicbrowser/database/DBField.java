package ixmetec.chronicbrowser.database;

/**
 * One column of a table as PRAGMA table_info reports it: its name and declared type.
 */
public class DBField {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
