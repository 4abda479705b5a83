package util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReloadRevisionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsIdsAndDatesOfHgLog() throws Exception {
        String path = new File(folder.getRoot(), "revision.log").getPath();
        WriteLinesToFile.writeLinesToFile(Arrays.asList(
                "changeset:   1039:29db7c431cbb",
                "tag:         tip",
                "user:        Some One <one@example.org>",
                "date:        Fri Mar 13 21:00:00 2015 -0700",
                "summary:     Fix: crash at 10:30",
                "",
                "changeset:   1038:5a0e3d9c7b12",
                "parent:      1036:0b1c2d3e4f50",
                "date:        Mon Mar 2 10:30:00 2015 +0100",
                "summary:     second"), path);

        HashMap<String, Revision> revisions = new ReloadRevision().reloadRevisions(path);

        assertEquals(2, revisions.size());
        assertEquals(1426305600000L, revisions.get("29db7c431cbb").getDate().getTime());
        assertEquals(1425288600000L, revisions.get("5a0e3d9c7b12").getDate().getTime());
    }
}
