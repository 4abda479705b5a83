/*
 * Parses command-line flags into static fields and runs one or all stages of a pipeline over crash
 * buckets and their inducing changes: candidate extraction, feature extraction and prediction.
 * main calls parsingArguments first, so launchTask reads only the fields it filled. prefix is the
 * shared base path, and ObtainCandidates also reads it when building its file paths. Under task
 * "all" the three stages run in that order in one call. Each stage checks its own parameters, and
 * the first two also check that their input files exist, before the stage constructs its worker
 * object and calls its methods in sequence.
 */
package main;

import java.io.File;

public class Main {

    /**
     * Empty-string defaults mean "not set"; launchTask tests each stage's required fields against
     * "" rather than null.
     */
    public static String task = "";
    public static String preVersion = "";
    public static String nextVersion = "";
    public static String form = "";
    public static String classifier = "";

    /**
     * Relative base for the raw_data, analysis_data and prediction_data directories, resolved
     * against the working directory; ObtainCandidates reads it as Main.prefix.
     */
    public static String prefix = "../../";

    /**
     * Scans flags left to right; each recognised flag consumes the following token as its value
     * via ++i, so "-v 5.0" sets nextVersion and skips "5.0". Unrecognised tokens are ignored and a
     * repeated flag keeps its last value. Each flag must be followed by a value, since a flag
     * given as the final token makes args[++i] throw ArrayIndexOutOfBoundsException.
     */
    public static void parsingArguments(String[] args) {

        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-t")) {
                task = args[++i];
            } else if (args[i].equals("-p")) {
                preVersion = args[++i];
            } else if (args[i].equals("-v")) {
                nextVersion = args[++i];
            } else if (args[i].equals("-f")) {
                form = args[++i];
            } else if (args[i].equals("-c")) {
                classifier = args[++i];
            }
        }
    }

    /**
     * Runs the stages selected by task. The blocks are independent ifs rather than else-ifs so
     * that "all" falls into every one in order. A stage whose parameters are missing prints usage
     * and is skipped, but later stages under "all" still run.
     */
    public static void launchTask() throws Exception {

        if (task.equals("all") || task.equals("obtainCandidates")) {
            if (nextVersion.equals("") || form.equals("")) {
                System.out.println("Parameters have not been set properly");
                System.out.println("For obtainCandidates, please specifcy target version and form as: -v [targetVersion] -f [form]");
            } else {

                // Every required file is checked rather than stopping at the first missing one, so
                // one run reports all absent inputs before the stage is skipped.
                boolean neceFiles = true;

                String filename = prefix + "raw_data" + File.separator + nextVersion + File.separator + "oracle.txt";
                File file = new File(filename);
                System.out.println("Checking file:\t" + filename);
                if (!file.exists()) {
                    neceFiles = false;
                    System.out.println("File does not exist");
                }

                filename = prefix + "analysis_data" + File.separator + nextVersion + File.separator + form + ".txt";
                file = new File(filename);
                System.out.println("Checking file:\t" + filename);
                if (!file.exists()) {
                    neceFiles = false;
                    System.out.println("File does not exist");
                }

                filename = prefix + "analysis_data" + File.separator + nextVersion + File.separator + "annotate_pro.txt";
                file = new File(filename);
                System.out.println("Checking file:\t" + filename);
                if (!file.exists()) {
                    neceFiles = false;
                    System.out.println("File does not exist");
                }

                // loadOracle must come before getCoveragePro, because it fills the bucket, frame
                // and annotation maps that getCoveragePro reads.
                if (neceFiles) {
                    System.out.println("All required Files exist, proceed!");
                    ObtainCandidates oc = new ObtainCandidates(nextVersion, form);
                    oc.loadOracle();
                    oc.getCoveragePro();
                }
            }
        }

        if (task.equals("all") || task.equals("featureExtraction")) {

            if (nextVersion.equals("") || form.equals("")) {
                System.out.println("Parameters have not been set properly");
                System.out.println("For featureExtraction, please specifcy target version and form as: -v [targetVersion] -f [form]");
            } else {

                boolean neceFiles = true;

                // Unlike the oracle check, these prediction_data inputs are not under a version
                // subdirectory.
                String filename = prefix + "prediction_data" + File.separator + "revision.log";
                File file = new File(filename);
                System.out.println("Checking file:\t" + filename);
                if (!file.exists()) {
                    neceFiles = false;
                    System.out.println("File does not exist");
                }

                filename = prefix + File.separator + "prediction_data" + File.separator + "revisionInfo.txt";
                file = new File(filename);
                System.out.println("Checking file:\t" + filename);
                if (!file.exists()) {
                    neceFiles = false;
                    System.out.println("File does not exist");
                }

                filename = prefix + File.separator + "prediction_data" + File.separator + "componentRevisions.txt";
                file = new File(filename);
                System.out.println("Checking file:\t" + filename);
                if (!file.exists()) {
                    neceFiles = false;
                    System.out.println("File does not exist");
                }

                filename = prefix + File.separator + "prediction_data" + File.separator + "bucket_list.txt";
                file = new File(filename);
                System.out.println("Checking file:\t" + filename);
                if (!file.exists()) {
                    neceFiles = false;
                    System.out.println("File does not exist");
                }

                filename = prefix + File.separator + "raw_data" + File.separator + nextVersion + File.separator + "oracle.txt";
                file = new File(filename);
                System.out.println("Checking file:\t" + filename);
                if (!file.exists()) {
                    neceFiles = false;
                    System.out.println("File does not exist");
                }

                if (neceFiles) {
                    // Calls run in a fixed order: files are loaded and revision frequency built
                    // before the per-revision loads and the final scaling output.
                    FeatureExtraction fe = new FeatureExtraction(nextVersion, form);
                    fe.loadFiles();
                    fe.buildRevisionFrequency();
                    fe.loadRevisionDistance(0);
                    fe.loadRevisionFrequency(0);
                    fe.loadRevisionPositionAndTimeInfo(0);
                    fe.generateFeatureScalingFile(0);
                }
            }
        }

        // The prediction stage checks no input files. It only reminds the user that features for
        // both the training version (preVersion) and the target version (nextVersion) must already
        // exist.
        if (task.equals("all") || task.equals("predict")) {
            if (preVersion.equals("") || nextVersion.equals("") || form.equals("") || classifier.equals("")) {
                System.out.println("Parameters have not been set properly");
                System.out.println("For predict, please specifcy previous version for training, target version, form and classifier");
                System.out.println("-p [previousVersion] -v [targetVersion] -f [form] -c [classifier]");
            } else {

                Prediction predict = new Prediction(preVersion, nextVersion, form, classifier);

                System.out.println("Please make sure features for version " + preVersion + " have been generated");
                System.out.println("Please make sure features for version " + nextVersion + " have been generated");

                predict.constructTrainingData();
                predict.constructTestingData();
                predict.predict();
            }
        }

        // Reached for any task other than the four names, including the empty default when -t is
        // omitted; prints the full usage for every task.
        if (!task.equals("all") && !task.equals("obtainCandidates") && !task.equals("featureExtraction") && !task.equals("predict")) {
            System.out.println("Please specify task {obtainCandidates|featureExtraction|predict|all} using: -t [task]");
            System.out.println("For obtainCandidates, please specifcy target version and form as: -v [targetVersion] -f [form]");
            System.out.println("For featureExtraction, please specifcy target version and form as: -v [targetVersion] -f [form]");
            System.out.println("For predict, please specifcy previous version for training, target version, form and classifier");
            System.out.println("-p [previousVersion] -v [targetVersion] -f [form] -c [classifier]");

            System.out.println("For all, please specifcy previous version for training, target version, form and classifier");
            System.out.println("-p [previousVersion] -v [targetVersion] -f [form] -c [classifier]");
        }
    }

    public static void main(String[] args) throws Exception {

        // Arguments must be parsed first because launchTask reads only the static fields.
        parsingArguments(args);
        launchTask();

    }

}
