/*
 * Builds ffmpeg command lines and runs them through FFMpegRun to make a looping animated WebP from
 * a stretch of video, grab a single frame, or dump audio as raw PCM. The WebP path runs in three
 * steps that share an output directory. GetPicList extracts list.01.jpg, list.02.jpg and on;
 * copyPicList appends the same frames in reverse; then picListToWebp or picListToWebp2 encodes
 * them at 15 fps. ffmpeg return codes are only logged.
 */
package cn.gallavia.ffmpeg;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import cn.symetix.gallavia.utils.FileUtils;

import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FFMpegUtils {
	private static final String TAG = "FFMpegUtils";

	private static boolean checkInputFile(String inputFile) {
		if (TextUtils.isEmpty(inputFile) || !new File(inputFile).exists())
			return false;
		return true;
	}

	public static boolean GetWebPAnimal2(long startTime, int time, String filename, String outputFile, String outputDir) {
		if (!checkInputFile(filename))
			return false;

		int width, height;
		width = height = -1;
		// Catching Throwable also covers missing metadata, since parseInt of a null string throws;
		// the size then stays at -1.
		try {
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			try {
				retr.setDataSource(filename);
				width = Integer.parseInt(retr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				height = Integer.parseInt(retr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			} finally {
				retr.release();
			}
		} catch (Throwable e) {
			// size stays unknown (-1)
		}
		if (width < 0 || height < 0)
			return false;
		Constants.is169(width, height);
		String cropCmd = String.format("-vf crop='%d:%d:%d:%d'",
				width, height, 0, 0);
		File outputDirFile = new File(outputDir);
		// A plain file at the output path is deleted and replaced by a directory.
		if (!outputDirFile.isDirectory()) {
			if (outputDirFile.exists())
				outputDirFile.delete();
			outputDirFile.mkdirs();
			outputDirFile.mkdir();
		}
		// A non-empty crop command is passed, so GetPicList skips its own square crop and applies
		// this one, and the same command is used again when encoding.
		GetPicList(startTime, time, filename, outputDir, cropCmd);
		try {
			copyPicList(outputDir, "list.%02d.jpg", 10);
			picListToWebp2(outputDir, outputFile, cropCmd);
		} catch (Exception e) {
			ULog.d(TAG, "exception", e);
		}
		return true;
	}

	/**
	 * Extracts frames with GetPicList's default cropping, then applies cropDescripor, if given,
	 * only when encoding the WebP.
	 */
	public static boolean GetWebPAnimal(long startTime, int time,
			String filename, String outputFile, String outputDir,
			CropProgram cropDescripor) {
		if (!checkInputFile(filename))
			return false;
		File outputDirFile = new File(outputDir);
		if (!outputDirFile.isDirectory()) {
			if (outputDirFile.exists())
				outputDirFile.delete();
			outputDirFile.mkdirs();
			outputDirFile.mkdir();
		}

		GetPicList(startTime, time, filename, outputDir, null);
		try {
			copyPicList(outputDir, "list.%02d.jpg", 10);
			picListToWebp(outputDir, outputFile, cropDescripor);
		} catch (Exception e) {
			ULog.d(TAG, "exception", e);
		}
		return true;
	}

	/**
	 * Extracts frames at 15 fps into outputDir as list.NN.jpg.
	 *
	 * @param startTime
	 *            start offset in ms
	 * @param time
	 *            duration in ms
	 * @param filename
	 *            input video
	 * @param outputDir
	 *            directory for the frames
	 * @param cropCmd
	 *            ffmpeg filter options; when empty, tall mp4 videos are
	 *            cropped to a centered square
	 * @return false if the input file is missing
	 */
	private static boolean GetPicList(long startTime, int time, String filename, String outputDir, String cropCmd) {
		if (!checkInputFile(filename))
			return false;
		int width, height;
		width = height = -1;
		// The size is read only when no crop was given and the file ends in .mp4; otherwise it
		// stays -1 and no crop is added.
		if (TextUtils.isEmpty(cropCmd) && filename != null
				&& filename.endsWith(".mp4")) {
			try {
				MediaMetadataRetriever retr = new MediaMetadataRetriever();
				try {
					retr.setDataSource(filename);
					width = Integer.parseInt(retr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					height = Integer.parseInt(retr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				} finally {
					retr.release();
				}
			} catch (Throwable e) {
				// size stays unknown (-1)
			}
		}
		if (TextUtils.isEmpty(cropCmd)) {
			// Only portrait frames larger than 200 on both sides are cropped to a centred square:
			// 720x1280 gives crop='720:720:0:280', since (1280-720)/2 is 280.
			if (width > 200 && (height) > 200 && width < height) {
				cropCmd = "-vf crop='" + width + ":" + (width) + ":0:"
						+ (height - width) / 2 + "'";
			} else {
				cropCmd = "";
			}
		}
		// Locale.US keeps a dot as the decimal separator, so startTime 1500 and time 2000 become
		// -ss 1.500000 -t 2.000000. The %% leaves %02d for ffmpeg's numbered image output.
		String cmd = String.format(Locale.US, "ffmpeg -ss %f -t %f -i %s -r 15 -y -f image2 %s %s/list.%%02d.jpg",
				(double) (startTime) / 1000.0d, (double) (time) / 1000.0d,
				filename, cropCmd != null ? cropCmd : "", outputDir);
		ULog.d(TAG, String.format("begin command: %s。", cmd));
		ULog.d(TAG, String.format("run command: %s; ret: %d", cmd, FFMpegRun.JxRunFFmpeg(cmd)));
		return true;
	}

	/**
	 * Appends the frames in reverse order after the last existing one so the
	 * animation plays forth and back.
	 */
	private static boolean copyPicList(String outputDir, String format, int len)
			throws IOException {
		boolean reverse = false;
		// len starts at the caller's guess and grows while the next numbered file exists, so 30
		// frames raise 10 to 30.
		while (new File(outputDir, String.format(format, len + 1)).exists())
			len++;
		for (int i = 1; i < len * 2; i++) {
			// With fewer frames than the guess, the first missing index fixes the real count;
			// reverse stops later copied files from resetting it.
			if (!reverse
					&& !new File(outputDir, String.format(format, i)).exists()) {
				reverse = true;
				len = i - 1;
			}

			int j;
			boolean copy = false;
			if (i > len) {
				// Mirror index: with 6 frames, i runs from 7 to 11 and copies frames 5 down to 1,
				// giving 1..6..1 without repeating frame 6.
				j = len * 2 - i;
				copy = true;
				reverse = true;
			} else {
				j = i;
			}
			if (copy) {
				FileUtils.copyFile(new File(outputDir, String.format(format, j)), new File(
						outputDir, String.format(format, i)));
			}
		}
		return true;
	}

	private static Object mLock = new Object();

	private static boolean picListToWebp(String outputDir, String outputFile, CropProgram cropDescripor) {
		String fileFormat = outputDir + "/" + "list.%02d.jpg";
		// -loop 0 makes the WebP repeat forever, and -r 15 matches the rate the frames were
		// extracted at.
		String cmd = String.format(
				"ffmpeg -r 15 -i %s -y -loop 0 -f webp %s", fileFormat, outputFile);

		if (cropDescripor != null) {
			cmd = String
					.format("ffmpeg -r 15 -i %s -vf crop=%d:%d:%d:%d -y -loop 0 -f webp %s",
							fileFormat, cropDescripor.width,
							cropDescripor.height, cropDescripor.x,
							cropDescripor.y, outputFile);
		}

		ULog.d(TAG, String.format("begin command: %s", cmd));
		ULog.d(TAG, String.format("run command: %s; ret: %d", cmd, FFMpegRun.JxRunFFmpeg(cmd)));
		return true;
	}

	private static boolean picListToWebp2(String outputDir, String outputFile,
			String cropCmd) {
		String fileFormat = outputDir + "/" + "list.%02d.jpg";
		String cmd = String.format(
				"ffmpeg -r 15 -i %s -loop 0 -f webp %s", fileFormat, outputFile);

		// An empty crop command keeps the plain encode; otherwise the filter text is spliced in
		// before the output options.
		if (!TextUtils.isEmpty(cropCmd)) {
			cmd = String
					.format("ffmpeg -r 15 -i %s " + cropCmd + " -y -loop 0 -f webp %s", fileFormat, outputFile);
		}

		ULog.d(TAG, String.format("begin command: %s", cmd));
		ULog.d(TAG, String.format("run command: %s; ret: %d", cmd, FFMpegRun.JxRunFFmpeg(cmd)));
		return true;
	}

	public static boolean GetPicAtTime(int time, String filename,
			String outputFile) {
		// Milliseconds become seconds, so 2500 gives -ss 2.500000, and -vframes 1 writes a single
		// image to outputFile.
		double t1 = (double) time / 1000.0d;
		File file1 = new File(filename);
		if (!checkInputFile(filename))
			return false;

		String cmd = String
				.format(Locale.US, "ffmpeg -ss %f -i %s -y -vframes 1 -f image2 %s",
						t1, filename, outputFile);

		ULog.d(TAG, String.format("begin command: %s", cmd));
		ULog.d(TAG, String.format("run command: %s; ret: %d", cmd, FFMpegRun.JxRunFFmpeg(cmd)));
		return true;
	}

	public static boolean audioMp4ToPcm(String filename, String outputFile) {
		// Writes headerless signed 16-bit little-endian samples at 44100 Hz stereo; the input is
		// not checked and true is returned whatever ffmpeg reports.
		String cmd = String.format("ffmpeg -i %s -f s16le -ar 44100 -ac 2 %s",
				filename, outputFile);
		int ret = FFMpegRun.JxRunFFmpeg(cmd);
		ULog.d(TAG, "mp4ToPcm:" + cmd + "  ret:" + ret);
		return true;
	}

	public static boolean GetPCM(String filename, String outputFile, int freq,
			int channel) {
		// Same raw format with a caller-chosen rate and channel count, for example 16000 and 1 for
		// mono at 16 kHz; -y overwrites an existing output.
		String cmd = String.format("ffmpeg -y -i %s -f s16le -ar %d -ac %d %s",
				filename, freq, channel, outputFile);
		ULog.d(TAG, String.format("run command: %s; ret: %d", cmd, FFMpegRun.JxRunFFmpeg(cmd)));
		return true;
	}
}
