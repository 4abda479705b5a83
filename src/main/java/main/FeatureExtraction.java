/*
 * Builds one feature table per crash bucket that scores each candidate revision of that bucket.
 * loadFiles must run first: it reads the candidates, crash counts, change sizes (log-scaled and
 * min-max normalized), component revision sets, bucket components and the crash revision.
 * buildRevisionFrequency turns bucket frame revision lists into a crash-by-revision frequency
 * matrix and a minimum distance file. loadRevisionFrequency and loadRevisionDistance read those
 * two files back into maps keyed "bucket:revision", and loadRevisionPositionAndTimeInfo adds
 * average stack positions and commit-time ranks. generateFeatureScalingFile then joins all these
 * maps into one tab-separated file per bucket under the features directory.
 */
package main;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import util.FileToLines;
import util.Pair;
import util.ReloadRevision;
import util.Revision;

/**
 * The public maps start as null and are filled only by their loader methods. Change-size maps are
 * keyed by revision; distance, position, time rank, rf and ibf maps are keyed by
 * "bucketId:revision".
 */
public class FeatureExtraction {
	/**
	 * Both name subdirectories of prediction_data in every per-version path; nextVersion also
	 * picks the raw_data folder holding oracle.txt.
	 */
	public String nextVersion, form;
	// 存放每个bucket中inducing的revision
	public HashMap<Integer, HashSet<String>> inducingRevisions;
	// 存放每个bucket中candidate的revision
	public HashMap<Integer, HashSet<String>> potentialRevisions;
	// 保存每个revision所涉及的文件数目
	public HashMap<String, Double> revisionAffectedFiles;
	// 保存每个revision中涉及的函数的数目
	public HashMap<String, Double> revisionAffectedFunctions;
	// 保存每个revision中总的改动行数
	public HashMap<String, Double> revisionAffectedLines;
	// 保存每个revision中增加行数
	public HashMap<String, Double> revisionAddLines;
	// 保存每个revision中删除行数
	public HashMap<String, Double> revisionDeleteLines;
	// 保存每个bucket与它的candidate revision之间的距离，只保存最小距离，keypair为bid:revision
	// 只保存了存在于candidate集合中的revision，对于每个bucket，revision可能会出现在根或多个stack里面
	// 不过我们保存的是在所有stack中的最小距离
	public HashMap<String, Double> revisionDistance;
	// 针对每个component，保存好用户提交的revision
	public HashMap<String, HashSet<String>> componentRevisions;
	// 每个bucket对应的component
	public HashMap<Integer, String> bucketComponents;
	// 保存每个bucket的crash数目
	public HashMap<Integer, Integer> crashNum;
	// 保存revision在stack frame中的位置信息
	public HashMap<String, Double> revisionStackPosition;
	// 保存revision commit时间与crash时间差的排名
	public HashMap<String, Integer> revisionTimeRank;

	// 保存所有bucket的revision
	public List<String> relatedRevisions;
	// 保存所有的bucket:crash
	public List<String> bucketCrashes;
	// 保存所有bucket crash与revision的Frequency
	public Integer[][] bucketRevisionMatrix;
	// 保存每个revision在bucket中的频率
	public HashMap<String, Double> revisionFrequency;
	// 保存revision的idf值
	public HashMap<String, Double> inverseBucketFrequency;
	// 保存crash时间戳的revision节点
	public String crashRevision;

	/**
	 * Only stores the two path parts and allocates no maps, so loadFiles has to run before any
	 * other method.
	 */
	public FeatureExtraction(String nextVersion, String form) {
		this.nextVersion = nextVersion;
		this.form = form;
	}

	// 对特征值进行归一化
	private static double[] normalize(double[] elements) {
		// Min-max scaling to the range 0..1, for example {2, 4, 6} becomes {0, 0.5, 1}.
		int len = elements.length;
		double[] val = new double[len];
		double min, max;
		// An empty array throws here, which is why generateFeatureScalingFile checks num before
		// calling.
		min = max = elements[0];
		for (int i = 0; i < len; i++) {
			if (min > elements[i])
				min = elements[i];
			if (max < elements[i])
				max = elements[i];
		}
		// When all values are equal and nonzero, each becomes 1.0; when all are zero, each stays 0.
		if (min == max) {
			for (int i = 0; i < len; i++) {
				val[i] = max == 0 ? 0 : elements[i] / max;
			}
			return val;
		}
		for (int i = 0; i < len; i++) {
			val[i] = (elements[i] - min) * 1.0 / (max - min);
		}
		return val;
	}

	public void buildRevisionFrequency() throws Exception {
		// d is fixed at 0, so this method reads and writes only the files with suffix _0.
		int d = 0;
		HashSet<String> relatedRevisions = new HashSet<String>();
		List<String> revisionsList = new ArrayList<String>();
		HashMap<String, Integer> revisionIndex = new HashMap<String, Integer>();
		HashMap<String, Integer> revisionDistance = new HashMap<String, Integer>();
		HashMap<String, HashSet<String>> revisionFrequency = new HashMap<>();
		int index = 0;
		// 获取所有bucket的candidate REVISION列表，存放在List变量revisionsList里面
		for (int bucket : potentialRevisions.keySet()) {
			HashSet<String> revisions = potentialRevisions.get(bucket);
			for (String revision : revisions) {
				// The set removes revisions shared by several buckets, so each revision gets
				// exactly one matrix column, in first-seen order.
				if (!relatedRevisions.contains(revision)) {
					revisionsList.add(revision);
					relatedRevisions.add(revision);
					revisionIndex.put(revision, index);
					index++;
				}
			}
		}

		// revisionFrequency_d.txt 存放所有bucket crash与revision的Frequency矩阵
		BufferedWriter bw = new BufferedWriter(
				new FileWriter(new File(Main.prefix + "prediction_data" + File.separator + nextVersion + File.separator + form
						+ File.separator + "revisionFrequency_" + d + ".txt")));
		// 写入表头
		bw.write("key");
		for (String revision : revisionsList) {
			bw.write("\t" + revision);
		}
		bw.write("\n");
		List<String> lines = FileToLines.fileToLines(Main.prefix + "prediction_data" + File.separator + nextVersion
				+ File.separator + form + File.separator + "bucketFrameRevisions_" + d + ".txt");
		// Input comes in line pairs: "bucket\tcrash", then "count\trev:distance\t...". The index++
		// inside the loop consumes the second line, so each pass advances two lines; an odd line
		// count makes the second read throw.
		for (index = 0; index < lines.size(); index++) {
			String[] splits = lines.get(index).split("\t");
			int bucketId = Integer.parseInt(splits[0]);
			int crashId = Integer.parseInt(splits[1]);
			index++;
			splits = lines.get(index).split("\t");
			int num = Integer.parseInt(splits[0]);
			for (int i = 0; i < num; i++) {
				String[] splits2 = splits[1 + i].split(":");
				int distance = Integer.parseInt(splits2[1]);
				String hash = bucketId + ":" + splits2[0];
				// Revisions are grouped per bucket:crash in a set, so a revision appearing in
				// several frames of one crash counts once.
				if (!revisionFrequency.containsKey(bucketId + ":" + crashId)) {
					revisionFrequency.put(bucketId + ":" + crashId, new HashSet<String>());
				}
				revisionFrequency.get(bucketId + ":" + crashId).add(splits2[0]);
				// Keeps the smallest distance per bucket:revision over all crashes of the bucket,
				// e.g. distances 3 then 1 leave 1.
				if (!revisionDistance.containsKey(hash)) {
					revisionDistance.put(hash, distance);
				} else if (distance < revisionDistance.get(hash)) {
					revisionDistance.put(hash, distance);
				}
			}
		}
		// One matrix row per bucket:crash, in HashMap iteration order rather than file order. A
		// column holds the crash's crashNum count when the crash touched that revision, else 0;
		// e.g. crash 7 with count 5 gives "3:7\t5\t0".
		for (String key : revisionFrequency.keySet()) {
			String line = key;
			int crashId = Integer.parseInt(line.split(":")[1]);
			HashSet<String> revs = revisionFrequency.get(key);
			for (String revision : revisionsList) {
				if (revs.contains(revision))
					line += "\t" + crashNum.get(crashId);
				else
					line += "\t" + 0;
			}
			bw.write(line + "\n");
		}

		bw.close();

		// Writes "bucket:revision\tminDistance" lines, which loadRevisionDistance later reads.
		bw = new BufferedWriter(
				new FileWriter(new File(Main.prefix + "prediction_data" + File.separator + nextVersion + File.separator + form
						+ File.separator + "revisionDistance_" + d + ".txt")));
		for (String hash : revisionDistance.keySet()) {
			bw.write(hash + "\t" + revisionDistance.get(hash) + "\n");
		}

		bw.close();

		System.out.println("End building");
	}

	// 读入从bucket frame到bucket crash clean version的距离，并计算其平均距离值
	public void loadRevisionPositionAndTimeInfo(int d) throws Exception {
		// Input is a header "bucket\tnum" followed by num lines "revision\tcrash:pos\t...".
		revisionStackPosition = new HashMap<>();
		// 保存revision根commit时间戳的ranking信息
		revisionTimeRank = new HashMap<>();
		List<String> lines = FileToLines.fileToLines(Main.prefix + "prediction_data" + File.separator + nextVersion
				+ File.separator + form + File.separator + "bucketRevisionDistance_" + d + ".txt");
		int index = 0;
		while (index < lines.size()) {
			String[] splits = lines.get(index).split("\t");
			String bucketId = splits[0];
			int num = Integer.parseInt(splits[1]);
			index++;
			for (int i = 0; i < num; i++) {
				splits = lines.get(index).split("\t");
				int minPos = Integer.MAX_VALUE;
				HashMap<String, Integer> crashPos = new HashMap<>();
				// Keeps the minimum position per crash and later averages across distinct crashes.
				// For "abc\t1:2\t1:4\t2:6", crash 1 keeps 2 and crash 2 keeps 6, so the average is
				// 4.0.
				for (int j = 1; j < splits.length; j++) {
					String[] tmp = splits[j].split(":");
					String crash = tmp[0];
					int pos = Integer.parseInt(tmp[1]);
					if (!crashPos.containsKey(crash)) {
						crashPos.put(crash, pos);
					} else if (pos < crashPos.get(crash)) {
						crashPos.put(crash, pos);
					}
					if (pos < minPos)
						minPos = pos;
				}
				String hashId = bucketId + ":" + splits[0];
				int total = 0;
				for (String crash : crashPos.keySet()) {
					total += crashPos.get(crash);
				}
				// A revision line with no crash entries gives 0/0, which stores NaN.
				double posAve = total * 1.0 / crashPos.keySet().size();
				revisionStackPosition.put(hashId, posAve);
				index++;
			}
		}
		ReloadRevision reloader = new ReloadRevision();
		HashMap<String, Revision> revisionMap = reloader
				.reloadRevisions(Main.prefix + "prediction_data" + File.separator + "revision.log");
		// Revisions are re-keyed by their first 12 characters, the same width loadFiles uses for
		// revisionInfo ids. Two full ids sharing a prefix leave whichever is visited last, and an
		// id shorter than 12 characters throws.
		HashMap<String, Revision> revisionShortMap = new HashMap<>();
		for (String revisionNO : revisionMap.keySet()) {
			String shortRevisionNO = revisionNO.substring(0, 12);
			revisionShortMap.put(shortRevisionNO, revisionMap.get(revisionNO));
		}
		// crashRevision is set by loadFiles and must be present in the short map, or getDate is
		// called on null.
		long bucketDate = revisionShortMap.get(crashRevision).getDate().getTime();
		for (int bucket : potentialRevisions.keySet()) {
			List<Pair<String, Long>> times = new ArrayList<>();
			for (String rev : potentialRevisions.get(bucket)) {
				// Revisions without a log entry get Long.MAX_VALUE, the largest possible time gap.
				if (!revisionShortMap.containsKey(rev)) {
					times.add(new Pair(rev, Long.MAX_VALUE));
					continue;
				}
				times.add(new Pair(rev, Math.abs(revisionShortMap.get(rev).getDate().getTime() - bucketDate)));
			}
			// 对其进行排序
			Collections.sort(times);
			// The rank is the position after sorting, starting at 0. generateFeatureScalingFile
			// turns it into 1/(rank+1), so rank 0 gives 1.0 and rank 3 gives 0.25.
			for (int i = 0; i < times.size(); i++) {
				revisionTimeRank.put(bucket + ":" + times.get(i).getKey(), i);
			}
		}
		System.out.println("Finish loading file");

	}

	// 将所有与具体bucket相关的feature信息存放在一个文件中，便于特征归一化处理，一个bucket一个文件
	public void generateFeatureScalingFile(int d) throws Exception {
		// mkdir creates only the last directory, so the per-form directory must already exist.
		String path = Main.prefix + "prediction_data" + File.separator + nextVersion + File.separator + form
				+ File.separator + "features";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		for (int bucketId : potentialRevisions.keySet()) {
			HashSet<String> revisions = potentialRevisions.get(bucketId);
			// 删除空的revision
			revisions.remove("");
			int num = revisions.size();
			double[] files = new double[num];
			double[] functions = new double[num];
			double[] affectedLines = new double[num];
			double[] addLines = new double[num];
			double[] deleteLines = new double[num];
			double[] pos = new double[num];
			double[] time = new double[num];
			double[] rf = new double[num];
			double[] ibf = new double[num];
			double[] distance = new double[num];
			int[] isComponent = new int[num];
			String[] revs = new String[num];
			int index = 0;
			for (String rev : revisions) {
				revs[index++] = rev;
			}
			file = new File(path + "/" + bucketId + ".txt");
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write(
					"revisions\tfiles\tfunctions\tlines\taddLines\tdeleteLines\tpos\ttime\trf\tibf\tisComponent\tdistance\n");
			for (int i = 0; i < num; i++) {
				// Revisions lacking a distance or change-size entry keep 0 in every column and
				// isComponent 0, but are still written as a row.
				if (!revisionDistance.containsKey(bucketId + ":" + revs[i]) || !revisionAffectedFiles.containsKey(revs[i])) {
					continue;
				}
				files[i] = revisionAffectedFiles.get(revs[i]);
				functions[i] = revisionAffectedFunctions.get(revs[i]);
				affectedLines[i] = revisionAffectedLines.get(revs[i]);
				addLines[i] = revisionAddLines.get(revs[i]);
				deleteLines[i] = revisionDeleteLines.get(revs[i]);
				distance[i] = revisionDistance.get(bucketId + ":" + revs[i]);
				// Stack position becomes 1/(avg+1), e.g. an average of 4 gives 0.2. Any revision
				// that passed the check must also have entries in revisionStackPosition,
				// revisionTimeRank, revisionFrequency and inverseBucketFrequency, or unboxing null
				// throws.
				pos[i] = 1.0 / (revisionStackPosition.get(bucketId + ":" + revs[i]) + 1);
				time[i] = 1.0 / (revisionTimeRank.get(bucketId + ":" + revs[i]) + 1);
				rf[i] = revisionFrequency.get(bucketId + ":" + revs[i]);
				ibf[i] = inverseBucketFrequency.get(bucketId + ":" + revs[i]);
				String bucketComponent = bucketComponents.get(bucketId);
				// A bucket whose component has no revision list gets 0 for every revision.
				if (!componentRevisions.containsKey(bucketComponent)) {
					isComponent[i] = 0;
				} else {
					isComponent[i] = componentRevisions.get(bucketComponent).contains(revs[i]) ? 1 : 0;
				}
			}
			// rf and ibf are scaled only within this bucket, and the zeros of skipped rows take
			// part in the min and max. Change sizes were scaled over all revisions in loadFiles,
			// and distance is already 1/(d+1).
			if(num>0) {
				rf = normalize(rf);
				ibf = normalize(ibf);
			}
			for (int i = 0; i < num; i++) {
				bw.write(revs[i] + "\t" + files[i] + "\t" + functions[i] + "\t" + affectedLines[i] + "\t" + addLines[i]
						+ "\t" + deleteLines[i] + "\t" + pos[i] + "\t" + time[i] + "\t" + rf[i] + "\t" + ibf[i] + "\t"
						+ isComponent[i] + "\t" + distance[i] + "\n");
			}
			bw.close();
		}
	}

	// 得到bucket:revision以及对应的revision-frequency
	public void loadRevisionFrequency(int d) {
		System.out.println("begin loading revision frequency");
		String path = Main.prefix + "prediction_data" + File.separator + nextVersion + File.separator + form
				+ File.separator + "revisionFrequency_" + d + ".txt";
		List<String> lines = FileToLines.fileToLines(path);
		// The first line is the header of revision ids, so the data rows number one fewer than the
		// lines.
		int crashNum = lines.size() - 1;
		// A limit of -1 keeps an empty last column, such as the "" of a bucket without candidates.
		String[] splits = lines.get(0).split("\t", -1);
		int revisionNum = splits.length - 1;
		relatedRevisions = new ArrayList<String>();
		bucketCrashes = new ArrayList<String>();
		bucketRevisionMatrix = new Integer[crashNum][revisionNum];
		// 存放每个bucket对应的frequency矩阵中的行号
		HashMap<String, List<Integer>> bucketIndexs = new HashMap<String, List<Integer>>();
		List<String> buckets = new ArrayList<String>();
		for (int i = 1; i < splits.length; i++) {
			relatedRevisions.add(splits[i]);
		}
		for (int i = 1; i < lines.size(); i++) {
			splits = lines.get(i).split("\t");
			bucketCrashes.add(splits[0]);
			String bucketId = splits[0].split(":")[0];
			if (!bucketIndexs.containsKey(bucketId)) {
				bucketIndexs.put(bucketId, new ArrayList<Integer>());
				buckets.add(bucketId);
			}
			// Matrix rows are shifted by one for the header, and each bucket remembers which of
			// its crash rows it owns.
			bucketIndexs.get(bucketId).add(i - 1);
			for (int j = 1; j < splits.length; j++) {
				bucketRevisionMatrix[i - 1][j - 1] = Integer.parseInt(splits[j].trim());
			}
		}
		// 将crash频率矩阵压缩到bucket级别
		boolean[][] compressBucketFrequency = new boolean[buckets.size()][revisionNum];
		int[][] bucketFrequencyCount = new int[buckets.size()][revisionNum];
		for (int i = 0; i < buckets.size(); i++) {
			List<Integer> indexs = bucketIndexs.get(buckets.get(i));
			for (int j : indexs) {
				for (int k = 0; k < revisionNum; k++) {
					compressBucketFrequency[i][k] = compressBucketFrequency[i][k] || (bucketRevisionMatrix[j][k] > 0);
					bucketFrequencyCount[i][k] += bucketRevisionMatrix[j][k];
				}
			}
		}
		int[] revisionTotalCount = new int[revisionNum];
		for (int i = 0; i < revisionNum; i++) {
			for (int j = 0; j < buckets.size(); j++) {
				revisionTotalCount[i] += compressBucketFrequency[j][i] ? 1 : 0;
			}
		}
		revisionFrequency = new HashMap<String, Double>();
		inverseBucketFrequency = new HashMap<String, Double>();
		for (int i = 0; i < buckets.size(); i++) {
			for (int j = 0; j < relatedRevisions.size(); j++) {
				String hash = buckets.get(i) + ":" + relatedRevisions.get(j);
				// commitrf
				double rf = (bucketFrequencyCount[i][j] * 1.0) / (bucketIndexs.get(buckets.get(i)).size());
				// commitibf
				double ibf = Math.log(buckets.size() * 1.0 / (revisionTotalCount[j]) + 1);
				revisionFrequency.put(hash, rf);
				inverseBucketFrequency.put(hash, ibf);
			}
		}
		System.out.println("end loading revision frequency");
	}

	// 得到从bucket到commit的距离
	public void loadRevisionDistance(int d) {
		System.out.println("begin loading revision distance");
		String path = Main.prefix + "prediction_data" + File.separator + nextVersion + File.separator + form
				+ File.separator + "revisionDistance_" + d + ".txt";
		List<String> lines = FileToLines.fileToLines(path);
		revisionDistance = new HashMap<>();
		for (String line : lines) {
			String[] splits = line.split("\t");
			// Stores the inverse 1/(d+1), so distance 0 gives 1.0 and 3 gives 0.25. Its keys also
			// decide which revisions generateFeatureScalingFile fills with features.
			int distance = Integer.parseInt(splits[1]);
			revisionDistance.put(splits[0], 1.0 / (distance + 1));
		}
	}

	public void loadFiles() {
		// 读取inducing revision与candidate revision
		inducingRevisions = new HashMap<>();
		potentialRevisions = new HashMap<>();
		String filename = Main.prefix + "prediction_data" + File.separator + nextVersion + File.separator + form
				+ File.separator + "candidates.txt";
		List<String> lines = FileToLines.fileToLines(filename);
		for (String line : lines) {
			// Each line is "bid\t[a, b]\t[c, d]"; brackets are stripped, then the lists are split
			// on commas and trimmed. A repeated bid replaces the earlier sets.
			String[] split = line.split("\t");
			int bid = Integer.parseInt(split[0]);
			inducingRevisions.put(bid, new HashSet<>());
			potentialRevisions.put(bid, new HashSet<>());
			String inducing = split[1].substring(1, split[1].length() - 1);
			String[] split2 = inducing.split(",");
			for (int i = 0; i < split2.length; i++) {
				inducingRevisions.get(bid).add(split2[i].trim());
			}
			String candidates = split[2].substring(1, split[2].length() - 1);
			split2 = candidates.split(",");
			for (int i = 0; i < split2.length; i++) {
				potentialRevisions.get(bid).add(split2[i].trim());
			}
		}

		// Maps a crash id to its count, and buildRevisionFrequency writes that count into the
		// matrix.
		crashNum = new HashMap<>();
		lines = FileToLines
				.fileToLines(Main.prefix + "prediction_data" + File.separator + nextVersion + File.separator + form
						+ File.separator + "crashNum.txt");
		for (String line : lines) {
			String[] split = line.split("\t");
			crashNum.put(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
		}

		String revisionInfo = Main.prefix + File.separator + "prediction_data" + File.separator + "revisionInfo.txt";
		// 所有涉及到candidate revision的改动
		lines = FileToLines.fileToLines(revisionInfo);
		// The first line of revisionInfo.txt is a header and is skipped.
		int num = lines.size() - 1;
		double[] files = new double[num];
		double[] functions = new double[num];
		double[] affectedLines = new double[num];
		double[] addLines = new double[num];
		double[] deleteLines = new double[num];
		String[] revision = new String[num];
		for (int i = 1, index = 0; i < lines.size(); i++) {
			String[] split = lines.get(i).split("\t");
			// 只取revision号前12位
			revision[index] = split[0].substring(0, 12);
			// Counts are scaled by ln(x+1) before min-max. File counts 0, 3 and 15 give 0, 1.386
			// and 2.773, which normalize to 0, 0.5 and 1.
			files[index] = Math.log(Integer.parseInt(split[1]) + 1);
			functions[index] = Math.log(Integer.parseInt(split[2]) + 1);
			affectedLines[index] = Math.log(Integer.parseInt(split[3]) + 1);
			addLines[index] = Math.log(Integer.parseInt(split[4]) + 1);
			deleteLines[index] = Math.log(Integer.parseInt(split[5]) + 1);
			index++;
		}
		// Scaling runs over every revision in revisionInfo.txt, not per bucket, and a later
		// duplicate 12-character id overwrites an earlier one.
		double[] normLines = normalize(affectedLines);
		double[] normFiles = normalize(files);
		double[] normFunctions = normalize(functions);
		double[] normAddLines = normalize(addLines);
		double[] normDeleteLines = normalize(deleteLines);
		revisionAffectedFiles = new HashMap<>();
		revisionAffectedFunctions = new HashMap<>();
		revisionAffectedLines = new HashMap<>();
		revisionAddLines = new HashMap<>();
		revisionDeleteLines = new HashMap<>();
		for (int i = 0; i < num; i++) {
			revisionAffectedFiles.put(revision[i], normFiles[i]);
			revisionAffectedFunctions.put(revision[i], normFunctions[i]);
			revisionAffectedLines.put(revision[i], normLines[i]);
			revisionAddLines.put(revision[i], normAddLines[i]);
			revisionDeleteLines.put(revision[i], normDeleteLines[i]);
		}

		componentRevisions = new HashMap<String, HashSet<String>>();
		lines = FileToLines.fileToLines(Main.prefix + File.separator + "prediction_data" + File.separator
				+ "componentRevisions.txt");
		// Lines alternate between a component name and a bracketed revision list. The do-while
		// reads at least one pair, so an empty file throws. Names are lowercased to match
		// bucketComponents.
		int index = 0;
		do {
			String project = lines.get(index).toLowerCase();
			componentRevisions.put(project, new HashSet<>());
			index++;
			String line = lines.get(index);
			String[] splits = line.substring(1, line.length() - 1).split(",");
			for (String rev : splits) {
				componentRevisions.get(project).add(rev.trim());
			}
			index++;
		} while (index < lines.size());

		// 每个bucket对应的component
		bucketComponents = new HashMap<Integer, String>();
		filename = Main.prefix + File.separator + "prediction_data" + File.separator + "bucket_list.txt";
		lines = FileToLines.fileToLines(filename);
		for (String line : lines) {
			// Skips the header line; the component is columns 3 and 4 joined by "_" and
			// lowercased.
			if (line.startsWith("bucket"))
				continue;
			String[] split = line.split("\t");
			String component = split[3] + "_" + split[4];
			int bid = Integer.parseInt(split[0]);
			bucketComponents.put(bid, component.toLowerCase());
		}

		// 获取crashRevision
		lines = FileToLines.fileToLines(
				Main.prefix + File.separator + "raw_data" + File.separator + nextVersion + File.separator + "oracle.txt");
		// Takes the third column of the second line of oracle.txt as the crash revision;
		// loadRevisionPositionAndTimeInfo looks it up by 12-character id.
		crashRevision = lines.get(1).split("\t")[2].trim();
	}
}
