/*
 * Static helpers for input checks, network state, the stored user's id, file reading, writing and
 * deletion on external storage, zip extraction and sound playback. Playback goes through one
 * shared MediaPlayer. playUrl turns a web address or stored path into a local file, downloading it
 * and recording the path when needed. play releases the previous player before starting the next,
 * so only the latest sound keeps a player, and isPlaying and stopPlaying act on that same player.
 */
package cn.com.eomdou.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.CalmeraWord;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ValidateUtils {
	/**
	 * The one player shared by play, isPlaying and stopPlaying; it is null until the first sound
	 * is played.
	 */
	private static MediaPlayer mediaPlayer;

	// is the package installed?
	public static boolean isAvilible(Context context, String packageName) {
		// Flags 0 lists every installed package without extra details, and the list is scanned for
		// an exact name match.
		List<PackageInfo> infos = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo info : infos) {
			if (info.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	// mainland mobile number: 11 digits starting with 1
	public static boolean isMobileNO(String mobiles) {
		// The second digit must be 3 to 9, so "13812345678" passes and "12812345678" fails.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public static boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	// userid of the stored user, "" when there is none
	public static String getUserid(Context context) {
		try {
			// Reads the first CalmeraUserInfo row; a database error is logged and also yields "".
			CalmeraUserInfo user = DbUtils.create(context).findFirst(
					Selector.from(CalmeraUserInfo.class));
			if (user != null) {
				return user.getUserid();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isExist(String path) {
		return new File(path).exists();
	}

	public static void fileDelete(String path) {
		new File(path).delete();
	}

	// recursive delete
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		// listFiles is null for a plain file or an unreadable folder, and then only the path
		// itself is deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Children are deleted first because a folder can only be deleted once it is
					// empty. Only the top folder's result is returned.
					deleteDirectory(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}

	// whole file with line breaks dropped; a missing file is created empty
	public static String readFromFile(Context context, String filename) {
		String s = "";
		// filename is used as a full path, and the SD check only gates the read. Failures return a
		// message in place of content: "SD Card error" without storage, or the exception text on a
		// read error.
		if (hasSD()) {
			File targetFile = new File(filename);
			try {
				if (targetFile.exists()) {
					BufferedReader br = new BufferedReader(new InputStreamReader(
							new FileInputStream(targetFile), "UTF-8"));
					String tmp;
					while ((tmp = br.readLine()) != null) {
						// readLine strips separators, so the lines "ab" and "cd" come back as
						// "abcd".
						s += tmp;
					}
					br.close();
				} else {
					targetFile.createNewFile();
					s = "No File error ";
				}
			} catch (Exception e) {
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
				s = e.toString();
			}
		} else {
			Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
			s = "SD Card error";
		}
		return s;
	}

	// writes <SD>/calmera/<type><filename> (filename starts with "/");
	// an existing file gets "\n" + text appended
	public static void SavedToText(Context context, String stringToWrite,
			String filename, String type) {
		if (hasSD()) {
			File folder = new File(getSDPath(), "calmera/" + type);
			// mkdirs creates calmera/<type> under the SD root on first use. For example, type "4"
			// and filename "/a.txt" give <SD>/calmera/4/a.txt.
			folder.mkdirs();
			File targetFile = new File(folder.getPath() + filename);
			try {
				// The first write starts without a newline, and each later write is separated from
				// the earlier text by one.
				boolean append = targetFile.exists();
				OutputStreamWriter osw = new OutputStreamWriter(
						new FileOutputStream(targetFile, append), "utf-8");
				osw.write(append ? "\n" + stringToWrite : stringToWrite);
				osw.close();
			} catch (Exception e) {
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
		}
	}

	public static boolean hasSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static File getSDPath() {
		if (hasSD()) {
			return Environment.getExternalStorageDirectory();
		}
		// Null when storage is not mounted; SavedToText and playUrl check hasSD before they use
		// the result.
		return null;
	}

	// extracts under destDir, overwriting; an entry outside destDir throws IOException
	public static void unzipFiles3(File file, String destDir) throws IOException {
		// The slash makes destDir plus the entry name a child path, e.g. "out" and "a.txt" give
		// "out/a.txt".
		if (!destDir.endsWith("/")) {
			destDir += "/";
		}
		// The canonical path resolves ".." and links, so each entry's resolved path can be
		// compared with it.
		String destCanonical = new File(destDir).getCanonicalPath();
		ZipInputStream zipInput = new ZipInputStream(new FileInputStream(file));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[1024];
			while ((entry = zipInput.getNextEntry()) != null) {
				File tempFile = new File(destDir + entry.getName());
				String entryCanonical = tempFile.getCanonicalPath();
				// An entry such as "../x" resolves outside the target and stops the extraction,
				// but files already written stay.
				if (!entryCanonical.equals(destCanonical)
						&& !entryCanonical.startsWith(destCanonical + File.separator)) {
					throw new IOException("Entry is outside of the target dir: "
							+ entry.getName());
				}
				if (entry.isDirectory()) {
					tempFile.mkdirs();
					continue;
				}
				// Parent folders are created because a file's entry may come before its folder's
				// entry, or have none.
				tempFile.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(tempFile);
				try {
					int hasRead;
					// ZipInputStream.read returns -1 at the end of the current entry, so each pass
					// copies exactly one entry.
					while ((hasRead = zipInput.read(buffer)) > 0) {
						out.write(buffer, 0, hasRead);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zipInput.close();
		}
	}

	/**
	 * Plays a word's sound. A web address is first downloaded to <SD>/calmera/4/http/res/<word>.mp3,
	 * which then becomes the word's localvoice. A local path is either complete or relative to the
	 * SD root ("/calmera/...").
	 */
	public static void playUrl(String url, final String word,
			final Context context, final String userid) {
		// Without SD nothing plays, and a null or empty url also returns without a message.
		if (!hasSD()) {
			Toast.makeText(context, "未找到sd卡", Toast.LENGTH_SHORT).show();
			return;
		}
		if (url == null || url.equals("")) {
			return;
		}
		String sd = getSDPath().getAbsolutePath();
		if (url.startsWith("http")) {
			// Downloads are cached by word name, so a later call for the same word plays the file
			// without a network request.
			final String path = sd + "/calmera/4/http/res/" + word + ".mp3";
			if (isExist(path)) {
				play(path);
				return;
			}
			new HttpUtils().download(url, path, true, true,
					new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// Once the file arrives it is played, and the row for this word and
							// userid gets the path as localvoice. If there is no such row, the
							// sound only plays.
							play(path);
							try {
								DbUtils db = DbUtils.create(context);
								CalmeraWord myword = db.findFirst(Selector
										.from(CalmeraWord.class)
										.where("wordname", "=", word)
										.and("userid", "=", userid));
								if (myword != null) {
									myword.setLocalvoice(path);
									db.update(myword);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed download is only logged, and nothing plays.
							error.printStackTrace();
						}
					});
		} else {
			play(localPath(url));
		}
	}

	// a stored local path is complete, or relative to the SD root as a word package's voice is
	public static String localPath(String path) {
		// Example: "/calmera/2/a.mp3", which does not exist as given, becomes
		// <SD>/calmera/2/a.mp3.
		return isExist(path) ? path : getSDPath().getAbsolutePath() + path;
	}

	/** Whether the sound that playUrl started is playing. */
	public static boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public static void stopPlaying() {
		mediaPlayer.stop();
	}

	private static void play(String path) {
		if (mediaPlayer != null) {
			// The previous player is released before a new one replaces it, which frees it and
			// stops its sound.
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			// prepare is synchronous and blocks the calling thread until the file is ready. Any
			// failure is logged and no sound plays.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
