package util;

import java.util.Date;

/**
 * One changeset of the change log. Only its commit date is used.
 */
public class Revision {

    private final Date date;

    public Revision(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
