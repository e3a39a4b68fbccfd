package com.belrorio.counter.model;

/**
 * A table name and the exact column set that DBHelper.checkDbIsValid demands of it.
 */
public class Table {

    private String name;
    private String[] columns;

    public Table(String name, String[] columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public String[] getColumns() {
        return columns;
    }
}
