package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the stages through Main.main on a copy of the inputs under example/.
 */
public class MainTest {

    private static final String R1 = "3a1f0c9e2b71", R2 = "5c2e8d4a9f03", R4 = "0e9c3f7b2d84", R9 = "8c1b5d9f3e06";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void copyExample() throws IOException {
        Path source = Paths.get("example");
        Path target = folder.getRoot().toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                Path relative = source.relativize(file);
                // Only inputs are copied, not what earlier runs wrote.
                if (relative.startsWith("run") || relative.startsWith("prediction_data") && relative.getNameCount() > 2) {
                    continue;
                }
                Files.createDirectories(target.resolve(relative).getParent());
                Files.copy(file, target.resolve(relative));
            }
        }
        Main.prefix = target + File.separator;
    }

    private String run(String... args) throws Exception {
        Main.task = Main.preVersion = Main.nextVersion = Main.form = Main.classifier = "";
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    private void prepare(String version) throws Exception {
        run("-t", "obtainCandidates", "-v", version, "-f", "frames");
        run("-t", "featureExtraction", "-v", version, "-f", "frames");
    }

    private File output(String name) {
        return new File(Main.prefix + "prediction_data" + File.separator + name);
    }

    private List<String> read(String name) throws IOException {
        return Files.readAllLines(output(name).toPath());
    }

    private String[] row(List<String> lines, String start) {
        for (String line : lines) {
            if (line.startsWith(start)) {
                return line.split("\t");
            }
        }
        throw new AssertionError("no line starting " + start);
    }

    @Test
    public void noTaskPrintsUsage() throws Exception {
        assertTrue(run().contains("Please specify task {obtainCandidates|featureExtraction|predict|all}"));
    }

    @Test
    public void obtainCandidatesWritesCandidatesAndDistances() throws Exception {
        run("-t", "obtainCandidates", "-v", "v1", "-f", "frames");

        assertTrue(read("v1/frames/crashNum.txt").containsAll(Arrays.asList("1201\t2", "1203\t1")));
        List<String> candidates = read("v1/frames/candidates.txt");
        String[] bucket = row(candidates, "11\t");
        assertEquals("[" + R2 + "]", bucket[1]);
        assertEquals(3, bucket[2].split(",").length);
        assertTrue(bucket[2].contains(R2) && bucket[2].contains(R1) && bucket[2].contains(R4));
        // Bucket 14 has no annotated frame.
        assertEquals("[]", row(candidates, "14\t")[2]);
        // R4 is on an affected line of frame 1 only.
        List<String> distances = read("v1/frames/bucketRevisionDistance_0.txt");
        assertTrue(distances.contains("11\t3"));
        assertTrue(Arrays.asList(row(distances, R4)).containsAll(Arrays.asList("1101:1", "1102:1")));
        List<String> frames = read("v1/frames/bucketFrameRevisions_0.txt");
        assertTrue(frames.get(frames.indexOf("12\t1203\t0\t0") + 1).startsWith("2\t"));
    }

    @Test
    public void obtainCandidatesChecksParametersAndFiles() throws Exception {
        assertTrue(run("-t", "obtainCandidates", "-v", "v1").contains("Parameters have not been set properly"));
        assertFalse(output("v1").exists());

        new File(Main.prefix + "analysis_data/v1/annotate_pro.txt").delete();
        String out = run("-t", "obtainCandidates", "-v", "v1", "-f", "frames");
        assertTrue(out.contains("File does not exist"));
        assertFalse(out.contains("proceed"));
        assertFalse(output("v1").exists());
    }

    @Test
    public void featureExtractionWritesAFileForEveryBucket() throws Exception {
        prepare("v1");

        List<String> lines = read("v1/frames/features/11.txt");
        assertEquals("revisions\tfiles\tfunctions\tlines\taddLines\tdeleteLines\tpos\ttime\trf\tibf\tisComponent\tdistance", lines.get(0));
        assertEquals(4, lines.size());
        // Time gaps to the crash revision: R2 2 days, R4 15 days, R1 19 days.
        assertEquals("1.0", row(lines, R2)[7]);
        assertEquals("0.5", row(lines, R4)[7]);
        assertEquals(1.0 / 3, Double.parseDouble(row(lines, R1)[7]), 1e-9);
        // R4 is annotated one line from the frame line 31, so its distance is 1 / (1 + 1).
        assertEquals("0.5", row(lines, R4)[11]);
        assertEquals(3, read("v1/frames/features/12.txt").size());
        assertEquals(3, read("v1/frames/features/13.txt").size());
        // Bucket 14 has no annotated frame, so no candidate.
        assertEquals(1, read("v1/frames/features/14.txt").size());

        // Without change data both candidates of bucket 12 are skipped, so all their rf and ibf are 0.
        List<String> info = read("revisionInfo.txt");
        info.removeIf(line -> line.startsWith("4f8d0b3a6c19") || line.startsWith("6a3e9c1d8b25"));
        Files.write(output("revisionInfo.txt").toPath(), info);
        run("-t", "featureExtraction", "-v", "v1", "-f", "frames");
        for (String line : read("v1/frames/features/12.txt").subList(1, 3)) {
            assertEquals("0.0\t0.0", line.split("\t")[8] + "\t" + line.split("\t")[9]);
        }
    }

    @Test
    public void predictRanksTheCandidatesOfEveryBucket() throws Exception {
        prepare("v1");
        prepare("v2");
        String out = run("-t", "predict", "-p", "v1", "-v", "v2", "-f", "frames", "-c", "J48");

        HashMap<String, String> inducing = new HashMap<>();
        for (String line : read("v2/frames/candidates.txt")) {
            inducing.put(line.split("\t")[0], line.split("\t")[1]);
        }
        List<String> lines = read("v2/frames/prediction.txt");
        List<String> buckets = new ArrayList<>();
        for (int i = 0; i < lines.size();) {
            String[] head = lines.get(i++).split("\t");
            buckets.add(head[0]);
            double last = Double.MAX_VALUE;
            for (int n = Integer.parseInt(head[1]); n > 0; n--) {
                String[] candidate = lines.get(i++).split("\t");
                assertTrue(Double.parseDouble(candidate[1]) <= last);
                last = Double.parseDouble(candidate[1]);
                assertEquals(inducing.get(head[0]).contains(candidate[0]), Boolean.parseBoolean(candidate[2]));
            }
        }
        assertEquals(Arrays.asList("21", "22", "23"), buckets);
        assertEquals("21\t4", lines.get(0));
        assertEquals(R9, lines.get(1).split("\t")[0]);
        assertTrue(out.contains("Buckets ranked:\t2"));
        assertTrue(out.contains("Inducing revision at rank 1:\t2"));
    }

    @Test
    public void predictNeedsPreviousVersionAndClassifier() throws Exception {
        assertTrue(run("-t", "predict", "-v", "v2", "-f", "frames", "-c", "J48").contains("Parameters have not been set properly"));
        assertTrue(run("-t", "predict", "-p", "v1", "-v", "v2", "-f", "frames").contains("Parameters have not been set properly"));
        assertFalse(output("v2/frames/prediction.txt").exists());
    }

    @Test
    public void allRunsTheThreeStages() throws Exception {
        prepare("v1");
        String out = run("-t", "all", "-p", "v1", "-v", "v2", "-f", "frames", "-c", "NaiveBayes");

        assertEquals(1, read("v2/frames/features/23.txt").size());
        assertEquals("21\t4", read("v2/frames/prediction.txt").get(0));
        assertTrue(out.contains("Buckets ranked:\t2"));
    }
}
