package main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import util.FileToLines;
import util.Pair;
import util.WriteLinesToFile;
import weka.classifiers.AbstractClassifier;
import weka.classifiers.Classifier;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;

/**
 * The call order is constructTrainingData, constructTestingData, then predict. Both versions must
 * already have candidates.txt and features/<bucket>.txt under prediction_data/version/form.
 */
public class Prediction {
	public String preVersion, nextVersion, form, classifier;
	// feature文件中revision之后的11列，顺序与FeatureExtraction写入的表头一致
	private static final String[] FEATURES = { "files", "functions", "lines", "addLines", "deleteLines", "pos", "time",
			"rf", "ibf", "isComponent", "distance" };
	// 训练数据，每个bucket的每个candidate revision为一个实例
	public Instances trainingData;
	// 测试数据，实例顺序与testingCandidates中的revision顺序一致
	public Instances testingData;
	// 测试版本中每个bucket的candidate revision，包括没有candidate的bucket
	public LinkedHashMap<Integer, List<String>> testingCandidates;

	public Prediction(String preVersion, String nextVersion, String form, String classifier) {
		this.preVersion = preVersion;
		this.nextVersion = nextVersion;
		this.form = form;
		this.classifier = classifier;
	}

	public void constructTrainingData() {
		trainingData = loadInstances(preVersion, new LinkedHashMap<>());
	}

	public void constructTestingData() {
		testingCandidates = new LinkedHashMap<>();
		testingData = loadInstances(nextVersion, testingCandidates);
	}

	// 读取candidates.txt与每个bucket的feature文件，类别为该revision是否属于bucket的inducing集合
	private Instances loadInstances(String version, LinkedHashMap<Integer, List<String>> candidates) {
		ArrayList<Attribute> attributes = new ArrayList<>();
		for (String feature : FEATURES) {
			attributes.add(new Attribute(feature));
		}
		attributes.add(new Attribute("inducing", Arrays.asList("false", "true")));
		Instances data = new Instances(version, attributes, 0);
		data.setClassIndex(FEATURES.length);
		String path = Main.prefix + "prediction_data" + File.separator + version + File.separator + form
				+ File.separator;
		for (String line : FileToLines.fileToLines(path + "candidates.txt")) {
			String[] split = line.split("\t");
			int bid = Integer.parseInt(split[0]);
			HashSet<String> inducing = new HashSet<>();
			for (String rev : split[1].substring(1, split[1].length() - 1).split(",")) {
				inducing.add(rev.trim());
			}
			candidates.put(bid, new ArrayList<>());
			List<String> rows = FileToLines.fileToLines(path + "features" + File.separator + bid + ".txt");
			// 第一行为表头
			for (int i = 1; i < rows.size(); i++) {
				String[] splits = rows.get(i).split("\t");
				double[] values = new double[FEATURES.length + 1];
				for (int j = 0; j < FEATURES.length; j++) {
					values[j] = Double.parseDouble(splits[j + 1]);
				}
				values[FEATURES.length] = inducing.contains(splits[0]) ? 1 : 0;
				data.add(new DenseInstance(1.0, values));
				candidates.get(bid).add(splits[0]);
			}
		}
		return data;
	}

	/**
	 * Writes prediction.txt with a "bid\tcount" line for each bucket, followed by its candidates as
	 * "revision\tscore\tinducing", highest score first. The score is the probability of the inducing
	 * class; equal scores keep the order of the feature file.
	 */
	public void predict() throws Exception {
		Classifier model = AbstractClassifier.forName(classifier, new String[0]);
		model.buildClassifier(trainingData);
		List<String> lines = new ArrayList<>();
		int start = 0, ranked = 0, top1 = 0, top5 = 0, top10 = 0;
		for (int bid : testingCandidates.keySet()) {
			List<String> revisions = testingCandidates.get(bid);
			// 每个candidate在bucket中的序号及其得分
			List<Pair<Integer, Double>> scores = new ArrayList<>();
			for (int i = 0; i < revisions.size(); i++) {
				scores.add(new Pair<>(i, model.distributionForInstance(testingData.instance(start + i))[1]));
			}
			Collections.sort(scores, Collections.reverseOrder());
			lines.add(bid + "\t" + scores.size());
			int firstHit = -1;
			for (int rank = 0; rank < scores.size(); rank++) {
				int i = scores.get(rank).getKey();
				boolean inducing = testingData.instance(start + i).classValue() == 1;
				if (inducing && firstHit < 0) {
					firstHit = rank;
				}
				lines.add(revisions.get(i) + "\t" + scores.get(rank).getValue() + "\t" + inducing);
			}
			start += revisions.size();
			if (scores.isEmpty()) {
				continue;
			}
			ranked++;
			top1 += firstHit == 0 ? 1 : 0;
			top5 += firstHit >= 0 && firstHit < 5 ? 1 : 0;
			top10 += firstHit >= 0 && firstHit < 10 ? 1 : 0;
		}
		WriteLinesToFile.writeLinesToFile(lines, Main.prefix + "prediction_data" + File.separator + nextVersion
				+ File.separator + form + File.separator + "prediction.txt");
		System.out.println("Buckets ranked:\t" + ranked);
		System.out.println("Inducing revision at rank 1:\t" + top1);
		System.out.println("Inducing revision in top 5:\t" + top5);
		System.out.println("Inducing revision in top 10:\t" + top10);
	}
}
