/*
 * Maps flat list positions onto sections of a data source, where each section takes one header
 * position followed by its rows. updateData, reached through numberOfRows, caches the section
 * count and total length. viewTypeForPosition and objectForPosition then walk the sections from
 * the start using that cached count. For sections of 2 and 1 rows the total is 5: position 0 is a
 * header, 1–2 are rows, 3 is a header and 4 is a row.
 */
package com.lormeren.gamestats;

class SectionedData {

    interface SectionnedDatasource {
        int numberOfSections();
        int numberOfRowInSection(int section);
        Object objectForSection(int section) ;
        Object objectForRowInSection(int section, int row);
    }

    private SectionnedDatasource datasource;
    private int numSections;
    private int totalLength;

    static final int SECTION_TYPE = 0;
    static final int ROW_TYPE = 1;

    public SectionedData(SectionnedDatasource datasource) {
        this.datasource = datasource;
    }

    /**
     * Linear scan; any position that matches no header, including one past the end, yields
     * ROW_TYPE.
     */
    public int viewTypeForPosition(int position) {
        int type = ROW_TYPE;
        int count = 0;
        for (int section=0; section<numSections; section++) {
            if (count == position) {
                type = SECTION_TYPE;
                break;
            }
            count++;

            int numRows = datasource.numberOfRowInSection(section);
            for (int row=0; row<numRows; row++) {
                if (count == position) {
                    // type is still ROW_TYPE here, since a header match breaks out of the loop
                    // earlier.
                    return type;
                }
                count++;
            }
        }
        return type;
    }

    public Object objectForPosition(int position) {
        Object foundObject = null;
        int count = 0;
        for (int section=0; section<numSections; section++) {
            if (count == position) {
                foundObject = datasource.objectForSection(section);
                return foundObject;
            }
            count++;

            int numRows = datasource.numberOfRowInSection(section);
            for (int row=0; row<numRows; row++) {
                if (count == position) {
                    return datasource.objectForRowInSection(section, row);
                }
                count++;
            }
        }
        // Null only when the position lies outside the cached total.
        return foundObject;
    }

    public int numberOfRows() {
        this.updateData();

        return totalLength;
    }

    public void updateData() {
        totalLength = 0;
        numSections = datasource.numberOfSections();
        for (int section=0; section<numSections; section++) {
            // The +1 counts the section's header position.
            totalLength += datasource.numberOfRowInSection(section) + 1;
        }
    }
}
