/*
 * Builds, for each crash bucket of a target version, the candidate revisions that touch the
 * crashing stack frames and each revision's distance from the crash, writing results under
 * prediction_data/<version>/<form>. loadOracle reads three inputs into the instance maps: bucket
 * crashes and inducing changes from the oracle, per-crash frame rows from the form file, and
 * per-function line-to-revision annotations. It must run before getCoveragePro, which joins those
 * maps. Frame data is keyed by "bucket:crash" in parallel lists whose index i refers to the same
 * stack frame. getCoveragePro writes per-frame line distances, per-bucket candidate sets and
 * per-crash frame distances for each depth level.
 */
package main;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import util.FileToLines;
import util.Pair;
import util.WriteLinesToFile;

public class ObtainCandidates {

    public String nextVersion;
    public String form;

    public HashMap<Integer, HashSet<Integer>> bucketCrashes;     // bucketId -> crashIds
    /**
     * bucketId -> inducing change identifiers from the oracle; its key set drives the bucket loop
     * in getCoveragePro.
     */
    public HashMap<Integer, HashSet<String>> bucketInducingChanges;
    /**
     * The five bucketFrame maps are parallel: for one "bucket:crash" key, element i of each list
     * describes the same form-file row, appended in file order.
     */
    public HashMap<String, List<Integer>> bucketFrameIds;
    public HashMap<String, List<Integer>> bucketFrameLines;
    public HashMap<String, List<Integer>> bucketFrameFuncId;
    /**
     * Per frame, the raw comma-separated list of affected line numbers, which is parsed into
     * integers only in getCoveragePro.
     */
    public HashMap<String, List<String>> bucketFrameAffectedLines;
    public HashMap<String, List<List<String>>> bucketFrameCallFunction;   // bucket + ":" crash Id -> callFunction Id
    /**
     * When true, form-file rows whose fourth column is not exactly "true" are skipped; being
     * static, it applies to every instance.
     */
    public static boolean considerCrashThread = false;
    /**
     * Function id -> (line number, revision) pairs from annotate_pro.txt in file order; one
     * revision may appear on many lines.
     */
    public HashMap<Integer, List<Pair<Integer, String>>> functionAnnotations;

    public ObtainCandidates(String nextVersion, String form) {
        this.nextVersion = nextVersion;
        this.form = form;
    }

    /**
     * Replaces every map on each call. Ids and numbers are parsed without checks, so a malformed
     * row throws NumberFormatException or ArrayIndexOutOfBoundsException.
     */
    public void loadOracle() {

        // load bug bucket to crash Ids and corresponding inducing changes in the oracle file
        String filename = Main.prefix + "raw_data" + File.separator + nextVersion + File.separator + "oracle.txt";
        List<String> lines = FileToLines.fileToLines(filename);

        bucketCrashes = new HashMap<>();
        bucketInducingChanges = new HashMap<>();

        // Row 0 is a header. Column 0 holds the bucket id, column 3 the pipe-separated crash ids
        // and column 5 the pipe-separated inducing changes; repeated rows for one bucket merge
        // into the same sets, so duplicates collapse.
        for (int i = 1; i < lines.size(); i++) {

            String line = lines.get(i);
            String[] split = line.split("\t");

            int bid = Integer.parseInt(split[0].trim());
            if (!bucketCrashes.containsKey(bid)) {
                bucketCrashes.put(bid, new HashSet<>());
            }
            if (!bucketInducingChanges.containsKey(bid)) {
                bucketInducingChanges.put(bid, new HashSet<>());
            }

            for (String crash : split[3].split("\\|")) {
                bucketCrashes.get(bid).add(Integer.parseInt(crash.trim()));
            }
            for (String inducing : split[5].split("\\|")) {
                bucketInducingChanges.get(bid).add(inducing.trim());
            }
        }

        filename = Main.prefix + "analysis_data" + File.separator + nextVersion + File.separator + form + ".txt";
        lines = FileToLines.fileToLines(filename);

        bucketFrameIds = new HashMap<>();
        bucketFrameLines = new HashMap<>();
        bucketFrameFuncId = new HashMap<>();
        bucketFrameCallFunction = new HashMap<>();
        bucketFrameAffectedLines = new HashMap<>();
        HashMap<Integer, Integer> crashNum = new HashMap<>();

        for (int i = 1; i < lines.size(); i++) {

            // The -1 limit keeps trailing empty fields, so column 7 is still present when blank.
            // Columns: 0 bucket, 1 pipe-separated crash ids sharing the frame, 3 crash-thread
            // flag, 4 frame id, 5 function id, 6 frame line, 7 affected lines.
            String[] split = lines.get(i).split("\t", -1);
            if (considerCrashThread && !split[3].equals("true")) {
                continue;
            }

            String[] crashes = split[1].split("\\|");
            int frameId = Integer.parseInt(split[4].trim());
            int functionId = Integer.parseInt(split[5].trim());
            int frameLine = Integer.parseInt(split[6].trim());

            for (String crash : crashes) {
                // Records how many crashes share this row; a crash appearing in several rows keeps
                // the count from the last row read. For example, crashes "11|12|13" store 3 for
                // each.
                crashNum.put(Integer.parseInt(crash), crashes.length);

                // Frames are grouped per crash within its bucket, so the same crash id listed
                // under two buckets gets separate frame lists.
                String hash = split[0] + ":" + crash;

                if (!bucketFrameIds.containsKey(hash)) {
                    bucketFrameIds.put(hash, new ArrayList<>());
                }

                if (!bucketFrameLines.containsKey(hash)) {
                    bucketFrameLines.put(hash, new ArrayList<>());
                }
                if (!bucketFrameFuncId.containsKey(hash)) {
                    bucketFrameFuncId.put(hash, new ArrayList<>());
                }
                if (!bucketFrameCallFunction.containsKey(hash)) {
                    bucketFrameCallFunction.put(hash, new ArrayList<>());
                }
                if (!bucketFrameAffectedLines.containsKey(hash)) {
                    bucketFrameAffectedLines.put(hash, new ArrayList<>());
                }
                bucketFrameIds.get(hash).add(frameId);
                bucketFrameLines.get(hash).add(frameLine);
                bucketFrameFuncId.get(hash).add(functionId);
                bucketFrameAffectedLines.get(hash).add(split[7].trim());

                List<String> callGraph = new ArrayList<>();

                if (7 >= split.length) {
                    System.out.println(lines.get(i) + "\t" + split.length);
                }

                for (int j = 8; j < 8; j++) {
                    callGraph.add(split[j]);
                }
                // Exactly one call-graph list is appended per frame, so bucketFrameCallFunction
                // stays index-aligned with the other four lists.
                bucketFrameCallFunction.get(hash).add(callGraph);
            }
        }
        // Reuses the form-file line list as the output buffer for crashNum.txt, with one
        // "crashId<TAB>count" line per crash in HashMap order.
        lines.clear();
        for (Integer crashId : crashNum.keySet()) {
            lines.add(crashId + "\t" + crashNum.get(crashId));
        }
        WriteLinesToFile.writeLinesToFile(lines, Main.prefix + "prediction_data" + File.separator + nextVersion + File.separator + form + File.separator + "crashNum.txt");

        functionAnnotations = new HashMap<>();
        filename = Main.prefix + "analysis_data" + File.separator + nextVersion + File.separator + "annotate_pro.txt";
        lines = FileToLines.fileToLines(filename);

        // Lines starting with "method" are treated as headers. Column 0 is the function id and
        // column 1 a pipe-separated list of "line:revision" entries; for example, 10 followed by
        // 42:r7|45:r9 gives id 10 the pairs (42,r7) and (45,r9). Rows with no second column leave
        // the function without an entry.
        for (String line : lines) {
            if (line.startsWith("method")) {
                continue;
            }
            String[] split = line.split("\t");

            int id = Integer.parseInt(split[0]);
            if (split.length < 2) {
                continue;
            }
            String[] split2 = split[1].split("\\|");
            // A later row with the same id replaces the earlier pairs rather than adding to them.
            functionAnnotations.put(id, new ArrayList<>());
            for (String tmp : split2) {
                functionAnnotations.get(id).add(new Pair(Integer.parseInt(tmp.split(":")[0]), tmp.split(":")[1]));
            }
        }
    }

    /**
     * Requires loadOracle first. For every bucket and crash it walks the frames whose function has
     * annotations and writes per-frame revision line distances to bucketFrameRevisions_d.txt. It
     * collects each bucket's candidate revisions into candidates.txt, then writes per-crash
     * minimum frame distances to bucketRevisionDistance_d.txt. Each depth level d from 0 to depth
     * gets its own writer and distance map.
     */
    public void getCoveragePro() throws IOException {

        // Number of call-graph levels beyond the crashing frames; with 0, one level of output
        // files is produced.
        int depth = 0;

        HashSet<String> crashPoint = new HashSet<>();
        HashSet<String> crashLine = new HashSet<>();
        HashSet<String> crashMethod = new HashSet<>();
        List<HashSet<String>> crashCallFunction = new ArrayList<>();
        List<String> lines = new ArrayList<>();

        // Per level, "bucket:revision:crash" -> smallest frame distance at which that revision
        // touches the crash's stack.
        List<HashMap<String, Integer>> bucketDistance = new ArrayList<>();
        // Per bucket, one candidate revision set per level.
        HashMap<Integer, List<HashSet<String>>> bucketRevs = new HashMap<>();
        List<BufferedWriter> writers = new ArrayList<>();
        List<HashMap<String, Integer>> revisionLineDistance;

        String prefix = Main.prefix + "prediction_data" + File.separator + nextVersion;
        File file = new File(prefix + File.separator + form);
        // Creates only the form directory itself; File.mkdir does not create a missing
        // prediction_data/<version> parent.
        if (!file.exists()) {
            file.mkdir();
        }

        // The writers stay open across all buckets and are closed only in the final output loop.
        for (int d = 0; d <= depth; d++) {
            String filename = prefix + File.separator + form + File.separator + "bucketFrameRevisions_" + d + ".txt";
            writers.add(new BufferedWriter(new FileWriter(filename)));
            bucketDistance.add(new HashMap<>());
        }
        revisionLineDistance = new ArrayList<>();
        for (int bid : bucketInducingChanges.keySet()) {
            HashSet<Integer> crashIds = bucketCrashes.get(bid);
            bucketRevs.put(bid, new ArrayList<>());
            for (int d = 0; d <= depth; d++) {
                bucketRevs.get(bid).add(new HashSet<>());
            }
            // These sets accumulate over every crash of the current bucket and are reset before
            // the next bucket.
            crashPoint.clear();
            crashLine.clear();
            crashMethod.clear();
            crashCallFunction.clear();
            for (int d = 1; d <= depth; d++) {
                crashCallFunction.add(new HashSet<>());
            }
            for (int crash : crashIds) {
                String key = bid + ":" + crash;
                // Crashes listed in the oracle but without frame rows in the form file are
                // skipped.
                if (!bucketFrameIds.containsKey(key)) {
                    continue;
                }
                List<Integer> frameIds = bucketFrameIds.get(key);
                List<Integer> frameFuncs = bucketFrameFuncId.get(key);
                List<Integer> frameLines = bucketFrameLines.get(key);
                List<List<String>> frameCallGraph = bucketFrameCallFunction.get(key);
                List<String> frameAffectedLines = bucketFrameAffectedLines.get(key);
                for (int i = 0; i < frameIds.size(); i++) {

                    HashSet<Integer> affectedLine = new HashSet<>();
                    String[] split = frameAffectedLines.get(i).split(",");
                    // Frames in functions without annotations contribute nothing and write no
                    // lines.
                    if (functionAnnotations.containsKey(frameFuncs.get(i))) {

                        List<Pair<Integer, String>> annotations = functionAnnotations.get(frameFuncs.get(i));
                        for (String tmp : split) {
                            affectedLine.add(Integer.parseInt(tmp));
                        }
                        String line = "";
                        int frameId = frameIds.get(i);

                        revisionLineDistance.clear();
                        for (int d = 0; d <= depth; d++) {
                            revisionLineDistance.add(new HashMap<>());
                        }
                        HashMap<String, Integer> revisionDistance = new HashMap<>();
                        for (Pair<Integer, String> annotation : annotations) {
                            int dist = Math.abs(annotation.getKey() - frameLines.get(i));
                            if (!revisionDistance.containsKey(annotation.getValue())) {
                                revisionDistance.put(annotation.getValue(), dist);
                            }
                            if (revisionDistance.get(annotation.getValue()) > dist) {
                                revisionDistance.put(annotation.getValue(), dist);
                            }

                            // Only annotations on the frame's affected lines make a revision a
                            // candidate.
                            if (!affectedLine.contains(annotation.getKey())) {
                                continue;
                            }
                            // crashPoint needs the top frame (id 0) and the exact frame line;
                            // crashLine needs only the exact line; crashMethod takes a revision on
                            // any affected line of the method.
                            if (frameIds.get(i).equals(0) && frameLines.get(i).equals(annotation.getKey())) {
                                crashPoint.add(annotation.getValue());
                            }
                            if (frameLines.get(i).equals(annotation.getKey())) {
                                crashLine.add(annotation.getValue());
                            }
                            crashMethod.add(annotation.getValue());
                            // Per crash, keeps the smallest frame id at which the revision
                            // appears. A revision found in frames 3 and 1 stores 1, so revisions
                            // nearer the top of the stack get lower distances.
                            String hash = bid + ":" + annotation.getValue() + ":" + crash;
                            for (int d = 0; d <= depth; d++) {
                                if (!bucketDistance.get(d).containsKey(hash)) {
                                    bucketDistance.get(d).put(hash, frameId);
                                }
                                if (bucketDistance.get(d).get(hash) > frameId) {
                                    bucketDistance.get(d).put(hash, frameId);
                                }
                                if (d > 0) {
                                    crashCallFunction.get(d - 1).add(annotation.getValue());
                                }
                            }
                        }
                        // revisionLineDistance is reset for each frame, so this copies the frame's
                        // gaps into every level, keeping the minimum if a level already holds the
                        // revision.
                        for (String rev : revisionDistance.keySet()) {
                            for (int d = 0; d <= depth; d++) {
                                if (!revisionLineDistance.get(d).containsKey(rev)) {
                                    revisionLineDistance.get(d).put(rev, revisionDistance.get(rev));
                                }
                                if (revisionLineDistance.get(d).get(rev) > revisionDistance.get(rev)) {
                                    revisionLineDistance.get(d).put(rev, revisionDistance.get(rev));
                                }
                            }
                        }
                        // Level d callee entries are "line:methodId" pairs. Every revision
                        // annotated on a callee becomes a level-d candidate, with frame distance
                        // frameId + d + 1 and line gap |call line - frame line| applied to level d
                        // and every deeper level.
                        for (int d = 1; d <= depth; d++) {
                            if (frameCallGraph.get(i).get(d - 1) != null) {
                                for (String dep : frameCallGraph.get(i).get(d - 1).split(",")) {
                                    if (dep.equals("")) {
                                        continue;
                                    }
                                    int lineId = Integer.parseInt(dep.split(":")[0]);
                                    int mid = Integer.parseInt(dep.split(":")[1]);
                                    if (!functionAnnotations.containsKey(mid)) {
                                        continue;
                                    }
                                    List<Pair<Integer, String>> callAnnotation = functionAnnotations.get(mid);
                                    for (Pair<Integer, String> annotation : callAnnotation) {
                                        crashCallFunction.get(d - 1).add(annotation.getValue());
                                        String hash = bid + ":" + annotation.getValue() + ":" + crash;
                                        for (int dd = d; dd <= depth; dd++) {
                                            if (!revisionLineDistance.get(dd).containsKey(annotation.getValue())) {
                                                revisionLineDistance.get(dd).put(annotation.getValue(), Math.abs(lineId - frameLines.get(i)));
                                            }
                                            if (revisionLineDistance.get(dd).get(annotation.getValue()) > Math.abs(lineId - frameLines.get(i))) {
                                                revisionLineDistance.get(dd).put(annotation.getValue(), Math.abs(lineId - frameLines.get(i)));
                                            }

                                            if (!bucketDistance.get(dd).containsKey(hash)) {
                                                bucketDistance.get(dd).put(hash, frameId + d + 1);
                                            }
                                            if (bucketDistance.get(dd).get(hash) > frameId + d + 1) {
                                                bucketDistance.get(dd).put(hash, frameId + d + 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Each annotated frame writes, per level, a line "bucket, crash, frameId,
                        // level" followed by a line holding the revision count and then
                        // revision:lineGap entries.
                        for (int d = 0; d <= depth; d++) {
                            writers.get(d).write(bid + "\t" + crash + "\t" + frameId + "\t" + d + "\n");
                            HashMap<String, Integer> lineDistance = revisionLineDistance.get(d);
                            line = lineDistance.size() + "";

                            for (String revision : lineDistance.keySet()) {
                                line += "\t" + revision + ":" + lineDistance.get(revision);
                            }
                            writers.get(d).write(line + "\n");
                        }
                    }
                }
            }

            // Makes each deeper call level also include the candidates of the shallower ones, so
            // level sets are cumulative.
            for (int i = 1; i < depth; i++) {
                crashCallFunction.get(i).addAll(crashCallFunction.get(i - 1));
            }
            // Level 0 candidates are the revisions on affected lines of crashing methods; level d
            // takes the cumulative call-level set d - 1.
            bucketRevs.get(bid).get(0).addAll(crashMethod);
            for (int d = 1; d <= depth; d++) {
                bucketRevs.get(bid).get(d).addAll(crashCallFunction.get(d - 1));
            }

            // One candidates.txt line per bucket holds its id, inducing changes and level-0
            // candidates in Set.toString form; further lines follow, one per deeper level.
            lines.add(bid + "\t" + bucketInducingChanges.get(bid) + "\t" + crashMethod.toString());
            for (int i = 0; i < depth; i++) {
                lines.add(crashCallFunction.get(i).toString());
            }
        }

        String filename = prefix + File.separator + form + File.separator + "candidates.txt";
        WriteLinesToFile.writeLinesToFile(lines, filename);
        // Level d's frame writer is closed before its distance file is written; lines is reused as
        // the buffer for each level.
        for (int d = 0; d <= depth; d++) {
            writers.get(d).close();
            lines.clear();
            for (int bid : bucketInducingChanges.keySet()) {
                if (!bucketRevs.containsKey(bid)) {
                    continue;
                }
                HashSet<String> revs = bucketRevs.get(bid).get(d);
                // Per bucket, a "bucket<TAB>candidateCount" header is followed by one line per
                // revision listing crash:minFrameDistance for each crash of the bucket where that
                // revision was seen; crashes without it are omitted.
                lines.add(bid + "\t" + revs.size());
                for (String rev : revs) {

                    HashSet<Integer> crashes = bucketCrashes.get(bid);
                    String line = rev;
                    for (int crash : crashes) {
                        String hash = bid + ":" + rev + ":" + crash;
                        if (bucketDistance.get(d).containsKey(hash)) {
                            line += "\t" + crash + ":" + bucketDistance.get(d).get(hash);
                        }
                    }
                    lines.add(line);
                }
            }
            filename = prefix + File.separator + form + File.separator + "bucketRevisionDistance_" + d + ".txt";
            WriteLinesToFile.writeLinesToFile(lines, filename);
        }

    }
}
