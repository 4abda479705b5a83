package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads a Mercurial change log as "hg log" prints it. Each record has a line
 * "changeset:   1039:29db7c431cbb" and a line "date:        Fri Mar 13 21:00:00 2015 -0700";
 * other lines are ignored.
 */
public class ReloadRevision {

    /**
     * Returns the revisions keyed by the id after the last colon of the changeset line. A date
     * line belongs to the changeset line before it.
     */
    public HashMap<String, Revision> reloadRevisions(String path) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy Z", Locale.ENGLISH);
        HashMap<String, Revision> revisions = new HashMap<>();
        String id = null;
        for (String line : FileToLines.fileToLines(path)) {
            if (line.startsWith("changeset:")) {
                id = line.substring(line.lastIndexOf(':') + 1).trim();
            } else if (line.startsWith("date:")) {
                revisions.put(id, new Revision(format.parse(line.substring("date:".length()).trim())));
            }
        }
        return revisions;
    }
}
